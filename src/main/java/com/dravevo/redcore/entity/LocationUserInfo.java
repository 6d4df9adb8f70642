package com.dravevo.redcore.entity;

/**
 * User data handed as JSON to the location page of a web app.
 */
public class LocationUserInfo {

    private String userId;
    private String email;
    private String time;
    private String encryptData;
    private String num;

    public LocationUserInfo() {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setEncryptData(String encryptData) {
        this.encryptData = encryptData;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
