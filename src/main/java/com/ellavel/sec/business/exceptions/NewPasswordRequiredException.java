/*
 * Security-core exception that pairs the caller's message with message key "NewPasswordRequired"
 * and the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class NewPasswordRequiredException extends SecurityCoreException {
	private static final long serialVersionUID = 1L;

	public static final String MSG_KEY = "NewPasswordRequired";

	public NewPasswordRequiredException(String message) {
		super(message, NewPasswordRequiredException.MSG_KEY);
	}
}
