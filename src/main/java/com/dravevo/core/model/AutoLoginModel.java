/*
 * Holds the settings for filling a login form automatically: XPath expressions that locate the
 * user name field, the password field and the submit button, plus the preset credentials to enter.
 * The constructor sets all five values and getters only read them back, so the field initializers
 * are always replaced on construction.
 */
package com.dravevo.core.model;

public class AutoLoginModel {
    /**
     * 自动匹配用户名xPath
     * **/
    private String userNameXPath = "null";
    /**
     * 自动匹配密码xPath
     * **/
    private String passwordXPath = "null";
    /**
     * 按钮xPath
     * **/
    private String submitBtnXPath = "null";
    /**
     * 预设定的用户名
     * **/
    private String userName = "";
    /**
     * 预设定的密码
     * **/
    private String password = "";

    public AutoLoginModel(String userNameXPath, String passwordXPath, String submitBtnXPath, String userName, String password) {
        this.userNameXPath = userNameXPath;
        this.passwordXPath = passwordXPath;
        this.submitBtnXPath = submitBtnXPath;
        this.userName = userName;
        this.password = password;
    }

    public String getUserNameXPath() {
        return userNameXPath;
    }

    public String getPasswordXPath() {
        return passwordXPath;
    }

    public String getSubmitBtnXPath() {
        return submitBtnXPath;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
