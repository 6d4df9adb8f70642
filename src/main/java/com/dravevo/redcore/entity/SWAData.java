/*
 * Saves per-website sign-in data in ObjectBox: the page address, the XPath locators of the user
 * name, password and login button fields, and the credentials to fill in.
 */
package com.dravevo.redcore.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

/**
 * 单点登录数据
 */
@Entity
public class SWAData {

    @Id
    public long id;
    /**
     * Indexed, so lookups by site address can use the index instead of scanning every row.
     */
    @Index
    public String url;//网站地址
    public int type;//获取表单数据方式
    public int loginType;//登录触发模式
    public String userNameXPath;//用户名Xpath
    public String passwordXPath;//密码Xpath
    public String loginButtonXPath;//登录按钮Xpath
    public String userName;//用户名
    public String password;//密码
    public SWAData(){}
    /**
     * Leaves id at 0, which ObjectBox reads as not yet stored and replaces with a new id on put.
     */
    public SWAData(String url, int type, int loginType, String userNameXPath,
            String passwordXPath, String loginButtonXPath, String userName,
            String password) {
        this.url = url;
        this.type = type;
        this.loginType = loginType;
        this.userNameXPath = userNameXPath;
        this.passwordXPath = passwordXPath;
        this.loginButtonXPath = loginButtonXPath;
        this.userName = userName;
        this.password = password;
    }


}
