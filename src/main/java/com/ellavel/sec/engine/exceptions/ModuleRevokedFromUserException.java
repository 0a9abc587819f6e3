/*
 * Engine exception that carries message key ModuleRevokedFromUser with the
 * SecurityEngineExceptions bundle.
 */
package com.ellavel.sec.engine.exceptions;

public class ModuleRevokedFromUserException extends SecurityEngineException {
	public static final String MSG_KEY = "ModuleRevokedFromUser";

	public ModuleRevokedFromUserException(String message) {
		super(message, MSG_KEY);
	}
}
