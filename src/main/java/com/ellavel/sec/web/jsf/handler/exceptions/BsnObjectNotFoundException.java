/*
 * Exception of the JSF security handler layer whose message is looked up under the
 * BsnObjectNotFound key.
 */
package com.ellavel.sec.web.jsf.handler.exceptions;

public class BsnObjectNotFoundException extends JSFSecurityHandlerException {
	private static final long serialVersionUID = 1L;
	public static final String MSG_KEY = "BsnObjectNotFound";
	public BsnObjectNotFoundException(String message) {
		super(message, MSG_KEY);
	}
}
