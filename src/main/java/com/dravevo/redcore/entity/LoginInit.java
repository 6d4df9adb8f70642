/*
 * Pairs a LoginInfo with a tourist-mode flag; the constructor sets both fields.
 */
package com.dravevo.redcore.entity;

public class LoginInit {
    public LoginInfo loginInfo;
    public boolean isTouristPattern = false;

    public LoginInit(LoginInfo loginInfo, boolean isTouristPattern) {
        this.loginInfo = loginInfo;
        this.isTouristPattern = isTouristPattern;
    }
}
