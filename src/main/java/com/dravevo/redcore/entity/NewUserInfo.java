/*
 * Pairs a Company and a User under the Gson keys "company" and "user"; the constructor sets both
 * without checks.
 */
package com.dravevo.redcore.entity;

import com.google.gson.annotations.SerializedName;

public class NewUserInfo {

    @SerializedName("company")
    public Company company;
    @SerializedName("user")
    public User user;

    public NewUserInfo(Company company, User user) {
        this.company = company;
        this.user = user;
    }
}
