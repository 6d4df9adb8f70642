/*
 * Gson-mapped VCRM login answer; message and body are untyped Objects, so any JSON value there
 * maps to a string, a number, a map or a list.
 */
package com.valtaren.pt.crm;

/**
 * VCRM 登录接口（internalUser/login）的返回；登录成功时 code 为 200 且 body 不为空。
 */
public class CRMRepositoryBean {

    private int code;
    private Object message;
    private Object body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }
}
