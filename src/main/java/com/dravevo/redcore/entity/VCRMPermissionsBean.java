/*
 * Getter/setter bean for a response holding a status code, a boolean body, untyped message and
 * validation-error values, and ok and fallback flags.
 */
package com.dravevo.redcore.entity;

public class VCRMPermissionsBean {

    private int code;
    /**
     * Typed Object, so any value can be stored here, and callers must check the runtime type
     * before using it.
     */
    private Object message;
    /**
     * Unset, body and the other flags default to false and code to 0.
     */
    private boolean body;
    private Object validate_error;
    private boolean ok;
    private boolean fallback;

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

    public boolean isBody() {
        return body;
    }

    public void setBody(boolean body) {
        this.body = body;
    }

    public Object getValidate_error() {
        return validate_error;
    }

    public void setValidate_error(Object validate_error) {
        this.validate_error = validate_error;
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public boolean isFallback() {
        return fallback;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }
}
