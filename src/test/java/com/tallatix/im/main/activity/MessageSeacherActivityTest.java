/*
 * Drives the notice search screen against the stub server. openSearch signs in, opens the messages
 * tab, waits for its category list to fill, taps the search menu item and builds the search
 * activity from the intent that tap started. search types a keyword and waits for result rows. One
 * test checks the hits for a title keyword and that tapping a row starts the details screen with
 * that notice's id extra. The other empties the stub's sessions before searching and checks where
 * the new login request went.
 */
package com.tallatix.im.main.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevo.redcore.AppTestSupport;
import com.dravevo.redcore.MainScreen;
import com.dravevo.redcore.R;
import com.dravevo.redcore.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.CrmRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Notice search from the messages tab's search button. */
@RunWith(RobolectricTestRunner.class)
public class MessageSeacherActivityTest extends AppTestSupport {

    private MessageSeacherActivity openSearch() throws Exception {
        MainActivity main = MainScreen.signIn("zhangwei", "Redcore2024");
        main.findViewById(R.id.linear03).performClick();
        // The list view exists only once the tab has been built, so the wait is on the view itself
        // before its adapter is read below.
        waitFor("messages tab", () -> main.findViewById(R.id.tongzhiliebiao) != null);
        // the tab's own notice login and categories come first
        RecyclerView categories = main.findViewById(R.id.tongzhiliebiao);
        waitFor("categories", () -> categories.getAdapter().getItemCount() > 0);
        shadowOf(main).clickMenuItem(R.id.search_btn);
        // Building the activity from the captured intent gives it the same extras the messages tab
        // sent.
        Intent intent = waitForStarted(MessageSeacherActivity.class);
        return Robolectric.buildActivity(MessageSeacherActivity.class, intent).setup().get();
    }

    private static RecyclerView search(MessageSeacherActivity search, String keyword) throws Exception {
        ((EditText) search.findViewById(R.id.message_seach_input)).setText(keyword);
        RecyclerView results = search.findViewById(R.id.message_recyclerview);
        // Waits for at least one row, so a keyword with no hits times out here instead of
        // returning an empty list.
        waitFor("results", () -> results.getAdapter().getItemCount() > 0);
        return results;
    }

    @Test
    public void searchFindsNoticesByTitleAndOpensOne() throws Exception {
        RecyclerView results = search(openSearch(), "审批");
        assertEquals(2, results.getAdapter().getItemCount());
        // Rows are laid out after the adapter fills, so the holder for position 0 can still be
        // null right after the count check.
        waitFor("row", () -> results.findViewHolderForAdapterPosition(0) != null);
        android.view.View row = results.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("请审批：差旅报销单 BX-2024-0612", ((TextView) row.findViewById(R.id.itme_mingcheng)).getText().toString());
        row.findViewById(R.id.tongzhiliebiao_root).performClick();
        Intent details = waitForStarted(ZiXunXiangQingActivity.class);
        assertEquals("N1001-10001", details.getStringExtra("noticeUserId"));
    }

    @Test
    public void anExpiredSessionLogsInOnTheSearchHostAndSearchesAgain() throws Exception {
        MessageSeacherActivity search = openSearch();
        // Emptying the stub's session store drops the session opened while the tab loaded, so the
        // search that follows has to go through a new login before it gets results.
        CrmRoutes.SESSIONS.clear();
        RecyclerView results = search(search, "工资");
        assertEquals(1, results.getAdapter().getItemCount());
        // Only the host of the latest login request is checked, showing the search's re-login used
        // the search host.
        assertEquals("crm-api.example", server.lastRequest("/internalUser/login").host);
    }
}
