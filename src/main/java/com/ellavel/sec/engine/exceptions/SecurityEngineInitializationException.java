/*
 * Initialization-time exception that extends InitializationException rather than
 * SecurityEngineException. Arguments left out default to the SecurityEngineExceptions bundle,
 * message key Init and DEF_MSG.
 */
package com.ellavel.sec.engine.exceptions;

import com.ellavel.common.exceptions.InitializationException;

public class SecurityEngineInitializationException extends InitializationException {

	public static final String DEF_MSG = "An initialization error occured in the security engine layer";

	/**
	 * Reaches the superclass through this(...) and the three-string constructor, not by calling
	 * super directly.
	 */
	public SecurityEngineInitializationException() {
		this(DEF_MSG, "SecurityEngineExceptions", "Init");
	}

	public SecurityEngineInitializationException(String message) {
		super(message, "SecurityEngineExceptions", "Init");
	}

	/**
	 * Two strings mean message then message key, and the bundle stays SecurityEngineExceptions.
	 */
	public SecurityEngineInitializationException(String message, String messageKey) {
		super(message, "SecurityEngineExceptions", messageKey);
	}

	/**
	 * Three strings mean message, bundle key, message key, and the bundle is replaced too.
	 */
	public SecurityEngineInitializationException(String message, String bundleKey, String messageKey) {
		super(message, bundleKey, messageKey);
	}

	public SecurityEngineInitializationException(Throwable e) {
		super(DEF_MSG, e, "SecurityEngineExceptions", "Init");
	}

	/**
	 * Uses DEF_MSG as the message while keeping the cause and the given key.
	 */
	public SecurityEngineInitializationException(Throwable e, String messageKey) {
		super(DEF_MSG, e, "SecurityEngineExceptions", messageKey);
	}

	public SecurityEngineInitializationException(Throwable e, String bundleKey, String messageKey) {
		super(DEF_MSG, e, bundleKey, messageKey);
	}

	public SecurityEngineInitializationException(String message, Throwable e) {
		super(message, e, "SecurityEngineExceptions", "Init");
	}

	public SecurityEngineInitializationException(String message, Throwable e, String messageKey) {
		super(message, e, "SecurityEngineExceptions", messageKey);
	}

	public SecurityEngineInitializationException(String message, Throwable e, String bundleKey, String messageKey) {
		super(message, e, bundleKey, messageKey);
	}
}
