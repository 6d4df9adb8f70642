/*
 * Signs in, switches to the messages tab, pages its ViewPager to the news list and opens the first
 * news item. It checks that the item showed as unread, that its details are started with isRead
 * set, and that the details screen loads the article body into a WebView as HTML data.
 */
package com.tallatix.im.main.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.dravevo.redcore.AppTestSupport;
import com.dravevo.redcore.MainScreen;
import com.dravevo.redcore.R;
import com.dravevo.redcore.ui.activity.MainActivity;
import com.tallatix.im.main.activity.ZiXunXiangQingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news page of the messages tab, and a news item's details. */
@RunWith(RobolectricTestRunner.class)
public class InformationFragmentTest extends AppTestSupport {

    @Test
    public void newsListOpensTheDetailsOfAnItem() throws Exception {
        MainActivity main = MainScreen.signIn("zhangwei", "Redcore2024");
        main.findViewById(R.id.linear03).performClick();
        waitFor("messages tab", () -> main.findViewById(R.id.session_viewpager) != null);
        ((ViewPager) main.findViewById(R.id.session_viewpager)).setCurrentItem(1);
        RecyclerView news = main.findViewById(R.id.zixun_RecyclerView);
        // Two items come from the stub; the first row's view holder is awaited because it is bound
        // only after the count changes.
        waitFor("news", () -> news.getAdapter().getItemCount() == 2);
        waitFor("row", () -> news.findViewHolderForAdapterPosition(0) != null);
        View first = news.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, first.findViewById(R.id.zixun_item_unread).getVisibility());
        first.findViewById(R.id.zixun_root).performClick();

        Intent intent = waitForStarted(ZiXunXiangQingActivity.class);
        // read once opened; news have no notice record, so the details mark nothing at the notice service
        assertTrue(intent.getBooleanExtra("isRead", false));
        // The details screen is built from the started intent; the body is loaded as data with a
        // base URL rather than by URL, so the shadow's last such call holds the article text.
        ZiXunXiangQingActivity details = Robolectric.buildActivity(ZiXunXiangQingActivity.class, intent).setup().get();
        WebView page = details.findViewById(R.id.zixun_webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("集团于 6 月 12 日召开年中工作会议"));
    }
}
