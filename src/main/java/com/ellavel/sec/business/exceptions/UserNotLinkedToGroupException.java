/*
 * Security-core exception that pairs the caller's message with message key "UserNotLinkedToGroup"
 * and the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class UserNotLinkedToGroupException extends SecurityCoreException {
	private static final long serialVersionUID = 1L;

	public static final String MSG_KEY = "UserNotLinkedToGroup";

	public UserNotLinkedToGroupException(String message) {
		super(message, UserNotLinkedToGroupException.MSG_KEY);
	}
}
