/*
 * Security-core exception that pairs the caller's message with message key "AdminLevelRequired"
 * and the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class AdminLevelRequiredException extends SecurityCoreException {
    private static final long serialVersionUID = 1L;

    public static final String MSG_KEY = "AdminLevelRequired";

    public AdminLevelRequiredException(String message) {
        super(message, AdminLevelRequiredException.MSG_KEY);
    }
}
