/*
 * Security-core exception that pairs the caller's message with message key "LockedUser" and the
 * default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class LockedUserException extends SecurityCoreException {
	private static final long serialVersionUID = 1L;

	public static final String MSG_KEY = "LockedUser";

	public LockedUserException(String message) {
		super(message, LockedUserException.MSG_KEY);
	}
}
