/*
 * Gson-mapped status with error-code checks: "0" means success, while "E1002" and "E1003" flag
 * expired access and refresh tokens.
 */
package com.dravevo.core.net;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * 用于验证api接口是否返回正常
 *
 */

public class ResponseStatus {
    @SerializedName("errCode")
    public String errorCode;
    @SerializedName("message")
    public String message;


    public boolean isError() {
        // A null or empty code counts as an error, so a response lacking errCode fails; the
        // comparison ignores case.
        return TextUtils.isEmpty(errorCode) || !errorCode.equalsIgnoreCase("0");
    }

    public boolean isAccessTokenExpired() {
        return !TextUtils.isEmpty(errorCode) && errorCode.equalsIgnoreCase("E1002");
    }

    public boolean isRefreshTokenExpired() {
        return !TextUtils.isEmpty(errorCode) && errorCode.equalsIgnoreCase("E1003");
    }
}
