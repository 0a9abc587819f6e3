/*
 * Enforces page-level security for a JSF application, built on a SecurityEngine and the SSO web
 * controller. initialize reads an XML handler config with Simple XML and takes the engine from
 * SecurityUtils. It then caches, per object type of the configured technology, the properties
 * flagged for the GUI. validateRequest sorts each page request into one of the integer result
 * codes, doing SSO auto-login, access logging and redirects to the select-group, access-denied,
 * error or logout pages. handleRequest passes component encode begin/end events to a
 * request-scoped ApplySecurityContext, built from the PageSecurityContext that the per-session
 * JSFSecurityHandlerState, stored under the handler name, supplies.
 */
package com.ellavel.sec.web.jsf.handler;

import com.ellavel.common.config.ConfigUtils;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.exceptions.BaseException;
import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.factory.config.FactoryInstanceConfig;
import com.ellavel.common.web.jsf.operationbar.serializer.OperationBarSerializerManager;
import com.ellavel.common.web.jsf.operationbar.serializer.config.OperationBarSerializerComponentConfig;
import com.ellavel.common.web.jsf.operationbar.serializer.config.OperationBarSerializerPageConfig;
import com.ellavel.common.web.jsf.shared.JSFHelper;
import com.ellavel.sec.business.bo.AccessLogBO;
import com.ellavel.sec.business.entity.AccessLogEntry;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.DevObject;
import com.ellavel.sec.business.entity.DevObjectType;
import com.ellavel.sec.business.entity.DevObjectTypeProperty;
import com.ellavel.sec.business.entity.DevTechnology;
import com.ellavel.sec.engine.SSOContext;
import com.ellavel.sec.engine.SecurityContext;
import com.ellavel.sec.engine.SecurityEngine;
import com.ellavel.sec.engine.SecurityHandler;
import com.ellavel.sec.engine.SecurityRequest;
import com.ellavel.sec.engine.SecurityUtils;
import com.ellavel.sec.engine.dto.ApplicationDTO;
import com.ellavel.sec.engine.dto.BsnObjectDTO;
import com.ellavel.sec.engine.exceptions.ModuleNotGrantedToGroupException;
import com.ellavel.sec.engine.exceptions.ModuleRevokedFromUserException;
import com.ellavel.sec.engine.exceptions.SecurityEngineException;
import com.ellavel.sec.engine.exceptions.UserGroupNotAdminException;
import com.ellavel.sec.engine.exceptions.UserLinkedToManyGroupsException;
import com.ellavel.sec.web.jsf.bean.LoginBean;
import com.ellavel.sec.web.jsf.handler.buildtree.BuildTreeContext;
import com.ellavel.sec.web.jsf.handler.config.JSFPageConfig;
import com.ellavel.sec.web.jsf.handler.config.JSFSecurityHandlerConfig;
import com.ellavel.sec.web.jsf.handler.exceptions.JSFSecurityHandlerInitializationException;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.web.SSOWebController;
import com.ellavel.sso.web.enums.SSOAuthenticationResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Introduction
 * ============
 * SAL-Application specifies its presentation components,
 * such as forms, grids, commandButton and commandLink instances
 * associated to each page in the application.
 *
 * Then, it defines the allowed facets and rows for the link-grids,
 * the allowed nodes for the tree-component, ...
 *
 * Then, manages the database with these specification until
 * the customer needs are consistent with the security model.
 *
 *
 * At Run-time
 * ===========
 * When the security module detects a request for a certain page,
 * it retrieves the page and component configuration and tries to
 * match it with the actual components in the user page.
 *
 * If the solution succeeds it grants the user the right to use the specity page,
 * else it redirects him to error page.
 *
 * After that it chooses the resultset for each grid in the page,
 * the allowed facets, the allowed node for each tree, and so on.
 *
 *
 * Solving at run-time
 * ===================
 * At run-time a natural-recursive-matching of the specified model and the actual model is performed.
 *
 * OR
 *
 * A matching that starts by enabling the master components.
 *
 */
public class JSFSecurityHandler implements SecurityHandler {

    private static final String CONFIG_ERR = "An error occured in the jsf security handler configuration"; //$NON-NLS-1$

    private static final String TECHNOLOGY_NOT_FOUND = "Technology '%s' not found";

    /**
     * Request attribute key under which getApplySecurityContext keeps a single
     * ApplySecurityContext for the whole request.
     */
    private static final String APPLY_SECURITY_CONTEXT = "com.ellavel.gn.sec.web.jsf.handler.ApplySecurityContext";

    /**
     * Request attribute key holding the view id already validated in this request, so
     * validateRequest runs its checks once per request and view.
     */
    private static final String REQUEST_VIEW_ID_ATTR = "com.ellavel.gn.sec.web.jsf.handler.request.viewId";

