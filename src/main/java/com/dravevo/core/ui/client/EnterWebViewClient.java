package com.dravevo.core.ui.client;

import android.net.http.SslError;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dravevo.core.common.bridge.model.EnterBridgeMessage;
import com.dravevo.core.ui.view.EnterWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 担任webview的client
 * <p>
 * webViewClient
 */
public class EnterWebViewClient extends BaseXWalkViewClient {

    /**
     * The EnterWebView that bridge calls and startup messages go to; onPageFinished uses it
     * instead of its WebView argument.
     */
    public EnterWebView webView;
    OnEnterWebViewClientInteractionListener mEnterWebViewClientInteractionListener;
    final String ENCODING = "UTF-8";
    private boolean isLoadUrl  = false;

    /**
     * 构造方法，初始化对象
     *
     * @param webView webview
     * @param listener 协作对象
     */
    EnterWebViewClient(EnterWebView webView, OnEnterWebViewClientInteractionListener listener) {
        this.webView = webView;
        mEnterWebViewClientInteractionListener = listener;
    }

    /**
     * 覆盖系统方法，用于拦截url
     * @param view webview
     * @param url 路径
     * @return 是否拦截
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            // Decoding happens before the scheme checks; if the URL holds a malformed escape, the
            // original string is kept.
            url = URLDecoder.decode(url, ENCODING);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (url.startsWith("enterbridge://return/")) {
            webView.handlerReturnData(url);
            return true;
        } else if (url.startsWith("enterbridge://")) {
            // Any other bridge URL tells the view that the page has queued messages.
            webView.flushMessageQueue();
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * 覆盖系统方法，用于拦截request
     * @param view webview
     * @param request 路径
     * @return 是否拦截
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        request.getUrl();
        return super.shouldOverrideUrlLoading(view, request);
    }

    /**
     * 覆盖系统方法，https证书错误交由系统处理
     * @param view webview
     * @param handler 处理类
     * @param sslError 错误
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {
        super.onReceivedSslError(view, handler, sslError);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // The listener returns true when it handled the challenge itself; otherwise the default
        // handling runs.
        if (mEnterWebViewClientInteractionListener != null)
            if (!mEnterWebViewClientInteractionListener.onReceivedEnterHttpAuthRequest(view, handler, host, realm)) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // The listener is told before the parent translates the error description.
        if (mEnterWebViewClientInteractionListener != null)
            mEnterWebViewClientInteractionListener.onLoadFailed();

        super.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override public void onReceivedClientCertRequest(WebView webView, ClientCertRequest clientCertRequest) {
        if(mEnterWebViewClientInteractionListener!=null){
            mEnterWebViewClientInteractionListener.onReceivedClientCertRequest(webView, clientCertRequest);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(this.webView, url);
        // Messages queued before the page was ready are sent in order, and the list is then set to
        // null so a later page finish does not send them again.
        if (this.webView.getStartupMessages() != null) {
            for (EnterBridgeMessage m : this.webView.getStartupMessages()) {
                this.webView.dispatchJJMessage(m);
            }
            this.webView.setStartupMessages(null);
        }
    }

    /**
     * client 和webview的协作接口
     */
    public interface OnEnterWebViewClientInteractionListener {

        void updateProgress(int progress);


        boolean onReceivedEnterHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm);

        /**
         * 加载失败
         */
        void onLoadFailed();

        void onReceivedClientCertRequest(WebView webView, ClientCertRequest clientCertRequest);

        /**
         * Returning true means the listener handled the URL and the client stops processing it.
         */
        boolean shouldLoadUrlSelf(WebView webView, String url);

        void onWebViewUrlChanged(String url);
        /**
         * 匹配跳转
         *
         * @param url 完整uri
         * @return 匹配结果
         */
        boolean matchOverrideUrl(String url);
    }
}
