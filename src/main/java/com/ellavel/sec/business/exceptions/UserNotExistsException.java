/*
 * Security-core exception that pairs the caller's message with message key "UserNotExists" and the
 * default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class UserNotExistsException extends SecurityCoreException {
    private static final long serialVersionUID = 1L;

    public static final String MSG_KEY = "UserNotExists";

    public UserNotExistsException(String message) {
        super(message, UserNotExistsException.MSG_KEY);
    }
}
