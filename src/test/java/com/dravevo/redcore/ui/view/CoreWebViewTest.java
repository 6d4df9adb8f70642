/*
 * Opens an address in the web container as a plain app (WebApp.TYPE_NORMAL), checks that the page
 * is a CoreWebView that loaded the address directly, and then drives it through Robolectric
 * shadows: the "redcore" JavaScript bridge, the long-press handler, the download listener and the
 * file chooser. The bridge's answers depend on the page's current address; once onPageStarted
 * reports another site, the device ID and the clipboard copy are withheld. open must run first,
 * since the tests read mActivity after it.
 */
package com.dravevo.redcore.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dravevo.core.model.XDownloadModel;
import com.dravevo.redcore.AppTestSupport;
import com.dravevo.redcore.R;
import com.dravevo.redcore.browser.CoreObject;
import com.dravevo.redcore.common.ConfigManager;
import com.dravevo.redcore.entity.WebApp;
import com.dravevo.redcore.tools.DeviceTool;
import com.dravevo.redcore.ui.activity.MainActivity;
import com.dravevo.redcore.ui.dialog.PicturePreviewDialog;
import com.dravevo.redcore.ui.fragment.WebFragment;
import com.dravevo.redcore.ui.view.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static com.dravevo.redcore.ui.activity.MainScreenTest.find;
import static com.dravevo.redcore.ui.activity.MainScreenTest.fragment;
import static com.dravevo.redcore.ui.activity.MainScreenTest.home;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A plain web page (no adapter package) in CoreWebView, its "redcore" bridge, long press, downloads, file chooser. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class CoreWebViewTest extends AppTestSupport {

    /**
     * Set by open; the tests read it afterwards for services, the clipboard and results.
     */
    private MainActivity mActivity;

    /** Opens an address as a scan result does. */
    private WebView open(String url) throws Exception {
        mActivity = home();
        mActivity.startApp(new WebApp(WebApp.TYPE_NORMAL, url, ""));
        WebView page = find(fragment(mActivity, WebFragment.class).getView(), WebView.class);
        assertTrue(page instanceof CoreWebView);
        // The address must be loaded as is, which shows no adapter package was put in front of it.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        return page;
    }

    @Test
    public void pageCallsTheRedcoreBridge() throws Exception {
        WebView page = open("http://manual.corp.example/index.html");
        CoreObject redcore = (CoreObject) shadowOf(page).getJavascriptInterface("redcore");
        assertEquals(DeviceTool.getDevicesID(mActivity), redcore.getDeviceId());
        // handler dispatches by method name, so "getDeviceName" through it equals the direct call.
        assertEquals(redcore.getDeviceName(), redcore.handler("getDeviceName", null));
        assertEquals("1.0", redcore.handler("getAppVersion", null));
        redcore.handler("showToast", "已收藏");
        // The toast is posted to the main looper, so it runs before being read.
        ShadowLooper.idleMainLooper();
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        redcore.copy("RC-2024-001");
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("RC-2024-001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // An unknown name such as "scan" returns a "未找到 scan方法" message instead of throwing.
        assertTrue(redcore.handler("scan", "").contains("未找到 scan方法"));

        // a page of another site, reached by a link, gets no device ID and writes no clipboard
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://other.example/", null);
        assertEquals("", redcore.getDeviceId());
        redcore.copy("other");
        ShadowLooper.idleMainLooper();
        // The clipboard still holds the earlier text, so the copy for the other site wrote
        // nothing.
        assertEquals("RC-2024-001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void longPressPreviewsAnImageAndDownloadsAndFilesAreAsked() throws Exception {
        WebView page = open("http://manual.corp.example/index.html");
        // no strategy settings (yet): a long press on text does nothing
        ConfigManager.getInstance().destroy();
        View.OnLongClickListener longPress = shadowOf(page).getOnLongClickListener();
        assertFalse(longPress.onLongClick(page));
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://manager.example/icons/news.png"));
        // An image hit result makes the long press return true and show a menu with a preview
        // entry.
        assertTrue(longPress.onLongClick(page));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_preview_img).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof PicturePreviewDialog);
        assertTrue(preview.findViewById(R.id.photo_view_preview) instanceof PhotoView);

        // The arguments are the address, user agent, content disposition, MIME type and length;
        // the ask dialog shows the file name taken from the disposition, here "report.zip".
        shadowOf(page).getDownloadListener().onDownloadStart("http://files.example/report.zip", "", "attachment; filename=\"report.zip\"", "application/zip", 2048);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("report.zip", ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming starts a download service whose XDownloadModel extra carries the address.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("http://files.example/report.zip", ((XDownloadModel) download.getSerializableExtra("downloadModel")).getUrl());

        // A one-element array lets the lambda below store the chosen URIs, because a lambda can
        // only capture effectively final locals.
        Uri[][] chosen = new Uri[1][];
        Intent chooser = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> chosen[0] = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return chooser; }
        });
        // The chooser is started for a result with request code 260, and the result is delivered
        // under the same intent below.
        assertEquals(260, shadowOf(mActivity).getNextStartedActivityForResult().requestCode);
        Uri file = Uri.parse("content://media/external/images/1");
        shadowOf(mActivity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        // The picked file reaches the page's callback as a one-element Uri array.
        assertArrayEquals(new Uri[]{file}, chosen[0]);
    }
}