    /**
     * Keys read from SecurityRequest params: handleRequest acts only when the JSF key is present,
     * then reads the component, the faces context and the begin/end flag from the other three
     * keys.
     */
    private static final String JSF_PARAM = "JSF";

    private static final String FROM_ENCODE_BEGIN_PARAM = "FromEncodeBegin";

    private static final String UI_COMPONENT_PARAM = "UIComponent";

    private static final String FACES_CONTEXT_PARAM = "FacesContext";

    /**
     * Session attribute key where setException keeps the exception for the error page;
     * resetException clears it when a new request is validated.
     */
    private static final String EXCEPTION_ATTRIBUTE = "com.ellavel.sec.web.jsf.handler.exception";

    public static final String PAGE_TYPE_NAME = "WebPage";

    public static final String FACET_TYPE_NAME = "Facet";

    private static final String ERROR_PAGE_NAME = "error.jsf";

    private static final String INDEX_PAGE_NAME = "/index.jsp";

    private static final String SELECT_GROUP_PAGE_NAME = "selectGroup.jsf";

    private static final String ACCESS_DENIED_PAGE_NAME = "accessDenied.jsf";

    private static final String  NOT_SECURED_OPERATION_BAR_PAGE_NAME = "notSecuredOperationBar.jsf";

    private static final String KILL_SESSION_PAGE_NAME = "killSession.jsf";

    private static final String LOGOUT_PAGE_NAME = "logout.jsf";

    /**
     * Session flag set to Boolean.TRUE once the login placeholder access has been logged, so
     * logAccess records it only once per session.
     */
    private static final String LOGIN_PLACE_HOLDER_LOGGED_ATTR = "com.ellavel.sec.web.jsf.handler.loginPlaceHolderLogged";

    // =============================================================================
    // Report frame pages; the 'rep' request parameter is appended to their view id
    private static final String REP_URL = "/module/jsps/reports/reportsFrame.jsp";
    private static final String REP_URL_ALTERNATIVE = "/reportsFrame.jsp";
    private static final String REP_URL_PARAM = "rep";
    // =======================================================================

    public static final int VALIDATED_REQUEST = 0;

    /**
     * Result codes of validateRequest, together with VALIDATED_REQUEST above; autoLogin and
     * handleLoginException return a subset of them. Some codes come back after a redirect has
     * already been sent, such as ACCESS_DENIED_REQUEST and the REQUEST_NEED_LOGIN from the
     * select-group path.
     */
    public static final int MANAGEMENT_PAGE = 1;

    public static final int LOGIN_PAGE = 2;

    public static final int ACCESS_DENIED_PAGE = 3;

    public static final int ERROR_PAGE = 4;

    public static final int NOT_AUTHENTICATED = 5;

    public static final int REQUEST_NEED_LOGIN = 6;

    public static final int NOT_LOGGEDIN_REQUEST = 7;

    public static final int ACCESS_DENIED_REQUEST = 8;

    public static final int LOGGED_IN_REQUEST = 9;

    public static final int REQUEST_ERROR = 10;

    public static final int SECURITY_DISABLED = 11;

    public static final int LOGOUT_PAGE = 12;

    /**
     * Set by the constructor, so getInstance returns the most recently constructed handler, or
     * null before any is built.
     */
    protected static JSFSecurityHandler instance;

    /**
     * Key under which onSessionStart stores, getState reads and onSessionEnd removes this
     * handler's state in each SecurityContext.
     */
    private String name; // handler name

    private JSFSecurityHandlerConfig config;

    /**
     * Null until initialize takes it from SecurityUtils; most request methods dereference it.
     */
    private SecurityEngine securityEngine;

    /**
     * A map for keeping properties of the current technology
     * that needed by the gui, e.g. viewer
     */
    private Map<Long, List<DevObjectTypeProperty>> guiProperties;

    public JSFSecurityHandler() {
        // Each construction replaces the static instance, so the last handler built is the one
        // getInstance returns.
        instance = this;
    }

    public static JSFSecurityHandler getInstance() {
        return instance;
    }

    public JSFSecurityHandlerConfig getConfig() {
        return config;
    }

    @Override
    public void initialize(FactoryInstanceConfig factoryInstanceConfig) throws ConfigException, JSFSecurityHandlerInitializationException {
        // The name is stored first because it keys this handler's per-session state in
        // onSessionStart, getState and onSessionEnd.
        name = factoryInstanceConfig.getName();
        System.out.println("==========Initializing JSFSecurityHandler==========");
        // The stream is closed in the finally block whether parsing succeeds or throws.
        InputStream configStream = ConfigUtils.getStream(factoryInstanceConfig.getConfigFile());
        try {
            Serializer serializer = new Persister();
            // getConfigClass is the hook that lets a subclass have the XML read into its own
            // JSFSecurityHandlerConfig subtype.
            config = serializer.read(getConfigClass(), configStream);
        } catch (Exception e) {
            // Any parse failure, checked or unchecked, is rethrown as a ConfigException with the
            // cause attached.
            throw new ConfigException(CONFIG_ERR, e);
        } finally {
            ConfigUtils.closeStream(configStream);
        }
        if (config == null) {
            throw new ConfigException(CONFIG_ERR);
        }
        securityEngine = SecurityUtils.getEngine();

        // loadGUIProperties needs both config and securityEngine set above; it throws
        // JSFSecurityHandlerInitializationException if the configured technology is missing.
        loadGUIProperties();

        System.out.println("==========JSFSecurityHandler Initialized==========");
    }

