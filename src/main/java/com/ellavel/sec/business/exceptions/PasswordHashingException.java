/*
 * Wraps a hashing failure as its cause, with a fixed message and message key "General".
 */
package com.ellavel.sec.business.exceptions;

public class PasswordHashingException extends SecurityCoreException {
	private static final long serialVersionUID = 1L;

	public PasswordHashingException(Throwable e) {
		super("Password Hashing Exception.", e, "General");
	}
}
