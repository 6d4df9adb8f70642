/* Stand-in for statusbar by chenglei1986 (com.github.chenglei1986.statusbar, not served by any registry): only the members this app calls. */
package com.github.chenglei1986.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Colours the activity's status bar and switches its icons between light and dark. */
public class StatusBarColorManager {

    private final Window mWindow;

    public StatusBarColorManager(Activity activity) {
        mWindow = activity.getWindow();
    }

    /**
     * Sets the status bar colour; the icons turn dark on a light colour and light on a dark one.
     * All callers pass false for both flags. translucent lays the content out under the bar;
     * fullScreen hides the bar.
     */
    public void setStatusBarColor(int color, boolean translucent, boolean fullScreen) {
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        mWindow.setStatusBarColor(color);
        View decor = mWindow.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = setFlag(flags, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, translucent);
        flags = setFlag(flags, View.SYSTEM_UI_FLAG_FULLSCREEN, fullScreen);
        flags = setFlag(flags, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, isLight(color));
        decor.setSystemUiVisibility(flags);
    }

    /** true: dark icons for a light bar; false: light icons. */
    public void setLightStatusBar(boolean lightStatusBar) {
        View decor = mWindow.getDecorView();
        decor.setSystemUiVisibility(setFlag(decor.getSystemUiVisibility(),
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, lightStatusBar));
    }

    private static int setFlag(int flags, int flag, boolean on) {
        return on ? flags | flag : flags & ~flag;
    }

    private static boolean isLight(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return Color.alpha(color) > 0 && luminance > 0.5;
    }
}
