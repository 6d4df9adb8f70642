package com.valtaren.pt;

import android.app.Application;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 保存文库自动登录返回的 cookie，打开文库页面时写入 WebView。
 */
public class WenKuReceivedCookiesInterceptor implements Interceptor {

    private Application mApplication;

    public WenKuReceivedCookiesInterceptor(Application application) {
        mApplication = application;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        List<String> cookies = response.headers("Set-Cookie");
        if (!cookies.isEmpty()) {
            PTUtils.setWenKuCookie(mApplication, TextUtils.join(";", cookies));
        }
        return response;
    }
}
