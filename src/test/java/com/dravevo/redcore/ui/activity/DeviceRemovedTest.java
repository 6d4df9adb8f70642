/*
 * Signs a user in on the emulated phone, then acts as a second device against the stub server: it
 * logs in over plain HTTP, reads the access token and removes the phone's device id. The next
 * home-data load in the app is then expected to be refused. That refusal must wipe the stored
 * login records and open the login screen with a dialog giving the removal message. The private
 * call helper sends each form-encoded request with a bare HttpURLConnection, apart from the app's
 * own network code.
 */
package com.dravevo.redcore.ui.activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dravevo.redcore.AppTestSupport;
import com.dravevo.redcore.MainScreen;
import com.dravevo.redcore.R;
import com.dravevo.redcore.data.RStorage;
import com.dravevo.redcore.entity.LoginInfo;
import com.dravevo.redcore.tools.DeviceTool;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main server refuses a removed device; local data goes and the login screen says why. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRemovedTest extends AppTestSupport {

    @Test
    public void deviceRemovedFromAnotherDeviceEndsTheSession() throws Exception {
        MainActivity main = MainScreen.signIn("zhangwei", "Redcore2024", false);
        // Waiting for the first home request under user id 10001 lets the startup load finish
        // before the device is removed, so the refusal comes only from the explicit reload below.
        waitFor("first home load", () -> server.lastRequest("/client/v3/swa/10001") != null);
        // the user's PC logs in and removes this phone
        JsonObject pc = call("POST", "/client/v3/login", null, "loginName=zhangwei&password=Redcore2024&deviceInfo="
                + URLEncoder.encode("{\"deviceId\":\"pc-1\"}", "UTF-8"));
        // The path data.token.accessToken follows the login response shape; getAsJsonObject fails
        // at once if the stub answers without it.
        String token = pc.getAsJsonObject("data").getAsJsonObject("token").get("accessToken").getAsString();
        // The id comes from the same tool the app uses, so the PUT removes the very device the
        // running app reports.
        String phone = DeviceTool.getDevicesID(RuntimeEnvironment.getApplication());
        // errCode "0" confirms the removal was accepted, so a later missing dialog cannot be a
        // stub-side refusal.
        assertEquals("0", call("PUT", "/client/v3/sdp/device/10001/" + phone, token, "").get("errCode").getAsString());

        main.loadHomeData();
        // waitForStarted returns the intent the app fired; building the activity from it lets the
        // test read the dialog it shows.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, waitForStarted(LoginActivity.class)).setup().get();
        assertTrue(RStorage.getInstance().getBoxStore().boxFor(LoginInfo.class).getAll().isEmpty());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.device_deleted_exit), dialog.getContentView().getText().toString());
    }

    private JsonObject call(String method, String path, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Output must be enabled before writing the body, which is written even when empty as for
        // the PUT; getInputStream throws on an error status, failing the test here.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
