/*
 * Security-core exception that pairs the caller's message with message key
 * "ApplicationHasGrantedModules" and the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class ApplicationHasGrantedModulesException extends
		SecurityCoreException {
	private static final long serialVersionUID = 1L;

	public static final String MSG_KEY = "ApplicationHasGrantedModules";

	public ApplicationHasGrantedModulesException(String message) {
		super(message, ApplicationHasGrantedModulesException.MSG_KEY);
	}
}
