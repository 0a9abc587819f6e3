/*
 * Security-core exception that pairs the caller's message with message key
 * "ModuleMenuItemNameExists" and the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class ModuleMenuItemNameExistsException extends SecurityCoreException {
	private static final long serialVersionUID = 1L;

	public static final String MSG_KEY = "ModuleMenuItemNameExists";

	public ModuleMenuItemNameExistsException(String message) {
		super(message, ModuleMenuItemNameExistsException.MSG_KEY);
	}
}
