/*
 * Security-core exception that pairs the caller's message with message key "InvalidUserOrPassword"
 * and the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class InvalidUserOrPasswordException extends SecurityCoreException {
	private static final long serialVersionUID = 1L;

	public static final String MSG_KEY = "InvalidUserOrPassword";

	public InvalidUserOrPasswordException(String message) {
		super(message, InvalidUserOrPasswordException.MSG_KEY);
	}
}
