/*
 * Exception for failures while a factory instance initializes, passing each combination of
 * message, cause, bundle key and message key straight to the inherited constructors. Where the
 * caller leaves them out, the message falls back to a fixed default text and the message key falls
 * back to MSG_KEY.
 */
package com.ellavel.common.factory.exceptions;

import com.ellavel.common.exceptions.InitializationException;

public class FactoryInstanceInitializationException extends
		InitializationException {
	private static final long serialVersionUID = 1L;

	/**
	 * Message key used by every constructor that takes no messageKey argument.
	 */
	public final static String MSG_KEY = "Init";
	private static final String DEF_MSG = "Factory instance initialization error";

	public FactoryInstanceInitializationException() {
		super(DEF_MSG, MSG_KEY);
	}

	public FactoryInstanceInitializationException(String message) {
		super(message, MSG_KEY);
	}

	public FactoryInstanceInitializationException(String message,
			String messageKey) {
		super(message, messageKey);
	}

	public FactoryInstanceInitializationException(String message,
			String bundleKey, String messageKey) {
		super(message, bundleKey, messageKey);
	}

	/**
	 * Cause-only forms use the fixed default text as the message, not the cause's own message.
	 */
	public FactoryInstanceInitializationException(Throwable e) {
		super(DEF_MSG, e, MSG_KEY);
	}

	public FactoryInstanceInitializationException(Throwable e,
			String messageKey) {
		super(DEF_MSG, e, messageKey);
	}

	public FactoryInstanceInitializationException(Throwable e,
			String bundleKey, String messageKey) {
		super(DEF_MSG, e, bundleKey, messageKey);
	}

	public FactoryInstanceInitializationException(String message, Throwable e) {
		super(message, e, MSG_KEY);
	}

	public FactoryInstanceInitializationException(String message, Throwable e,
			String messageKey) {
		super(message, e, messageKey);
	}

	public FactoryInstanceInitializationException(String message, Throwable e,
			String bundleKey, String messageKey) {
		super(message, e, bundleKey, messageKey);
	}

}