    public Map<Long, List<DevObjectTypeProperty>> getGUIProperties() {
        return guiProperties;
    }

    @Override
    public void onSessionStart(SecurityContext context) throws SecurityEngineException {
        // Each new session gets its own JSFSecurityHandlerState; getState later casts it back from
        // the context by the same name.
        context.setHandlerState(name, new JSFSecurityHandlerState(context));
    }

    @Override
    public void handleRequest(SecurityRequest request) throws SecurityEngineException {

        Map<String, Object> params = request.getParams();
        // Requests without the JSF key return without calling setHandled.
        if (!params.containsKey(JSF_PARAM)) {
            return;
        }
        // The request is marked handled even when the page turns out not to be in secured mode.
        request.setHandled();

        PageSecurityContext pageContext = getPageContext(request.getContext());
        // Component-level security is applied only in secured mode; in other modes the component
        // is not passed on here.
        if (pageContext.isModeSecured()) {
            // One ApplySecurityContext is shared by every component callback of the same request,
            // so begin and end calls for nested components see the same state.
            ApplySecurityContext applySecurityContext = getApplySecurityContext(pageContext);
            UIComponent component = (UIComponent) params.get(UI_COMPONENT_PARAM);
            FacesContext facesContext = (FacesContext) params.get(FACES_CONTEXT_PARAM);
            // The flag is unboxed, so a JSF request has to carry a Boolean under FromEncodeBegin;
            // true routes to handleBegin, false to handleEnd.
            if ((Boolean) params.get(FROM_ENCODE_BEGIN_PARAM)) {
                applySecurityContext.handleBegin(component, facesContext);
            } else {
                applySecurityContext.handleEnd(component, facesContext);
            }
        }
    }

    @Override
    public void onSessionEnd(SecurityContext context) {
        // Drops the state stored by onSessionStart under the same name.
        context.removeHandlerState(name);
    }

    // ==================================================================================================================
    // combineViewID
    // ------------
    // returns current ViewID attached with Request-Parameters in specfic situations.
    // ==================================================================================================================
    private String combineViewID() {
        // Stays null if getViewId throws, which validateRequest reads as a system still
        // initializing.
        String curViewId = null;
        try {
            curViewId = JSFHelper.getViewId();

            // Both report frame paths match ignoring case; for example a view id of
            // /ReportsFrame.JSP with rep=12 becomes /ReportsFrame.JSP?rep=12, so each report gets
            // its own view id for the pages map, page contexts and the per-request check.
            if (    (curViewId.toLowerCase()).equals(REP_URL.toLowerCase()) ||
                    (curViewId.toLowerCase()).equals(REP_URL_ALTERNATIVE.toLowerCase())  ){

                String repID = (String)JSFHelper.getRequestParameter(REP_URL_PARAM);

                // attach 'rep' url param to http request uri
                curViewId = curViewId + '?' + REP_URL_PARAM + '=' + repID;
            }
        }
        catch(Throwable t) {
        }

        // Any Throwable in the block is swallowed, so the caller gets either null or the last
        // value assigned, which may be the plain view id without the rep suffix.
        return curViewId;
    }
    // ==================================================================================================================

