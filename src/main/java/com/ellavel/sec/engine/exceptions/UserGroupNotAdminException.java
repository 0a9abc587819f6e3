/*
 * Engine exception that carries message key UserGroupNotAdmin with the SecurityEngineExceptions
 * bundle.
 */
package com.ellavel.sec.engine.exceptions;

public class UserGroupNotAdminException extends SecurityEngineException {

	public static final String MSG_KEY = "UserGroupNotAdmin";

	public UserGroupNotAdminException(String message) {
		super(message, MSG_KEY);
	}
}
