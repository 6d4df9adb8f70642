/*
 * Completion callback: success() takes no data, while error() carries a message string.
 */
package com.dravevo.core.common;

/**
 * 通用回调类
 */

public interface Callback {
    void success();
    void error(String error);
}
