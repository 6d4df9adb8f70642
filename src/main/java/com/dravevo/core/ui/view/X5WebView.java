/*
 * A WebView that opens H5 pages with scripting, DOM storage and zoom turned on, and hands what the
 * page asks of the app to a JsCallBack set after construction. The WebViewClient records the host
 * of every page that starts loading, and loadUrl records the host of the app's first own address.
 * The bridge object compares the two hosts, so the calls that return user data or delete files
 * answer only pages on that first host. File chooser requests go to the same callback. exitLogin,
 * ftpFilePreview and goBack are posted to the main thread, and the other bridge calls reach the
 * callback directly on the JavaBridge thread.
 */
package com.dravevo.core.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravevo.core.common.SDKConstants;
import com.dravevo.core.net.JsCallBack;
import com.dravevo.core.utils.CommonUtils;

/**
 * 直接打开 H5 页面（IHR、RPA 等）的 WebView。页面通过 JS 对象 AndroidUtilis 调用
 * {@link JsCallBack}，文件选择也交给它处理。
 */
public class X5WebView extends WebView {

    /**
     * Null until setJsCallBack runs. Every bridge method and the file chooser check it first, and
     * while it is null they do nothing or answer false or an empty string.
     */
    private JsCallBack mJsCallBack;
    // 应用自己加载的第一个页面和当前页面的主机，都在主线程上记下
    private volatile String mAppHost;
    /**
     * Updated by onPageStarted on each navigation, including links followed inside the page, so it
     * tracks the page now loading rather than the one the app asked for.
     */
    private volatile String mPageHost;

    /**
     * @param desc 应用描述，例如 "x5"、"x5IHR"；页面的区别都由 JsCallBack 的实现处理
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public X5WebView(Context context, String desc) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The marker is appended to the platform's default user agent, so pages see the stock
        // string followed by it.
        settings.setUserAgentString(settings.getUserAgentString() + ";pt_ysp");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A move to another host makes isAppPage false until a page on the first host
                // starts loading again.
                mPageHost = CommonUtils.getHost(url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning false leaves the request to the WebView's default handling. Returning
                // true commits the JsCallBack to answer filePathCallback.
                if (mJsCallBack == null) {
                    return false;
                }
                mJsCallBack.onShowFileChooser(filePathCallback);
                return true;
            }
        });
        // The object is registered in the constructor, so it is already present for the first page
        // loaded.
        addJavascriptInterface(new AndroidUtilis(), SDKConstants.TBS_JSNAME);
    }

    public void setJsCallBack(JsCallBack jsCallBack) {
        mJsCallBack = jsCallBack;
    }

    /**
     * 应用自己加载的第一个地址在加载前记下，页面脚本一开始就能调用
     */
    @Override
    public void loadUrl(String url) {
        // Only the first call sets the app host, and later loadUrl calls to other sites leave it
        // unchanged. mPageHost is also set here, before onPageStarted fires, so scripts of the
        // first page pass isAppPage from their start. Example: after loading an address on host A
        // and then one on host B, mAppHost stays A and isAppPage is false on the second page.
        if (mAppHost == null) {
            mAppHost = mPageHost = CommonUtils.getHost(url);
        }
        super.loadUrl(url);
    }

    /**
     * 登录信息、用户名和删除文件只交给应用自己主机上的页面，点链接打开的别的网站拿不到
     */
    private boolean isAppPage() {
        // False before any loadUrl, because mAppHost is still null then.
        return mAppHost != null && mAppHost.equals(mPageHost);
    }

    /**
     * JS 在 JavaBridge 线程调用；不需要返回值的调用转到主线程执行
     */
    private class AndroidUtilis {

        @JavascriptInterface
        public void exitLogin() {
            // The runnable goes onto the view's main-thread queue, so the page's call returns at
            // once and mJsCallBack is read only when the runnable runs.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mJsCallBack != null) mJsCallBack.exitLogin();
                }
            });
        }

        @JavascriptInterface
        public void ftpFilePreview(final String fileName) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mJsCallBack != null) mJsCallBack.ftpFilePreview(fileName);
                }
            });
        }

        @JavascriptInterface
        public boolean deleteFtpFile(String fileName) {
            // The checks run left to right. Without a callback, or on a page of another host,
            // deleteFtpFile is never reached and the page gets false.
            return mJsCallBack != null && isAppPage() && mJsCallBack.deleteFtpFile(fileName);
        }

        @JavascriptInterface
        public void goBack() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mJsCallBack != null) mJsCallBack.goBack();
                }
            });
        }

        @JavascriptInterface
        public void showLoading() {
            // Unlike exitLogin or goBack, this call and the next two are not posted, so they reach
            // the JsCallBack on the JavaBridge thread.
            if (mJsCallBack != null) mJsCallBack.showLoading();
        }

        @JavascriptInterface
        public void hideLoading() {
            if (mJsCallBack != null) mJsCallBack.hideLoading();
        }

        @JavascriptInterface
        public void ihrMenuUrl(String url) {
            if (mJsCallBack != null) mJsCallBack.ihrMenuUrl(url);
        }

        @JavascriptInterface
        public String getUserName() {
            // A page on another host gets an empty string, the same answer as when no callback is
            // set.
            return mJsCallBack == null || !isAppPage() ? "" : mJsCallBack.getUserName();
        }

        @JavascriptInterface
        public String getBpmUserName() {
            return mJsCallBack == null || !isAppPage() ? "" : mJsCallBack.getBpmUserName();
        }

        @JavascriptInterface
        public String getLoginInfo() {
            return mJsCallBack == null || !isAppPage() ? "" : mJsCallBack.getLoginInfo();
        }
    }
}
