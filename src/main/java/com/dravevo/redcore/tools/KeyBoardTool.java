/*
 * Helpers for the soft keyboard, the navigation bar height and the clipboard. Each helper reads a
 * system service or the window display and returns quietly when the activity or the service is
 * missing.
 */
package com.dravevo.redcore.tools;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 类描述：软键盘、导航栏和剪贴板相关的工具类。
 */
public class KeyBoardTool {

    /**
     * 收起当前页面的软键盘。
     */
    public static void hideKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // With nothing focused, the decor view's window token still identifies the window, so the
        // keyboard can be hidden anyway.
        View view = activity.getCurrentFocus();
        if (view == null && activity.getWindow() != null) {
            view = activity.getWindow().peekDecorView();
        }
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 当前显示的导航栏高度（屏幕真实高度减去应用可用高度），没有导航栏时为 0。
     */
    public static int getNavigationBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        // getMetrics reports the size usable by the app and getRealMetrics the full display.
        // Example: a real height of 2340 and a usable height of 2214 give 126; a negative
        // difference is clamped to 0.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }

    /**
     * 把文字复制到剪贴板。
     */
    public static void copy(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            // "text" is the clip's user-visible label, not its content.
            clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
