/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.impl.Call;
import com.netease.nimlib.impl.Session;
import com.netease.nimlib.sdk.InvocationFuture;

/** Login state of this process: one account at a time. */
public class AuthService {

    /** Logs the account in; an empty account or token is refused with code 302. */
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            return Call.failed(Call.BAD_LOGIN);
        }
        Session.login(info.getAccount());
        return Call.ok(info);
    }

    public void logout() {
        Session.logout();
    }
}
