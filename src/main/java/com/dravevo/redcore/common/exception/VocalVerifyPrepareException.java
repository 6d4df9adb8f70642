/*
 * IllegalStateException subtype holding only a message, so callers can catch it apart from other
 * state errors.
 */
package com.dravevo.redcore.common.exception;

public class VocalVerifyPrepareException extends IllegalStateException {

    public VocalVerifyPrepareException(String s) {
        super(s);
    }

}
