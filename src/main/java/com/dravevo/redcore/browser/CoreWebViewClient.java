/*
 * Handles navigation for CoreWebView: every URL load is reported to it, web protocols load here
 * and others go to the system. The address bar follows page start and finish, and the tab cover is
 * refreshed after finish.
 */
package com.dravevo.redcore.browser;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravevo.redcore.tools.BrowserTool;
import com.dravevo.redcore.tools.IntentTool;
import com.dravevo.redcore.ui.view.CoreWebView;

/**
 * CoreWebView 的 client：记录页面跳转（停留时间统计）、把当前地址交给地址栏，
 * 页面加载完成后更新标签页的封面截图。
 */
public class CoreWebViewClient extends WebViewClient {

    private CoreWebView mWebView;

    public CoreWebViewClient(CoreWebView webView) {
        mWebView = webView;
    }

    /**
     * 网页协议（http、https、file…）留在本 WebView 中加载；tel:、mailto:、应用协议交给系统打开。
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Reported before the protocol check, so links handed to the system are recorded too.
        mWebView.shouldOverrideUrlLoading(url);
        if (BrowserTool.isWebProtocol(url)) {
            return false;
        }
        IntentTool.intentActionView(view.getContext(), url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mWebView.updateUrl(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mWebView.updateUrl(url);
        // Taken after the page has finished, so the cover shows the loaded page.
        mWebView.updateAlbumCover();
    }
}
