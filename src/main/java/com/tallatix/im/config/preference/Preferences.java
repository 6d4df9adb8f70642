package com.tallatix.im.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.tallatix.im.DemoCache;

/**
 * The saved IM login (account and token of the IM service), kept in the shared preferences file
 * "Demo" so that the IM session can be restored and cleared on logout.
 */
public class Preferences {
    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";

    public static void saveUserAccount(String account) {
        saveString(KEY_USER_ACCOUNT, account);
    }

    public static void saveUserToken(String token) {
        saveString(KEY_USER_TOKEN, token);
    }

    private static void saveString(String key, String value) {
        SharedPreferences sp = getSharedPreferences();
        // With no context the value is dropped silently.
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit() writes to disk before returning and blocks the calling thread. Its success
        // result is ignored.
        editor.commit();
    }

    static SharedPreferences getSharedPreferences() {
        Context context = DemoCache.getContext();
        // One file, "Demo", for all accounts, unlike the per-account file in UserPreferences.
        return context == null ? null : context.getSharedPreferences("Demo", Context.MODE_PRIVATE);
    }
}
