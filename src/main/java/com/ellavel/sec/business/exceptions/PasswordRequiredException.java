/*
 * Security-core exception that pairs the caller's message with message key "PasswordRequired" and
 * the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class PasswordRequiredException extends SecurityCoreException {
	private static final long serialVersionUID = 1L;

	public static final String MSG_KEY = "PasswordRequired";

	public PasswordRequiredException(String message) {
		super(message, PasswordRequiredException.MSG_KEY);
	}
}
