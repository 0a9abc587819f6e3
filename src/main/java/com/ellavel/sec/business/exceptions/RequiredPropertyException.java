/*
 * Security-core exception that pairs the caller's message with message key "RequiredProperty" and
 * the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class RequiredPropertyException extends SecurityCoreException {
	private static final long serialVersionUID = 1L;

	public static final String MSG_KEY = "RequiredProperty";

	public RequiredPropertyException(String message) {
		super(message, RequiredPropertyException.MSG_KEY);
	}
}
