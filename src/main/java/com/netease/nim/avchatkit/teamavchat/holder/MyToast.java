package com.netease.nim.avchatkit.teamavchat.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts. The last toast is cancelled before a new one is shown, so quick repeats do not
 * queue up. show(String) needs no context: it uses the application context kept from an earlier
 * show(Context, String), or else the running application.
 */
public class MyToast {

    private static Context sAppContext;
    private static Toast sToast;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void show(Context context, String msg) {
        if (context != null) {
            // Only the application context is kept, since a static field holding an activity would
            // keep it alive after it finishes.
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        show(msg);
    }

    public static void show(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // A toast must be made on a looper thread, so other threads hand the work to the main
        // thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(context, msg);
        } else {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showNow(context, msg);
                }
            });
        }
    }

    private static void showNow(Context context, String msg) {
        // sToast is only read and written here, and this always runs on the main thread, so it
        // needs no lock.
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        sToast.show();
    }

    private static Context getContext() {
        if (sAppContext == null) {
            try {
                // The framework keeps the running Application; reached by reflection because the
                // IM module has no Application class of its own to hold it.
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    sAppContext = (Context) app;
                }
            } catch (Exception e) {
                // On failure sAppContext stays null and show() drops the message. The next call
                // tries the lookup again.
                e.printStackTrace();
            }
        }
        return sAppContext;
    }
}
