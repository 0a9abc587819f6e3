/*
 * Base exception of the JSF security handler layer that passes a message, an optional cause, a
 * resource bundle key and a message key up to SecurityEngineException. Constructors that omit the
 * bundle key use BDL_KEY, those that omit the message use DEF_MSG, and those that omit the message
 * key use General.
 */
package com.ellavel.sec.web.jsf.handler.exceptions;

import com.ellavel.sec.engine.exceptions.SecurityEngineException;

/**
 * General exception class of the JSF security handler layer.
 */
public class JSFSecurityHandlerException extends SecurityEngineException {
	private static final long serialVersionUID = 1L;
	
	/**
	 * the resource bundle key for the messages related to this class of exceptions.
	 */
	public static final String BDL_KEY = "JSFSecurityHandlerExceptions";
	
	/**
	 * Fallback text for every constructor that takes no message argument, including the cause-only
	 * forms.
	 */
	public static final String DEF_MSG = "An error occured in the jsf security handler layer";

	public JSFSecurityHandlerException() {
		super(DEF_MSG, BDL_KEY, "General");
	}

	public JSFSecurityHandlerException(Throwable cause) {
		super(DEF_MSG, cause, BDL_KEY, "General");
	}

	public JSFSecurityHandlerException(String message) {
		super(message, BDL_KEY, "General");
	}

	public JSFSecurityHandlerException(String message, Throwable cause) {
		super(message, cause, BDL_KEY, "General");
	}

	/**
	 * The not-found subclasses call this form: it keeps this layer's bundle and changes only the
	 * message key.
	 */
	public JSFSecurityHandlerException(String message, String messageKey) {
		super(message, BDL_KEY, messageKey);
	}
	
	/**
	 * Replaces the bundle key as well, so the message lookup can use a bundle other than this
	 * layer's.
	 */
	public JSFSecurityHandlerException(String message, String bundleKey, String messageKey) {
		super(message, bundleKey, messageKey);
	}

	public JSFSecurityHandlerException(Throwable cause, String messageKey) {
		super(DEF_MSG, cause, BDL_KEY, messageKey);
	}
	
	public JSFSecurityHandlerException(Throwable cause, String bundleKey, String messageKey) {
		super(DEF_MSG, cause, bundleKey, messageKey);
	}

	public JSFSecurityHandlerException(String message, Throwable cause, String messageKey) {
		super(message, cause, BDL_KEY, messageKey);
	}
	
	public JSFSecurityHandlerException(String message, Throwable cause, String bundleKey, String messageKey) {
		super(message, cause, bundleKey, messageKey);
	}
	
}
