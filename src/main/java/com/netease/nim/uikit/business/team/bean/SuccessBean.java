package com.netease.nim.uikit.business.team.bean;

/**
 * The IM app server's plain answer {success, msg}, e.g. of tl/api/removecollection.
 */
public class SuccessBean {

    /**
     * False when the key is absent, so an answer without success counts as a failure.
     */
    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
