/*
 * Unchecked exception type. Its four constructors pass the message and cause straight to
 * RuntimeException, so callers need not declare it.
 */
package com.dravevo.core.common;

/**
 * 异常
 */

public class MatchingException extends RuntimeException {

    public MatchingException() {
        super();
    }

    public MatchingException(String detailMessage) {
        super(detailMessage);
    }

    public MatchingException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public MatchingException(Throwable throwable) {
        super(throwable);
    }
}
