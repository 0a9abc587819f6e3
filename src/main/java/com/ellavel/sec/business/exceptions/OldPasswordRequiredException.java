/*
 * Security-core exception that pairs the caller's message with message key "OldPasswordRequired"
 * and the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class OldPasswordRequiredException extends SecurityCoreException {
	private static final long serialVersionUID = 1L;

	public static final String MSG_KEY = "OldPasswordRequired";

	public OldPasswordRequiredException(String message) {
		super(message, OldPasswordRequiredException.MSG_KEY);
	}
}
