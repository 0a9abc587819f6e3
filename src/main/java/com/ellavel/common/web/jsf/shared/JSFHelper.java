package com.ellavel.common.web.jsf.shared;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.faces.application.Application;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Static access to the current JSF request: its view, managed beans and EL, request and session
 * attributes and parameters, redirects. Every method works on FacesContext.getCurrentInstance(),
 * so it is called only while JSF handles a request.
 */
public class JSFHelper {

	/**
	 * The request parameter that carries the business mode of a page (e.g. ?businessMode=edit).
	 */
	public static final String BUSINESS_MODE_PARAM = "businessMode";

	private JSFHelper() {
	}

	public static FacesContext getContext() {
		return FacesContext.getCurrentInstance();
	}

	public static ExternalContext getExternalContext() {
		return getContext().getExternalContext();
	}

	/**
	 * Null while the view is not restored yet.
	 */
	public static UIViewRoot getView() {
		return getContext().getViewRoot();
	}

	public static String getViewId() {
		UIViewRoot view = getView();
		return view == null ? null : view.getViewId();
	}

	/**
	 * The absolute URL (scheme://host:port/context/...) a browser requests for the view, e.g.
	 * /pages/sec/error.xhtml gives http://localhost:8080/app/pages/sec/error.jsf.
	 */
	public static String viewIdToUrl(String viewId) {
		FacesContext context = getContext();
		String actionUrl = context.getApplication().getViewHandler().getActionURL(context, viewId);
		try {
			return new URL(new URL(getRequest().getRequestURL().toString()), actionUrl).toExternalForm();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * The managed bean (or any EL name) with the given name, created in its scope when needed.
	 */
	public static Object getValue(String name) {
		return getValueByExp("#{" + name + "}");
	}

	public static Object getValueByExp(String expression) {
		FacesContext context = getContext();
		return context.getApplication().evaluateExpressionGet(context, expression, Object.class);
	}

	/**
	 * A binding of an EL expression ("#{...}") or of a literal. The literals true and false
	 * (security property values such as rendered) bind as booleans, as boolean properties need.
	 */
	@SuppressWarnings("deprecation")
	public static ValueBinding getValueBinding(String expression) {
		Application application = getContext().getApplication();
		if ("true".equalsIgnoreCase(expression) || "false".equalsIgnoreCase(expression)) {
			expression = "#{" + expression.toLowerCase() + "}";
		}
		return application.createValueBinding(expression);
	}

	public static String getContextPath() {
		return getExternalContext().getRequestContextPath();
	}

	/**
	 * The file system path of a web application path; null when the application is not unpacked.
	 */
	public static String getRealPath(String path) {
		return getExternalContext().getRealPath(path);
	}

	public static HttpServletRequest getRequest() {
		return (HttpServletRequest) getExternalContext().getRequest();
	}

	public static HttpSession getSession() {
		return (HttpSession) getExternalContext().getSession(true);
	}

	public static Map<String, Object> getRequestMap() {
		return getExternalContext().getRequestMap();
	}

	public static Object getRequestParameter(String name) {
		return getExternalContext().getRequestParameterMap().get(name);
	}

	public static Object getRequestAttribute(String name) {
		return getRequestMap().get(name);
	}

	public static void setRequestAttribute(String name, Object value) {
		getRequestMap().put(name, value);
	}

	public static Object getSessionAttribute(String name) {
		return getExternalContext().getSessionMap().get(name);
	}

	/**
	 * A null value removes the attribute.
	 */
	public static void setSessionAttribute(String name, Object value) {
		Map<String, Object> session = getExternalContext().getSessionMap();
		if (value == null) {
			session.remove(name);
		} else {
			session.put(name, value);
		}
	}

	/**
	 * Redirects the browser and marks the response complete, so JSF renders nothing more.
	 */
	public static void sendRedirect(String url) throws IOException {
		getExternalContext().redirect(url);
	}

	/**
	 * The business mode the request asks for (the businessMode parameter); null when it names
	 * none.
	 */
	public static String getBusinessMode() {
		String mode = (String) getRequestParameter(BUSINESS_MODE_PARAM);
		return mode == null || mode.length() == 0 ? null : mode;
	}
}
