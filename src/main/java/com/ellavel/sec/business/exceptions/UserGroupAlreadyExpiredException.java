/*
 * Security-core exception that pairs the caller's message with message key
 * "UserGroupAlreadyExpired" and the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class UserGroupAlreadyExpiredException extends SecurityCoreException {
	private static final long serialVersionUID = 1L;

	public static final String MSG_KEY = "UserGroupAlreadyExpired";

	public UserGroupAlreadyExpiredException(String message) {
		super(message, UserGroupAlreadyExpiredException.MSG_KEY);
	}
}
