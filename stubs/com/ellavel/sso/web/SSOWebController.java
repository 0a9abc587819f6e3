/*
 * Stand-in for the SSO client library's web side (com.ellavel.sso.web), which no registry serves:
 * written here from what the JSF integration calls, not from the library's code.
 */
package com.ellavel.sso.web;

import com.ellavel.sso.web.enums.SSOAuthenticationResult;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The SSO state of the current HTTP session, seen from a JSF request. The sign-in
 * (SSOSignInServlet, at SIGN_IN_PATH) keeps the access information of the session it opened in
 * the HTTP session; authenticate hands it over once.
 */
public class SSOWebController {

    public static final String SIGN_IN_PATH = "/sso/signin";

    static final String ACCESS_INFO_ATTR = "com.ellavel.sso.web.accessInfo";

    static final String HANDED_ATTR = "com.ellavel.sso.web.handed";

    private static final SSOWebController instance = new SSOWebController();

    public static SSOWebController getInstance() {
        return instance;
    }

    /**
     * AUTHENTICATED the first time after a sign-in, ALREADY_AUTHENTICATED after that; with no
     * sign-in, redirects the browser to the sign-in (which comes back to this request's URL) and
     * answers NOT_AUTHENTICATED.
     */
    public SSOAuthenticationResult authenticate() {
        ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();
        Map<String, Object> session = ec.getSessionMap();
        if (session.get(ACCESS_INFO_ATTR) == null) {
            HttpServletRequest request = (HttpServletRequest) ec.getRequest();
            String back = request.getRequestURL().toString();
            if (request.getQueryString() != null)
                back += "?" + request.getQueryString();
            try {
                ec.redirect(ec.getRequestContextPath() + SIGN_IN_PATH + "?back=" + URLEncoder.encode(back, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return SSOAuthenticationResult.NOT_AUTHENTICATED;
        }
        if (session.put(HANDED_ATTR, Boolean.TRUE) != null)
            return SSOAuthenticationResult.ALREADY_AUTHENTICATED;
        return SSOAuthenticationResult.AUTHENTICATED;
    }

    /**
     * The access information map of the signed-in session (the shape SecurityEngine.setSSOSession
     * takes); null when nobody signed in.
     */
    public Object getAccessInfo() {
        return FacesContext.getCurrentInstance().getExternalContext().getSessionMap().get(ACCESS_INFO_ATTR);
    }

    /**
     * Forgets the sign-in of this HTTP session: the next authenticate sends the browser to the
     * sign-in again.
     */
    public void resetAuthenticatedState() {
        Map<String, Object> session = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
        session.remove(ACCESS_INFO_ATTR);
        session.remove(HANDED_ATTR);
    }
}
