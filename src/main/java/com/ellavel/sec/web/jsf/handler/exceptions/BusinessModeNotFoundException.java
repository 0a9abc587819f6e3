package com.ellavel.sec.web.jsf.handler.exceptions;

/**
 * Raised when a business mode is not found.
 */
public class BusinessModeNotFoundException extends JSFSecurityHandlerException {
	private static final long serialVersionUID = 1L;
	public static final String MSG_KEY = "BusinessModeNotFound";
	/**
	 * Looks up its message under MSG_KEY in the JSFSecurityHandlerExceptions bundle.
	 */
	public BusinessModeNotFoundException(String message) {
		super(message, MSG_KEY);
	}
}
