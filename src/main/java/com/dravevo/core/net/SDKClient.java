/*
 * Holds an OkHttp client with a logging interceptor that callers reconfigure through chained
 * setters before fetching it with okHttpClient(). Each setter swaps the stored client for a copy
 * rebuilt through newBuilder(), so clients fetched earlier keep their old settings.
 */
package com.dravevo.core.net;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;


import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * 封装okhttpClient的类 用于创建okhttpClient对象
 */

public class SDKClient {

    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .addInterceptor(new LoggingInterceptor())
            .build();

    /***
     * @param timeout  根据输入值确定最大限制时间
     * @return 获得自身类
     */
    public SDKClient setTimeout(long timeout) {
        // The same timeout, in seconds, is applied to connect, write and read.
        mOkHttpClient = mOkHttpClient.newBuilder()
                .addInterceptor(new LoggingInterceptor())
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .build();
        return this;
    }

    public OkHttpClient okHttpClient() {
        return mOkHttpClient;
    }

    /**
     * 增加代理
     */
    public SDKClient setProxy(String host, int port, final String proxyUserName, final String proxyPassword) {
        // With no host or a zero port the stored client is left unchanged.
        if (TextUtils.isEmpty(host) || port == 0) {
            return this;
        }
        mOkHttpClient = mOkHttpClient.newBuilder()
                .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port)))
                .proxyAuthenticator(new Authenticator() {
                    @Override
                    public Request authenticate(Route route, @NonNull Response response) throws IOException {
                        // OkHttp calls this on the proxy's 407, for the CONNECT of an HTTPS tunnel too
                        Request request;
                        // Credentials are added only if both parts are present and the rejected
                        // request did not already carry them, so a second 407 after sending them
                        // stops the retries instead of looping.
                        if (!TextUtils.isEmpty(proxyUserName) && !TextUtils.isEmpty(proxyPassword)
                                && response.request().header("Proxy-Authorization") == null) {
                            String credential = Credentials.basic(proxyUserName, proxyPassword);
                            request = response.request().newBuilder()
                                    .header("Proxy-Authorization", credential)
                                    .build();
                        } else {
                            // Returning null makes OkHttp give up and hand the 407 response back
                            // to the caller.
                            request = null;
                        }
                        return request;
                    }
                }).build();
        return this;
    }
}
