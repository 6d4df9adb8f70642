/*
 * Unchecked exception whose message is itself the text shown to the user; both constructors pass
 * straight to RuntimeException.
 */
package com.dravevo.core.common;

/**
 * 可直接展示给用户的错误：消息本身就是提示语
 */
public class XCloudException extends RuntimeException {

    public XCloudException(String detailMessage) {
        super(detailMessage);
    }

    public XCloudException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
