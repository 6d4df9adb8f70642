package com.netease.nim.uikit.business.team.bean;

/**
 * Answer of the address book's updateAddressBookExtend (JSON customAvatar, personInfoId,
 * userRemark): {code, message}; 200 means saved.
 */
public class SetNodeBean {

    /**
     * A missing code reads as 0, so an answer without it never counts as saved (200).
     */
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
