/*
 * Declares a user's security state: logging in from an access-info map, checks for login and group
 * selection, the current user group, application and main or current module, per-handler state,
 * logout and a change-group menu flag.
 */
package com.ellavel.sec.engine;

import com.ellavel.common.exceptions.BaseException;
import com.ellavel.sec.engine.dto.ApplicationDTO;
import com.ellavel.sec.engine.dto.ModuleDTO;
import com.ellavel.sec.engine.dto.UserGroupDTO;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.exceptions.SSOInvalidOperationException;
import com.ellavel.sso.exceptions.SSOSessionExpiredException;

import java.util.Map;

public interface SecurityContext
{

    SecurityEngine getSecurityEngine();

    void login(Map<String, Object> accessInfo) throws SSOSessionExpiredException, SSOInvalidOperationException, SSOException, BaseException;

    boolean isGroupSelected();

    boolean isLoggedIn();

    UserGroupDTO getUserGroup();

    ApplicationDTO getApplication();

    ModuleDTO getMainModule();

    ModuleDTO getModule();

    /**
     * State is stored under a handler id, and getHandlerState and removeHandlerState take the same
     * id.
     */
    void setHandlerState(String handlerId, Object state);

    Object getHandlerState(String handlerId);

    void removeHandlerState(String handlerId);

    void logout();
    
    boolean isChangeGroupMnuModule();

    void setChangeGroupMnuModule(boolean changeGroupMnuModule);
}
