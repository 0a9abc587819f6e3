/*
 * Security-core exception that pairs the caller's message with message key "IPAddressExists" and
 * the default bundle key.
 */
package com.ellavel.sec.business.exceptions;

public class IPAddressExistsException extends SecurityCoreException {
	private static final long serialVersionUID = 1L;

	public static final String MSG_KEY = "IPAddressExists";

	public IPAddressExistsException(String message) {
		super(message, IPAddressExistsException.MSG_KEY);
	}
}
