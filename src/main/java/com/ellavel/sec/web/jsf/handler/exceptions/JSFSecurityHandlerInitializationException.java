/*
 * Initialization-failure exception of the JSF security handler layer, extending
 * SecurityEngineInitializationException directly. It takes JSFSecurityHandlerException.BDL_KEY as
 * its default bundle key and Init as its default message key. DEF_MSG is used whenever the
 * constructor receives no message.
 */
package com.ellavel.sec.web.jsf.handler.exceptions;

import com.ellavel.sec.engine.exceptions.SecurityEngineInitializationException;

/**
 * Initialization error class of the JSF security handler layer.
 */
public class JSFSecurityHandlerInitializationException extends SecurityEngineInitializationException {
	private static final long serialVersionUID = 1L;

	/**
	 * Default message for the constructors that take no message argument.
	 */
	public static final String DEF_MSG = "An initialization error occured in the security engine layer";

	public JSFSecurityHandlerInitializationException() {
		// Delegates to the three-string constructor rather than to super, which gives the same
		// result as the message-only form called with DEF_MSG.
		this(DEF_MSG, JSFSecurityHandlerException.BDL_KEY, "Init");
	}

	public JSFSecurityHandlerInitializationException(String message) {
		super(message, JSFSecurityHandlerException.BDL_KEY, "Init");
	}	

	public JSFSecurityHandlerInitializationException(String message, String messageKey) {
		super(message, JSFSecurityHandlerException.BDL_KEY, messageKey);
	}
	
	public JSFSecurityHandlerInitializationException(String message, String bundleKey, String messageKey) {
		super(message, bundleKey, messageKey);
	}

	public JSFSecurityHandlerInitializationException(Throwable cause) {
		super(DEF_MSG, cause, JSFSecurityHandlerException.BDL_KEY, "Init");
	}

	public JSFSecurityHandlerInitializationException(Throwable cause, String messageKey) {
		super(DEF_MSG, cause, JSFSecurityHandlerException.BDL_KEY, messageKey);
	}
	
	public JSFSecurityHandlerInitializationException(Throwable cause, String bundleKey, String messageKey) {
		super(DEF_MSG, cause, bundleKey, messageKey);
	}

	/**
	 * Message and cause with the Init key; argument order separates this from the cause-first
	 * forms, which always use DEF_MSG.
	 */
	public JSFSecurityHandlerInitializationException(String message, Throwable cause) {
		super(message, cause, JSFSecurityHandlerException.BDL_KEY, "Init");
	}
	
	public JSFSecurityHandlerInitializationException(String message, Throwable cause, String messageKey) {
		super(message, cause, JSFSecurityHandlerException.BDL_KEY, messageKey);
	}
	
	public JSFSecurityHandlerInitializationException(String message, Throwable cause, String bundleKey, String messageKey) {
		super(message, cause, bundleKey, messageKey);
	}
}
