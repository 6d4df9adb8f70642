package com.tallatix.im.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts of the IM screens. A new toast replaces the one still showing, so quick repeats do
 * not queue up; calls from a worker thread are shown on the main thread.
 */
public class MyToast {

    private static Toast sToast;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void show(Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context keeps the last toast from holding on to the screen that asked
        // for it.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(appContext, msg);
        } else {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showNow(appContext, msg);
                }
            });
        }
    }

    private static void showNow(Context context, String msg) {
        // sToast is only touched on the main thread, so no lock is needed. Cancelling drops the
        // toast still showing.
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
