/*
 * Checks that operation log events, such as the one a successful login writes, are posted to the
 * log service. Events the service fails to take go into a journal file on external storage and are
 * re-sent, once each, after a later login. LogRoutes.UNAVAILABLE switches the service off, and
 * Routes.LOGS collects the records it accepted. Both are static, so mountStorage() clears the
 * collected records and serviceUp() turns the service back on around every test. Further tests
 * cover LoggerManager's per-module switches, a failed auto-login, and adapter page logs sent
 * before any BPM account is stored.
 */
package com.lanbenia.logger.log;

import android.os.Environment;
import android.widget.EditText;

import com.dravevo.redcore.AppTestSupport;
import com.dravevo.redcore.R;
import com.dravevo.redcore.ui.activity.LoginActivity;
import com.dravevo.redcore.ui.activity.MainActivity;
import com.dravevo.redcore.ui.activity.SplashActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.LogRoutes;
import stubserver.Routes;
import stubserver.SecurityRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Operation log events reach the log service; those it failed to take are kept and sent after the next login. */
@RunWith(RobolectricTestRunner.class)
public class OperationLogTest extends AppTestSupport {

    private File journal;

    @Before
    public void mountStorage() {
        // Robolectric reports external storage as unmounted unless told otherwise. The journal
        // path below sits under it, in a folder named after the package.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        journal = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getPackageName() + "/Log日志/journal.log");
        // The server appends to LOGS, so the test clears it and reads it under its own lock.
        synchronized (Routes.LOGS) {
            Routes.LOGS.clear();
        }
    }

    @After
    public void serviceUp() {
        // This runs after every test, even a failing one, so a test that turned the service off
        // cannot leave it off for the next.
        LogRoutes.UNAVAILABLE = false;
    }

