/*
 * Engine exception that carries message key UserGroupLocked with the SecurityEngineExceptions
 * bundle.
 */
package com.ellavel.sec.engine.exceptions;

public class UserGroupLockedException extends SecurityEngineException {
	public static final String MSG_KEY = "UserGroupLocked";

	public UserGroupLockedException(String message) {
		super(message, MSG_KEY);
	}
}
