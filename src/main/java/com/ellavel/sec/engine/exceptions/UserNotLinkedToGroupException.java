/*
 * Engine exception that carries message key UserNotLinkedToGroup with the SecurityEngineExceptions
 * bundle.
 */
package com.ellavel.sec.engine.exceptions;

public class UserNotLinkedToGroupException extends SecurityEngineException {
	public static final String MSG_KEY = "UserNotLinkedToGroup";

	public UserNotLinkedToGroupException(String message) {
		super(message, MSG_KEY);
	}
}
