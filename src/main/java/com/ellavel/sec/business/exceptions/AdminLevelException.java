/*
 * Security-core exception that pairs the caller's message with message key "AdminLevel" and the
 * default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class AdminLevelException extends SecurityCoreException {
    private static final long serialVersionUID = 1L;

    public static final String MSG_KEY = "AdminLevel";

    public AdminLevelException(String message) {
        super(message, AdminLevelException.MSG_KEY);
    }
}
