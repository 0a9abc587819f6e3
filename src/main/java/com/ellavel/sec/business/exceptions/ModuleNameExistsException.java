/*
 * Security-core exception that pairs the caller's message with message key "ModuleNameExists" and
 * the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class ModuleNameExistsException extends SecurityCoreException {
	private static final long serialVersionUID = 1L;

	public static final String MSG_KEY = "ModuleNameExists";

	public ModuleNameExistsException(String message) {
		super(message, ModuleNameExistsException.MSG_KEY);
	}
}
