package com.tallatix.im.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.tallatix.im.DemoCache;

/**
 * Settings of the logged-in IM user, kept per account in the shared preferences file
 * "Demo." + account (the file UserInfoFragment also keeps its auto-login switch in).
 */
public class UserPreferences {
    private static final String KEY_SB_NOTIFY_TOGGLE = "sb_notify_toggle";

    /**
     * Whether new messages are shown in the notification bar; on until the user turns it off.
     */
    public static boolean getNotificationToggle() {
        SharedPreferences sp = getSharedPreferences();
        // With no context the toggle reads as on, the same as the default.
        return sp == null || sp.getBoolean(KEY_SB_NOTIFY_TOGGLE, true);
    }

    public static void setNotificationToggle(boolean on) {
        SharedPreferences sp = getSharedPreferences();
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_SB_NOTIFY_TOGGLE, on);
        // commit() writes synchronously; its result is ignored.
        editor.commit();
    }

    static SharedPreferences getSharedPreferences() {
        Context context = DemoCache.getContext();
        // The account is joined as text, so "abc" gives "Demo.abc". While nobody is logged in the
        // name becomes "Demo.null", a file every logged-out state shares.
        return context == null ? null
                : context.getSharedPreferences("Demo." + DemoCache.getAccount(), Context.MODE_PRIVATE);
    }
}
