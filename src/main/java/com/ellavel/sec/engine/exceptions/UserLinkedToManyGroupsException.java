/*
 * Engine exception that carries message key UserLinkedToManyGroups with the
 * SecurityEngineExceptions bundle.
 */
package com.ellavel.sec.engine.exceptions;

public class UserLinkedToManyGroupsException extends SecurityEngineException {
	public static final String MSG_KEY = "UserLinkedToManyGroups";

	public UserLinkedToManyGroupsException(String message) {
		super(message, MSG_KEY);
	}
}
