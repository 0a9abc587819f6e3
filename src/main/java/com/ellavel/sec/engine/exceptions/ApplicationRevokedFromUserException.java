/*
 * Engine exception that carries message key ApplicationRevokedFromUser with the
 * SecurityEngineExceptions bundle.
 */
package com.ellavel.sec.engine.exceptions;

public class ApplicationRevokedFromUserException extends SecurityEngineException {
	public static final String MSG_KEY = "ApplicationRevokedFromUser";

	public ApplicationRevokedFromUserException(String message) {
		super(message, MSG_KEY);
	}
}
