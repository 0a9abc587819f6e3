/*
 * Security-core exception whose message key "noPrivilegesExists" starts in lowercase, unlike most
 * keys here.
 */
package com.ellavel.sec.business.exceptions;

public class NoPrivilegesExistsException extends SecurityCoreException {
    private static final long serialVersionUID = 1L;

    public static final String MSG_KEY = "noPrivilegesExists";

    /**
     * Passes MSG_KEY through the one-argument super constructor as the message text, so the
     * message key becomes "General".
     */
    public NoPrivilegesExistsException() {
        super(NoPrivilegesExistsException.MSG_KEY);
    }

    public NoPrivilegesExistsException(String message) {
        super(message, NoPrivilegesExistsException.MSG_KEY);
    }
}
