package com.tallatix.im.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.tallatix.im.DemoCache;
import com.tallatix.im.R;
import com.tallatix.im.config.preference.Preferences;
import com.tallatix.im.main.fragment.HomeFragment;

/**
 * Main screen of the IM module: a toolbar and the IM home (HomeFragment with the MainTab pages).
 */
public class MainActivity extends UI {

    /** Extra of the start intent after a logout: true when the IM service logged the user out. */
    public static final String EXTRA_KICK_OUT = "KICK_OUT";

    private static final String TAG_HOME = "im_home";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_main);
        ToolBarOptions options = new ToolBarOptions();
        options.titleString = getString(R.string.imclasses_tab_session);
        setToolBar2(R.id.toolbar1, options, R.id.toolbar1_text);
        // After a recreation the fragment manager restores the home fragment under this tag;
        // adding another would put a second copy on screen.
        if (getSupportFragmentManager().findFragmentByTag(TAG_HOME) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.im_main_container, new HomeFragment(), TAG_HOME)
                    .commit();
        }
    }

    /**
     * Forgets the saved IM login (token and the cached account) and returns to the app's entry
     * screen as a new task. kickOut tells the entry screen that the IM service ended the session.
     */
    public static void logout(Context context, boolean kickOut) {
        // The saved login is cleared before the context check, so it is forgotten even when no
        // screen can be started.
        Preferences.saveUserToken("");
        DemoCache.clear();
        if (context == null) {
            return;
        }
        // This can be null when the package has no launcher activity; the user is then logged out
        // but no screen opens.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK removes the
        // screens of the old session from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(EXTRA_KICK_OUT, kickOut);
        context.startActivity(intent);
    }
}
