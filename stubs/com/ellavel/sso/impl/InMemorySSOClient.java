/*
 * Stand-in for the SSO client library (com.ellavel.sso) and its sign-in server, which no registry
 * serves: written here from what the engine and the JSF integration call, not from the library's code.
 */
package com.ellavel.sso.impl;

import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.factory.FactoryInstance;
import com.ellavel.common.factory.config.FactoryInstanceConfig;
import com.ellavel.sso.ISSOClient;
import com.ellavel.sso.dto.ISSOAccessInfoDTO;
import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.ISSOSessionInfoDTO;
import com.ellavel.sso.dto.impl.SSOAttributeDTO;
import com.ellavel.sso.dto.impl.SSORefreshAccessInfoParamsDTO;
import com.ellavel.sso.exceptions.SSOInvalidOperationException;
import com.ellavel.sso.exceptions.SSOSessionExpiredException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The SSO server kept in memory: openSession signs a user name in (the server's sign-in page does
 * that in the real system), the ISSOClient calls then work on the sessions it opened. A session
 * idle for longer than the timeout (the optional factory param sessionTimeout, minutes, default
 * 30) is expired; refreshAccessInfo restarts its idle time.
 */
public class InMemorySSOClient implements ISSOClient, FactoryInstance {

    public static final String SESSION_TIMEOUT_PARAM = "sessionTimeout";

    private static final int DEF_TIMEOUT = 30;

    private int timeout = DEF_TIMEOUT;

    /** Open sessions by their encrypted session id. */
    private final Map<String, Session> sessions = new HashMap<String, Session>();

    @Override
    public void initialize(FactoryInstanceConfig instanceConfig) throws ConfigException {
        String value = instanceConfig.getParam(SESSION_TIMEOUT_PARAM);
        if (value == null)
            return;
        try {
            timeout = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ConfigException(String.format("Param '%s' must be a number of minutes, not '%s'.", SESSION_TIMEOUT_PARAM, value));
        }
    }

    @Override
    public synchronized void terminate() {
        sessions.clear();
    }

    /**
     * Signs the user in and returns the access information of the new session in the shape the
     * engine's setSSOSession reads: UsingEXAuth (true), UserName and EncryptedSessionId, and for
     * the token form RequestToken and AccessInfo.
     */
    public synchronized Map<String, Object> openSession(String userName) {
        Session s = new Session(userName);
        sessions.put(s.id, s);

        Map<String, Object> accessInfo = new HashMap<String, Object>();
        accessInfo.put("UsingEXAuth", Boolean.TRUE);
        accessInfo.put("UserName", userName);
        accessInfo.put("EncryptedSessionId", s.id);
        accessInfo.put("RequestToken", s.requestToken);
        accessInfo.put("AccessInfo", s.accessInfo());
        return accessInfo;
    }

    @Override
    public synchronized ISSOSessionInfoDTO getSessionInfo(String userName, String encryptedSessionId) throws SSOSessionExpiredException {
        return find(userName, encryptedSessionId).info();
    }

    @Override
    public synchronized ISSOSessionInfoDTO getSessionInfo(String accessToken) throws SSOSessionExpiredException {
        return find(accessToken).info();
    }

    @Override
    public synchronized void refreshAccessInfo(String userName, String encryptedSessionId) throws SSOSessionExpiredException {
        find(userName, encryptedSessionId).lastAccess = System.currentTimeMillis();
    }

    @Override
    public synchronized ISSOAccessInfoDTO refreshAccessInfo(SSORefreshAccessInfoParamsDTO params) throws SSOSessionExpiredException {
        Session s = find(x -> x.requestToken.equals(params.getRequestToken()) && x.refreshToken.equals(params.getRefreshToken()));
        s.accessToken = UUID.randomUUID().toString();
        s.refreshToken = UUID.randomUUID().toString();
        s.lastAccess = System.currentTimeMillis();
        return s.accessInfo();
    }

    @Override
    public synchronized void logout(String userName, String encryptedSessionId) throws SSOSessionExpiredException {
        sessions.remove(find(userName, encryptedSessionId).id);
    }

    @Override
    public synchronized void logout(String accessToken) throws SSOSessionExpiredException {
        sessions.remove(find(accessToken).id);
    }

    @Override
    public synchronized ISSOSessionInfoDTO addSessionAttributes(String userName, String encryptedSessionId, ISSOAttributeDTO[] attributes) throws SSOSessionExpiredException {
        return find(userName, encryptedSessionId).put(attributes);
    }

