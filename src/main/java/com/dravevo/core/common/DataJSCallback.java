/*
 * Asynchronous callback like Callback, except that success() passes a result string to the caller.
 */
package com.dravevo.core.common;

/**
 * 异步调用jscallback，带数据
 */

public interface DataJSCallback {
    void success(String result);
    void error(String error);
}
