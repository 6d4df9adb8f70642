/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk.mixpush;

import com.netease.nimlib.impl.Call;
import com.netease.nimlib.sdk.InvocationFuture;

/** The switch for push notifications through the phone maker's push channel. */
public class MixPushService {

    private static volatile boolean enabled = true;

    public InvocationFuture<Void> enable(boolean enable) {
        enabled = enable;
        return Call.ok(null);
    }

    public boolean isEnable() {
        return enabled;
    }
}
