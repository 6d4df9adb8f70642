/*
 * Checks that the strategy config fetched after a login decides two things on every page: whether
 * a WtmView watermark sits among the content view's children, and whether the window carries
 * FLAG_SECURE. Each test clears the cached config before signing in, so the wait in pageAfterLogin
 * sees the config fetched for this user and not one left over from an earlier test. One user's
 * strategy turns both on; the other gets the default strategy and plain pages.
 */
package com.dravevo.redcore.base;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dravevo.redcore.AppTestSupport;
import com.dravevo.redcore.MainScreen;
import com.dravevo.redcore.common.ConfigManager;
import com.dravevo.redcore.ui.activity.AccountManagerActivity;
import com.dravevo.redcore.ui.activity.MainActivity;
import com.dravevo.redcore.ui.view.WtmView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The strategy fetched after the login puts a watermark on the pages and forbids screenshots. */
@RunWith(RobolectricTestRunner.class)
public class StrategyPolicyTest extends AppTestSupport {

    /** Signs in, waits for the user's strategy config, and opens 账号管理 as the Mine tab does. */
    private static Activity pageAfterLogin(String user, String password) throws Exception {
        // Without this, a config cached from an earlier login would satisfy the wait on the next
        // lines at once.
        ConfigManager.getInstance().destroy();
        // The IM login is not waited for, since only the profile and the strategy matter here.
        MainScreen.signIn(user, password, false);
        waitFor("strategy config", () -> ConfigManager.getInstance().getStrategyConfig() != null);
        // Built without extras, the way the Mine tab opens 账号管理.
        return Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
    }

    /**
     * Only direct children of the content view are searched; the first WtmView found is returned,
     * or null if none is there.
     */
    private static WtmView watermark(Activity page) {
        ViewGroup content = page.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WtmView) {
                return (WtmView) content.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean secure(Activity page) {
        // Tests the single FLAG_SECURE bit in the window's flags; other flags set on the window do
        // not affect the result.
        return (page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    /**
     * Clears the config after each test, so no later test starts with this user's strategy already
     * in place.
     */
    @After
    public void forgetStrategy() {
        ConfigManager.getInstance().destroy();
    }

    @Test
    public void userWhoseStrategyEnablesBothGetsWatermarkAndSecureWindow() throws Exception {
        Activity page = pageAfterLogin("liuyang", "Liuyang2024");
        // The watermark's private text list holds the lines the strategy produced for this user,
        // in their order.
        assertEquals(Arrays.asList("刘洋", "liuyang 2222"), ReflectionHelpers.getField(watermark(page), "mTextList"));
        assertTrue(secure(page));
    }

    @Test
    public void mainScreenFollowsTheStrategyToo() throws Exception {
        // Needed here because this test signs in directly instead of going through pageAfterLogin.
        ConfigManager.getInstance().destroy();
        MainActivity main = MainScreen.signIn("liuyang", "Liuyang2024", false);
        // Polled rather than checked once, because the watermark can only be added after the
        // strategy arrives, which may come after the main screen is set up.
        waitFor("watermark on the main screen", () -> watermark(main) != null);
        assertTrue(secure(main));
    }

    @Test
    public void defaultStrategyLeavesPagesPlain() throws Exception {
        Activity page = pageAfterLogin("zhangwei", "Redcore2024");
        // Under the default strategy, the content view has no WtmView child and the window stays
        // without FLAG_SECURE.
        assertNull(watermark(page));
        assertFalse(secure(page));
    }
}
