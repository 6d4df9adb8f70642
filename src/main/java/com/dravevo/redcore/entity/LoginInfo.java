package com.dravevo.redcore.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * The stored login (one row); the password is kept encrypted with the device id.
 */
@Entity
public class LoginInfo {

    /**
     * ObjectBox assigns the id on put when it is 0, so a new LoginInfo inserts a row.
     */
    @Id
    public long id;
    public String userName;
    public String password;

    public LoginInfo() {
    }

    public LoginInfo(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
}
