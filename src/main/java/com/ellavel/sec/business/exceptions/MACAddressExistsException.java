/*
 * Security-core exception that pairs the caller's message with message key "MACAddressExists" and
 * the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class MACAddressExistsException extends SecurityCoreException {
	private static final long serialVersionUID = 1L;

	public static final String MSG_KEY = "MACAddressExists";

	public MACAddressExistsException(String message) {
		super(message, MACAddressExistsException.MSG_KEY);
	}
}
