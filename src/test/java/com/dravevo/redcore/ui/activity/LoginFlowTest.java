/*
 * Drives the login screens against the stub server in Robolectric: first-start routing to the
 * server address and login screens, saving a typed address, a good and a wrong password, the SMS
 * check a new device must pass, auto login on the next start and logout. Each test types into the
 * real layouts and clicks, then uses waitForStarted to catch the next intent the app fires,
 * building that activity from it when the flow goes on. Results are checked in the ObjectBox store
 * reached through RStorage, in the default shared preferences and in the stub server's recorded
 * requests. typeAndLogin and passSmsCheck hold the typing steps the tests share.
 */
package com.dravevo.redcore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevo.redcore.AppTestSupport;
import com.dravevo.redcore.R;
import com.dravevo.redcore.data.RStorage;
import com.dravevo.redcore.entity.Company;
import com.dravevo.redcore.entity.LoginInfo;
import com.dravevo.redcore.entity.Token;
import com.dravevo.redcore.entity.User;
import com.dravevo.redcore.tools.AppExitTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.objectbox.BoxStore;
import stubserver.Routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start routing, server address, login, new-device check, auto login, logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends AppTestSupport {

    /**
     * setup creates, starts and resumes the screen before the fields are filled; the returned
     * activity lets callers read its error view.
     */
    private LoginActivity typeAndLogin(String user, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void freshStartShowsLoginAndAsksForTheServer() throws Exception {
        // an address saved empty, so that the launcher asks again: the next start of the app still runs
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear()
                .putString("SP_SERVER_URL", "").commit();
        // Rerunning the application's onCreate makes it start again with the cleared preferences,
        // so the splash screen sees the empty saved address.
        RuntimeEnvironment.getApplication().onCreate();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // the server address is asked for over the login screen
        waitForStarted(ServerConfigActivity.class);
        // Both intents must be fired, the config screen's first.
        waitForStarted(LoginActivity.class);
    }

    @Test
    public void serverAddressIsSavedAndLoginUsesIt() throws Exception {
        ServerConfigActivity config = Robolectric.buildActivity(ServerConfigActivity.class).setup().get();
        // Only host and port go into the field, with a leading space; the saved value must still
        // equal server.url() exactly, so the screen has to trim it and add the scheme back.
        String hostAndPort = server.url().substring("http://".length());
        ((EditText) config.findViewById(R.id.et_server_host)).setText(" " + hostAndPort);
        config.findViewById(R.id.confirm_server_config).performClick();
        assertEquals(server.url(), PreferenceManager.getDefaultSharedPreferences(config).getString("SP_SERVER_URL", ""));
        assertTrue(config.isFinishing());

        typeAndLogin("zhangwei", "Redcore2024");
        // Matching the recorded loginName form field ties the counted request to this click.
        waitFor("portal login", () -> server.lastRequest("/client/v3/login") != null
                && "zhangwei".equals(server.lastRequest("/client/v3/login").form().get("loginName")));
        waitForStarted(MainActivity.class);
        // the web container SDK's device login asks the typed server itself, not the start's default through the proxy
        assertEquals("127.0.0.1", server.lastRequest("/sdk/v2/newLogin").host);
    }

    @Test
    public void loginReachesTheMainScreenAndStoresTheProfile() throws Exception {
        typeAndLogin("zhangwei", "Redcore2024");
        // The intent is kept to build the main screen below, since waitForStarted only observes
        // the start and does not create the activity.
        Intent main = waitForStarted(MainActivity.class);
        BoxStore store = RStorage.getInstance().getBoxStore();
        // findUnique throws if more than one row matches, so each box must hold only the signed-in
        // account's row.
        assertEquals("10001", store.boxFor(User.class).query().build().findUnique().userID);
        assertEquals("C100", store.boxFor(Company.class).query().build().findUnique().companyId);
        assertNotNull(store.boxFor(Token.class).query().build().findUnique().accessToken);
        assertEquals("zhangwei", store.boxFor(LoginInfo.class).query().build().findUnique().userName);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The profile arrives after setup returns, so the test polls before reading the name.
        waitFor("profile", () -> activity.getUserProfile() != null);
        assertEquals("张伟", activity.getUserProfile().user.userName);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_view).getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        LoginActivity login = typeAndLogin("zhangwei", "wrong");
        TextView error = login.findViewById(R.id.act_login_error_tv);
        waitFor("error shown", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("用户名或密码错误", error.getText().toString());
        // A refused login stores no account, so a later start has nothing to log in with.
        assertTrue(RStorage.getInstance().getBoxStore().boxFor(LoginInfo.class).getAll().isEmpty());
    }

    @Test
    public void newDeviceIsCheckedBySmsBeforeTheMainScreen() throws Exception {
        // The controller keeps the same login activity, which later receives the check's result.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText("lina");
        ((EditText) login.findViewById(R.id.et_password)).setText("Lina2024pwd");
        login.findViewById(R.id.btn_login).performClick();
        Intent check = waitForStarted(AuthenticateDeviceActivity.class);
        passSmsCheck(check);

        // Delivering RESULT_OK to the login screen as the answer to the check intent is what lets
        // it go on to the main screen.
        shadowOf(login).receiveResult(check, Activity.RESULT_OK, null);
        waitForStarted(MainActivity.class);
    }

    /** Types the code sent to lina's phone into the SMS check. */
    private static void passSmsCheck(Intent check) throws Exception {
        AuthenticateDeviceActivity sms = Robolectric.buildActivity(AuthenticateDeviceActivity.class, check).setup().get();
        // The stub server records the code under the account's phone number; the first array entry
        // is the code that was sent.
        waitFor("code sent", () -> Routes.SMS_CODES.containsKey("13987654321"));
        String code = Routes.SMS_CODES.get("13987654321")[0];
        android.view.ViewGroup boxes = sms.findViewById(R.id.ll_edit_container);
        // The code is taken to be four characters, one per box; a shorter code makes substring
        // throw.
        for (int i = 0; i < 4; i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        sms.findViewById(R.id.btn_confirm).performClick();
        // The check screen finishes itself on a correct code, and its RESULT_OK is what the caller
        // passes back.
        waitFor("check passed", sms::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
    }

    @Test
    public void autoLoginOfAnUncheckedNewDeviceGoesOnOnlyAfterTheCheck() throws Exception {
        typeAndLogin("lina", "Lina2024pwd");
        waitForStarted(AuthenticateDeviceActivity.class);
        // the user backs out of the check and starts the app again
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, waitForStarted(MainActivity.class)).setup().get();
        Intent check = waitForStarted(AuthenticateDeviceActivity.class);
        assertNull(activity.getUserProfile());

        passSmsCheck(check);
        // The result goes to the main screen this time, because it started this check.
        shadowOf(activity).receiveResult(check, Activity.RESULT_OK, null);
        waitFor("profile after the check", () -> activity.getUserProfile() != null);
        assertEquals("lina", RStorage.getInstance().getBoxStore().boxFor(LoginInfo.class).query().build().findUnique().userName);
    }

    @Test
    public void storedAccountLogsInAgainOnTheNextStart() throws Exception {
        typeAndLogin("zhangwei", "Redcore2024");
        waitForStarted(MainActivity.class);
        String firstToken = RStorage.getInstance().getBoxStore().boxFor(Token.class).query().build().findUnique().accessToken;

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = waitForStarted(MainActivity.class);
        // The extra defaults to false, so this also holds when the splash screen leaves it out;
        // either way auto login must not be disabled.
        assertFalse(main.getBooleanExtra("disable.auto.login", false));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitFor("auto login", () -> activity.getUserProfile() != null);
        // A token different from the first shows the second start logged in again rather than
        // reusing the saved token.
        assertFalse(firstToken.equals(RStorage.getInstance().getBoxStore().boxFor(Token.class).query().build().findUnique().accessToken));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void logoutClearsTheAccountAndReturnsToLogin() throws Exception {
        typeAndLogin("zhangwei", "Redcore2024");
        Intent main = waitForStarted(MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // confirmExit is called directly, with no dialog tap, and must clear both the login record
        // and the user profile.
        AppExitTool.confirmExit(activity);
        waitForStarted(LoginActivity.class);
        assertTrue(RStorage.getInstance().getBoxStore().boxFor(LoginInfo.class).getAll().isEmpty());
        assertTrue(RStorage.getInstance().getBoxStore().boxFor(User.class).getAll().isEmpty());
        assertTrue(activity.isFinishing());
    }
}
