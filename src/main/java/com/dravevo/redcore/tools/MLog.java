/*
 * Writes info-level log lines under one shared tag; String.valueOf turns a null message into
 * "null".
 */
package com.dravevo.redcore.tools;

import android.util.Log;

/**
 * 类描述：简单日志工具，统一 TAG 输出。
 */
public class MLog {

    private static final String TAG = "redcore";

    public static void s(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
