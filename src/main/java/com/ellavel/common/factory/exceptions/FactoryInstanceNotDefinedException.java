/*
 * Exception for a factory instance that has no definition, built the same way as the
 * initialization exception: every constructor forwards to the inherited one, using a fixed default
 * text when no message is given and MSG_KEY when no message key is given.
 */
package com.ellavel.common.factory.exceptions;

import com.ellavel.common.exceptions.InitializationException;

public class FactoryInstanceNotDefinedException extends
		InitializationException {
	private static final long serialVersionUID = 1L;

	/**
	 * Same key value as in the initialization exception, so by default both share one message key.
	 */
	public final static String MSG_KEY = "Init";
	private static final String DEF_MSG = "Factory instance not defined error";

	public FactoryInstanceNotDefinedException() {
		super(DEF_MSG, MSG_KEY);
	}

	public FactoryInstanceNotDefinedException(String message) {
		super(message, MSG_KEY);
	}

	public FactoryInstanceNotDefinedException(String message, String messageKey) {
		super(message, messageKey);
	}

	public FactoryInstanceNotDefinedException(String message, String bundleKey,
			String messageKey) {
		super(message, bundleKey, messageKey);
	}

	public FactoryInstanceNotDefinedException(Throwable e) {
		super(DEF_MSG, e, MSG_KEY);
	}

	public FactoryInstanceNotDefinedException(Throwable e, String messageKey) {
		super(DEF_MSG, e, messageKey);
	}

	/**
	 * Cause and keys without a message: the default text still fills the message.
	 */
	public FactoryInstanceNotDefinedException(Throwable e, String bundleKey,
			String messageKey) {
		super(DEF_MSG, e, bundleKey, messageKey);
	}

	public FactoryInstanceNotDefinedException(String message, Throwable e) {
		super(message, e, MSG_KEY);
	}

	public FactoryInstanceNotDefinedException(String message, Throwable e,
			String messageKey) {
		super(message, e, messageKey);
	}

	public FactoryInstanceNotDefinedException(String message, Throwable e,
			String bundleKey, String messageKey) {
		super(message, e, bundleKey, messageKey);
	}

}
