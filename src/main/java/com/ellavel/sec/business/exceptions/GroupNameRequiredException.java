/*
 * Security-core exception that pairs the caller's message with message key "GroupNameRequired" and
 * the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class GroupNameRequiredException extends SecurityCoreException {
	private static final long serialVersionUID = 1L;

	public static final String MSG_KEY = "GroupNameRequired";

	public GroupNameRequiredException(String message) {
		super(message, GroupNameRequiredException.MSG_KEY);
	}
}