    @Override
    public synchronized ISSOSessionInfoDTO addSessionAttributes(String accessToken, ISSOAttributeDTO[] attributes) throws SSOSessionExpiredException {
        return find(accessToken).put(attributes);
    }

    @Override
    public synchronized ISSOSessionInfoDTO updateSessionAttributes(String userName, String encryptedSessionId, ISSOAttributeDTO[] attributes) throws SSOSessionExpiredException, SSOInvalidOperationException {
        return update(find(userName, encryptedSessionId), attributes);
    }

    @Override
    public synchronized ISSOSessionInfoDTO updateSessionAttributes(String accessToken, ISSOAttributeDTO[] attributes) throws SSOSessionExpiredException, SSOInvalidOperationException {
        return update(find(accessToken), attributes);
    }

    private ISSOSessionInfoDTO update(Session s, ISSOAttributeDTO[] attributes) throws SSOInvalidOperationException {
        for (ISSOAttributeDTO a : attributes)
            if (!s.attributes.containsKey(a.getName()))
                throw new SSOInvalidOperationException(String.format("The session has no attribute '%s' to update.", a.getName()));
        return s.put(attributes);
    }

    private Session find(String userName, String encryptedSessionId) throws SSOSessionExpiredException {
        return find(x -> x.id.equals(encryptedSessionId) && x.userName.equalsIgnoreCase(userName));
    }

    private Session find(String accessToken) throws SSOSessionExpiredException {
        return find(x -> x.accessToken.equals(accessToken));
    }

    /**
     * The open session that matches; an unknown session, or one idle past the timeout (which is
     * then dropped), is expired.
     */
    private Session find(Predicate<Session> match) throws SSOSessionExpiredException {
        for (Session s : sessions.values()) {
            if (!match.test(s))
                continue;
            if (System.currentTimeMillis() - s.lastAccess > timeout * 60000L) {
                sessions.remove(s.id);
                break;
            }
            return s;
        }
        throw new SSOSessionExpiredException("SSO Session expired");
    }

    /**
     * One signed-in user's session.
     */
    private class Session {
        final String id = UUID.randomUUID().toString();
        final String requestToken = UUID.randomUUID().toString();
        final String userName;
        final Date loginTime = new Date();
        final Map<String, String> attributes = new LinkedHashMap<String, String>();
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        long lastAccess = loginTime.getTime();

        Session(String userName) {
            this.userName = userName;
        }

        ISSOSessionInfoDTO put(ISSOAttributeDTO[] added) {
            for (ISSOAttributeDTO a : added)
                attributes.put(a.getName(), a.getValue());
            return info();
        }

        ISSOSessionInfoDTO info() {
            List<ISSOAttributeDTO> list = new ArrayList<ISSOAttributeDTO>();
            for (Map.Entry<String, String> e : attributes.entrySet())
                list.add(new SSOAttributeDTO(e.getKey(), e.getValue()));
            return new SessionInfo(userName, loginTime, timeout, list.toArray(new ISSOAttributeDTO[0]));
        }

        ISSOAccessInfoDTO accessInfo() {
            return new AccessInfo(accessToken, refreshToken);
        }
    }

    private static class SessionInfo implements ISSOSessionInfoDTO {
        private static final long serialVersionUID = 1L;

        private final String userName;
        private final Date loginTime;
        private final int timeout;
        private final ISSOAttributeDTO[] attributes;

        SessionInfo(String userName, Date loginTime, int timeout, ISSOAttributeDTO[] attributes) {
            this.userName = userName;
            this.loginTime = loginTime;
            this.timeout = timeout;
            this.attributes = attributes;
        }

        @Override
        public String getUserName() {
            return userName;
        }

        @Override
        public Date getLoginTime() {
            return loginTime;
        }

        @Override
        public int getTimeout() {
            return timeout;
        }

        @Override
        public ISSOAttributeDTO[] getAttributes() {
            return attributes;
        }
    }

    private static class AccessInfo implements ISSOAccessInfoDTO {
        private static final long serialVersionUID = 1L;

        private final String accessToken;
        private final String refreshToken;

        AccessInfo(String accessToken, String refreshToken) {
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
        }

        @Override
        public String getAccessToken() {
            return accessToken;
        }

        @Override
        public String getRefreshToken() {
            return refreshToken;
        }
    }
}