    /**
     * Each call builds a fresh LoginActivity with zhangwei's app credentials. It returns once
     * MainActivity was started, that is, once the login succeeded.
     */
    private void login() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText("zhangwei");
        ((EditText) login.findViewById(R.id.et_password)).setText("Redcore2024");
        login.findViewById(R.id.btn_login).performClick();
        waitForStarted(MainActivity.class);
    }

    /**
     * Counts the accepted records that have the login-success description and loginName zhangwei.
     * Records of other events or other users are not counted.
     */
    private int loginRecords() {
        int n = 0;
        synchronized (Routes.LOGS) {
            for (JsonObject o : Routes.LOGS) {
                if ("IHR登录成功".equals(o.get("description").getAsString()) && "zhangwei".equals(o.get("loginName").getAsString())) {
                    n++;
                }
            }
        }
        return n;
    }

    private String cached() throws Exception {
        // A missing journal reads as an empty string, so callers can test contains without
        // checking the file exists.
        return journal.exists() ? new String(Files.readAllBytes(journal.toPath()), "UTF-8") : "";
    }

    @Test
    public void eventFailedWhileTheServiceIsDownIsSentAfterTheNextLogin() throws Exception {
        LogRoutes.UNAVAILABLE = true;
        login();
        // With the service down, the login's event ends up in the journal and not in LOGS.
        waitFor("event cached", () -> cached().contains("IHR登录成功"));
        assertEquals(0, loginRecords());

        LogRoutes.UNAVAILABLE = false;
        login();
        // this login's event, and the cached one of the first
        waitFor("both events sent", () -> loginRecords() == 2);
        // A successful re-send deletes the journal file rather than leaving it empty.
        waitFor("cache emptied", () -> !journal.exists());
        // The last accepted record carries the fixed platform, source and module fields of an IHR
        // event.
        JsonObject record = Routes.LOGS.get(Routes.LOGS.size() - 1);
        assertEquals("在线办公平台", record.get("platform").getAsString());
        assertEquals("Android", record.get("source").getAsString());
        assertEquals("IHR", record.get("module").getAsString());
    }

    @Test
    public void resendThatFailsAgainKeepsEachEventOnceForTheNext() throws Exception {
        LogRoutes.UNAVAILABLE = true;
        login();
        waitFor("first event cached", () -> cached().contains("IHR登录成功"));
        login();
        // the second login's event and the first, written back after its re-send failed
        waitFor("both cached", () -> cached().split("IHR登录成功", -1).length - 1 == 2);
        // Dropping the journal's last character and wrapping the rest in brackets turns it into a
        // JSON array. That array must parse to exactly two entries.
        assertTrue(LoggerManager.fromJsonToList("[" + cached().substring(0, cached().length() - 1) + "]").size() == 2);

        LogRoutes.UNAVAILABLE = false;
        login();
        waitFor("all sent", () -> loginRecords() == 3);
        // The pause leaves time for any duplicate re-send to arrive, and the count must still be
        // three after it.
        Thread.sleep(300);
        assertEquals(3, loginRecords());
        assertFalse(journal.exists());
    }

    /**
     * True if any accepted record has exactly this description.
     */
    private static boolean logged(String description) {
        synchronized (Routes.LOGS) {
            for (JsonObject o : Routes.LOGS) {
                if (description.equals(o.get("description").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void pageLogsFollowTheSwitchOfTheirOwnProject() throws Exception {
        // the login screen reads the log settings: the company of the stand-in's data has IHR's off
        login();
        // isIhr is private in LoggerManager and is read by reflection. Once it is false, the
        // settings with IHR's switch off have been applied.
        waitFor("log settings read", () -> !(Boolean) ReflectionHelpers.getField(LoggerManager.get(), "isIhr"));
        // The JSON is what the page passes on: a model that selects the switch, a type, a failure
        // reason and an occurrence time in milliseconds.
        LoggerManager.get().sendAdapterLog("{\"model\":\"IHR\",\"type\":\"error\",\"failedReason\":\"打卡失败\",\"occurTime\":1700000000002}",
                "Pixel 8", "zhangwei", null);
        LoggerManager.get().sendAdapterLog("{\"model\":\"BPM\",\"type\":\"error\",\"failedReason\":\"审批超时\",\"occurTime\":1700000000003}",
                "Pixel 8", "zhangwei", null);
        // sent one after the other: once BPM's is in, IHR's was passed over
        waitFor("BPM's log sent", () -> logged("审批超时"));
        // This is checked only after BPM's record arrived, because the two are sent in order.
        // Checking the absence earlier would prove nothing.
        assertFalse(logged("打卡失败"));
    }

    @Test
    public void failedAutoLoginIsNotLoggedAsASuccess() throws Exception {
        login();
        // the password was changed elsewhere: the stored one no longer logs in
        SecurityRoutes.PASSWORDS.put("10001", "Changed#2025");
        try {
            // SplashActivity starts MainActivity with the stored login. Building that started
            // activity runs the auto-login, which is refused and returns to LoginActivity.
            Robolectric.buildActivity(SplashActivity.class).setup();
            Robolectric.buildActivity(MainActivity.class, waitForStarted(MainActivity.class)).setup();
            waitForStarted(LoginActivity.class);
            waitFor("failure logged", () -> logged("登录失败用户名或密码错误"));
            assertFalse(logged("登录成功"));
        } finally {
            // PASSWORDS is static. Clearing it in finally removes the override even when an
            // assertion fails.
            SecurityRoutes.PASSWORDS.clear();
        }
    }

    @Test
    public void pageLogOfBpmBeforeAnyBpmLoginIsSentWithoutAUser() throws Exception {
        // as the adapter page's JS sendLog hands them on: no BPM account is stored yet
        LoggerManager.get().sendAdapterLog("{\"model\":\"BPM\",\"type\":\"error\",\"failedReason\":\"审批超时\",\"occurTime\":1700000000000}",
                "Pixel 8", "zhangwei", null);
        // This log has a model and nothing else, sent between two complete ones. The wait below
        // expects exactly two page records.
        LoggerManager.get().sendAdapterLog("{\"model\":\"VCRM\"}", "Pixel 8", "zhangwei", null);
        LoggerManager.get().sendAdapterLog("{\"model\":\"VCRM\",\"type\":\"info\",\"failedReason\":\"\",\"occurTime\":1700000000001}",
                "Pixel 8", "zhangwei", null);
        List<JsonObject> page = new ArrayList<>();
        waitFor("page logs sent", () -> {
            page.clear();
            synchronized (Routes.LOGS) {
                for (JsonObject o : Routes.LOGS) {
                    // Page records are told apart from login records by their model field, which
                    // holds the device model passed to sendAdapterLog.
                    if (o.has("model") && "Pixel 8".equals(o.get("model").getAsString())) {
                        page.add(o);
                    }
                }
            }
            return page.size() == 2;
        });
        assertEquals("BPM", page.get(0).get("module").getAsString());
        // The BPM record is sent with an empty loginName because no BPM account is stored. The
        // VCRM record keeps the name that was passed in.
        assertEquals("", page.get(0).get("loginName").getAsString());
        assertEquals("审批超时", page.get(0).get("description").getAsString());
        assertEquals("zhangwei", page.get(1).get("loginName").getAsString());
    }
}
