/*
 * Security-core exception with message key "UserAlreadyExistAndDeletedException", used for a user
 * that already exists and is deleted.
 */
package com.ellavel.sec.business.exceptions;

public class UserAlreadyExistAndDeletedException extends SecurityCoreException {
    private static final long serialVersionUID = 1L;

    public static final String MSG_KEY = "UserAlreadyExistAndDeletedException";

    /**
     * MSG_KEY goes through the single-string super constructor, so it is the message text and the
     * message key is "General".
     */
    public UserAlreadyExistAndDeletedException() {
        super(UserAlreadyExistAndDeletedException.MSG_KEY);
    }

    public UserAlreadyExistAndDeletedException(String message) {
        super(message, UserAlreadyExistAndDeletedException.MSG_KEY);
    }

}
