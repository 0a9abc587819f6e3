/*
 * Security-core exception that pairs the caller's message with message key "MachineNotExists" and
 * the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class MachineNotExistsException extends SecurityCoreException {
    private static final long serialVersionUID = 1L;

    public static final String MSG_KEY = "MachineNotExists";

    public MachineNotExistsException(String message) {
        super(message, MachineNotExistsException.MSG_KEY);
    }
}
