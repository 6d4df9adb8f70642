/*
 * Shows toasts from any thread. Every public entry goes through the private show, which drops a
 * null context or empty text, uses the application context, and runs on the main looper, directly
 * or posted through sMainHandler. The single static sToast is only touched in that main-thread
 * runnable, and it is cancelled before each new toast so messages replace each other instead of
 * queueing.
 */
package com.dravevo.redcore.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 类描述：Toast 工具类。
 * 可以在任意线程调用，Toast 总是投递到主线程的 Looper 上显示；新的 Toast 会取消上一个，避免排队。
 */
public class ToastTool {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    public static void show(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT, false);
    }

    public static void show(Context context, @StringRes int resId) {
        if (context == null) {
            return;
        }
        // The context is checked first because getString needs it.
        show(context, context.getString(resId));
    }

    /**
     * 首页提示：显示时间较长，并居中显示。
     */
    public static void showHomeToast(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG, true);
    }

    private static void show(Context context, CharSequence message, int duration, boolean center) {
        // 空消息（例如 throwable.getMessage() 为 null）不显示。
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // The application context keeps the toast from holding on to an Activity; the given
        // context is used when no application context is available.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable showRunnable = () -> {
            if (sToast != null) {
                sToast.cancel();
            }
            sToast = Toast.makeText(appContext, message, duration);
            if (center) {
                sToast.setGravity(Gravity.CENTER, 0, 0);
            }
            sToast.show();
        };
        // On the main thread the toast is shown at once; from any other thread it is posted to the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showRunnable.run();
        } else {
            sMainHandler.post(showRunnable);
        }
    }
}
