/*
 * Tests the home tab's BPM entry, whose app requires the VPN. Tapping it shows VpnLoginDialog,
 * goes through VpnStartActivity and the system VPN consent, starts EasyappSvpnService, and then
 * lets the BPM app reach its own login. Other tests check that logout, a wrong password, refused
 * consent and a revoked permission leave the VPN off. Robolectric records started activities and
 * services without running them, so vpnScreen() and runService() take the recorded intents and
 * build the activity and the service by hand. After each step the tests check VpnManager's
 * singleton state and the login info saved through VpnHelper.
 */
package com.dravevo.vpn;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevo.redcore.AppTestSupport;
import com.dravevo.redcore.MainScreen;
import com.dravevo.redcore.R;
import com.dravevo.redcore.tools.AppExitTool;
import com.dravevo.redcore.tools.VpnHelper;
import com.dravevo.redcore.ui.activity.LoginActivity;
import com.dravevo.redcore.ui.activity.MainActivity;
import com.dravevo.redcore.ui.view.VpnLoginDialog;
import com.garsadex.ssl.l3vpn.service.EasyappSvpnService;
import com.valtaren.pt.bpm.view.BPMLoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An app marked for VPN (the home tab's BPM entry) logs in to the VPN first; logout disconnects. */
@RunWith(RobolectricTestRunner.class)
public class VpnLoginTest extends AppTestSupport {

    /**
     * The Robolectric application. Its shadow records started services, and VpnHelper stores and
     * clears the saved login through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs in and taps the home tab's BPM entry (scrolling down to it), whose app needs the VPN. */
    private MainActivity tapBpmEntry() throws Exception {
        MainActivity main = MainScreen.signIn("zhangwei", "Redcore2024");
        RecyclerView list = main.findViewById(R.id.rcv_app_list);
        View[] entry = new View[1];
        // The entry may not be bound yet. Each failed poll scrolls the app list down 200 pixels so
        // later rows get bound, until a shown bpm label turns up.
        waitFor("BPM entry", () -> {
            entry[0] = find(list, "bpm");
            if (entry[0] == null) {
                list.scrollBy(0, 200);
            }
            return entry[0] != null;
        });
        entry[0].performClick();
        return main;
    }

    /**
     * Depth-first search for a shown TextView whose text equals TEXT. It answers that label's
     * parent, which the tests click, or null if nothing matches. isShown skips labels that are in
     * the tree but not visible.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (View) view.getParent();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The VPN login screen the main screen started for VpnManager.VPN_RESULT. */
    private static VpnStartActivity vpnScreen(MainActivity main) {
        // Takes the next start-for-result that the main screen recorded. The class and
        // request-code checks prove the BPM entry opened the VPN screen and expects its result.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(VpnStartActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(VpnManager.VPN_RESULT, started.requestCode);
        return Robolectric.buildActivity(VpnStartActivity.class, started.intent).setup().get();
    }

    /** Runs the VPN service the login started, as the system would. */
    private EasyappSvpnService runService() throws Exception {
        Intent[] started = new Intent[1];
        // The assignment inside the lambda keeps the polled intent, because getNextStartedService
        // removes it from the queue and a second call would not see it.
        waitFor("vpn service started", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        // create followed by startCommand with flags 0 and startId 1 runs the service lifecycle as
        // the system would after a startService.
        return Robolectric.buildService(EasyappSvpnService.class, started[0]).create().startCommand(0, 1).get();
    }

    @Test
    public void vpnLoginConnectsAndTheAppGoesOnAndLogoutDisconnects() throws Exception {
        MainActivity main = tapBpmEntry();
        VpnLoginDialog dialog = (VpnLoginDialog) ShadowDialog.getLatestDialog();
        // the user name comes from the IHR e-mail
        assertEquals("zhangwei", ((EditText) dialog.findViewById(R.id.et_user_name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_password)).setText("Vpn#2024");
        dialog.findViewById(R.id.vpn_dialog_btn_login).performClick();

        VpnStartActivity vpn = vpnScreen(main);
        // VpnStartActivity asks for VPN consent by starting an activity. Answering RESULT_OK plays
        // the user accepting.
        ShadowActivity.IntentForResult consent = shadowOf(vpn).getNextStartedActivityForResult();
        shadowOf(vpn).receiveResult(consent.intent, Activity.RESULT_OK, null);
        EasyappSvpnService service = runService();
        // Once connected, the VPN screen finishes with RESULT_OK for the main screen, and the name
        // and password are saved as a two-element array.
        waitFor("connected", vpn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(vpn).getResultCode());
        assertTrue(VpnManager.getInstance().getVpnState());
        assertArrayEquals(new String[]{"zhangwei", "Vpn#2024"}, VpnHelper.getLoginInfo(app));
        // through the VPN the BPM app goes on to its own login
        waitFor("BPM login asked", () -> ShadowDialog.getLatestDialog() instanceof BPMLoginDialog);

        // Logging out through AppExitTool returns to LoginActivity. The service stops itself, the
        // VPN state turns off and the saved login is cleared.
        AppExitTool.confirmExit(main);
        waitForStarted(LoginActivity.class);
        assertFalse(VpnManager.getInstance().getVpnState());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(VpnHelper.getLoginInfo(app));
    }

    @Test
    public void wrongVpnPasswordIsRefusedAndAskedAgain() throws Exception {
        MainActivity main = tapBpmEntry();
        VpnLoginDialog dialog = (VpnLoginDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText("Vpn#2023");
        dialog.findViewById(R.id.vpn_dialog_btn_login).performClick();

        VpnStartActivity vpn = vpnScreen(main);
        ShadowActivity.IntentForResult consent = shadowOf(vpn).getNextStartedActivityForResult();
        shadowOf(vpn).receiveResult(consent.intent, Activity.RESULT_OK, null);
        // The refusal finishes the VPN screen with RESULT_CANCELED. The dialog stays open with the
        // server's message in errorTv, and no login is saved.
        waitFor("login refused", vpn::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(vpn).getResultCode());
        assertTrue(dialog.isShowing());
        assertEquals("用户名或密码错误", dialog.errorTv.getText().toString());
        assertFalse(VpnManager.getInstance().getVpnState());
        assertNull(VpnHelper.getLoginInfo(app));
    }

    @Test
    public void refusedVpnConsentCancelsTheLogin() throws Exception {
        MainActivity main = tapBpmEntry();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText("Vpn#2024");
        dialog.findViewById(R.id.vpn_dialog_btn_login).performClick();

        VpnStartActivity vpn = vpnScreen(main);
        ShadowActivity.IntentForResult consent = shadowOf(vpn).getNextStartedActivityForResult();
        // Refusing consent finishes the screen at once, so no wait is needed, and no service start
        // is recorded.
        shadowOf(vpn).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertTrue(vpn.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(vpn).getResultCode());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(VpnManager.getInstance().getVpnState());
        assertNull(VpnHelper.getLoginInfo(app));
    }

    @Test
    public void savedLoginConnectsWithoutAskingAndARevokedPermissionDisconnects() throws Exception {
        // A null prepare result makes VpnService.prepare report that consent is already held, so
        // VpnStartActivity starts no consent screen. With a login already saved, the dialog is
        // skipped too.
        ShadowVpnService.setPrepareResult(null);
        VpnHelper.saveLoginInfo(app, "zhangwei", "Vpn#2024");
        MainActivity main = tapBpmEntry();
        // consent was given before: the login goes on to the tunnel at once
        vpnScreen(main);
        EasyappSvpnService service = runService();
        waitFor("connected", () -> VpnManager.getInstance().getVpnState());

        // another vpn app takes over: the tunnel closes and the next use logs in again
        service.onRevoke();
        assertFalse(VpnManager.getInstance().getVpnState());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // After the revoke, the same entry starts the VPN screen for VPN_RESULT again instead of
        // treating the VPN as connected.
        find(main.findViewById(R.id.rcv_app_list), "bpm").performClick();
        assertEquals(VpnManager.VPN_RESULT, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }
}
