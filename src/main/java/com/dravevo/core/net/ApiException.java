/*
 * Unchecked exception that carries a business error code alongside its message; both are set at
 * construction.
 */
package com.dravevo.core.net;

/**
 * 自定义异常接如，用于处理显示业务异常信息
 *
 */

public class ApiException extends RuntimeException {
    public String mErrorCode;

    public ApiException(String errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }
}
