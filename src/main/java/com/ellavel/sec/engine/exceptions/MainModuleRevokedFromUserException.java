/*
 * Engine exception that carries message key MainModuleRevokedFromUser with the
 * SecurityEngineExceptions bundle.
 */
package com.ellavel.sec.engine.exceptions;

public class MainModuleRevokedFromUserException extends SecurityEngineException {
	public static final String MSG_KEY = "MainModuleRevokedFromUser";

	public MainModuleRevokedFromUserException(String message) {
		super(message, MSG_KEY);
	}
}
