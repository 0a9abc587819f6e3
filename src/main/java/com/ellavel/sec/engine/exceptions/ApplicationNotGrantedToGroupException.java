/*
 * Engine exception that carries message key ApplicationNotGrantedToGroup with the
 * SecurityEngineExceptions bundle.
 */
package com.ellavel.sec.engine.exceptions;

public class ApplicationNotGrantedToGroupException extends SecurityEngineException {
	public static final String MSG_KEY = "ApplicationNotGrantedToGroup";

	public ApplicationNotGrantedToGroupException(String message) {
		super(message, MSG_KEY);
	}
}
