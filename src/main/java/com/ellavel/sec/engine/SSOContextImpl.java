/*
 * Holds one user's SSO session in either of two modes: external auth, keyed by user name and
 * encrypted session id, or token mode, keyed by a request token and access info. setSession reads
 * the mode and credentials from a map, fetches the session from the SSO client, loads the local
 * user and rejects a missing or locked user after logging out. setSession must succeed before the
 * session getters, keepLife or logout are used. setGroupCode marks the group as changed, and
 * updateAttributes or changeGroupAttributes send it, replace the session with the server's reply
 * and re-read the group from it.
 */
package com.ellavel.sec.engine;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.engine.client.UserClient;
import com.ellavel.sec.engine.dto.UserDTO;
import com.ellavel.sso.dto.ISSOAccessInfoDTO;
import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.ISSOSessionInfoDTO;
import com.ellavel.sso.dto.impl.SSOAttributeDTO;
import com.ellavel.sso.dto.impl.SSORefreshAccessInfoParamsDTO;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.exceptions.SSOServerNotAvailableException;
import com.ellavel.sso.exceptions.SSOSessionExpiredException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SSOContextImpl implements SSOContext, Serializable
{

    /**
     * Session attribute that carries the group code; initAttributes matches it with case-sensitive
     * equals.
     */
    private static final String              GROUP_ID_ATTRIBUTE       = "GRP-ID";
    @SuppressWarnings("unused")
	private static final String              MINISTRY_ID_ATTRIBUTE    = "MIN-ID";

    /**
     * Set once in setSession; chooses which credentials keepLife, logout and the attribute updates
     * send.
     */
    protected boolean                        usingEXAuth;

    /**
     * Filled only in external-auth mode.
     */
    protected String                         userName;
    protected String                         encryptedSessionId;
    
    /**
     * Filled only in token mode; accessInfo is replaced on each keepLife.
     */
    protected String                         requestToken;
    protected ISSOAccessInfoDTO              accessInfo;
    
    /**
     * Stays null until setSession passes all checks, which is what isHasSession tests.
     */
    protected ISSOSessionInfoDTO             session;
    protected UserDTO                        user;
    protected Long                           groupCode;
    /**
     * True when groupCode was changed locally since it was last read from the session; only then
     * does loadUpdatedAttributes include it.
     */
    protected boolean                        groupCodeModified;
    
    @Override
    public void setSession(Object _accessInfo) throws SSOSessionExpiredException, SSOException
    {
        // Stops a second setSession from overwriting a live session.
        if (isHasSession())
            throw new SSOException("Already has session...");
        
        @SuppressWarnings("unchecked")
		Map<String, Object> accessInfoMap = (Map<String, Object>) _accessInfo;
        usingEXAuth = ((Boolean) accessInfoMap.get("UsingEXAuth")).booleanValue();
        
        ISSOSessionInfoDTO sn = null;
        if (usingEXAuth)
        {
            userName = (String) accessInfoMap.get("UserName");
            encryptedSessionId = (String) accessInfoMap.get("EncryptedSessionId");
    
            sn = SecurityUtils.getSSOClient().getSessionInfo(userName, encryptedSessionId);
            // The session must belong to the claimed user name, compared ignoring case.
            if (!sn.getUserName().equalsIgnoreCase(userName))
                throw new SSOException("Session mismatch");
        }
        else
        {
            requestToken = (String) accessInfoMap.get("RequestToken");
            accessInfo = (ISSOAccessInfoDTO) accessInfoMap.get("AccessInfo");
    
            sn = SecurityUtils.getSSOClient().getSessionInfo(accessInfo.getAccessToken());
        }

        String uName = sn.getUserName();
        
        UserDTO u = null;
        try
        {
            // User names are kept in lower case (the lookup lowers only the column side).
            u = UserClient.getInstance().getByUserName(uName == null ? null : uName.toLowerCase());
        }
        catch (DAOException e)
        {
            // Only the DAO message is kept in the rethrown SSOException.
            throw new SSOException(e.getMessage());
        }

        // Logging out ends the server-side session that this object will not keep; the session
        // field is still null, so the call can be retried.
        if (u == null)
        {
            logout();
            throw new SSOException(String.format("User with name '%s' not exists.", uName));
        }

        // Only a locked value of 1 counts as locked.
        if (u.getLocked().equals(1L))
        {
            logout();
            throw new SSOException(String.format("User with name '%s' is locked.", uName));
        }

        // Both fields are assigned only after every check passes, and initAttributes needs session
        // set first.
        session = sn;
        user = u;
        
        initAttributes();
    }

    @Override
    public boolean isHasSession()
    {
        return (session != null);
    }

    @Override
    public Date getLoginTime()
    {
        // Throws NullPointerException before setSession has succeeded, as session is null.
        return session.getLoginTime();
    }

    @Override
    public int getTimeout()
    {
        return session.getTimeout();
    }

    @Override
    public UserDTO getUser()
    {
        return user;
    }

    @Override
    public void setGroupCode(Long _groupCode)
    {
        // Records a change only when the value differs: with 5 stored, setting 5 leaves the flag
        // as it was, while setting 7 stores 7 and sets the flag.
        if (this.groupCode == null || !this.groupCode.equals(_groupCode))
        {
            this.groupCode = _groupCode;
            groupCodeModified = true;
        }
    }

    @Override
    public Long getGroupCode()
    {
        return groupCode;
    }
    
    @Override
    public void keepLife() throws SSOSessionExpiredException, SSOException
    {
        if (usingEXAuth)
        {
            SecurityUtils.getSSOClient().refreshAccessInfo(userName, encryptedSessionId);
        }
        else
        {
            SSORefreshAccessInfoParamsDTO refAccessInfo = new SSORefreshAccessInfoParamsDTO();
            refAccessInfo.setRequestToken(requestToken);
            refAccessInfo.setRefreshToken(accessInfo.getRefreshToken());
            // The refreshed access info replaces the stored one, so later refreshes, logout and
            // updates send the new tokens.
            accessInfo = SecurityUtils.getSSOClient().refreshAccessInfo(refAccessInfo);
        }
    }

    @Override
    public void logout() throws SSOException
    {
        // The session field is not cleared here, so isHasSession remains true after logout.
        if (usingEXAuth)
        {
            SecurityUtils.getSSOClient().logout(userName, encryptedSessionId);
        }
        else
        {
            SecurityUtils.getSSOClient().logout(accessInfo.getAccessToken());
        }
    }
    
    protected void initAttributes()
    {
        // Takes the first GRP-ID attribute and parses it as a Long; if there is none, groupCode
        // and the flag keep their values.
        ISSOAttributeDTO[] ssoAttributes = session.getAttributes();
        
        for (ISSOAttributeDTO attr : ssoAttributes)
        {
            if (attr.getName().equals(GROUP_ID_ATTRIBUTE))
            {
                groupCode = new Long(attr.getValue());
                // The value now matches the server, so nothing is pending.
                groupCodeModified = false;
                break;
            }
        }
    }

    protected List<ISSOAttributeDTO> loadUpdatedAttributes()
    {
        List<ISSOAttributeDTO> attributesList = new ArrayList<ISSOAttributeDTO>();

        // The group code is the only attribute ever sent, so an empty list means nothing changed.
        if (groupCodeModified)
            attributesList.add(new SSOAttributeDTO(GROUP_ID_ATTRIBUTE, groupCode.toString()));

        return attributesList;
    }
    
    @Override
    public void updateAttributes() throws SSOServerNotAvailableException, SSOException
    {
        List<ISSOAttributeDTO> attributesList = loadUpdatedAttributes();
        // With no local change, the server is not called and the session stays as it is.
        if (attributesList.size() == 0)
            return;
        
        if (usingEXAuth)
        {
            // This method uses addSessionAttributes, while changeGroupAttributes uses
            // updateSessionAttributes; both take the returned session as the new one.
            session = SecurityUtils.getSSOClient().addSessionAttributes(userName, encryptedSessionId, attributesList.toArray(new ISSOAttributeDTO[0]));
        }
        else
        {
            session = SecurityUtils.getSSOClient().addSessionAttributes(accessInfo.getAccessToken(), attributesList.toArray(new ISSOAttributeDTO[0]));
        }
        
        // Re-reading clears groupCodeModified when the returned session carries GRP-ID.
        initAttributes();
    }

    @Override
    public void changeGroupAttributes() throws SSOServerNotAvailableException, SSOException
    {
        List<ISSOAttributeDTO> attributesList = loadUpdatedAttributes();
        if (attributesList.size() == 0)
            return;

        if (usingEXAuth)
        {
            session = SecurityUtils.getSSOClient().updateSessionAttributes(userName, encryptedSessionId, attributesList.toArray(new ISSOAttributeDTO[0]));
        }
        else
        {
            session = SecurityUtils.getSSOClient().updateSessionAttributes(accessInfo.getAccessToken(), attributesList.toArray(new ISSOAttributeDTO[0]));
        }

        initAttributes();
    }

}
