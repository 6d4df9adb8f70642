package com.tallatix.im.main.bean;

/**
 * Answer of the notice service's login (crmapi/api-crm-facade/internalUser/login):
 * {code, message}; code 200 means logged in, and the session cookie comes in Set-Cookie.
 */
public class MessageLoginBean {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
