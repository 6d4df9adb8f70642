/*
 * Exercises the member picker reached from the contacts tab's plus menu, and the department
 * screens it opens, against the IM SDK and the stub server. Picks are made by tapping row
 * checkboxes; a department screen hands its picks back through returnResult, and the confirm
 * button label shows the running total. The tests then follow what a confirmed pick leads to: a
 * new team with its members and a group icon request, a video invitation in the recent contacts, a
 * sent video file, or a limit toast. Private helpers wrap the menu taps, checking, search input
 * and SDK queries the tests repeat.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dravevo.redcore.ImTestSupport;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.activity.MessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.tallatix.im.main.fragment.TXLFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member picker of the "+" menu (organisation tree, search, limits) and creating a group. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeUserAndOfficeActivityTest extends ImTestSupport {

    /** Taps the "+" menu item of the contacts tab and then the popup entry. */
    private static void plusMenu(TXLFragment txl, int entry) {
        // The options item goes straight to the activity as a RoboMenuItem, so no real menu is
        // inflated; the popup it shows is then found as the application's latest popup window.
        txl.getActivity().onOptionsItemSelected(new RoboMenuItem(com.tallatix.im.R.id.add_menu));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    private static void check(RecyclerView list, String name) {
        // Clicks the checkbox inside the named row; clicking the row root instead opens or expands
        // that row.
        row(list, name).findViewById(R.id.item_office_list_cb).performClick();
    }

    /**
     * Only sets the text: results appear without a key press, so callers wait on the result list
     * afterwards.
     */
    private static void search(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.office_user_seach_input)).setText(text);
    }

    /**
     * Collects a team's member accounts in sorted order for comparison with a fixed list; the sort
     * runs right after setCallback returns, so the list holds accounts only if the result was
     * delivered by then.
     */
    private static List<String> members(String tid) {
        List<String> accounts = new ArrayList<>();
        NIMClient.getService(TeamService.class).queryMemberList(tid).setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
            @Override
            public void onResult(int code, List<TeamMember> result, Throwable exception) {
                for (TeamMember m : result) {
                    accounts.add(m.getAccount());
                }
            }
        });
        Collections.sort(accounts);
        return accounts;
    }

    /**
     * Returns the first team with exactly this name from the blocking team query; with none it
     * throws AssertionError, so JUnit reports a failure naming the team.
     */
    private static Team team(String name) {
        for (Team t : NIMClient.getService(TeamService.class).queryTeamListBlock()) {
            if (t.getName().equals(name)) {
                return t;
            }
        }
        throw new AssertionError("no team " + name);
    }

    @Test
    public void pickPeopleInTheTreeAndCreateAGroup() throws Exception {
        plusMenu(openContacts(), com.tallatix.im.R.id.nim_pop_at1);
        WelcomeUserAndOfficeActivity welcome = startedActivity(WelcomeUserAndOfficeActivity.class);
        RecyclerView top = welcome.findViewById(R.id.user_and_office_rv_list);
        waitFor("departments", () -> rows(top).size() == 3);
        // Opening a department starts a separate UserAndOfficeActivity rather than expanding the
        // row.
        row(top, "技术部").findViewById(R.id.item_office_list_ll_root).performClick();

        UserAndOfficeActivity dept = startedActivity(UserAndOfficeActivity.class);
        RecyclerView list = dept.findViewById(R.id.user_and_office_rv_list);
        // Three rows: people and a sub-department mixed in one list.
        waitFor("people and sub-departments", () -> rows(list).size() == 3);
        check(list, "赵磊");
        View group = row(list, "移动开发组");
        // Tapping a sub-department row expands it in place: its members load into a RecyclerView
        // inside that same row, not a new screen.
        group.findViewById(R.id.item_user_list_rl_root).performClick();
        RecyclerView inner = group.findViewById(R.id.item_office_list_rv_list);
        waitFor("sub-department", () -> rows(inner).size() == 2);
        check(inner, "刘洋");
        // One pick at the department level plus one inside the expanded group gives the count of 2
        // in the label.
        assertEquals("确定(2)", ((TextView) dept.findViewById(R.id.layout_tv_right)).getText().toString());
        dept.findViewById(R.id.layout_tv_right).performClick();
        assertTrue(dept.isFinishing());
        // Confirming finishes the department screen; returnResult hands its result to the picker,
        // which adds those picks to its own.
        returnResult(dept, welcome);

        // With people picked, confirming on the picker asks for a group name through a
        // MaterialDialog input.
        welcome.findViewById(R.id.layout_tv_right).performClick();
        MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
        name.getInputEditText().setText("移动项目群");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        // Advances the main looper by one second of clock time, so work posted with a delay after
        // the dialog runs before the team is looked up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Team team = team("移动项目群");
        // Three sorted accounts for two picked people: the team holds one member besides the
        // picks.
        assertEquals(Arrays.asList("10001", "10004", "10006"), members(team.getId()));
        assertEquals(team.getId(), waitForStarted(MessageActivity.class).getStringExtra("account"));
        assertTrue(welcome.isFinishing());
        // The group icon request is waited for because it can come after the chat is opened; its
        // form carries the new team's id.
        waitFor("group icon", () -> server.lastRequest("/chat-IM/tl/api/updategroupicon") != null);
        assertEquals(team.getId(), server.lastRequest("/chat-IM/tl/api/updategroupicon").form().get("tid"));
    }

    @Test
    public void videoMeetingInvitesThePeoplePickedInTheSearch() throws Exception {
        TXLFragment txl = openContacts();
        plusMenu(txl, com.tallatix.im.R.id.nim_pop_at2);
        WelcomeUserAndOfficeActivity welcome = startedActivity(WelcomeUserAndOfficeActivity.class);
        // The video entry opens the same picker with a count of 9; the limit test below shows that
        // the count caps how many people can be picked.
        assertEquals(9, welcome.getIntent().getIntExtra("count", 0));
        search(welcome, "陈");
        RecyclerView found = welcome.findViewById(R.id.user_list_rv);
        waitFor("search", () -> rows(found).size() == 1);
        check(found, "陈静");
        welcome.findViewById(R.id.layout_tv_right).performClick();
        // The picker's result goes to the main activity that started it, which turns it into the
        // invitation message checked below.
        returnResult(welcome, txl.getActivity());

        waitFor("invitation", () -> {
            // Polls the recent contacts until one for the picked account carries the invitation
            // text.
            for (RecentContact r : NIMClient.getService(MsgService.class).queryRecentContactsBlock()) {
                // the user's own name is known from the IM login on
                if (r.getContactId().equals("10005") && r.getContent().equals("张伟邀请你视频通话")) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Opens a department screen directly with a department id, addmember 1 and a pick limit,
     * skipping the tree above it.
     */
    private static UserAndOfficeActivity department(String id, int count) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAndOfficeActivity.class)
                .putExtra("account", id).putExtra("addmember", 1).putExtra("count", count);
        return Robolectric.buildActivity(UserAndOfficeActivity.class, intent).setup().get();
    }

    private static boolean checked(RecyclerView list, String name) {
        // Reads the checkbox state of a named row, which the tests use to see whether a tap was
        // accepted.
        return ((CheckBox) row(list, name).findViewById(R.id.item_office_list_cb)).isChecked();
    }

    @Test
    public void pickedRowsStayCheckedAndTheLimitHolds() throws Exception {
        // 王芳 has no IM account opened yet, so the IM server lists her without an accid
        RecyclerView finance = department("10300", 0).findViewById(R.id.user_and_office_rv_list);
        waitFor("people", () -> rows(finance).size() == 1);
        check(finance, "王芳");
        assertTrue(checked(finance, "王芳"));

        RecyclerView list = department("10210", 1).findViewById(R.id.user_and_office_rv_list);
        waitFor("people", () -> rows(list).size() == 2);
        check(list, "刘洋");
        // With a count of 1 the second tap is refused: a toast names the limit, the first pick
        // stays checked and the second box stays clear.
        check(list, "陈静");
        assertEquals("最多可选1人", ShadowToast.getTextOfLatestToast());
        assertTrue(checked(list, "刘洋"));
        assertFalse(checked(list, "陈静"));
    }

    @Test
    public void aDepartmentFoundBySearchAddsToThePicksSoFar() throws Exception {
        // addmember is 0 here; the department opened from the search results gets addmember 1, as
        // asserted below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeUserAndOfficeActivity.class).putExtra("addmember", 0);
        WelcomeUserAndOfficeActivity welcome = Robolectric.buildActivity(WelcomeUserAndOfficeActivity.class, intent).setup().get();
        RecyclerView found = welcome.findViewById(R.id.user_list_rv);
        search(welcome, "赵");
        waitFor("search", () -> rows(found).size() == 1);
        // The pick made from this result survives the next search replacing the list.
        check(found, "赵磊");
        search(welcome, "移动");
        // Results may hold more than one row, so the wait is on the joined text of all rows
        // containing the group name.
        waitFor("search", () -> rows(found).toString().contains("移动开发组"));
        row(found, "移动开发组").findViewById(R.id.item_user_list_rl_root).performClick();

        UserAndOfficeActivity dept = startedActivity(UserAndOfficeActivity.class);
        assertEquals(1, dept.getIntent().getIntExtra("addmember", 0));
        RecyclerView list = dept.findViewById(R.id.user_and_office_rv_list);
        waitFor("people", () -> rows(list).size() == 2);
        check(list, "陈静");
        dept.findViewById(R.id.layout_tv_right).performClick();
        returnResult(dept, welcome);
        // One pick from the search plus one from the department gives 2, so the department's picks
        // are added to the earlier ones, not swapped in.
        assertEquals("确定(2)", ((TextView) welcome.findViewById(R.id.layout_tv_right)).getText().toString());
    }

    @Test
    public void aSharedVobFileIsSentAsAVideo() throws Exception {
        // Logs in to the IM SDK directly instead of through the sign-in screen, as only an IM
        // session is needed to send.
        NIMClient.getService(AuthService.class).login(new LoginInfo("10001", "t"));
        // A one-byte file with a .vob extension is passed as filePath, so confirming shares it
        // with the picked person instead of creating a group.
        File vob = new File(RuntimeEnvironment.getApplication().getCacheDir(), "录像.vob");
        Files.write(vob.toPath(), new byte[]{0});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeUserAndOfficeActivity.class).putExtra("filePath", vob.getPath());
        WelcomeUserAndOfficeActivity welcome = Robolectric.buildActivity(WelcomeUserAndOfficeActivity.class, intent).setup().get();
        search(welcome, "陈");
        RecyclerView found = welcome.findViewById(R.id.user_list_rv);
        waitFor("search", () -> rows(found).size() == 1);
        check(found, "陈静");
        welcome.findViewById(R.id.layout_tv_right).performClick();
        waitFor("video sent", () -> {
            for (RecentContact r : NIMClient.getService(MsgService.class).queryRecentContactsBlock()) {
                // Success is judged by message type: the recent contact for the picked account
                // must be of type video, so the .vob went out as a video and not as a plain file.
                if (r.getContactId().equals("10005") && r.getMsgType() == MsgTypeEnum.video) {
                    return true;
                }
            }
            return false;
        });
    }
}
