/*
 * Stand-in for the SSO client library (com.ellavel.sso), which no registry serves: written here
 * from what the engine and the JSF integration call, not from the library's code.
 */
package com.ellavel.sso.exceptions;

import com.ellavel.common.exceptions.BaseException;

/**
 * A failed SSO operation. Messages resolve from the SSOExceptions bundle.
 */
public class SSOException extends BaseException {
    private static final long serialVersionUID = 1L;

    public static final String BDL_KEY = "SSOExceptions";

    public SSOException(String message) {
        super(message, BDL_KEY, "General");
    }

    public SSOException(String message, String messageKey) {
        super(message, BDL_KEY, messageKey);
    }
}
