/*
 * Carries a user-facing message; it extends Throwable directly, so catch (Exception) misses it.
 */
package com.valtaren.pt.exception;

public class UserErrorException extends Throwable{

    public UserErrorException(String message){
        super(message);
    }
}
