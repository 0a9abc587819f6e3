/*
 * Security-core exception that pairs the caller's message with message key "GroupCodeRequired" and
 * the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class GroupCodeRequiredException extends SecurityCoreException {
	private static final long serialVersionUID = 1L;

	public static final String MSG_KEY = "GroupCodeRequired";

	public GroupCodeRequiredException(String message) {
		super(message, GroupCodeRequiredException.MSG_KEY);
	}
}
