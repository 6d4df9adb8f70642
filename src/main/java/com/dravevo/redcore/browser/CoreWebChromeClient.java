/*
 * Forwards the WebView's chrome callbacks to the CoreWebView that owns it: progress, title, icon
 * and file chooser. For the icon, a touch icon wins over the favicon of the same page. The two are
 * matched by the page address recorded in mTouchIconPage, and favicons are sent on as PNG data
 * URLs.
 */
package com.dravevo.redcore.browser;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dravevo.redcore.ui.view.CoreWebView;

import java.io.ByteArrayOutputStream;

/**
 * CoreWebView 的 chrome client：把进度、标题、图标和文件选择交给 CoreWebView。
 */
public class CoreWebChromeClient extends WebChromeClient {

    private CoreWebView mWebView;
    /**
     * 已收到 touch icon 的页面地址；同一页面的 touch icon 比 favicon 清晰，收到后不再用 favicon 覆盖。
     */
    private String mTouchIconPage;

    public CoreWebChromeClient(CoreWebView webView) {
        mWebView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        mWebView.updateProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        mWebView.updateTitle(title);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        // An empty touch icon address changes nothing, so the page's favicon can still be shown.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mTouchIconPage = view.getUrl();
        mWebView.updateIcon(url);
    }

    /**
     * favicon 只有位图，没有地址，这里转成 data: 地址（Glide 可直接加载）保存到标签页。
     */
    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if (icon == null || icon.isRecycled()) {
            return;
        }
        String pageUrl = view.getUrl();
        // Example: a touch icon for page A sets mTouchIconPage to A, so A's later favicon is
        // dropped, while a favicon for page B still gets through.
        if (mTouchIconPage != null && mTouchIconPage.equals(pageUrl)) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // If compress fails, no icon is shown; the quality value is ignored for lossless PNG.
        if (icon.compress(Bitmap.CompressFormat.PNG, 100, out)) {
            mWebView.updateIcon("data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return mWebView.showFileChooser(filePathCallback, fileChooserParams);
    }
}