    public int validateRequest() {
        // With security disabled no other check runs, not even the page classification below.
        if (!securityEngine.isEnabled()) {
            return SECURITY_DISABLED;
        }

        String curViewId = null;
        curViewId = combineViewID();


        // Unsecured, error and logout pages return before the per-request check and before
        // resetException, so an error page still sees the exception stored by the previous
        // request.
        if (curViewId == null) {
            // System initializing yet
            return REQUEST_NEED_LOGIN;
        } else if (isUnsecuredPage(curViewId)) {
            // Page is not secured
            return MANAGEMENT_PAGE;
        } else if (isErrorPage(curViewId)) {
            // There is a previous error, let's show it
            return ERROR_PAGE;
        } else if (isLogoutPage(curViewId)) {
            return LOGOUT_PAGE;
        }

        // A second call in the same request for the same view returns VALIDATED_REQUEST without
        // repeating logging, SSO or redirects; the comparison ignores case.
        String reqViewId = getRequestViewId();
        if (curViewId.equalsIgnoreCase(reqViewId)) {
            return VALIDATED_REQUEST;
        }
        // The view id is recorded before any redirect or early return below, marking the request
        // as seen; resetException then clears the previous request's error.
        setRequestViewId(curViewId);

        // A new request
        resetException();

        // In all mode every page requires login; otherwise only pages listed in the pages map do,
        // looked up by the combined view id including any rep suffix.
        boolean allMode = config.isAllMode();
        boolean securedPage = config.getPagesMap().containsKey(curViewId);

        // Not-logged-in branch: pages outside security pass through, otherwise SSO is tried before
        // falling back to the login page.
        if (!securityEngine.isLoggedIn()) {
            // Not LoggedIn Users  below
            if (!allMode && !securedPage) {
                // Not a secured page
                return NOT_LOGGEDIN_REQUEST;
            }

            SSOWebController ssoWebController = SSOWebController.getInstance();
            // NOT_AUTHENTICATED returns at once, AUTHENTICATED logs in automatically, and any
            // other result goes on to the login-page check.
            SSOAuthenticationResult authResult = ssoWebController.authenticate();
            if (authResult == SSOAuthenticationResult.NOT_AUTHENTICATED) {
                return NOT_AUTHENTICATED;
            }
            if (authResult == SSOAuthenticationResult.AUTHENTICATED) {
                try {
                    // Set the current sso session as the security engine SSO session
                    securityEngine.setSSOSession(ssoWebController.getAccessInfo());
                } catch (SSOException e) {
                    // SSOException is none of the types that keep a login, so setException logs
                    // out, resets SSO and redirects to the error page.
                    setException(e);
                    return REQUEST_ERROR;
                }

                // autoLogin redirects to the index page on success; its result here is
                // LOGGED_IN_REQUEST, REQUEST_NEED_LOGIN or REQUEST_ERROR.
                return autoLogin();
            }

            // Non-LoggedIn User is on select group page, which is a kind of login page
            if (isLoginPage(curViewId)) {
                // The select-group page acts as the login page, so it is let through instead of
                // being redirected to itself.
                return LOGIN_PAGE;
            }

            // Non-LoggedIn User, he must be on a secured page
            // so we go to select group page
            goToSelectGroup();
            // goToSelectGroup sends the redirect; the caller gets REQUEST_NEED_LOGIN for the
            // current render.
            return REQUEST_NEED_LOGIN;
        }

        // LoggedIn User below
        if (isAccessDeniedPage(curViewId)) {
            // The access-denied page returns before the page context is built, so visiting it is
            // not logged and cannot trigger another redirect to itself.
            return ACCESS_DENIED_PAGE;
        }

        try {
            // The page context comes from this session's handler state for the combined view id;
            // access is logged before the mode check, so denied visits are recorded too, with
            // denied set to true.
            PageSecurityContext pageContext = getPageContext(securityEngine.getSecurityContext());
            logAccess(pageContext);
            if (pageContext.isModeAccessDenied()) {
                goToAccessDenied();
                return ACCESS_DENIED_REQUEST;
            }
        } catch (SecurityEngineException e) {
            // TODO: LOG
            e.printStackTrace();
            // A failure building the page context ends with REQUEST_ERROR without storing an
            // exception or redirecting.
            return REQUEST_ERROR;
        }
        return LOGGED_IN_REQUEST;
    }

    private void logAccess(PageSecurityContext pageContext) {
        // TODO: Consider doing this asynchronousely
        boolean defAcessTracingEnabled = config.isAccessTracingEnabled();

        // The login placeholder is logged on the first logged-in request of a session, only when
        // default tracing is on and a placeholder code is configured, and it is logged as not
        // denied.
        Long loginPlaceHolderBsnObjectCode = config.getLoginPlaceHolderBsnObjectCode();
        if (defAcessTracingEnabled && loginPlaceHolderBsnObjectCode != null) {
            Boolean loginPlaceHolderLogged = (Boolean) JSFHelper.getSessionAttribute(LOGIN_PLACE_HOLDER_LOGGED_ATTR);
            // The reference comparison with Boolean.TRUE matches because Boolean.TRUE is the value
            // this method stores under the key.
            if (loginPlaceHolderLogged != Boolean.TRUE) {
                logAccess(loginPlaceHolderBsnObjectCode, false);
                JSFHelper.setSessionAttribute(LOGIN_PLACE_HOLDER_LOGGED_ATTR, Boolean.TRUE);
            }
        }

        // Pages without a business object are not traced beyond the placeholder.
        BsnObjectDTO bsnObject = pageContext.getBsnObject();
        if (bsnObject == null) {
            return;
        }

        Boolean pageAcessTracingEnabled = pageContext.getAcessTracingEnabled();
        // A non-null per-page setting overrides the default; for example default tracing off with
        // a page value of TRUE still logs that page, while a page value of FALSE suppresses it
        // even when the default is on.
        boolean acessTracingEnabled = pageAcessTracingEnabled == null ? defAcessTracingEnabled : pageAcessTracingEnabled;
        if (acessTracingEnabled) {
            logAccess(bsnObject.getCode(), pageContext.isModeAccessDenied());
        }
    }

