/*
 * Tests the checks run when a home tile is tapped, using the home, tile, find and fragment helpers
 * from MainScreenTest; an app counts as opened once a WebFragment is visible. The BPM test walks
 * the login dialog through an empty, a refused and a good password, then checks the stored
 * credentials, the stub server's session, the RPA role that reveals more tiles and a pending count
 * after a double tap on the home tab. The second test covers a gesture-guarded app, an app needing
 * a newer client and the library app that gets a stub session; the third picks sub-accounts in the
 * TW dialog.
 */
package com.dravevo.redcore.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevo.redcore.AppTestSupport;
import com.dravevo.redcore.R;
import com.dravevo.redcore.ui.activity.GestureVerifyActivity;
import com.dravevo.redcore.ui.activity.MainActivity;
import com.dravevo.redcore.ui.dialog.TwAccountDialog;
import com.valtaren.pt.BpmUtils;
import com.valtaren.pt.PTUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.HomeRoutes;

import static com.dravevo.redcore.ui.activity.MainScreenTest.find;
import static com.dravevo.redcore.ui.activity.MainScreenTest.fragment;
import static com.dravevo.redcore.ui.activity.MainScreenTest.home;
import static com.dravevo.redcore.ui.activity.MainScreenTest.tile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checks before a home app opens (BPM/RPA login and counts, gesture, document library cookie). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class HomeFragmentTest extends AppTestSupport {

    /**
     * Fills whichever dialog was shown last, which must be the BPM login dialog the caller opened,
     * and clicks its login button.
     */
    private static void bpmLogin(String user, String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.findViewById(R.id.vpn_dialog_btn_login).performClick();
    }

    @Test
    public void bpmLoginDialogLogsInFetchesTheRpaCookieRolesAndCount() throws Exception {
        MainActivity activity = home();
        tile(activity, "流程机器人").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        bpmLogin("zhangwei", "");
        // An empty password leaves the dialog showing.
        assertTrue(dialog.isShowing());
        bpmLogin("zhangwei", "wrong");
        waitFor("refused", () -> "BPM密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A refused login stores no BPM credentials.
        assertNull(PTUtils.getBpmUserInfo(activity.getApplication()));

        bpmLogin("zhangwei", "Bpm-Zw2024");
        // the roles come back with an RPA role: the BPM group now shows its apps
        waitFor("roles", () -> BpmUtils.getInstance().isBpmRpa() && tile(activity, "待处理") != null);
        assertTrue(HomeRoutes.BPM_SESSIONS.containsValue("zhangwei"));
        // The stored pair is user name then password.
        assertArrayEquals(new String[]{"zhangwei", "Bpm-Zw2024"}, PTUtils.getBpmUserInfo(activity.getApplication()));

        // a double tap on the home tab counts the pending tasks
        activity.findViewById(R.id.linear01).performClick();
        // Two clicks on the home tab make the double tap; the badge is then found by its text.
        activity.findViewById(R.id.linear01).performClick();
        waitFor("count", () -> find(activity.findViewById(R.id.rcv_app_list), "5") != null);

        tile(activity, "流程机器人").performClick();
        waitFor("app opened", () -> fragment(activity, WebFragment.class) != null && fragment(activity, WebFragment.class).isVisible());
    }

    @Test
    public void gestureAppsAreVerifiedFirstAndTheLibraryGetsItsCookie() throws Exception {
        MainActivity activity = home();
        tile(activity, "安全门户").performClick();
        assertEquals("请前往 我的--手势管理 设置手势", ShadowToast.getTextOfLatestToast());
        assertNull(fragment(activity, WebFragment.class));

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("SwitchGesture", true).commit();
        // Both the switch and a stored gesture are needed to reach the verify screen instead of
        // the toast; the saved value itself is not checked here.
        GestureVerifyActivity.saveGerture(activity, "digest");
        tile(activity, "安全门户").performClick();
        Intent verify = waitForStarted(GestureVerifyActivity.class);
        assertEquals(GestureVerifyActivity.TYPE_OPEN_APP, verify.getIntExtra(GestureVerifyActivity.EXTRA_TYPE, 0));
        // Answering RESULT_OK to the TYPE_OPEN_APP check is what opens the app.
        shadowOf(activity).receiveResult(verify, Activity.RESULT_OK, new Intent());
        assertTrue(fragment(activity, WebFragment.class).isVisible());
        // goHome between apps lets the next tile be tapped on the home screen.
        activity.goHome();

        // an app asking for a newer client than this one (version 95 > 80)
        tile(activity, "客户拜访").performClick();
        assertEquals("营销 需要更新客户端后使用", ShadowToast.getTextOfLatestToast());

        tile(activity, "企业文库").performClick();
        waitFor("library opened", () -> fragment(activity, WebFragment.class).isVisible());
        assertTrue(HomeRoutes.WENKU_SESSIONS.containsValue("zhangwei"));
    }

    @Test
    public void twAppOpensOnlyForASubAccountHavingItsMenu() throws Exception {
        MainActivity activity = home();
        tile(activity, "物流查询").performClick();
        // The sub-account dialog appears only after a server reply, so the test polls until it is
        // the latest dialog.
        waitFor("sub accounts", () -> ShadowDialog.getLatestDialog() instanceof TwAccountDialog);
        Dialog accounts = ShadowDialog.getLatestDialog();
        // Clicking login without picking a row uses the dialog's default selection.
        accounts.findViewById(R.id.tw_dialog_btn_login).performClick();
        waitFor("app opened", () -> fragment(activity, WebFragment.class) != null && fragment(activity, WebFragment.class).isVisible());
        activity.goHome();

        // another sub-account, without that menu, after one that has it
        tile(activity, "物流查询").performClick();
        // The earlier dialog reference is used again, so the second tap must show that same
        // dialog.
        find(accounts.findViewById(R.id.tw_recyclerview), "zhangwei.south").performClick();
        accounts.findViewById(R.id.tw_dialog_btn_login).performClick();
        waitFor("refused", () -> "该账号无此功能查询权限!".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the web fragment left from the first opening stays hidden.
        assertTrue(fragment(activity, WebFragment.class).isHidden());
    }
}
