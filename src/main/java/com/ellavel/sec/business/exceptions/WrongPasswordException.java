/*
 * Security-core exception that pairs the caller's message with message key "WrongPassword" and the
 * default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class WrongPasswordException extends SecurityCoreException {
	private static final long serialVersionUID = 1L;

	public static final String MSG_KEY = "WrongPassword";

	public WrongPasswordException(String message) {
		super(message, WrongPasswordException.MSG_KEY);
	}
}
