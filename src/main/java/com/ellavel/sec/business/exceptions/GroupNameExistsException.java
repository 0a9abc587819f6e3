/*
 * Security-core exception that pairs the caller's message with message key "GroupNameExists" and
 * the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class GroupNameExistsException extends SecurityCoreException {
    private static final long serialVersionUID = 1L;

    public static final String MSG_KEY = "GroupNameExists";

    public GroupNameExistsException(String message) {
        super(message, GroupNameExistsException.MSG_KEY);
    }
}
