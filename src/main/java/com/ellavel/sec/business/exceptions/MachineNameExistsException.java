/*
 * Security-core exception that pairs the caller's message with message key "MachineNameExists" and
 * the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class MachineNameExistsException extends SecurityCoreException {
	private static final long serialVersionUID = 1L;

	public static final String MSG_KEY = "MachineNameExists";

	public MachineNameExistsException(String message) {
		super(message, MachineNameExistsException.MSG_KEY);
	}
}
