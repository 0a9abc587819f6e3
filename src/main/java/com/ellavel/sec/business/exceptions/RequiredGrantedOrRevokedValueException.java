/*
 * Security-core exception that pairs the caller's message with message key
 * "RequiredGrantedOrRevokedValue" and the default bundle key, for a missing granted or revoked
 * value.
 */
package com.ellavel.sec.business.exceptions;

public class RequiredGrantedOrRevokedValueException extends SecurityCoreException {
	private static final long serialVersionUID = 1L;

	public static final String MSG_KEY = "RequiredGrantedOrRevokedValue";

	public RequiredGrantedOrRevokedValueException(String message) {
		super(message, RequiredGrantedOrRevokedValueException.MSG_KEY);
	}
}
