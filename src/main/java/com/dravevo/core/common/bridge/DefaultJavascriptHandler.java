/*
 * Fallback for a bridge call that matched no method: if a callback is given, it replies that no
 * method of that name was found.
 */
package com.dravevo.core.common.bridge;

import com.dravevo.core.common.bridge.inter.JsCallback;

public class DefaultJavascriptHandler {

    public void handler(String methodName, String data, JsCallback callback) {
        if (callback != null) {
            callback.onCallback("{'error':'未找到 " + methodName + "方法'}");
        }
    }
}
