/*
 * Stand-in for the SSO client library (com.ellavel.sso), which no registry serves: written here
 * from what the engine and the JSF integration call, not from the library's code.
 */
package com.ellavel.sso.dto.impl;

import java.io.Serializable;

/**
 * What a refresh of the access information sends: the session's request token and its current
 * refresh token.
 */
public class SSORefreshAccessInfoParamsDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String requestToken;
    private String refreshToken;

    public String getRequestToken() {
        return requestToken;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
