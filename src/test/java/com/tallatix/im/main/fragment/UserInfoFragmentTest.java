/*
 * Each test signs in, builds MainActivity under Robolectric and opens the third tab through
 * openMe, then checks the user's name and ID, the notification switch, or logout.
 */
package com.tallatix.im.main.fragment;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravevo.redcore.AppTestSupport;
import com.dravevo.redcore.MainScreen;
import com.dravevo.redcore.R;
import com.dravevo.redcore.ui.activity.SplashActivity;
import com.netease.nimlib.impl.Session;
import com.tallatix.im.config.preference.UserPreferences;
import com.tallatix.im.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The "me" tab of the IM module's main screen. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoFragmentTest extends AppTestSupport {

    /**
     * Signs in before the activity is built, and returns only once the tab's name view exists.
     */
    private MainActivity openMe() throws Exception {
        MainScreen.signIn("zhangwei", "Redcore2024");
        MainActivity im = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) im.findViewById(R.id.im_home_tab_bar)).getChildAt(2).performClick();
        waitFor("me tab", () -> im.findViewById(R.id.user_tv_name) != null);
        return im;
    }

    @Test
    public void showsTheUserAndKeepsTheNotificationSwitch() throws Exception {
        MainActivity im = openMe();
        TextView name = im.findViewById(R.id.user_tv_name);
        // The name is awaited rather than read at once, while the ID below is checked directly.
        waitFor("name from the IM server", () -> "张伟".equals(name.getText().toString()));
        assertEquals("员工ID:10001", ((TextView) im.findViewById(R.id.user_tv_id)).getText().toString());

        // The switch must start on: one click turns it off, so the preference goes from true to
        // false.
        assertTrue(UserPreferences.getNotificationToggle());
        im.findViewById(R.id.user_sb_xxtx).performClick();
        assertFalse(UserPreferences.getNotificationToggle());
    }

    @Test
    public void logoutEndsTheImSessionAndReturnsToTheStart() throws Exception {
        MainActivity im = openMe();
        im.findViewById(R.id.user_bt_out).performClick();
        Intent start = waitForStarted(SplashActivity.class);
        // The default of true makes a missing extra fail as well, so the intent must carry the
        // extra set to false.
        assertFalse(start.getBooleanExtra(MainActivity.EXTRA_KICK_OUT, true));
        // Logout must also clear the session account and finish the activity.
        assertNull(Session.account());
        assertTrue(im.isFinishing());
    }
}
