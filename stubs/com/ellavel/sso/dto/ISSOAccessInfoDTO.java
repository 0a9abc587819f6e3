/*
 * Stand-in for the SSO client library (com.ellavel.sso), which no registry serves: written here
 * from what the engine and the JSF integration call, not from the library's code.
 */
package com.ellavel.sso.dto;

import java.io.Serializable;

/**
 * The tokens of a session: the access token names it, the refresh token renews it.
 */
public interface ISSOAccessInfoDTO extends Serializable {
    String getAccessToken();

    String getRefreshToken();
}
