/*
 * Does the same cookie capture as its parent, but save stores the joined string through
 * PTUtils.setWenKuCookie, so it never overwrites the session id.
 */
package com.valtaren.pt;

import android.app.Application;

/**
 * 保存文库自动登录返回的 cookie，打开文库页面时写入 WebView。
 */
public class WenKuReceivedCookiesInterceptor extends ReceivedCookiesInterceptor {

    public WenKuReceivedCookiesInterceptor(Application application) {
        super(application);
    }

    @Override
    protected void save(String cookies) {
        PTUtils.setWenKuCookie(mApplication, cookies);
    }
}
