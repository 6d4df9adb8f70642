/*
 * Exercises the IM kit's team screens through Robolectric. A team is found on the contacts' groups
 * tab, its chat is opened, and then AdvancedTeamInfoActivity1. From there the tests add members
 * through the department picker, remove members, rename the team, set its announcement, make a
 * deputy and quit. team() sets up each case by logging in as the owner, creating an advanced team,
 * logging back in as 10001 and storing the known display names. Each step builds the next screen
 * from the intent the previous one started and hands results back through returnResult. members()
 * and queryTeamBlock then read the IM service to check what the screens changed.
 */
package com.netease.nim.uikit.business.team.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevo.redcore.ImTestSupport;
import com.netease.nim.avchatkit.teamavchat.holder.MyUserInfo;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.session.activity.MessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.tallatix.im.main.fragment.TXLFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The groups tab and the team settings (members, name, announcement, quitting). */
@RunWith(RobolectricTestRunner.class)
public class AdvancedTeamInfoActivity1Test extends ImTestSupport {

    /** A team made by the IM account owner with the members; answers its id. */
    private static String team(String owner, String name, String... members) {
        // Creating the team while logged in as OWNER makes that account the owner. The login
        // switches back to 10001 afterwards, and the screens then work as that account.
        NIMClient.getService(AuthService.class).login(new LoginInfo(owner, "t"));
        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, name);
        String[] tid = new String[1];
        NIMClient.getService(TeamService.class).createTeam(fields, TeamTypeEnum.Advanced, "", Arrays.asList(members))
                .setCallback(new RequestCallbackWrapper<CreateTeamResult>() {
                    @Override
                    public void onResult(int code, CreateTeamResult result, Throwable exception) {
                        // The callback fills tid. The id returned below is set only if this
                        // callback ran before setCallback returned.
                        tid[0] = result.getTeam().getId();
                    }
                });
        NIMClient.getService(AuthService.class).login(new LoginInfo("10001", "t"));
        // names this device already has from the IM server (MyUserInfo asks for unknown ones in the background)
        String[][] names = {{"10001", "张伟"}, {"10004", "刘洋"}, {"10005", "陈静"}, {"10006", "赵磊"}};
        // Names are saved only for these four accounts. Others, such as 10002, 10003 and 20001,
        // have no name on the device.
        for (String[] n : names) {
            MyUserInfo.saveUserName(RuntimeEnvironment.getApplication(), n[0], n[1]);
        }
        return tid[0];
    }

    private static List<String> members(String tid) {
        List<String> accounts = new ArrayList<>();
        // The callback adds the accounts. The sort and return that follow see them only if it has
        // already run.
        NIMClient.getService(TeamService.class).queryMemberList(tid).setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
            @Override
            public void onResult(int code, List<TeamMember> result, Throwable exception) {
                for (TeamMember m : result) {
                    accounts.add(m.getAccount());
                }
            }
        });
        // Sorting makes the comparison independent of the order the service lists members in.
        Collections.sort(accounts);
        return accounts;
    }

    /** From the groups tab of the contacts: the team's chat, then its settings. */
    private static AdvancedTeamInfoActivity1 openSettings(TXLFragment txl, String name) throws Exception {
        // Switches to the groups tab. The list fills asynchronously, hence the polling for the
        // named team.
        txl.getView().findViewById(com.tallatix.im.R.id.txl_tab_group).performClick();
        ListView groups = txl.getView().findViewById(com.tallatix.im.R.id.fm_group_list);
        int[] position = {-1};
        waitFor("team listed", () -> {
            for (int i = 0; i < groups.getAdapter().getCount(); i++) {
                Object item = groups.getAdapter().getItem(i);
                // Only ContactItem entries are matched. The loop does not break, so the last item
                // with that display name wins.
                if (item instanceof ContactItem && ((ContactItem) item).getContact().getDisplayName().equals(name)) {
                    position[0] = i;
                }
            }
            return position[0] >= 0;
        });
        // performItemClick with a null view and id 0 fires the list's item click listener for that
        // position, which starts the team's chat.
        groups.performItemClick(null, position[0], 0);
        // The chat's buttons are looked for among the children of the content root's first child.
        // The one labelled 群资料 starts the settings screen.
        ViewGroup chat = (ViewGroup) ((ViewGroup) startedActivity(MessageActivity.class).findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < chat.getChildCount(); i++) {
            if (chat.getChildAt(i) instanceof Button && ((Button) chat.getChildAt(i)).getText().toString().equals("群资料")) {
                chat.getChildAt(i).performClick();
            }
        }
        return startedActivity(AdvancedTeamInfoActivity1.class);
    }

    /** The grid cell whose view VIEW_ID is shown ("+" or "−"). */
    private static View cell(RecyclerView grid, int viewId) {
        rows(grid);
        // Only the grid's attached children are searched. null means no cell shows the view, as
        // with the − cell a plain member does not get.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View v = grid.getChildAt(i).findViewById(viewId);
            if (v.getVisibility() == View.VISIBLE) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void ownerAddsAndRemovesMembersAndRenamesTheTeam() throws Exception {
        String tid = team("10001", "周会群", "10004", "10005");
        TXLFragment txl = openContacts();
        AdvancedTeamInfoActivity1 info = openSettings(txl, "周会群");
        RecyclerView grid = info.findViewById(R.id.team_member_rv_hread);
        waitFor("members", () -> rows(grid).containsAll(Arrays.asList("张伟", "刘洋", "陈静")));
        // The title counts all three members, the owner included.
        assertEquals("聊天信息(3)", ((TextView) info.findViewById(R.id.layout_back_text)).getText().toString());

        // The + cell starts the department picker. Each picker hands its selection back to the
        // screen that started it through returnResult.
        cell(grid, R.id.nim_team_member_add).performClick();
        WelcomeUserAndOfficeActivity welcome = startedActivity(WelcomeUserAndOfficeActivity.class);
        RecyclerView top = welcome.findViewById(R.id.user_and_office_rv_list);
        // The top level lists three departments, and the chosen department lists three people.
        waitFor("departments", () -> rows(top).size() == 3);
        row(top, "技术部").findViewById(R.id.item_office_list_ll_root).performClick();
        UserAndOfficeActivity dept = startedActivity(UserAndOfficeActivity.class);
        RecyclerView list = dept.findViewById(R.id.user_and_office_rv_list);
        waitFor("people", () -> rows(list).size() == 3);
        row(list, "赵磊").findViewById(R.id.item_office_list_cb).performClick();
        // a member already in the team can't be picked again, in the list or in the search
        ((EditText) dept.findViewById(R.id.office_user_seach_input)).setText("张");
        RecyclerView found = dept.findViewById(R.id.user_list_rv);
        waitFor("search", () -> rows(found).size() == 1);
        // Searching for 张 finds only 张伟, whose checkbox is disabled because that person is already
        // a member.
        assertFalse(row(found, "张伟").findViewById(R.id.item_office_list_cb).isEnabled());
        dept.findViewById(R.id.layout_tv_right).performClick();
        returnResult(dept, welcome);
        welcome.findViewById(R.id.layout_tv_right).performClick();
        returnResult(welcome, info);
        waitFor("member added", () -> rows(grid).contains("赵磊"));
        // Adding members also posts a new group icon to updategroupicon.
        waitFor("group icon", () -> server.lastRequest("/im/tl/api/updategroupicon") != null);

        cell(grid, R.id.nim_team_member_delete).performClick();
        // the screen empties the list it sent right after sending it: Android has copied it on the way,
        // Robolectric hands the very list over, so the test gives the members that were sent
        Intent sent = waitForStarted(DeleteTeamMemberListActivity.class)
                .putExtra("removemembers", new ArrayList<>(Arrays.asList("10004", "10005", "10006")));
        DeleteTeamMemberListActivity delete = Robolectric.buildActivity(DeleteTeamMemberListActivity.class, sent).setup().get();
        RecyclerView offered = delete.findViewById(R.id.team_member_list);
        // The three non-owner members are offered, and the owner is not.
        assertEquals(3, rows(offered).size());
        row(offered, "刘洋").findViewById(R.id.team_memeber_cb_delete_select).performClick();
        delete.findViewById(R.id.layout_tv_right).performClick();
        returnResult(delete, info);
        // Removing 刘洋 (10004) leaves the owner, 10005 and 10006.
        assertEquals(Arrays.asList("10001", "10005", "10006"), members(tid));

        // another team's settings opened meanwhile leave this screen on its own team
        team("10001", "读书会", "10004");
        openSettings(txl, "读书会");
        ((EditText) info.findViewById(R.id.nim_advanced_qlmc)).setText("周会群（新）");
        ((EditText) info.findViewById(R.id.nim_advanced_qgg)).setText("周一九点开会");
        info.findViewById(R.id.layout_back).performClick();
        Team team = NIMClient.getService(TeamService.class).queryTeamBlock(tid);
        assertEquals("周会群（新）", team.getName());
        assertTrue(team.getAnnouncement().contains("周一九点开会"));
    }

    @Test
    public void membersWhoseNamesAreNotKnownYetAreShownAndCounted() throws Exception {
        // this device has no names yet for the owner 10002 and for 10003
        team("10002", "新人群", "10001", "10003");
        AdvancedTeamInfoActivity1 info = openSettings(openContacts(), "新人群");
        RecyclerView grid = info.findViewById(R.id.team_member_rv_hread);
        // The wait is on the one known name. The owner 10002 and 10003 appear by account until
        // their names arrive.
        waitFor("members", () -> rows(grid).contains("张伟"));
        assertEquals("聊天信息(3)", ((TextView) info.findViewById(R.id.layout_back_text)).getText().toString());
        // the owner and the two members (by name or, until it is known, by account), then "+" and "−"
        assertEquals(5, rows(grid).size());
    }

    @Test
    public void ownerMakesADeputyOnTheMemberList() throws Exception {
        // 20001 is not in the directory, so no name is ever known for it
        String tid = team("10001", "技术沙龙", "10004", "10005", "20001");
        AdvancedTeamInfoActivity1 info = openSettings(openContacts(), "技术沙龙");
        RecyclerView grid = info.findViewById(R.id.team_member_rv_hread);
        waitFor("members", () -> rows(grid).contains("陈静"));
        // nim_advanced_fuqunzhu finishes the settings screen and starts the member list for
        // choosing deputies.
        info.findViewById(R.id.nim_advanced_fuqunzhu).performClick();
        assertTrue(info.isFinishing());

        TeamMemberListActivity deputies = startedActivity(TeamMemberListActivity.class);
        RecyclerView list = deputies.findViewById(R.id.team_member_list);
        // The three non-owner members are listed, with 20001 shown by its account.
        waitFor("members", () -> rows(list).size() == 3);
        row(list, "陈静").findViewById(R.id.team_memeber_rl_item).performClick();
        row(list, "20001").findViewById(R.id.team_memeber_rl_item).performClick();
        // A clicked row is marked as deputy by a suffix after its account or name.
        assertTrue(rows(list).contains("20001 (副群主)"));
        deputies.findViewById(R.id.layout_tv_right).performClick();
        // Confirming saves the choice: 10005 becomes a Manager, and the settings screen is started
        // again with the team id as EXTRA_ID.
        assertEquals(TeamMemberType.Manager, NIMClient.getService(TeamService.class).queryTeamMemberBlock(tid, "10005").getType());
        assertEquals(tid, waitForStarted(AdvancedTeamInfoActivity1.class).getStringExtra("EXTRA_ID"));
    }

    @Test
    public void aPlainMemberCanOnlyQuit() throws Exception {
        String tid = team("10004", "读书会", "10001", "10005");
        TXLFragment txl = openContacts();
        AdvancedTeamInfoActivity1 info = openSettings(txl, "读书会");
        RecyclerView grid = info.findViewById(R.id.team_member_rv_hread);
        waitFor("members", () -> rows(grid).containsAll(Arrays.asList("张伟", "刘洋", "陈静")));
        // A plain member gets no − cell and cannot edit the team name.
        assertNull(cell(grid, R.id.nim_team_member_delete));
        assertFalse(info.findViewById(R.id.nim_advanced_qlmc).isEnabled());

        info.findViewById(R.id.nim_jiesanqunzu).performClick();
        // button1 is the confirmation dialog's positive button. Idling the main looper for up to
        // two seconds lets the quit run.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After quitting, 10001 is gone from the member list and the settings screen is finishing.
        assertEquals(Arrays.asList("10004", "10005"), members(tid));
        assertTrue(info.isFinishing());
    }
}
