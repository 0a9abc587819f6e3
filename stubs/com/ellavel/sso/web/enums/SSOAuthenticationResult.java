/*
 * Stand-in for the SSO client library's web side (com.ellavel.sso.web), which no registry serves:
 * written here from what the JSF integration calls, not from the library's code.
 */
package com.ellavel.sso.web.enums;

/**
 * What SSOWebController.authenticate found for the HTTP session.
 */
public enum SSOAuthenticationResult {
    /** The user signed in since the last call: his access information is ready to be taken. */
    AUTHENTICATED,
    /** Nobody signed in: the browser has been sent to the sign-in. */
    NOT_AUTHENTICATED,
    /** The access information was already handed over earlier in this HTTP session. */
    ALREADY_AUTHENTICATED
}
