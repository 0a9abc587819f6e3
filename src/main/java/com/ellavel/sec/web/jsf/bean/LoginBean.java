/*
 * Gives pages the logged-in user, group, user-group link and formatted login time, read from the
 * shared security engine on every call. Each identity accessor checks isLoggedIn first. Before
 * login, object getters return null and name getters return an empty string, so pages can render.
 * Logout and home navigation are passed to the JSF security handler. getInstance resolves the
 * managed bean named "Login".
 */
package com.ellavel.sec.web.jsf.bean;

import com.ellavel.common.exceptions.BaseException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.resources.ResourceManager;
import com.ellavel.common.web.jsf.shared.JSFHelper;
import com.ellavel.sec.engine.SecurityEngine;
import com.ellavel.sec.engine.SecurityUtils;
import com.ellavel.sec.engine.dto.GroupDTO;
import com.ellavel.sec.engine.dto.UserDTO;
import com.ellavel.sec.engine.dto.UserGroupDTO;
import com.ellavel.sec.web.jsf.handler.JSFSecurityHandler;

import java.text.SimpleDateFormat;

public class LoginBean extends SecBean {

	private static final long serialVersionUID = 1L;

	private static final String BEAN_NAME = "Login";

	/**
	 * Used only to get the locale for formatting the login time.
	 */
	private static final ResourceManager resourceManager = (ResourceManager) Factory
			.getInstance(ResourceManager.class);

	private static final SecurityEngine securityEngine = SecurityUtils
			.getEngine();

	private static final JSFSecurityHandler jsfSecurityHandler = JSFSecurityHandler
			.getInstance();

	/**
	 * Stays null until set or first read, then holds the date pattern.
	 */
	private String loginTimeFormat;

	public static LoginBean getInstance() {
		return (LoginBean) JSFHelper.getValue(BEAN_NAME);
	}

	public void setLoginTimeFormat(String loginTimeFormat) {
		this.loginTimeFormat = loginTimeFormat;
	}

	public String getLoginTimeFormat() {
		// Lazy default. hh is the 12-hour clock and a is the AM/PM marker, so a login at 14:05
		// shows its time part as "02:05 PM".
		if (loginTimeFormat == null) {
			loginTimeFormat = "dd-MM-yyyy hh:mm a";
		}
		return loginTimeFormat;
	}

	public SecurityEngine getSecurityEngine() {
		return securityEngine;
	}

	public JSFSecurityHandler getJSFSecurityHandler() {
		return jsfSecurityHandler;
	}

	public UserDTO getUser() {
		if (!securityEngine.isLoggedIn()) {
			return null;
		}

		// The cast narrows the user object the context returns to the DTO type this bean exposes.
		return (UserDTO) securityEngine.getSecurityContext().getUserGroup()
				.getUser();
	}

	public String getUserName() {
		if (!securityEngine.isLoggedIn()) {
			return "";
		}

		return securityEngine.getSecurityContext().getUserGroup().getUser()
				.getUserName();
	}

	public GroupDTO getGroup() {
		if (!securityEngine.isLoggedIn()) {
			return null;
		}

		return (GroupDTO) securityEngine.getSecurityContext().getUserGroup()
				.getGroup();
	}

	public String getGroupName() {
		if (!securityEngine.isLoggedIn()) {
			return "";
		}

		return securityEngine.getSecurityContext().getUserGroup().getGroup()
				.getName();
	}

	public UserGroupDTO getUserGroup() {
		if (!securityEngine.isLoggedIn()) {
			return null;
		}

		return securityEngine.getSecurityContext().getUserGroup();
	}

	/**
	 * Called by LoginRequestBean.login right after a successful engine login. It does nothing, and
	 * its signature lets it throw BaseException into that caller's catch.
	 */
	public void init() throws BaseException {

	}

	public String getLoginTimeFormatted() {
		if (!securityEngine.isLoggedIn()) {
			return "";
		}

		// A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
		// The resource manager's locale decides the AM/PM text.
		return new SimpleDateFormat(getLoginTimeFormat(),
				resourceManager.getLocale()).format(securityEngine
				.getSSOContext().getLoginTime());
	}

	public void goToApplicationHomePageRedirectUrl() {
		jsfSecurityHandler.goToApplicationHomePage();
	}

	public void logout() {
		jsfSecurityHandler.logout();
	}

}
