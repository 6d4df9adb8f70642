/*
 * Unchecked exception holding only a message, so it needs no throws clause.
 */
package com.dravevo.redcore.common.exception;

public class RecordErrorException extends RuntimeException {

    public RecordErrorException(String message) {
        super(message);
    }

}
