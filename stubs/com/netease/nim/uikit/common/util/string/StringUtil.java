/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.common.util.string;

import java.util.UUID;

public final class StringUtil {

    private StringUtil() {
    }

    /** A random UUID as 32 hex digits (no dashes). */
    public static String get32UUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** True for null, "" and text of only white space. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
