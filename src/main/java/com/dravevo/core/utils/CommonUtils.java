/*
 * Static URL helpers. removeParams filters query parameters by decoded name and copies everything
 * else verbatim, getHost delegates to android Uri parsing, and replaceBlank delegates to EncTool.
 */
package com.dravevo.core.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.dravevo.redcore.tools.EncTool;

import java.util.Arrays;
import java.util.List;

/**
 * url 处理等通用方法
 */
public class CommonUtils {

    private CommonUtils() {
    }

    /**
     * 去掉 url 中指定名称的查询参数，其余部分（参数顺序、编码、#锚点）保持不变
     */
    public static String removeParams(String url, String... names) {
        if (TextUtils.isEmpty(url) || names == null || names.length == 0) {
            return url;
        }
        int queryStart = url.indexOf('?');
        if (queryStart < 0) {
            return url;
        }
        int fragmentStart = url.indexOf('#', queryStart);
        // Example: "a?x=1&token=2#top" with name "token" gives query "x=1&token=2" and fragment
        // "#top", and the result is "a?x=1#top".
        String query = fragmentStart < 0 ? url.substring(queryStart + 1) : url.substring(queryStart + 1, fragmentStart);
        String fragment = fragmentStart < 0 ? "" : url.substring(fragmentStart);
        List<String> removed = Arrays.asList(names);
        StringBuilder kept = new StringBuilder();
        for (String param : query.split("&")) {
            // Empty pieces from "&&" or a trailing "&" are dropped.
            if (param.isEmpty()) {
                continue;
            }
            int eq = param.indexOf('=');
            // The name is percent-decoded before comparing, so "a%20b=1" is removed by the name "a
            // b"; a parameter without "=" uses its whole text as the name.
            String name = Uri.decode(eq < 0 ? param : param.substring(0, eq));
            if (removed.contains(name)) {
                continue;
            }
            if (kept.length() > 0) {
                kept.append('&');
            }
            kept.append(param);
        }
        String base = url.substring(0, queryStart);
        // When nothing is kept the "?" goes too: "a?token=2" becomes "a".
        return kept.length() > 0 ? base + "?" + kept + fragment : base + fragment;
    }

    /**
     * url 的主机名；enterplorer://scope/... 得到的是 scope。解析不出时返回 null
     */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Relative or scheme-less strings such as "abc" have no host and give null.
        return Uri.parse(url).getHost();
    }

    /**
     * 去掉空白字符（空格、制表符、换行）和 *
     */
    public static String replaceBlank(String str) {
        return EncTool.replaceBlank(str);
    }
}
