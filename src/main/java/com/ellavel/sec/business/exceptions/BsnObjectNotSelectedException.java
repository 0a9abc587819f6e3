/*
 * Security-core exception that pairs the caller's message with message key "BsnObjectNotSelected"
 * and the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class BsnObjectNotSelectedException extends SecurityCoreException {
	private static final long serialVersionUID = 1L;

	public static final String MSG_KEY = "BsnObjectNotSelected";

	public BsnObjectNotSelectedException(String message) {
		super(message, BsnObjectNotSelectedException.MSG_KEY);
	}
}
