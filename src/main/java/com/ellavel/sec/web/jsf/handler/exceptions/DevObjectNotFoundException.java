/*
 * Exception of the JSF security handler layer whose message is looked up under the
 * DevObjectNotFound key.
 */
package com.ellavel.sec.web.jsf.handler.exceptions;

public class DevObjectNotFoundException extends JSFSecurityHandlerException {
	private static final long serialVersionUID = 1L;
	public static final String MSG_KEY = "DevObjectNotFound";
	public DevObjectNotFoundException(String message) {
		super(message, MSG_KEY);
	}
}
