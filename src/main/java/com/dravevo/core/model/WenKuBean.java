package com.dravevo.core.model;

/**
 * Reply of the WenKu auto login; code 0 means the login succeeded (the cookie itself is taken
 * from the response headers).
 */
public class WenKuBean {

    /**
     * 0 means success. The cookie is not held here.
     */
    private int code;

    public int getCode() {
        return code;
    }
}
