/*
 * Covers the mine tab. openMine signs in, taps the linear05 tab and returns the item container,
 * whose rows the tests reach by position through row. requests counts calls to one path among the
 * stub server's recorded requests, and the tests compare counts taken before and after a tap. Row
 * indexes follow a fixed order, so reordering the rows in the layout moves what each index
 * reaches.
 */
package com.dravevo.redcore.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dravevo.redcore.AppTestSupport;
import com.dravevo.redcore.MainScreen;
import com.dravevo.redcore.R;
import com.dravevo.redcore.tools.IMUtils;
import com.dravevo.redcore.ui.activity.AccountManagerActivity;
import com.dravevo.redcore.ui.activity.LoginActivity;
import com.dravevo.redcore.ui.activity.MainActivity;
import com.dravevo.redcore.ui.activity.SettingGestureActivity;
import com.dravevo.redcore.ui.view.UpgradeDialog;
import com.dravevo.redcore.viewmodel.LoginViewModel;
import com.netease.nim.uikit.business.team.activity.PeopleInfoActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.tallatix.im.main.activity.ShouCangActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab's header, switches, entries, clear history, version check and safe exit. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends AppTestSupport {

    /**
     * Set by openMine or by a direct signIn; the tests read it after that.
     */
    private MainActivity main;

    private View openMine() throws Exception {
        main = MainScreen.signIn("zhangwei", "Redcore2024");
        main.findViewById(R.id.linear05).performClick();
        waitFor("mine tab", () -> main.findViewById(R.id.ll_item_container) != null);
        return main.findViewById(R.id.ll_item_container);
    }

    /** Item row INDEX (in the order 自动登录 ... 系统版本). */
    private static View row(View container, int index) {
        ViewGroup rows = (ViewGroup) container;
        for (int i = 0, n = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof RelativeLayout && n++ == index) {
                return rows.getChildAt(i);
            }
        }
        throw new IllegalArgumentException("no row " + index);
    }

    /**
     * Counts recorded requests whose path equals the given one exactly, holding the server's
     * monitor while iterating the shared request list.
     */
    private int requests(String path) {
        int n = 0;
        synchronized (server) {
            for (stubserver.StubServer.Request r : server.requests) {
                n += r.path.equals(path) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void headerShowsTheUserAndOpensTheOwnProfile() throws Exception {
        openMine();
        TextView name = main.findViewById(R.id.frag_custom_name_tv);
        waitFor("header", () -> "张伟".equals(name.getText().toString()));
        assertEquals("员工ID：10001", ((TextView) main.findViewById(R.id.frag_custom_id_tv)).getText().toString());

        // The load count is taken before the tap so the reload below shows up as exactly one more
        // request.
        int loads = requests("/api/mobile/addressBook/getUserByEmployeeId/10001");
        main.findViewById(R.id.frag_custom_icon_rl).performClick();
        ShadowActivity.IntentForResult profile = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PeopleInfoActivity.class.getName(), profile.intent.getComponent().getClassName());
        // isTeam 0 marks the profile as a person's, not a team's; -1 would mean the extra is
        // missing.
        assertEquals(0, profile.intent.getIntExtra("isTeam", -1));
        // a changed avatar (result 12) reloads the header
        shadowOf(main).receiveResult(profile.intent, 12, new Intent().putExtra("isImagePath", true));
        waitFor("header reloaded", () -> requests("/api/mobile/addressBook/getUserByEmployeeId/10001") == loads + 1);
    }

    @Test
    public void switchesAreKept() throws Exception {
        View rows = openMine();
        SwitchCompat autoLogin = row(rows, 0).findViewById(R.id.actv_switch);
        SwitchCompat notify = row(rows, 1).findViewById(R.id.actv_switch);
        // Notifications start out on for a new sign-in.
        assertTrue(notify.isChecked());

        autoLogin.setChecked(!autoLogin.isChecked());
        // The new auto-login state is stored, so a fresh LoginViewModel reads back the value the
        // switch now shows.
        assertEquals(autoLogin.isChecked(), new LoginViewModel(main.getApplication()).getAuthLogin());
        notify.setChecked(false);
        // Turning notifications off writes push_stopped to the shared preferences file checked
        // here.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE)
                .getBoolean("push_stopped", false));
        // and the next mine tab shows it off again
        assertFalse(IMUtils.getMessageNotifyStatus(main.getApplication()));
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        View rows = openMine();
        // Rows 2, 3 and 4 open the account, gesture and favourites screens in that order.
        row(rows, 2).performClick();
        waitForStarted(AccountManagerActivity.class);
        row(rows, 3).performClick();
        waitForStarted(SettingGestureActivity.class);
        row(rows, 4).performClick();
        waitForStarted(ShouCangActivity.class);
    }

    @Test
    public void clearHistoryEmptiesTheChats() throws Exception {
        View rows = openMine();
        MsgService messages = NIMClient.getService(MsgService.class);
        // A sent message creates a recent contact, so the list is not empty before the clear.
        messages.sendMessage(MessageBuilder.createTextMessage("10003", SessionTypeEnum.P2P, "周五前提交季度总结"), false);
        assertFalse(messages.queryRecentContactsBlock().isEmpty());

        row(rows, 5).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("chats cleared", () -> messages.queryRecentContactsBlock().isEmpty());
    }

    @Test
    public void versionRowAsksForTheCompanysClient() throws Exception {
        View rows = openMine();
        // The version row asks for the configuration of the user's company, so the path ends with
        // its company ID.
        String path = "/client/v3/configuration/mobile/" + main.getUserProfile().company.companyId;
        int asked = requests(path);
        row(rows, 6).performClick();
        waitFor("company config", () -> requests(path) == asked + 1);
    }

    @Test
    public void versionRowOffersTheNewClientToItsUsers() throws Exception {
        // liuyang is among the users the new client is rolled out to: the login offers it already
        main = MainScreen.signIn("liuyang", "Liuyang2024", false);
        // The upgrade offer appears at sign-in for this user, before the mine tab is opened.
        waitFor("upgrade at login", () -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        Dialog atLogin = ShadowDialog.getLatestDialog();
        atLogin.findViewById(R.id.upgrade_btn_cancle).performClick();
        assertFalse(atLogin.isShowing());

        main.findViewById(R.id.linear05).performClick();
        waitFor("mine tab", () -> main.findViewById(R.id.ll_item_container) != null);
        row(main.findViewById(R.id.ll_item_container), 6).performClick();
        // A dialog different from the sign-in one shows that the version row opened a new upgrade
        // dialog.
        waitFor("upgrade dialog", () -> ShadowDialog.getLatestDialog() != atLogin);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals("修复了已知问题", ((TextView) upgrade.findViewById(R.id.upgrade_message)).getText().toString());
        upgrade.findViewById(R.id.upgrade_btn_confirm).performClick();
        assertFalse(upgrade.isShowing());
        // Confirming starts an ACTION_VIEW intent with the new client's download address as its
        // data.
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://manager.example/client/redcore-2.1.0.apk", download.getDataString());

        // with that client installed, the row says the client is the latest
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 81;
        row(main.findViewById(R.id.ll_item_container), 6).performClick();
        waitFor("latest", () -> "当前已经是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
        // No new dialog was shown, so the latest dialog is still the upgrade dialog from before.
        assertTrue(ShadowDialog.getLatestDialog() == upgrade);
    }

    @Test
    public void safeExitReturnsToLogin() throws Exception {
        openMine();
        main.findViewById(R.id.btn_exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        waitForStarted(LoginActivity.class);
        // MainActivity finishes once LoginActivity has been started.
        assertTrue(main.isFinishing());
    }
}
