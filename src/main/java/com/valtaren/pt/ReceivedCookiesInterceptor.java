/*
 * Captures the Set-Cookie headers of every response passing through an OkHttp client and stores
 * them through PTUtils.setSessionId, joined with ';'. The response is returned unchanged. A
 * response without cookies leaves the stored value alone. Subclasses override save to send the
 * same joined string to another store.
 */
package com.valtaren.pt;

import android.app.Application;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 保存 VCRM 登录返回的 cookie（多个 Set-Cookie 以 ';' 连接），供 PTUtils.getSessionId 和 WebView 使用。
 */
public class ReceivedCookiesInterceptor implements Interceptor {

    /**
     * Application context handed to PTUtils when storing; subclasses use it in their own save.
     */
    protected final Application mApplication;

    public ReceivedCookiesInterceptor(Application application) {
        mApplication = application;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The request is sent first, because cookies can only be read from the response that comes
        // back.
        Response response = chain.proceed(chain.request());
        List<String> cookies = response.headers("Set-Cookie");
        // An empty header list skips saving, so a response without cookies keeps the value stored
        // by an earlier login.
        if (!cookies.isEmpty()) {
            // Example: headers "a=1; Path=/" and "b=2" are stored as "a=1; Path=/;b=2".
            save(TextUtils.join(";", cookies));
        }
        return response;
    }

    /**
     * Hook for subclasses: it receives the joined cookie string and decides where it is stored.
     */
    protected void save(String cookies) {
        PTUtils.setSessionId(mApplication, cookies);
    }
}
