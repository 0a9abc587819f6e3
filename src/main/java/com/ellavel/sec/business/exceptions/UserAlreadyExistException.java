/*
 * Security-core exception with message key "UserAlreadyExistException", which keeps the class-name
 * suffix.
 */
package com.ellavel.sec.business.exceptions;

public class UserAlreadyExistException extends SecurityCoreException {
    private static final long serialVersionUID = 1L;

    public static final String MSG_KEY = "UserAlreadyExistException";

    /**
     * The no-argument form passes MSG_KEY as the message text, so the message key becomes
     * "General".
     */
    public UserAlreadyExistException() {
        super(UserAlreadyExistException.MSG_KEY);
    }

    public UserAlreadyExistException(String message) {
        super(message, UserAlreadyExistException.MSG_KEY);
    }

}
