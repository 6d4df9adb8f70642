/*
 * Lazily builds one shared OkHttpClient with 60-second connect, write and read timeouts, from
 * which callers derive their own clients.
 */
package com.valtaren.pt;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * PT 各接口共用的 OkHttpClient。各仓库在它的基础上 newBuilder() 添加自己的拦截器。
 */
public class Net {
    private static final int DEFAULT_TIMEOUT = 60;

    private static OkHttpClient mClient;

    /**
     * Synchronized, so concurrent first calls cannot build two clients.
     */
    public static synchronized OkHttpClient getClient() {
        if (mClient == null) {
            mClient = new OkHttpClient.Builder()
                    .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .build();
        }
        return mClient;
    }
}
