/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.impl;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/** State shared by several services: the logged-in account and the message search index. */
public final class Session {

    private static volatile String account;
    /** Message uuid to the text indexed for search (kept until LuceneService.clearCache). */
    private static final Map<String, String> SEARCH_INDEX = new LinkedHashMap<>();

    private Session() {
    }

    public static String account() {
        return account;
    }

    public static boolean loggedIn() {
        return !TextUtils.isEmpty(account);
    }

    public static void login(String newAccount) {
        account = newAccount;
    }

    public static void logout() {
        account = null;
    }

    public static void index(String uuid, String text) {
        if (uuid == null || TextUtils.isEmpty(text)) {
            return;
        }
        synchronized (SEARCH_INDEX) {
            SEARCH_INDEX.put(uuid, text);
        }
    }

    /** Size in bytes of the indexed text. */
    public static long indexSize() {
        long size = 0;
        synchronized (SEARCH_INDEX) {
            for (Map.Entry<String, String> entry : SEARCH_INDEX.entrySet()) {
                size += entry.getKey().length() + entry.getValue().getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
            }
        }
        return size;
    }

    public static void clearIndex() {
        synchronized (SEARCH_INDEX) {
            SEARCH_INDEX.clear();
        }
    }
}
