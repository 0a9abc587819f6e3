/*
 * Engine exception that carries message key MainModuleNotGrantedToGroup with the
 * SecurityEngineExceptions bundle.
 */
package com.ellavel.sec.engine.exceptions;

public class MainModuleNotGrantedToGroupException extends SecurityEngineException {
	public static final String MSG_KEY = "MainModuleNotGrantedToGroup";

	public MainModuleNotGrantedToGroupException(String message) {
		super(message, MSG_KEY);
	}
}
