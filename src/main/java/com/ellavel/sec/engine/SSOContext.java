/*
 * Declares the operations on one user's single sign-on session: opening it from access info with
 * setSession, reading its login time, timeout, user and group code, keeping it alive, logging out,
 * and sending changed attributes to the SSO server.
 */
package com.ellavel.sec.engine;

import com.ellavel.sec.engine.dto.UserDTO;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.exceptions.SSOServerNotAvailableException;
import com.ellavel.sso.exceptions.SSOSessionExpiredException;

import java.util.Date;

public interface SSOContext
{
    /* Managing SSO session-info */
    
    void setSession(Object accessInfo) throws SSOSessionExpiredException, SSOException;
    
    boolean isHasSession();
    
    Date getLoginTime();
    
    int getTimeout();
    
    
    UserDTO getUser();
    
    /**
     * In SSOContextImpl, the group code is only recorded locally here and reaches the server
     * through updateAttributes or changeGroupAttributes.
     */
    void setGroupCode(Long groupId);

    Long getGroupCode();
    

    /* Managing SSO actions */
    
    void keepLife() throws SSOSessionExpiredException, SSOException;
    
    void logout() throws SSOException;
    
    
    /* Updating SSO session-attributes */
    
    void updateAttributes() throws SSOServerNotAvailableException, SSOException;
    
    void changeGroupAttributes() throws SSOServerNotAvailableException, SSOException;
    
}
