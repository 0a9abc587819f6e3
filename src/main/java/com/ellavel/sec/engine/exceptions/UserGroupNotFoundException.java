/*
 * Engine exception that carries message key UserGroupNotFound with the SecurityEngineExceptions
 * bundle.
 */
package com.ellavel.sec.engine.exceptions;

public class UserGroupNotFoundException extends SecurityEngineException {
	public static final String MSG_KEY = "UserGroupNotFound";

	public UserGroupNotFoundException(String message) {
		super(message, MSG_KEY);
	}
}
