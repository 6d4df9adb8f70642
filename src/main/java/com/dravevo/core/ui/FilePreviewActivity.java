package com.dravevo.core.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevo.core.R;

import java.io.File;

/**
 * Shows a previewed document: the view URL that the document conversion server returned
 * (TabFragment starts it with the extra {@link #EXTRA_URL}), or a local file path.
 */
public class FilePreviewActivity extends Activity {

    /**
     * Intent extra carrying either a URL or an absolute local path that starts with "/".
     */
    public static final String EXTRA_URL = "url";

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private TextView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_preview);
        mTitleView = (TextView) findViewById(R.id.tv_file_preview_title);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_file_preview);
        findViewById(R.id.iv_file_preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            // The toast says the preview address is empty.
            Toast.makeText(this, "预览地址为空", Toast.LENGTH_SHORT).show();
            finish();
            // Return so that no WebView is created; mWebView stays null and onBackPressed and
            // onDestroy skip it.
            return;
        }

        // The activity owns this WebView; onDestroy removes it from this container and destroys
        // it.
        mWebView = new WebView(this);
        initWebView(mWebView);
        FrameLayout container = (FrameLayout) findViewById(R.id.fl_file_preview_container);
        container.addView(mWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.loadUrl(toLoadUrl(url));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // 文档页按屏幕宽度显示, 可缩放
        webSettings.setUseWideViewPort(true);
        // Wide viewport plus overview mode opens the page zoomed out to fit the screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays available, but the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21; ALWAYS_ALLOW lets an https page load
            // http resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 页面内的跳转留在本页
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar shows while loading and hides at 100: at 40 it shows 40%, at 100 it is
                // gone.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The conversion server titles its page with the file name.
                if (!TextUtils.isEmpty(title) && !title.startsWith("http") && !title.startsWith("file:")) {
                    // Titles that look like a URL or a file: URI are skipped, so the previous
                    // title stays.
                    mTitleView.setText(title);
                }
            }
        });
    }

    /**
     * A local path is loaded as a file:// URL; anything else as it is.
     */
    private static String toLoadUrl(String url) {
        if (url.startsWith("/")) {
            return Uri.fromFile(new File(url)).toString();
        }
        return url;
    }

    @Override
    public void onBackPressed() {
        // Back steps through pages visited inside the WebView before closing the activity.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Loading stops and the WebView is detached from its container before destroy(); the
            // field is then cleared so that no later call reaches a destroyed view.
            mWebView.stopLoading();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
