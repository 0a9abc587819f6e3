/*
 * Security-core exception whose message key "privilegesAlreadyExists" starts in lowercase.
 */
package com.ellavel.sec.business.exceptions;

public class PrivilegesAlreadyExistsException extends SecurityCoreException {
    private static final long serialVersionUID = 1L;

    public static final String MSG_KEY = "privilegesAlreadyExists";

    /**
     * Sends MSG_KEY to the one-argument super constructor, so it becomes the message text while
     * the message key stays "General".
     */
    public PrivilegesAlreadyExistsException() {
        super(PrivilegesAlreadyExistsException.MSG_KEY);
    }

    public PrivilegesAlreadyExistsException(String message) {
        super(message, PrivilegesAlreadyExistsException.MSG_KEY);
    }
}
