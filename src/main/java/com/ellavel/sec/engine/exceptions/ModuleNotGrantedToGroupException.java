/*
 * Engine exception that carries message key ModuleNotGrantedToGroup with the
 * SecurityEngineExceptions bundle.
 */
package com.ellavel.sec.engine.exceptions;

public class ModuleNotGrantedToGroupException extends SecurityEngineException {
	public static final String MSG_KEY = "ModuleNotGrantedToGroup";

	public ModuleNotGrantedToGroupException(String message) {
		super(message, MSG_KEY);
	}
}
