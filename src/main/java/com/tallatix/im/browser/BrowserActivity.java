/*
 * Shows a web page whose URL and title arrive as intent extras, with a progress bar while it
 * loads. actionStart packs the two extras, and onCreate reads them back, fills the title bar,
 * configures the WebView through WebViewConfig and loads the URL. The layout's back button and the
 * system back key both go through onBackPressed, and onDestroy releases the WebView.
 */
package com.tallatix.im.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nim.uikit.business.team.config.WebViewConfig;
import com.netease.nim.uikit.common.activity.UI;
import com.tallatix.im.R;

/**
 * Shows a web page (for example the online preview of a file) with its title in the title bar;
 * back goes back in the page history first.
 */
public class BrowserActivity extends UI implements View.OnClickListener {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    private WebView mWebView;
    private ProgressBar mProgressBar;

    public static void actionStart(Context context, String url, String title) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        // Starting an activity from an application or service context without
        // FLAG_ACTIVITY_NEW_TASK throws, so the flag is added whenever the caller is not an
        // Activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        findViewById(R.id.layout_back).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.layout_tv_center);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        mProgressBar = (ProgressBar) findViewById(R.id.browser_progress);
        mWebView = (WebView) findViewById(R.id.browser_webview);
        // The shared settings are applied before loadUrl, so the first page already loads with
        // them.
        WebViewConfig.initWebViewConfig(this, mWebView);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar hides at 100 and shows again when a later navigation reports a lower
                // value.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A missing or empty URL leaves the view blank instead of loading anything.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press that comes before onCreate has set the view.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
