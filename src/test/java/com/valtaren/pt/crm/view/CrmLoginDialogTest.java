/*
 * Covers the CRM login dialog that the VCRM tab shows when the automatic CRM login fails.
 * openVcrmTab fills the login screen with the account's own password, builds the main activity
 * from the intent that login started, waits for the home fragment, taps the VCRM tab and polls
 * until the latest dialog is a showing CRMLoginDialog. It returns that dialog and passes the main
 * activity back through a one-element array. visible tells whether a fragment of a class is on
 * screen, and crmLogins counts recorded CRM login requests. The tests enter CRM credentials, or
 * leave the password empty and cancel.
 */
package com.valtaren.pt.crm.view;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.dravevo.redcore.AppTestSupport;
import com.dravevo.redcore.R;
import com.dravevo.redcore.ui.activity.LoginActivity;
import com.dravevo.redcore.ui.activity.MainActivity;
import com.dravevo.redcore.ui.activity.MainScreenTest;
import com.dravevo.redcore.ui.fragment.CRMwebFragment;
import com.dravevo.redcore.ui.fragment.HomeFragment;
import com.valtaren.pt.PTUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The VCRM tab logs in to the CRM with the IHR account; where the CRM takes other credentials
 * (wangfang's CRM password is not her IHR one) it asks for them in the CRM login dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmLoginDialogTest extends AppTestSupport {

    /**
     * Context used to read what PTUtils stored after a successful CRM login.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs wangfang in, waits for the home tab, opens the VCRM tab and waits for the CRM dialog. */
    private CRMLoginDialog openVcrmTab(MainActivity[] main) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText("wangfang");
        ((EditText) login.findViewById(R.id.et_password)).setText("Wangfang2024");
        login.findViewById(R.id.btn_login).performClick();
        Intent intent = waitForStarted(MainActivity.class);
        // The activity goes out through the array slot because the method's return value is
        // already the dialog.
        main[0] = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor("home tab", () -> visible(main[0], HomeFragment.class));
        MainScreenTest.tapVcrmTab(main[0]);
        // Runs main-looper tasks due within the next 250 ms so work posted by the tab switch
        // happens before the dialog is polled for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // The latest dialog could be another kind, so both its type and that it is showing are
        // checked.
        waitFor("CRM login asked", () -> ShadowDialog.getLatestDialog() instanceof CRMLoginDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (CRMLoginDialog) ShadowDialog.getLatestDialog();
    }

    private static boolean visible(MainActivity main, Class<? extends Fragment> cls) {
        // Returns true for the first visible match; an empty fragment list or no visible match
        // gives false.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isVisible()) {
                return true;
            }
        }
        return false;
    }

    private int crmLogins() {
        int n = 0;
        // Holds the server's lock while walking its request list so requests recorded meanwhile
        // cannot change the list mid-loop.
        synchronized (server) {
            for (StubServer.Request r : server.requests) {
                n += r.path.equals("/crmapi/api-crm-facade/internalUser/login") ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void crmCredentialsAskedForAreUsedAndTheVcrmAppOpens() throws Exception {
        MainActivity[] main = new MainActivity[1];
        CRMLoginDialog dialog = openVcrmTab(main);
        // The failed automatic attempt shows this toast before the dialog asks for other
        // credentials.
        assertEquals("登录VCRM失败", ShadowToast.getTextOfLatestToast());

        dialog.userNameEt.setText("10003");
        dialog.userPsdEt.setText("Crm-Wangfang9");
        dialog.loginBtn.performClick();
        waitFor("VCRM app", () -> visible(main[0], CRMwebFragment.class));
        assertFalse(dialog.isShowing());
        // Stored credentials match the dialog entries, user name first, then password.
        assertArrayEquals(new String[]{"10003", "Crm-Wangfang9"}, PTUtils.getCrmUserInfo(app));
        assertTrue(PTUtils.getSessionId(app).startsWith("CRM_SESSION="));
    }

    @Test
    public void emptyPasswordStaysInTheDialogAndCancelLeavesTheTab() throws Exception {
        MainActivity[] main = new MainActivity[1];
        CRMLoginDialog dialog = openVcrmTab(main);
        // Baseline taken after the automatic attempt, so only a request sent by the dialog could
        // raise it.
        int logins = crmLogins();

        dialog.userNameEt.setText("10003");
        dialog.loginBtn.performClick();
        assertTrue(dialog.isShowing());
        assertEquals("密码不能为空", dialog.errorTv.getText().toString());
        // Gives any background request time to reach the stub before counting, so an unwanted
        // login would not be missed.
        Thread.sleep(200);
        assertEquals(logins, crmLogins());

        dialog.cancelBtn.performClick();
        // Cancelling takes the app back to the home fragment rather than leaving the VCRM tab
        // selected.
        waitFor("back on the home tab", () -> visible(main[0], HomeFragment.class));
        assertFalse(dialog.isShowing());
    }
}
