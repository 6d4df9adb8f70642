/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk.settings;

import com.netease.nimlib.impl.Observers;
import com.netease.nimlib.sdk.Observer;

/**
 * Registration for changes of the multi-device push setting (whether the phone is still pushed to while
 * the desktop is online). Nothing in this process changes that setting, so no event is ever fired.
 */
public class SettingsServiceObserver {

    private static final Observers<Boolean> MULTIPORT_PUSH = new Observers<>();

    public void observeMultiportPushConfigNotify(Observer<Boolean> observer, boolean register) {
        MULTIPORT_PUSH.register(observer, register);
    }
}
