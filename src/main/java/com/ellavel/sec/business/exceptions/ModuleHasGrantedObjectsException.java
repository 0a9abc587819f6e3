/*
 * Security-core exception that pairs the caller's message with message key
 * "ModuleHasGrantedObjects" and the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class ModuleHasGrantedObjectsException extends SecurityCoreException {
	private static final long serialVersionUID = 1L;

	public static final String MSG_KEY = "ModuleHasGrantedObjects";

	public ModuleHasGrantedObjectsException(String message) {
		super(message, ModuleHasGrantedObjectsException.MSG_KEY);
	}
}
