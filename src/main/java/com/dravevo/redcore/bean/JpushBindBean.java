package com.dravevo.redcore.bean;

/**
 * Answer {code, message} of the notice service's internalUser/updateUserVirtualDevice, which binds
 * the push registration id to the logged-in user.
 */
public class JpushBindBean {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        // Never null: a missing message reads as "", so it can be shown or compared directly.
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
