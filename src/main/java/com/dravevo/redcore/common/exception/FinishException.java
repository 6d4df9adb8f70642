/*
 * Unchecked exception holding only a message, so it needs no throws clause.
 */
package com.dravevo.redcore.common.exception;

public class FinishException extends RuntimeException {

    public FinishException(String message) {
        super(message);
    }

}
