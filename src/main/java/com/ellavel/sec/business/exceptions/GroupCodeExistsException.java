/*
 * Security-core exception that pairs the caller's message with message key "GroupCodeExists" and
 * the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class GroupCodeExistsException extends SecurityCoreException {
    private static final long serialVersionUID = 1L;

    public static final String MSG_KEY = "GroupCodeExists";

    public GroupCodeExistsException(String message) {
        super(message, GroupCodeExistsException.MSG_KEY);
    }
}
