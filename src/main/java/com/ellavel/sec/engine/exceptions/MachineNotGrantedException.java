/*
 * Engine exception that carries message key MachineNotGranted with the SecurityEngineExceptions
 * bundle.
 */
package com.ellavel.sec.engine.exceptions;

public class MachineNotGrantedException extends SecurityEngineException {
	public static final String MSG_KEY = "MachineNotGranted";

	public MachineNotGrantedException(String message) {
		super(message, MSG_KEY);
	}
}
