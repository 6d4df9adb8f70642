/*
 * Adapts EnterWebViewClient for PC mode. Each navigation is reported to the interaction listener
 * before the parent handles it. Any request whose URL ends in _init.js is answered with the
 * bundled empty asset, so that script never runs. Other requests, and _init.js when the asset
 * cannot be opened, go to the parent's interception.
 */
package com.dravevo.core.ui.client;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.dravevo.core.ui.view.EnterWebView;
import com.dravevo.core.utils.MimeTypeUtils;

import java.io.InputStream;

public final class PCModeEnterWebViewClient extends EnterWebViewClient {
    public PCModeEnterWebViewClient(EnterWebView enterWebView, OnEnterWebViewClientInteractionListener enterWebViewClientInteractionListener) {
        super(enterWebView, enterWebViewClientInteractionListener);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // The listener is optional; the parent still handles the URL when it is null.
        if (mEnterWebViewClientInteractionListener != null)
            mEnterWebViewClientInteractionListener.onWebViewUrlChanged(url);
        return super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        //屏蔽_init.js
        if (url.endsWith("_init.js")) {
            // The MIME type here is looked up from the full URL string rather than from a parsed
            // path.
            String mimeType = MimeTypeUtils.getMimeType(view.getContext(), url);
            try {
                InputStream in = view.getContext().getAssets().open("empty");
                return new WebResourceResponse(mimeType,
                        "UTF-8",
                        in);
            } catch (Exception e1) {
            }
        }
        return super.shouldInterceptRequest(webView, request);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
    }
}
