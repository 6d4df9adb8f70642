/* Stand-in for the JPush push SDK (not served by any registry): only the members this app calls. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Keeps the push on/off switch and a per-install registration id in SharedPreferences. */
public class JPushInterface {
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_STOPPED = "push_stopped";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    /**
     * Only a stored flag here; JPush itself stops its push service.
     */
    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    /** Created once per install (a random UUID without dashes) and kept from then on. */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        return id;
    }

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
