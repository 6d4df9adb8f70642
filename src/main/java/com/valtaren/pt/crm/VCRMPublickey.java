/*
 * Gson-mapped answer of the public-key endpoints: code and message describe the result, and body
 * holds the key as a hexadecimal string.
 */
package com.valtaren.pt.crm;

/**
 * VCRM / RPA 公钥接口的返回，body 为十六进制的 SM2 公钥。
 */
public class VCRMPublickey {

    private int code;
    private Object message;
    private String body;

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

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
