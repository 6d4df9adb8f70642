/*
 * Drives the account screens opened from 账号管理 against the stub server: changing the password,
 * deleting a login device, sending feedback with a picture, and the signature pad. Each test logs
 * in first, opens its screen by row through openFromAccountManager, and checks both the UI
 * (toasts, finishing) and what reached the server or the stored login. Where a change is refused
 * on the device, the last matching request before and after is compared by identity, which proves
 * that nothing was sent.
 */
package com.dravevo.redcore.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevo.redcore.R;
import com.dravevo.redcore.tools.DeviceTool;
import com.dravevo.redcore.ui.adapter.DeviceManageAdapter;
import com.dravevo.redcore.ui.view.CustomSignatureView;
import com.dravevo.redcore.viewmodel.LoginViewModel;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.SecurityRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change the password, manage the login devices, send feedback, the signature pad. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AccountTestSupport {

    /**
     * Passwords changed by a test are forgotten, so each test logs in with the stub server's
     * starting passwords.
     */
    @After
    public void restorePasswords() {
        SecurityRoutes.PASSWORDS.clear();
    }

    private static void changePassword(ModifyPasswordActivity modify, String oldPassword, String newPassword) {
        ((EditText) modify.findViewById(R.id.et_old_password)).setText(oldPassword);
        ((EditText) modify.findViewById(R.id.et_new_password)).setText(newPassword);
        // tap also runs what the click posted on the main looper, so toasts and state are in place
        // when this returns.
        tap(modify.findViewById(R.id.btn_confirm));
    }

    @Test
    public void passwordIsChangedToOneTheRulesAllow() throws Exception {
        login("wangfang", "Wangfang2024");
        ModifyPasswordActivity modify = openFromAccountManager(0, ModifyPasswordActivity.class);
        // Kept so that assertSame can later show that no new password request was sent.
        StubServer.Request before = server.lastRequest("/device/password");
        // A new password of eight digits only is rejected on the device with the new-password
        // hint, before any request.
        changePassword(modify, "Wangfang2024", "12345678");
        assertEquals(modify.getString(R.string.hint_new_pwd), ShadowToast.getTextOfLatestToast());
        assertSame(before, server.lastRequest("/device/password"));

        changePassword(modify, "Wangfang2024", "Wang#fang25");
        waitFor("password changed", modify::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // the stored login follows, so the next automatic login keeps working
        assertEquals("Wang#fang25", new LoginViewModel(app()).queryLoginInfo().password);
        // The stub server records the password under the user id.
        assertEquals("Wang#fang25", SecurityRoutes.PASSWORDS.get("10003"));
    }

    @Test
    public void passwordChangeIsRefusedForAWrongOldOneOrTheSameNewOne() throws Exception {
        login("wangfang", "Wangfang2024");
        ModifyPasswordActivity modify = openFromAccountManager(0, ModifyPasswordActivity.class);
        StubServer.Request before = server.lastRequest("/device/password");
        // A wrong old password is refused on the device, with no request sent.
        changePassword(modify, "Wangfang2023", "Wang#fang25");
        assertEquals("旧密码验证错误", ShadowToast.getTextOfLatestToast());
        assertSame(before, server.lastRequest("/device/password"));

        // The same password passes the checks on the device, so the refusal has to come from the
        // server; it is awaited as a toast.
        changePassword(modify, "Wangfang2024", "Wangfang2024");
        waitFor("server refusal", () -> "新密码不能与原密码相同".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
        // After the refusal, the stored login keeps the old password.
        assertEquals("Wangfang2024", new LoginViewModel(app()).queryLoginInfo().password);
    }

    /** The row of the device list that shows this device id, or null; the list is laid out first. */
    private static View rowOf(RecyclerView list, String deviceId) {
        // RecyclerView creates its row views only on layout, so it is given an exact 480 by 1600
        // size and laid out before its children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matched with endsWith because the row's text carries the device id at its end.
            if (((TextView) row.findViewById(R.id.actv_device_id_des)).getText().toString().endsWith(deviceId)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void otherDeviceIsDeletedButThisOneCannotBeSelected() throws Exception {
        // The id of another device listed for this user, not the one the test runs on.
        String phone = "a9c3e7b1d5f2480c9e6b3a7d1f4c8e20";
        login("zhangwei", "Redcore2024");
        DeviceManageActivity devices = openFromAccountManager(2, DeviceManageActivity.class);
        RecyclerView list = devices.findViewById(R.id.rcv_device_manage_list);
        waitFor("devices listed", () -> rowOf(list, phone) != null);
        assertEquals("iPhone 13", ((TextView) rowOf(list, phone).findViewById(R.id.actv_device_title)).getText().toString());
        TextView manage = devices.findViewById(R.id.tv_manage_device);
        // The first tap enters manage mode, in which this device's own checkbox is disabled.
        tap(manage);
        assertFalse(rowOf(list, DeviceTool.getDevicesID(app())).findViewById(R.id.cb_selected_device).isEnabled());
        // Tapping again with nothing selected only shows the select-a-device toast and stays in
        // manage mode.
        tap(manage);
        assertEquals(devices.getString(R.string.selecte_delete_device), ShadowToast.getTextOfLatestToast());
        tap(rowOf(list, phone).findViewById(R.id.cb_selected_device));
        // With a device selected, the tap opens a confirmation dialog instead.
        tap(manage);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_device_confirm));
        waitFor("device deleted", () -> rowOf(list, phone) == null);
        // The deletion reaches the server as a PUT on that device's path.
        assertEquals("PUT", server.lastRequest("/sdp/device/10001/" + phone).method);
        // back to browsing, with nothing left selected to delete again
        assertEquals("管理", manage.getText().toString());
        assertTrue(((DeviceManageAdapter) list.getAdapter()).getSelectedDevice().isEmpty());
    }

    @Test
    public void feedbackIsSentWithItsLabelAndPicture() throws Exception {
        login("zhangwei", "Redcore2024");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Fresco looks for the app's native libraries, which Robolectric's package has none of
        app().getApplicationInfo().nativeLibraryDir = app().getFilesDir().getPath();
        FeedBackActivity feedback = openFromAccountManager(3, FeedBackActivity.class);
        // Sending with no text only shows the prompt toast.
        tap(feedback.findViewById(R.id.btn_sure));
        assertEquals(feedback.getString(R.string.fb_input_opinions), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("通讯录页面打不开");
        // Picks the first label; the report must carry it as FunctionalAdvice.
        tap(((android.view.ViewGroup) feedback.findViewById(R.id.labels)).getChildAt(0));
        tap(feedback.findViewById(R.id.attachment_add));
        // A real 40 by 40 PNG is written to the cache, so the attachment has a file length to
        // compare against.
        File picture = new File(feedback.getCacheDir(), "screen.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The add button started a picker for a result; the picture's file URI is handed back as
        // if it had been picked.
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        RecyclerView attachments = feedback.findViewById(R.id.recyclerView);
        waitFor("picture attached", () -> attachments.getAdapter().getItemCount() == 1);
        tap(feedback.findViewById(R.id.btn_sure));
        // Sending opens the result screen; the last recorded report is the one just sent.
        Intent result = waitForStarted(FeedBackResultActivity.class);
        JsonObject report = SecurityRoutes.REPORTS.get(SecurityRoutes.REPORTS.size() - 1);
        assertEquals("FunctionalAdvice", report.get("label").getAsString());
        assertEquals("通讯录页面打不开", report.get("opinion").getAsString());
        // The report maps the attachment's file name to its size, which must equal the file's
        // length.
        assertEquals(picture.length(), report.getAsJsonObject("attachments").get("screen.png").getAsLong());
        assertTrue(feedback.isFinishing());
        FeedBackResultActivity done = start(FeedBackResultActivity.class, result);
        tap(done.findViewById(R.id.btn_sure));
        assertTrue(done.isFinishing());
    }

    /** Nothing in the app opens the signature pad, so it is started as it stands. */
    @Test
    public void signatureIsDrawnAndCleared() {
        // Built without an intent, since no screen of the app starts it.
        ElectronicSignatureActivity sign = Robolectric.buildActivity(ElectronicSignatureActivity.class).setup().get();
        CustomSignatureView pad = sign.findViewById(R.id.CustomSignatureView_MainActivity_Canvas);
        // One stroke from (20,20) through (60,40) to (100,90).
        swipe(pad, 20, 20, 60, 40, 100, 90);
        assertTrue(inked(pad));
        tap(sign.findViewById(R.id.button_delete));
        assertFalse(inked(pad));
    }

    /** Whether the pad has a stroke to draw (Robolectric's graphics here keep no pixels to look at). */
    private static boolean inked(CustomSignatureView pad) {
        android.graphics.RectF bounds = new android.graphics.RectF();
        ((android.graphics.Path) ReflectionHelpers.getField(pad, "mPath")).computeBounds(bounds, true);
        // The stroke above spans 80 by 70, so both sides are over 50; a cleared path has no such
        // bounds, so the check turns false.
        return bounds.width() > 50 && bounds.height() > 50;
    }
}
