/*
 * Process-wide holder of the management platform token, kept in a volatile field.
 */
package com.valtaren.pt;

/**
 * 管理平台（通讯录等接口）登录后的 token，只在内存中保存，未登录时为 ""。
 */
public class MangerConfig {

    private static final MangerConfig instance = new MangerConfig();

    private volatile String token = "";

    private MangerConfig() {
    }

    public static MangerConfig getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        // Null is stored as "", so getToken never returns null.
        this.token = token == null ? "" : token;
    }
}
