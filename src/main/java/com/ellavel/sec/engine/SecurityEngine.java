package com.ellavel.sec.engine;

import com.ellavel.common.exceptions.BaseException;
import com.ellavel.common.factory.FactoryInstance;
import com.ellavel.sec.engine.dto.ApplicationDTO;
import com.ellavel.sec.engine.dto.ModuleDTO;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.exceptions.SSOInvalidOperationException;
import com.ellavel.sso.exceptions.SSOSessionExpiredException;

import java.util.Map;

/**
 * <p>
 *  Defines the core security engine.
 * </p>
 */
public interface SecurityEngine extends FactoryInstance
{
    /** Returns <b>true</b> if engine is enabled, <b>false</b> otherwise. */
    boolean isEnabled();

    /** Returns the SSO session timeout. */
    int getSSOSessionTimeout();

    /** Returns the selected application code. */
    Long getApplicationCode();

    /** Returns the selected application. */
    ApplicationDTO getApplication();

    /** Returns the selected main module code. */
    Long getMainModuleCode();

    /** Returns the selected main module. */
    ModuleDTO getMainModule();

    /** Returns the selected module code. */
    Long getModuleCode();
    
    /** Returns the selected module.  */
    ModuleDTO getModule();

    /** Returns <b>true</b> if the user in security context is an administrator. */
    boolean isAdmin();

    /**
     * Returns the module with given code.
     */
    ModuleDTO getModuleByCode(Long moduleCode);

    /**
     * Creates a new SSO context.
     */
    SSOContext createSSOContext();
    
    /**
     * Sets the SSO session and returns its SSO context.
     * 
     * @throws SSOSessionExpiredException
     */
    SSOContext setSSOSession(Object ssoSession) throws SSOSessionExpiredException, SSOException;

    /** Returns the current SSO context. */
    SSOContext getSSOContext();

    /** Returns <b>true</b> if there is an SSO session, <b>false</b> otherwise.*/
    boolean isHasSSOSession();

    /**
     * Creates a new security context.
     */
    SecurityContext createSecurityContext();

    /**
     * Logins the user to the security system.
     * 
     * @throws SSOSessionExpiredException
     */
    SecurityContext login(Map<String, Object> params) 
        throws SSOSessionExpiredException, SSOInvalidOperationException, SSOException, BaseException;

    /** Returns the current security context. */
    SecurityContext getSecurityContext();

    /** Returns <b>true</b> if the user selected a group, <b>false</b> otherwise. */
    boolean isGroupSelected();

    /** Returns <b>true</b> if the user logged in into the system, <b>false</b> otherwise. */
    boolean isLoggedIn();

    /** Resets the current security context. */
    void resetSecurityContext();

    /** Resets both the current SSO and security contexts. */
    void reset();

    /** Logs out from security context. */
    void logout();

    /** Execute the given request. */
    void handleRequest(Map<String, Object> params) throws BaseException;
}
