/*
 * Security-core exception with message key "UserAlreadyAdminException", which keeps the class-name
 * suffix.
 */
package com.ellavel.sec.business.exceptions;

public class UserAlreadyAdminException extends SecurityCoreException {
    private static final long serialVersionUID = 1L;

    public static final String MSG_KEY = "UserAlreadyAdminException";

    /**
     * The no-argument form passes MSG_KEY as the message text, so the message key becomes
     * "General".
     */
    public UserAlreadyAdminException() {
        super(UserAlreadyAdminException.MSG_KEY);
    }

    public UserAlreadyAdminException(String message) {
        super(message, UserAlreadyAdminException.MSG_KEY);
    }

}