    /**
     * Builds one entry from the SSO user and group, the HTTP session id and the given business
     * object code; a DAOException is printed and not propagated, so the request goes on.
     */
    private void logAccess(Long bsnObjectCode, boolean denied) {
        AccessLogEntry entry = new AccessLogEntry();

        SSOContext ssoCtx = securityEngine.getSSOContext();

        entry.setUserCode(ssoCtx.getUser().getCode());
        entry.setGroupCode(ssoCtx.getGroupCode());
        entry.setSessionId(JSFHelper.getSession().getId());
        entry.setBsnObjectCode(bsnObjectCode);
        entry.setDenied(denied);

        try {
            AccessLogBO.getInstance().add(entry);
        } catch (DAOException e) {
            // TODO: LOG
            e.printStackTrace();
        }
    }

    private int autoLogin() {
        try {
            // Login runs with an empty parameter map; in validateRequest it follows setSSOSession,
            // which hands the engine the SSO session.
            Map<String, Object> loginParams = new HashMap<String, Object>();
            securityEngine.login(loginParams);
            // LoginBean is initialized only after the engine login succeeds, then goToIndex
            // redirects the now logged-in user to the index page.
            LoginBean.getInstance().init();
            goToIndex();
            return LOGGED_IN_REQUEST;
        } catch (BaseException e) {
            e.printStackTrace();
            // Only REQUEST_ERROR stores the exception and redirects to the error page;
            // REQUEST_NEED_LOGIN from a user in many groups has already gone to select-group.
            int result = handleLoginException(e);
            if (result == REQUEST_ERROR) {
                setException(e);
            }
            return result;
        }
    }

    public void buildTree() {
        try {
            // Let Security handler has the default behaviour if there is an error.
            PageSecurityContext pageContext;
            // Without a login no session state is used; a context built from the raw view id with
            // no SecurityContext decides the mode instead.
            if (securityEngine.isLoggedIn()) {
                pageContext = getPageContext(securityEngine.getSecurityContext());
            } else {
                pageContext = new PageSecurityContext(null, JSFHelper.getViewId());
            }
            if (pageContext.isModeBuildTree()) {
                // The build-tree mode of the page context is reset right after the
                // BuildTreeContext is created.
                new BuildTreeContext();
                pageContext.resetBuildTree();
            }
        } catch (SecurityEngineException e) {
            // TODO: LOG
            e.printStackTrace();
        }
    }

    public int handleLoginException(BaseException e) {
        // A user linked to many groups has to choose one, so they are sent to select-group unless
        // already on it, which avoids redirecting the page to itself; every other exception maps
        // to REQUEST_ERROR.
        if (e instanceof UserLinkedToManyGroupsException) {
            if (!isSelectGroupPage(JSFHelper.getViewId())) {
                goToSelectGroup();
            }
            return REQUEST_NEED_LOGIN;
        } else {
            return REQUEST_ERROR;
        }
    }

