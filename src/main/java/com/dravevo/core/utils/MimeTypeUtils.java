/*
 * Maps a URL or file path to a MIME type by its extension. The query and fragment are cut off, and
 * the text after the last dot is lowercased. It is looked up first in the fixed web-asset table
 * and then in Android's MimeTypeMap, with "" meaning unknown.
 */
package com.dravevo.core.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 由文件扩展名得到 MIME 类型，供本地资源的 WebResourceResponse 使用
 */
public class MimeTypeUtils {

    /**
     * 系统表里可能没有的网页资源类型
     */
    private static final Map<String, String> WEB_TYPES = new HashMap<>();

    static {
        // This table is consulted before MimeTypeMap, so these entries win for their extensions.
        WEB_TYPES.put("js", "application/javascript");
        WEB_TYPES.put("css", "text/css");
        WEB_TYPES.put("html", "text/html");
        WEB_TYPES.put("htm", "text/html");
        WEB_TYPES.put("json", "application/json");
        WEB_TYPES.put("svg", "image/svg+xml");
        WEB_TYPES.put("woff", "font/woff");
        WEB_TYPES.put("woff2", "font/woff2");
        WEB_TYPES.put("ttf", "font/ttf");
    }

    private MimeTypeUtils() {
    }

    /**
     * url 或路径对应的 MIME 类型，不认识时返回 ""
     */
    public static String getMimeType(Context context, String urlOrPath) {
        if (TextUtils.isEmpty(urlOrPath)) {
            return "";
        }
        String path = urlOrPath;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a directory, so "/v1.2/readme" yields "".
        // "/a/app.JS?v=2" arrives here as "/a/app.JS" and resolves to application/javascript.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        String type = WEB_TYPES.get(extension);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type == null ? "" : type;
    }
}
