/*
 * Security-core exception that pairs the caller's message with message key "GroupNotExists" and
 * the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class GroupNotExistsException extends SecurityCoreException {
    private static final long serialVersionUID = 1L;

    public static final String MSG_KEY = "GroupNotExists";

    public GroupNotExistsException(String message) {
        super(message, GroupNotExistsException.MSG_KEY);
    }
}
