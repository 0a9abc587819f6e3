package com.ellavel.sec.web.jsf.handler.exceptions;

/**
 * Raised when a module is not found.
 */
public class ModuleNotFoundException extends JSFSecurityHandlerException {
	private static final long serialVersionUID = 1L;
	public static final String MSG_KEY = "ModuleNotFound";
	/**
	 * Looks up its message under ModuleNotFound in the JSFSecurityHandlerExceptions bundle.
	 */
	public ModuleNotFoundException(String message) {
		super(message, MSG_KEY);
	}
}
