/*
 * Static helpers that split EnterBridge URLs. parseFunctionName handles an outgoing javascript:
 * call. getFunctionFromReturnUrl and getDataFromReturnUrl both cut a return URL at the first slash
 * after the return prefix, taking the name before it and the data after it.
 */
package com.dravevo.core.common.bridge;

/**
 * 功能描述: EnterBridge 协议的 url 解析
 * <p>
 * 返回数据的 url 形如 enterbridge://return/&lt;函数名&gt;/&lt;数据&gt;，
 * 本地调用 JS 的 url 形如 javascript:EnterBridge._fetchQueue();
 */
public class EnterBridgeUtil {

    private static final String RETURN_DATA = "enterbridge://return/";
    private static final String JS_CALL_PREFIX = "javascript:EnterBridge.";

    private EnterBridgeUtil() {
    }

    /**
     * javascript:EnterBridge._fetchQueue(); 取出 _fetchQueue
     */
    public static String parseFunctionName(String jsUrl) {
        // Without the prefix the whole string is kept, so a bare "_fetchQueue()" also yields
        // "_fetchQueue".
        String function = jsUrl.startsWith(JS_CALL_PREFIX) ? jsUrl.substring(JS_CALL_PREFIX.length()) : jsUrl;
        int end = function.indexOf('(');
        if (end >= 0) {
            function = function.substring(0, end);
        }
        return function.trim();
    }

    /**
     * enterbridge://return/_fetchQueue/[...] 取出 _fetchQueue
     */
    public static String getFunctionFromReturnUrl(String url) {
        // replace removes every occurrence of the prefix, not only a leading one.
        String temp = url.replace(RETURN_DATA, "");
        int index = temp.indexOf('/');
        return index >= 0 ? temp.substring(0, index) : temp;
    }

    /**
     * enterbridge://return/_fetchQueue/[...] 取出 [...]，没有数据时返回 ""
     */
    public static String getDataFromReturnUrl(String url) {
        String temp = url.replace(RETURN_DATA, "");
        int index = temp.indexOf('/');
        if (index < 0 || index + 1 >= temp.length()) {
            return "";
        }
        return temp.substring(index + 1);
    }
}
