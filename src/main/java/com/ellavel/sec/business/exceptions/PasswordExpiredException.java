/*
 * Security-core exception that pairs the caller's message with message key "PasswordExpired" and
 * the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class PasswordExpiredException extends SecurityCoreException {
	private static final long serialVersionUID = 1L;

	public static final String MSG_KEY = "PasswordExpired";

	public PasswordExpiredException(String message) {
		super(message, PasswordExpiredException.MSG_KEY);
	}
}
