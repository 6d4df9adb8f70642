/*
 * Covers the favourites screen opened from the mine tab against the stub messages routes. It tests
 * the links tab with delete and forward through the long-press menu, the files tab opening either
 * a browser preview or a details screen that downloads, and the pictures tab opening an image
 * preview. Each test signs in anew, taps the favourites row and builds ShouCangActivity from the
 * intent that tap started. Rows are reached by position, so the order the stub returns fixes which
 * item each test acts on.
 */
package com.tallatix.im.main.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dravevo.redcore.AppTestSupport;
import com.dravevo.redcore.MainScreen;
import com.dravevo.redcore.R;
import com.dravevo.redcore.ui.activity.MainActivity;
import com.netease.nim.uikit.business.team.activity.WelcomeUserAndOfficeActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.previewlibrary.GPreviewActivity;
import com.tallatix.im.browser.BrowserActivity;
import com.tallatix.im.session.activity.WenjianXiangQingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.MessagesRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The favourites opened from the mine tab: list, delete, forward, file preview. */
@RunWith(RobolectricTestRunner.class)
public class ShouCangActivityTest extends AppTestSupport {

    /**
     * REMOVED is static and outlives each test, so it is emptied first; otherwise a deletion from
     * an earlier test would satisfy the removal wait at once.
     */
    @Before
    public void freshFavourites() {
        MessagesRoutes.REMOVED.clear();
    }

    private ShouCangActivity openFavourites() throws Exception {
        MainActivity main = MainScreen.signIn("zhangwei", "Redcore2024");
        main.findViewById(R.id.linear05).performClick();
        // The mine tab's item container exists only once the tab has been shown, so its presence
        // is awaited before the rows are read.
        waitFor("mine tab", () -> main.findViewById(R.id.ll_item_container) != null);
        ViewGroup rows = main.findViewById(R.id.ll_item_container);
        rows.getChildAt(8).performClick(); // 我的收藏: the fifth row, after four rows and their dividers
        Intent intent = waitForStarted(ShouCangActivity.class);
        // The tap only records the start of ShouCangActivity, so the test builds the activity
        // itself from that intent.
        return Robolectric.buildActivity(ShouCangActivity.class, intent).setup().get();
    }

    /**
     * Returns the laid-out view of the row at a position: it waits for the adapter to hold that
     * many items, scrolls so the row gets bound, then waits for its view holder, since
     * findViewHolderForAdapterPosition gives null for rows not laid out.
     */
    private static View row(RecyclerView list, int position) throws Exception {
        waitFor("row " + position, () -> list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the menu item LABEL of the long-press menu on screen. */
    private static void menu(String label) {
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches any view whose text contains the
        // label, ignoring case; the first match is tapped, and finding none fails with an index
        // error.
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void linksAreListedAndOneIsDeleted() throws Exception {
        ShouCangActivity favourites = openFavourites();
        RecyclerView links = favourites.findViewById(R.id.shoucang_lianjie_fragment_recyclerView);
        View first = row(links, 0);
        assertTrue(((TextView) first.findViewById(R.id.lianjie_item_content)).getText().toString().startsWith("客户资料已整理好"));

        first.findViewById(R.id.lianjie_root).performLongClick();
        menu("删除");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete is confirmed in an AlertDialog, and the stub must record the removed id
        // before the row is checked.
        waitFor("removed", () -> MessagesRoutes.REMOVED.contains("F5001"));
        // The deleted row stays at position 0 but is hidden with GONE, so the same position is
        // read again rather than a shorter list being expected.
        waitFor("row hidden", () -> row(links, 0).findViewById(R.id.lianjie_root).getVisibility() == View.GONE);
    }

    @Test
    public void aLinkIsForwardedToAPerson() throws Exception {
        ShouCangActivity favourites = openFavourites();
        RecyclerView links = favourites.findViewById(R.id.shoucang_lianjie_fragment_recyclerView);
        row(links, 1).findViewById(R.id.lianjie_root).performLongClick();
        menu("转发给个人");
        // Forwarding starts the member picker for a result, with addmember 2.
        ShadowActivity.IntentForResult picker = shadowOf(favourites).getNextStartedActivityForResult();
        assertEquals(WelcomeUserAndOfficeActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(2, picker.intent.getIntExtra("addmember", -1));

        // The picker's answer is a RESULT_DATA list of one account, which leads to a confirmation
        // dialog.
        shadowOf(favourites).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("RESULT_DATA", new ArrayList<>(Arrays.asList("10003"))));
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((MaterialDialog) confirm).getActionButton(DialogAction.POSITIVE).performClick();
        // The first recent contact is taken as the conversation the forward created; its content
        // is the forwarded link's text.
        RecentContact chat = NIMClient.getService(MsgService.class).queryRecentContactsBlock().get(0);
        assertEquals("10003", chat.getContactId());
        assertEquals("周五前提交季度总结", chat.getContent());
    }

    @Test
    public void filesOpenTheirOnlinePreviewOrTheirDetails() throws Exception {
        ShouCangActivity favourites = openFavourites();
        favourites.findViewById(R.id.shoucang_tab_wenjian).performClick();
        RecyclerView files = favourites.findViewById(R.id.shoucang_wenjian_fragment_recyclerView);
        // the pdf is converted by the document service and shown in the browser screen
        row(files, 4).findViewById(R.id.wenjian_root).performClick();
        // Position 4 is the pdf; its browser url is the document service's view path for the file
        // name plus a convertType parameter.
        Intent browser = waitForStarted(BrowserActivity.class);
        assertEquals("http://203.0.113.10:8080/dcs.web/view/q2-report.pdf.html?convertType=14", browser.getStringExtra("url"));
        // a zip has no preview: its details screen downloads it
        row(files, 5).findViewById(R.id.wenjian_root).performClick();
        // Position 5 is the zip, which starts WenjianXiangQingActivity; the test builds that
        // screen from the started intent.
        Intent details = waitForStarted(WenjianXiangQingActivity.class);
        WenjianXiangQingActivity screen = Robolectric.buildActivity(WenjianXiangQingActivity.class, details).setup().get();
        screen.findViewById(R.id.wenjian_xq_download).performClick();
        // The share button turns visible only after the download ends, so its visibility marks
        // completion.
        waitFor("downloaded", () -> screen.findViewById(R.id.wenjian_xq_share).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aPictureOpensInThePreview() throws Exception {
        ShouCangActivity favourites = openFavourites();
        favourites.findViewById(R.id.shoucang_tab_tupian).performClick();
        RecyclerView pictures = favourites.findViewById(R.id.shoucang_tupian_fragment_recyclerView);
        row(pictures, 0).findViewById(R.id.tupian_root).performClick();
        GPreviewActivity preview = Robolectric.buildActivity(GPreviewActivity.class, waitForStarted(GPreviewActivity.class)).setup().get();
        // The preview's picture is taken as the first child of the content view and is awaited
        // until an image has been set.
        ImageView picture = (ImageView) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        waitFor("picture", () -> picture.getDrawable() != null);
        // Back finishes the preview screen.
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
    }
}
