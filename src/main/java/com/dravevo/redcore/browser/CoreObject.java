/*
 * A JavaScript bridge object whose methods a page calls either directly or by name through
 * handler. It keeps the host of the first URL passed to setPageUrl and the host of the latest one.
 * getDeviceId and copy act only while those two hosts match, while device name, app version and
 * toast answer any page. Names that handler does not know are passed to DefaultJavascriptHandler,
 * and its callback value becomes the answer.
 */
package com.dravevo.redcore.browser;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dravevo.core.common.bridge.DefaultJavascriptHandler;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.redcore.tools.DeviceTool;
import com.dravevo.redcore.tools.KeyBoardTool;
import com.dravevo.redcore.tools.ToastTool;

/**
 * CoreWebView 注入给网页的 JS 对象，网页中以 window.redcore 调用，例如
 * redcore.getDeviceId()、redcore.showToast('…')、redcore.handler('copy', '…')。
 * 这些方法在 WebView 的 JavaBridge 线程上执行，涉及界面的操作由各工具类切到主线程。
 */
public class CoreObject {

    private Context mContext;
    /**
     * Set once, by the first setPageUrl call, and never changed after that.
     */
    private volatile String mAppHost;
    private volatile String mPageHost;

    public CoreObject(Context context) {
        mContext = context;
    }

    /**
     * 当前页面的地址，由 CoreWebView 在主线程上更新；第一个是本标签页应用自己的页面，
     * 只有它所在主机上的页面能读设备 ID、写剪贴板。
     */
    public void setPageUrl(String url) {
        mPageHost = CommonUtils.getHost(url);
        // Only the first URL fixes the app host. For example, after a page on host A and then one
        // on host B, mAppHost stays A and isAppPage is false until a page on A is set again.
        if (mAppHost == null) {
            mAppHost = mPageHost;
        }
    }

    private boolean isAppPage() {
        // False until setPageUrl has run at least once.
        return mAppHost != null && mAppHost.equals(mPageHost);
    }

    /**
     * 本机的设备 ID（与登录、设备管理使用的同一个值）；别的主机上的页面得到空串。
     */
    @JavascriptInterface
    public String getDeviceId() {
        return isAppPage() ? DeviceTool.getDevicesID(mContext) : "";
    }

    @JavascriptInterface
    public String getDeviceName() {
        return DeviceTool.getDevicesName();
    }

    @JavascriptInterface
    public String getAppVersion() {
        return DeviceTool.getVersionName(mContext);
    }

    @JavascriptInterface
    public void showToast(String message) {
        ToastTool.show(mContext, message);
    }

    /**
     * 把文字复制到剪贴板。
     */
    @JavascriptInterface
    public void copy(String text) {
        if (text != null && isAppPage()) {
            KeyBoardTool.copy(mContext, text);
        }
    }

    /**
     * 按方法名统一调用的入口：handler(methodName, data)。
     * 没有对应方法时返回与 EnterBridge 相同的错误信息（DefaultJavascriptHandler）。
     */
    @JavascriptInterface
    public String handler(String methodName, String data) {
        // A null or empty name becomes an empty string so that the switch, which throws on null,
        // can run. That name then falls to the default branch.
        String name = TextUtils.isEmpty(methodName) ? "" : methodName;
        switch (name) {
            case "getDeviceId":
                return getDeviceId();
            case "getDeviceName":
                return getDeviceName();
            case "getAppVersion":
                return getAppVersion();
            case "showToast":
                // showToast and copy produce no value, so the page gets an empty string back.
                showToast(data);
                return "";
            case "copy":
                copy(data);
                return "";
            default:
                // The one-element array lets the lambda store the answer. result[0] is read right
                // after handler returns, so it holds a value only if DefaultJavascriptHandler
                // calls back before returning; otherwise it stays empty.
                final String[] result = {""};
                new DefaultJavascriptHandler().handler(name, data, callbackData -> result[0] = callbackData);
                return result[0];
        }
    }
}
