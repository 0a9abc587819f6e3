/*
 * Stand-in for the SSO client library (com.ellavel.sso), which no registry serves: written here
 * from what the engine and the JSF integration call, not from the library's code.
 */
package com.ellavel.sso.exceptions;

/**
 * The SSO session is unknown, logged out or idle past its timeout.
 */
public class SSOSessionExpiredException extends SSOException {
    private static final long serialVersionUID = 1L;

    public static final String MSG_KEY = "SSOSessionExpired";

    public SSOSessionExpiredException(String message) {
        super(message, MSG_KEY);
    }
}
