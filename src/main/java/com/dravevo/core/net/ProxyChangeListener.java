/*
 * Reads the process HTTP proxy from the http.proxyHost and http.proxyPort system properties into a
 * fresh ProxyConfig on every call. Nothing is cached, and no change is actually listened for.
 */
package com.dravevo.core.net;

import android.text.TextUtils;

/**
 * 当前系统的 HTTP 代理。Android 在代理改变时会更新本进程的 http.proxyHost / http.proxyPort 属性。
 */
public class ProxyChangeListener {

    private ProxyChangeListener() {
    }

    /**
     * 没有设置代理时返回 null
     */
    public static ProxyConfig getProxyConfig() {
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        // The port defaults to 80 when the property is absent or not a number: "abc" gives 80 and
        // " 8080 " gives 8080.
        int port = 80;
        String portStr = System.getProperty("http.proxyPort");
        if (!TextUtils.isEmpty(portStr)) {
            try {
                port = Integer.parseInt(portStr.trim());
            } catch (NumberFormatException e) {
                port = 80;
            }
        }
        return new ProxyConfig(host, port);
    }

    public static class ProxyConfig {
        public final String mHost;
        public final int mPort;

        public ProxyConfig(String host, int port) {
            mHost = host;
            mPort = port;
        }
    }
}