    public void setException(BaseException e) {
        // Group-not-admin, module-not-granted and module-revoked errors keep the user logged in;
        // any other exception logs out of the engine and resets the SSO authenticated state before
        // the error page is shown.
        if (!((e instanceof UserGroupNotAdminException) || (e instanceof ModuleNotGrantedToGroupException) || (e instanceof ModuleRevokedFromUserException))) {
            securityEngine.logout();
            SSOWebController.getInstance().resetAuthenticatedState();
        }
        // The exception is kept in the session so the error page, which validateRequest lets
        // through before resetException, can display it.
        JSFHelper.setSessionAttribute(EXCEPTION_ATTRIBUTE, e);
        try {
            JSFHelper.sendRedirect(relativeToAbsoluteUrl(getErrorPageUrl()));
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    private void resetException() {
        JSFHelper.setSessionAttribute(EXCEPTION_ATTRIBUTE, null);
    }

    public void resetSecurityContext() {
        // The engine's security context is cleared and the user is sent to choose a group again.
        securityEngine.resetSecurityContext();
        goToSelectGroup();
    }

    public void logout() {
        // Engine logout and SSO reset both happen before the redirect to the logout page.
        securityEngine.logout();
        SSOWebController.getInstance().resetAuthenticatedState();

        goToLogout();
        
        System.out.println("go to logout..........");
    }

    public String getApplicationHomePageUrl() {
        return config.getApplicationHomePageUrl();
    }

    public String getSelectGroupUrl() {
        // Handler pages are built as pages folder plus page name, and relativeToAbsoluteUrl makes
        // them absolute before redirects and comparisons.
        return config.getPagesFolder() + SELECT_GROUP_PAGE_NAME;
    }

    public String getSessionKillerUrl() {
        return config.getPagesFolder() + KILL_SESSION_PAGE_NAME;
    }

    public String getLogoutUrl() {
        return config.getPagesFolder() + LOGOUT_PAGE_NAME;
    }

    /**
     * goToIndex
     * =========
     * Redirects the logged user to his home page,
     * and if not logged in, redirects him to the select-group page.
     *
     */
    public void goToIndex() {
        // getIndexPage resolves the configured index URL against the current request.
        if (securityEngine.isLoggedIn()) {
            try {
                JSFHelper.sendRedirect(getIndexPage());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            goToSelectGroup();
        }
    }

    public void goToSelectGroup() {

        try {
            JSFHelper.sendRedirect(relativeToAbsoluteUrl(getSelectGroupUrl()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void goToApplicationHomePage() {
        try {
            // keepLife runs before the redirect; an SSOException there goes through setException,
            // which logs out and shows the error page.
            securityEngine.getSSOContext().keepLife();
            JSFHelper.sendRedirect(getApplicationHomePageUrl());
        } catch (SSOException e) {
            setException(e);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void terminate() {
        config.terminate();
    }

    public void reset() {
        // The SSO authenticated state is reset before the engine.
        SSOWebController.getInstance().resetAuthenticatedState();
        securityEngine.reset();
    }

    protected Class<? extends JSFSecurityHandlerConfig> getConfigClass() {
        // Subclasses override this to have initialize parse an extended config class.
        return JSFSecurityHandlerConfig.class;
    }

    protected SecurityEngine getSecurityEngine() {
        return securityEngine;
    }

    protected String getAccessDeniedUrl() {
        return config.getPagesFolder() + ACCESS_DENIED_PAGE_NAME;
    }

    protected String getIndexUrl() {
        return config.getIndexURL();
    }

    protected String getErrorPageUrl() {
        return config.getPagesFolder() + ERROR_PAGE_NAME;
    }

    protected String relativeToAbsoluteUrl(String relativeURL)  {
        try {
            // The current request URL is the base, and the context path plus the relative URL,
            // with .jsp replaced by .jsf, is resolved against it; for example context path /app
            // and relative /sec/error.jsp give path /app/sec/error.jsf on the request's scheme,
            // host and port.
            URL context = new URL(JSFHelper.getRequest().getRequestURL().toString());
            String spec = JSFHelper.getContextPath() + relativeURL.replace(".jsp", ".jsf");
            return new URL(context, spec).toExternalForm();
        } catch(MalformedURLException e) {
            e.printStackTrace();
        }
        // A malformed URL is printed and null is returned to the redirect or comparison caller.
        return null;
    }

    protected void goToAccessDenied() {
        try {
            JSFHelper.sendRedirect(relativeToAbsoluteUrl(getAccessDeniedUrl()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void goToLogout() {
        try {
            JSFHelper.sendRedirect(relativeToAbsoluteUrl(getLogoutUrl()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected boolean isErrorPage(String viewId) {
        // The view id is turned into a URL and compared, ignoring case, with the absolute error
        // page URL from relativeToAbsoluteUrl.
        String url = StringUtils.trimToNull(JSFHelper.viewIdToUrl(viewId));
        return url.equalsIgnoreCase(relativeToAbsoluteUrl(getErrorPageUrl()));
    }

    protected boolean isLogoutPage(String viewId) {
        String url = StringUtils.trimToNull(JSFHelper.viewIdToUrl(viewId));
        return url.equalsIgnoreCase(relativeToAbsoluteUrl(getLogoutUrl()));
    }

    protected boolean isUnsecuredPage(String viewId) {
        // The local config here is the page entry, not the handler field; only pages listed in the
        // pages map and marked unsecured count, so an unlisted page is not unsecured.
        JSFPageConfig config = getConfig().getPagesMap().get(viewId);
        return config != null && config.isModeUnsecured();
    }

    protected boolean isLoginPage(String viewId) {
        // The login page and the select-group page are the same page here.
        return isSelectGroupPage(viewId);
    }

    protected boolean isSelectGroupPage(String viewId) {
        String url = StringUtils.trimToNull(JSFHelper.viewIdToUrl(viewId));
        return url.equalsIgnoreCase(relativeToAbsoluteUrl(getSelectGroupUrl()));
    }

    protected boolean isAccessDeniedPage(String viewId) {
        String url = StringUtils.trimToNull(JSFHelper.viewIdToUrl(viewId));
        return url.equalsIgnoreCase(relativeToAbsoluteUrl(getAccessDeniedUrl()));
    }

    protected JSFSecurityHandlerState getState(SecurityContext context) {
        // Returns the state put in by onSessionStart under this handler's name.
        return (JSFSecurityHandlerState) context.getHandlerState(name);
    }

    protected PageSecurityContext getPageContext(SecurityContext context) throws SecurityEngineException {
        // The page context is looked up with the combined view id, so each rep value of a report
        // page gets its own context.
        return getState(context).getPageContext(context, combineViewID());
    }

    protected void setRequestViewId(String viewId) {
        JSFHelper.setRequestAttribute(REQUEST_VIEW_ID_ATTR, viewId);
    }

    protected String getRequestViewId() {
        return (String) JSFHelper.getRequestAttribute(REQUEST_VIEW_ID_ATTR);
    }

    protected ApplySecurityContext getApplySecurityContext(PageSecurityContext pageContext) {
        // Created on first use in a request and stored in the request map, so later component
        // callbacks reuse it and it goes away with the request.
        ApplySecurityContext context = (ApplySecurityContext) JSFHelper.getRequestAttribute(APPLY_SECURITY_CONTEXT);
        if (context == null) {
            context = new ApplySecurityContext(pageContext);
            JSFHelper.getRequestMap().put(APPLY_SECURITY_CONTEXT, context);
        }
        return context;
    }

    private void loadGUIProperties() {
        // The technology whose code equals the configured technology code is picked from the
        // engine's application; the first match wins.
        ApplicationDTO application = securityEngine.getApplication();
        Long technologyCode = config.getTechnologyCode();
        List<DevTechnology> technologies = application.getTechnologies();
        DevTechnology jsfTechnology = null;
        for (DevTechnology technology : technologies) {
            if (technology.getCode().equals(technologyCode)) {
                jsfTechnology = technology;
                break;
            }
        }
        if (jsfTechnology == null) {
            // Initialization fails when no application technology has the configured code.
            throw new JSFSecurityHandlerInitializationException(String.format(TECHNOLOGY_NOT_FOUND, technologyCode));
        }
        guiProperties = new HashMap<Long, List<DevObjectTypeProperty>>();
        List<DevObjectType> devObjectTypes = jsfTechnology.getObjectTypes();
        // A technology without object types leaves the map empty but not null.
        if (devObjectTypes == null) {
            return;
        }

        for (DevObjectType type : devObjectTypes) {
            List<DevObjectTypeProperty> devProperties = type.getProperties();
            if (devProperties != null) {
                List<DevObjectTypeProperty> guiDevProperties = new ArrayList<DevObjectTypeProperty>();
                for (DevObjectTypeProperty devProperty : devProperties) {
                    // Only properties whose GUI flag equals the Long 1 are kept; for example a
                    // type with code 5 whose properties carry flags 1, 0 and 1 maps 5 to a list of
                    // two.
                    if (devProperty.getGuiProperty().equals(1l)) {
                        guiDevProperties.add(devProperty);
                    }
                }
                // Types with no GUI property get no map entry, so lookups for them return null.
                if (guiDevProperties.size() > 0) {
                    guiProperties.put(type.getCode(), guiDevProperties);
                }
            }
        }
    }

    public String getIndexPage() {
        return relativeToAbsoluteUrl(getIndexUrl());
    }

    private void validateOperationBar( PageSecurityContext pageContext){
        // Needs both a serializer page config for the raw view id and a dev object behind the
        // page's business object; if either is missing no check is made and there is no redirect.
        OperationBarSerializerPageConfig currentPageConfig = getCurrentPageConfig();
        DevObject currentPageDevObject = getCurrentPageDevObject(pageContext);

        // Flattened once, so matching at every depth can check for a business object by dev object
        // code.
        Map<Long, BsnObject> bsnObjectMap = buildBsnObjectMap(pageContext);
        if (currentPageConfig != null && currentPageDevObject != null ){
            boolean validOperationBar = validatePageAndComponents(currentPageConfig, currentPageDevObject, bsnObjectMap);

            if (!validOperationBar){
                goToNotSecuredOperationBarPage();
            }
        }
    }

    private boolean validatePageAndComponents(OperationBarSerializerPageConfig currentPageConfig, DevObject currentPageDevObject, Map<Long, BsnObject> bsnObjectMap) {
        boolean valid = true;
        // A page config with no components passes; otherwise the page dev object needs exactly as
        // many sub-objects as there are components, each component has to match one and pass
        // checkSubComponents, and the first failure returns false; three components against two
        // sub-objects fail on the count alone.
        List<OperationBarSerializerComponentConfig> components = currentPageConfig.getComponents();

        List<DevObject> subObjects = currentPageDevObject.getSubObjects();

        if (components != null && !components.isEmpty()){
            if (subObjects == null)
                return false;

            if (components.size() == subObjects.size()){
                for (OperationBarSerializerComponentConfig cmp : components) {
                    DevObject devObject = getMatchedDevObject(cmp, subObjects, bsnObjectMap);
                    if (devObject == null)
                        return false;
                    boolean validComponents = checkSubComponents(cmp, devObject, bsnObjectMap);
                    if (!validComponents)
                       return false;
                }
            }else
                return false;
        }
        return valid;
    }

    private boolean checkSubComponents(OperationBarSerializerComponentConfig cmp, DevObject devObject, Map<Long, BsnObject> bsnObjectMap) {

        // Same rule one level down: equal counts, a match for each configured sub-component, then
        // recursion; a component with no configured children passes whatever children its dev
        // object has.
        if (cmp.getComponents()!= null && !cmp.getComponents().isEmpty()){
            List<OperationBarSerializerComponentConfig> subComponents = cmp.getComponents();
            List<DevObject> subDevObjects = devObject.getSubObjects();
            if (subComponents.size() != subDevObjects.size())
                return false;
            else{
                for (OperationBarSerializerComponentConfig subCmp : subComponents) {
                    // Matching searches all of this dev object's children rather than positions,
                    // so config order need not follow dev object order.
                    DevObject subDevObject = getMatchedDevObject(subCmp, subDevObjects, bsnObjectMap);
                    if (subDevObject == null){
                        return false;
                    }
                    boolean validSubComponents = checkSubComponents(subCmp, subDevObject,bsnObjectMap);
                    if (!validSubComponents)
                        return false;
                }
            }
        }
        return true;
    }

    private DevObject getMatchedDevObject(OperationBarSerializerComponentConfig cmp, List<DevObject> subObjects, Map<Long, BsnObject> bsnObjectMap) {
        DevObject matched = null;
        // The first dev object with the same client id and type code is taken and the search
        // stops; it is then rejected, giving null, when the map has no non-null business object
        // for its code. For example a config for btnSave with type 3 matching dev object code 40
        // passes only if the map holds an entry under 40.
        for (DevObject devObject : subObjects){
            if (cmp.getClientId().equals(devObject.getId()) && cmp.getTypeCode().equals(devObject.getObjectTypeCode())){
                matched =  devObject;

                if (!bsnObjectMap.containsKey(matched.getCode()) || bsnObjectMap.get(matched.getCode())== null)
                    matched = null;
                break;
            }

        }
        return matched;
    }

    private OperationBarSerializerPageConfig getCurrentPageConfig() {
        OperationBarSerializerManager operationBarSerializerManager =
                Factory.getInstance(OperationBarSerializerManager.class);

        // Uses the raw view id, without the rep suffix that combineViewID adds.
        return operationBarSerializerManager.getPageConfig(JSFHelper.getViewId());
    }

    private DevObject getCurrentPageDevObject(PageSecurityContext pageContext) {
        BsnObjectDTO currentBsnObject =  pageContext.getBsnObject();
        if (currentBsnObject != null )
            return currentBsnObject.getDevObject();

        return null;
    }

    private Map<Long, BsnObject> buildBsnObjectMap(PageSecurityContext pageContext) {
        // Keys are dev object codes and values the business objects that wrap them, collected from
        // every level below the page's business object; a later object with the same dev object
        // code replaces the earlier one, and a page with no business object gives an empty map.
        Map<Long, BsnObject> bsnObjectMap = new HashMap<Long, BsnObject>();
        BsnObjectDTO currentBsnObject =  pageContext.getBsnObject();
        if (currentBsnObject != null ){
            for (BsnObject bsnObject : currentBsnObject.getSubObjects()){
                bsnObjectMap.put(bsnObject.getDevObject().getCode(),bsnObject);
                if (bsnObject.getSubObjects()!= null && !bsnObject.getSubObjects().isEmpty()){
                    buildSubBsnObjectMap(bsnObjectMap,bsnObject);
                }
            }
        }
        return bsnObjectMap;
    }

    private void buildSubBsnObjectMap(Map<Long, BsnObject> bsnObjectMap, BsnObject currentBsnObject) {
        if (currentBsnObject != null ){
            // Walks depth-first: each child is added before its own children are visited.
            for (BsnObject bsnObject : currentBsnObject.getSubObjects()){
                bsnObjectMap.put(bsnObject.getDevObject().getCode(),bsnObject);
                if (bsnObject.getSubObjects()!= null && !bsnObject.getSubObjects().isEmpty()){
                    buildSubBsnObjectMap(bsnObjectMap,bsnObject);
                }
            }
        }
    }


    protected void goToNotSecuredOperationBarPage() {
        try {
            // Sends the user to the pages-folder page for an operation bar that failed validation.
            JSFHelper.sendRedirect(relativeToAbsoluteUrl(getNotSecuredOperationBarUrl()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected String getNotSecuredOperationBarUrl() {
        return config.getPagesFolder() + NOT_SECURED_OPERATION_BAR_PAGE_NAME;
    }

}
