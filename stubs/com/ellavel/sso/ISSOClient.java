/*
 * Stand-in for the SSO client library (com.ellavel.sso), which no registry serves: written here
 * from what the engine and the JSF integration call, not from the library's code.
 */
package com.ellavel.sso;

import com.ellavel.sso.dto.ISSOAccessInfoDTO;
import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.ISSOSessionInfoDTO;
import com.ellavel.sso.dto.impl.SSORefreshAccessInfoParamsDTO;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.exceptions.SSOServerNotAvailableException;
import com.ellavel.sso.exceptions.SSOSessionExpiredException;

/**
 * The SSO server as its clients see it. Each call names a session in one of two forms: the user
 * name with the encrypted session id, or the session's access token.
 */
public interface ISSOClient {

    ISSOSessionInfoDTO getSessionInfo(String userName, String encryptedSessionId) throws SSOSessionExpiredException, SSOException;

    ISSOSessionInfoDTO getSessionInfo(String accessToken) throws SSOSessionExpiredException, SSOException;

    /**
     * Keeps the session alive.
     */
    void refreshAccessInfo(String userName, String encryptedSessionId) throws SSOSessionExpiredException, SSOException;

    /**
     * Keeps the session alive and gives it new tokens.
     */
    ISSOAccessInfoDTO refreshAccessInfo(SSORefreshAccessInfoParamsDTO params) throws SSOSessionExpiredException, SSOException;

    void logout(String userName, String encryptedSessionId) throws SSOException;

    void logout(String accessToken) throws SSOException;

    ISSOSessionInfoDTO addSessionAttributes(String userName, String encryptedSessionId, ISSOAttributeDTO[] attributes) throws SSOServerNotAvailableException, SSOException;

    ISSOSessionInfoDTO addSessionAttributes(String accessToken, ISSOAttributeDTO[] attributes) throws SSOServerNotAvailableException, SSOException;

    /**
     * Replaces the values of attributes the session already has.
     */
    ISSOSessionInfoDTO updateSessionAttributes(String userName, String encryptedSessionId, ISSOAttributeDTO[] attributes) throws SSOServerNotAvailableException, SSOException;

    ISSOSessionInfoDTO updateSessionAttributes(String accessToken, ISSOAttributeDTO[] attributes) throws SSOServerNotAvailableException, SSOException;
}
