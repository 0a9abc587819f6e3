/*
 * Security-core exception that pairs the caller's message with message key "UserNameRequired" and
 * the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class UserNameRequiredException extends SecurityCoreException {
    private static final long serialVersionUID = 1L;

    public static final String MSG_KEY = "UserNameRequired";

    public UserNameRequiredException(String message) {
        super(message, UserNameRequiredException.MSG_KEY);
    }
}
