/*
 * Gson-mapped answer of the third-party login call, with code and msg for the outcome and the
 * returned uuid as the plain string in data.
 */
package com.valtaren.pt.crm;

/**
 * 中台第三方登录（thirdPartLogin）的返回，data 为 uuid。
 */
public class VCRMUuidBean {

    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
