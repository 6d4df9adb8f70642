/*
 * Turns address bar input into an address to load and clears WebView cookies and web storage.
 * queryWrapper uses isURL to tell addresses from search text, and SCHEME to keep other scheme
 * addresses out of search. mFilePathCallback is static state shared between the WebView and the
 * page that receives the chosen files.
 */
package com.dravevo.redcore.tools;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * 类描述：内置浏览器相关的工具类（地址判断、搜索地址拼接、Cookie 与缓存清理）。
 */
public class BrowserTool {

    /**
     * 不是网址的输入按关键字交给百度搜索（与应用中心的"百度搜索"一致）。
     */
    private static final String SEARCH_URL = "https://www.baidu.com/s?wd=";

    /**
     * 以 "协议:" 开头的地址，例如 http://、tel:、mailto:。
     */
    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.\\-]*:.+");

    /**
     * 网页的文件选择回调：CoreWebView 打开文件选择器时保存，页面收到选择结果后回传并置空。
     */
    public static ValueCallback<Uri[]> mFilePathCallback;

    /**
     * 输入是否是网址：带协议的完整地址，或者 www.example.com/path 这种不带协议的域名/IP 地址。
     */
    public static boolean isURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String value = url.trim();
        // Any whitespace inside the input means it is not an address, so "a b.com" is treated as
        // search text.
        if (value.isEmpty() || value.matches(".*\\s.*")) {
            return false;
        }
        // Some inputs pass isValidUrl without containing "://", such as "about:blank". Requiring
        // "://" sends those to the pattern check below instead.
        if (URLUtil.isValidUrl(value) && value.contains("://")) {
            return true;
        }
        // The dot requirement rejects a single-label word even where WEB_URL would match it.
        return Patterns.WEB_URL.matcher(value).matches() && value.contains(".");
    }

    /**
     * 地址是否由 WebView 自己加载（http、https、file、about、data、javascript、content），
     * 其他协议（tel:、mailto:、应用协议）交给系统打开。
     */
    public static boolean isWebProtocol(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return URLUtil.isNetworkUrl(url) || URLUtil.isFileUrl(url) || URLUtil.isAboutUrl(url)
                || URLUtil.isDataUrl(url) || URLUtil.isJavaScriptUrl(url) || URLUtil.isContentUrl(url);
    }

    /**
     * 把地址栏输入转成要加载的地址：已带协议的原样返回，不带协议的网址补上 http://，
     * 其余当作搜索关键字拼成搜索地址。
     */
    public static String queryWrapper(Context context, String query) {
        if (query == null) {
            return "";
        }
        String value = query.trim();
        if (isURL(value)) {
            return SCHEME.matcher(value).matches() && value.contains("://") ? value : "http://" + value;
        }
        if (SCHEME.matcher(value).matches() && !value.matches(".*\\s.*")) {
            // tel:10086、mailto:a@b.c 之类的地址不做搜索
            return value;
        }
        // The keyword is percent-encoded as UTF-8, with a space becoming "+". For example, "a b"
        // is appended as "a+b".
        try {
            return SEARCH_URL + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Used only if UTF-8 is reported unsupported; the raw text is appended unencoded.
            return SEARCH_URL + value;
        }
    }

    /**
     * WebView 中该地址的 Cookie，没有时为 null。
     */
    public static String getCookie(Context context, String url) {
        try {
            // Any RuntimeException from CookieManager is treated the same as having no cookie.
            return CookieManager.getInstance().getCookie(url);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 清除 WebView 的全部 Cookie。
     */
    public static void removeCookie(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // With null callbacks, completion of the removals is not reported to the caller.
        cookieManager.removeSessionCookies(null);
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * 清除 WebView 的 Web 存储（localStorage、WebSQL、应用缓存）。磁盘上的 app_webview 目录由调用方删除。
     */
    public static void clearWebViewCache() {
        // Clears web storage for all origins. Cookies are separate and are cleared by
        // removeCookie.
        WebStorage.getInstance().deleteAllData();
    }
}
