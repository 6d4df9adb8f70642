/*
 * OkHttp interceptor that logs each exchange at debug level. Before proceeding it logs the method,
 * URL, header names and request body length. After the response arrives it logs the status, URL
 * and both body lengths. Only lengths and header names are logged, never body text or header
 * values.
 */
package com.dravevo.core.net;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 用于显示请求的信息
 *
 */

public class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // UTF-8 is the fallback whenever a body declares no content type or no charset.
        Charset UTF8 = Charset.forName("UTF-8");

        Request request = chain.request();
        RequestBody requestBody = request.body();
        String requestBodyString = null;
        if (requestBody != null) {
            Buffer requestBuffer = new Buffer();
            // Writes the body into a scratch buffer only to measure it; the request itself is
            // passed on unchanged.
            requestBody.writeTo(requestBuffer);

            Charset charset = UTF8;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(UTF8);
            }

            requestBodyString = requestBuffer.readString(charset);
        }

        Log.d("我的", String.format("发送请求\nmethod：%s\nurl：%s\nheaders: %s\nbody：%s", request.method(), request.url(), request.headers().names(), requestBodyString == null ? null : requestBodyString.length() + " chars"));

        Response response = chain.proceed(request);

        String responseBodyString = null;
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            BufferedSource source = responseBody.source();
            // Requesting Long.MAX_VALUE bytes reads the whole body into the source's buffer.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();

            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    charset = contentType.charset(UTF8);
                } catch (UnsupportedCharsetException e) {
                    e.printStackTrace();
                }
            }

            // Reading from a clone leaves the buffered bytes in place, so the caller can still
            // consume the response body.
            responseBodyString = buffer.clone().readString(charset);
        }
        Log.d("我的", String.format("收到响应\n%s %s\n请求url：%s\n请求body：%s\n响应body：%s", response.code(), response.message(), response.request().url(), requestBodyString == null ? null : requestBodyString.length() + " chars", responseBodyString == null ? null : responseBodyString.length() + " chars"));

        return response;
    }
}
