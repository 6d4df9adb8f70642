/*
 * Drives the messages tab of the signed-in main screen through Robolectric. It checks the notice
 * categories, the notice list a category opens, marking a notice read, logging in again after the
 * notice session expires, and a refused notice login. Each test signs in through MainScreen, and
 * categories() clicks the tab and waits for the four category rows. openCategory() clicks a row,
 * takes the intent that was started and builds TongZhiListActivity from it, because Robolectric
 * only records started activities. The stub server's static MessagesRoutes.READ set is shared
 * across tests and is cleared before each one.
 */
package com.dravevo.redcore.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravevo.redcore.AppTestSupport;
import com.dravevo.redcore.MainScreen;
import com.dravevo.redcore.R;
import com.dravevo.redcore.ui.activity.MainActivity;
import com.dravevo.redcore.ui.activity.TongZhiListActivity;
import com.tallatix.im.main.activity.ZiXunXiangQingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.CrmRoutes;
import stubserver.MessagesRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The messages tab's notice categories, the notices of a category, one notice marked read. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest extends AppTestSupport {

    @Before
    public void freshNotices() {
        // READ collects the notice-user ids the server was told are read, and it is static.
        // Clearing it keeps one test's marks from satisfying another test's wait.
        MessagesRoutes.READ.clear();
    }

    /** The row view of adapter position POSITION of the list, once it is laid out. */
    static View row(RecyclerView list, int position) throws Exception {
        // findViewHolderForAdapterPosition answers null until the RecyclerView has laid out that
        // position. waitFor polls first so the holder is never dereferenced while still null.
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView categories(MainActivity main) throws Exception {
        // linear03 switches to the messages tab. The tongzhiliebiao list exists only once that
        // tab's view is inflated, hence the wait on its id before it is read.
        main.findViewById(R.id.linear03).performClick();
        waitFor("messages tab", () -> main.findViewById(R.id.tongzhiliebiao) != null);
        RecyclerView list = main.findViewById(R.id.tongzhiliebiao);
        // Waiting for exactly four items means the category load has finished before any row is
        // read.
        waitFor("categories", () -> list.getAdapter().getItemCount() == 4);
        return list;
    }

    private static TongZhiListActivity openCategory(RecyclerView categories, int position) throws Exception {
        // Clicking the row's tongzhiliebiao_root starts TongZhiListActivity. waitForStarted
        // answers the recorded intent, and the activity is built with it so the extras reach it.
        row(categories, position).findViewById(R.id.tongzhiliebiao_root).performClick();
        Intent intent = waitForStarted(TongZhiListActivity.class);
        TongZhiListActivity list = Robolectric.buildActivity(TongZhiListActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.tongzhi_list_recyclerview);
        // Both an unset adapter and an empty one count as not ready, so the list is returned only
        // with notices in it.
        waitFor("notices", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void categoriesShowUnreadCountsAndOpenTheirNotices() throws Exception {
        MainActivity main = MainScreen.signIn("zhangwei", "Redcore2024");
        RecyclerView categories = categories(main);
        View bpm = row(categories, 0);
        assertEquals("BPM流程通知", ((TextView) bpm.findViewById(R.id.itme_mingcheng)).getText().toString());
        // Category 0 shows an unread count of 2, and its badge root must be visible. The
        // read-marking test checks that badge turn invisible.
        assertEquals("2", ((TextView) bpm.findViewById(R.id.tongzhi_xiaohongdian)).getText().toString());
        assertEquals(View.VISIBLE, bpm.findViewById(R.id.tongzhi_xiaohongdian_root).getVisibility());
        // the push device was bound with the session of the notice login
        assertTrue(MessagesRoutes.DEVICE_TOKENS.containsKey("10001"));

        // Category 0 opens with noticeTypeId "1" in its extras, and its three notices arrive with
        // the approval notice first.
        TongZhiListActivity list = openCategory(categories, 0);
        assertEquals("1", list.getIntent().getStringExtra("noticeTypeId"));
        RecyclerView rows = list.findViewById(R.id.tongzhi_list_recyclerview);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("请审批：差旅报销单 BX-2024-0612",
                ((TextView) row(rows, 0).findViewById(R.id.itme_mingcheng)).getText().toString());
    }

    @Test
    public void aNoticeOpensAndIsMarkedRead() throws Exception {
        MainActivity main = MainScreen.signIn("zhangwei", "Redcore2024");
        TongZhiListActivity list = openCategory(categories(main), 0);
        RecyclerView rows = list.findViewById(R.id.tongzhi_list_recyclerview);
        // Row 1 is unread. Its click starts ZiXunXiangQingActivity, and the isRead extra defaults
        // to true here, so a missing extra fails the assertFalse.
        row(rows, 1).findViewById(R.id.tongzhiliebiao_root).performClick();
        Intent details = waitForStarted(ZiXunXiangQingActivity.class);
        assertFalse(details.getBooleanExtra("isRead", true));
        assertEquals("N1002-10001", details.getStringExtra("noticeUserId"));

        // Building the details activity sends the read state. After the server records it, the
        // row's badge in the list already opened turns invisible without the list being reopened.
        Robolectric.buildActivity(ZiXunXiangQingActivity.class, details).setup();
        waitFor("marked read", () -> MessagesRoutes.READ.contains("N1002-10001"));
        assertEquals(View.INVISIBLE, row(rows, 1).findViewById(R.id.tongzhi_xiaohongdian_root).getVisibility());
    }

    @Test
    public void anExpiredNoticeSessionLogsInAgain() throws Exception {
        MainActivity main = MainScreen.signIn("zhangwei", "Redcore2024");
        // Category 3 holds notice N4001, the one used for the expiry case.
        TongZhiListActivity list = openCategory(categories(main), 3);
        RecyclerView rows = list.findViewById(R.id.tongzhi_list_recyclerview);
        // The login count is taken before the sessions are cleared, so the difference counts only
        // the login that the details screen causes.
        int logins = loginCount();
        // Clearing SESSIONS drops every session the server knows, so the next notice request that
        // uses the old session is refused.
        CrmRoutes.SESSIONS.clear();
        row(rows, 0).findViewById(R.id.tongzhiliebiao_root).performClick();
        Robolectric.buildActivity(ZiXunXiangQingActivity.class, waitForStarted(ZiXunXiangQingActivity.class)).setup();
        // the details got 401, logged in to the notice service again and sent the read state once more
        waitFor("marked read", () -> MessagesRoutes.READ.contains("N4001-10001"));
        // Exactly one more login request shows the retry logs in once and then resends.
        assertEquals(logins + 1, loginCount());
    }

    @Test
    public void aNoticeLoginTheCrmRefusesShowsItsMessage() throws Exception {
        // wangfang's CRM password is not her app password
        MainActivity main = MainScreen.signIn("wangfang", "Wangfang2024", false);
        main.findViewById(R.id.linear03).performClick();
        // Opening the tab starts the notice login. A refusal shows up only as a toast, so the test
        // polls the latest toast text.
        waitFor("refused", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal no categories are loaded.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.tongzhiliebiao)).getAdapter().getItemCount());
    }

    /**
     * Counts the stub server's recorded requests whose path ends in /internalUser/login. It reads
     * under the server's lock because requests can still be arriving while the list is read.
     */
    private int loginCount() {
        int n = 0;
        synchronized (server) {
            for (stubserver.StubServer.Request r : server.requests) {
                if (r.path.endsWith("/internalUser/login")) {
                    n++;
                }
            }
        }
        return n;
    }
}
