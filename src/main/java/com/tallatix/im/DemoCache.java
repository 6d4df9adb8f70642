package com.tallatix.im;

import android.content.Context;

/**
 * Process-wide cache of the IM module: the application context and the account that is logged in
 * to the IM service (set by the IM login, read by the IM screens).
 */
public class DemoCache {

    private static Context context;

    private static String account;

    /**
     * The application context. The app should hand it over at start (setContext); until then the
     * running Application is taken from the framework.
     */
    public static Context getContext() {
        if (context == null) {
            try {
                // The IM module has no Application class of its own, so the framework's current
                // application is used when nobody has set the context yet.
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                // If the lookup throws or returns null, context stays null and the next call tries
                // again, so callers must handle a null context.
                if (app instanceof Context) {
                    context = (Context) app;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return context;
    }

    public static void setContext(Context context) {
        // The application context is kept so the static field never holds an Activity. If
        // getApplicationContext() gives null, the given context is kept instead.
        DemoCache.context = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    /**
     * The IM account (NIM accid) of the logged-in user; null when nobody is logged in.
     */
    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
    }

    /**
     * Forgets the logged-in account (logout).
     */
    public static void clear() {
        // Only the account is forgotten; the context stays for the next login.
        account = null;
    }
}
