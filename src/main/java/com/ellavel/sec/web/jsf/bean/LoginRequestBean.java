/*
 * Drives group selection after single sign-on. The user comes from the SSO context, their groups
 * are loaded once through UserGroupClient, and the page supplies a selected group code. login
 * passes that code to the security engine and initializes the Login bean. It then either goes to
 * the index or to the menu page, and after the menu page it resets the security context. Failures
 * are not rethrown. They are stored as localized text in errorMessage for the page to show.
 */
package com.ellavel.sec.web.jsf.bean;

import com.ellavel.common.exceptions.BaseException;
import com.ellavel.common.resources.ResourceManager;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.common.web.jsf.shared.JSFHelper;
import com.ellavel.jsfbase.csc.util.SharedUtilBean;
import com.ellavel.sec.engine.SSOContext;
import com.ellavel.sec.engine.SecurityEngine;
import com.ellavel.sec.engine.SecurityUtils;
import com.ellavel.sec.engine.client.UserGroupClient;
import com.ellavel.sec.engine.dto.UserDTO;
import com.ellavel.sec.engine.dto.UserGroupDTO;
import com.ellavel.sec.engine.exceptions.UserNotAuthorizedToSystemException;
import com.ellavel.sec.web.jsf.handler.JSFSecurityHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginRequestBean extends SecBean {

	private static final long serialVersionUID = 1L;

	private static final String BEAN_NAME = "LoginRequest";

	private static final ResourceManager resourceManager = SharedUtils
			.getResourceManager();

	private static final SecurityEngine securityEngine = SecurityUtils
			.getEngine();

	private static final JSFSecurityHandler jsfSecurityHandler = JSFSecurityHandler
			.getInstance();

	private UserGroupClient userGroupClient = UserGroupClient.getInstance();

	private Long selectedGroupCode;

	/**
	 * Null means not loaded yet. The getter fills it on first read, and the setter can replace it.
	 */
	private List<UserGroupDTO> userGroups = null;

	/**
	 * Set by failed loads or logins. It is never cleared here, so an old message stays until
	 * overwritten.
	 */
	private String errorMessage = "";

	private static final String MODULE_BEAN_NAME = "ModuleMenu";

	public static LoginRequestBean getInstance() {
		return (LoginRequestBean) JSFHelper.getValue(BEAN_NAME);
	}

	public String getUserName() {
		String userName = null;
		UserDTO user = getUser();
		if (user != null) {
			// getUser is read a second time here. Both reads query the SSO context.
			userName = getUser().getUserName();
		}
		return userName;
	}

	public void setUserGroups(List<UserGroupDTO> userGroups) {
		this.userGroups = userGroups;
	}

	public List<UserGroupDTO> getUserGroups() {
		// Loads only while the cache is null and a user exists. If the client throws, the list
		// stays null and the next read tries again.
		if (userGroups == null) {
			try {
				UserDTO user = getUser();
				if (user != null) {
					userGroups = userGroupClient
							.getUserGroups(getUser().getCode());
				}
			} catch (BaseException e) {
				errorMessage = resourceManager.getString(e);
			}

		}

		return userGroups;
	}

	public void setSelectedGroupCode(Long selectedGroupCode) {
		this.selectedGroupCode = selectedGroupCode;
	}

	public Long getSelectedGroupCode() {
		SSOContext ssoContext = securityEngine.getSSOContext();
		// A group code already in the SSO context overwrites the field on every read, so it takes
		// precedence over a value the page set.
		if (ssoContext != null && ssoContext.getGroupCode() != null) {
			selectedGroupCode = ssoContext.getGroupCode();
		}
		return selectedGroupCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void login() {
		// With no group chosen, login is not attempted and the page gets the
		// "UserLinkedToManyGroups" message.
		if (selectedGroupCode == null) {
			errorMessage = resourceManager.getString("SecurityEngineExceptions",
					"UserLinkedToManyGroups");
		} else {
			try {
				Map<String, Object> loginParams = new HashMap<String, Object>();
				loginParams
						.put(
								"com.ellavel.sec.engine.Context.GroupCode", selectedGroupCode);
				securityEngine.login(loginParams);
				((LoginBean)LoginBean.getInstance()).init();
				// If the context does not ask for the module menu, the user goes to the index.
				// Otherwise the menu page is requested and the security context is reset right
				// after.
				if(!securityEngine.getSecurityContext().isChangeGroupMnuModule()){
				jsfSecurityHandler.goToIndex();
				} else {
							try {
								SharedUtilBean.getInstance().goToMenuPage();
							} catch (IOException e) {								
								e.printStackTrace();
							}
							securityEngine.resetSecurityContext();
					}

			} catch (UserNotAuthorizedToSystemException e) {
				jsfSecurityHandler.handleLoginException(e);
				errorMessage = resourceManager.getString(
						"JSFSecurityHandlerExceptions",
						"UserNotAuthorizedToSystem");
			} catch (BaseException e) {
				jsfSecurityHandler.handleLoginException(e);
				errorMessage = resourceManager.getString(e);
			}
		}
	}

	public void logout() {
		jsfSecurityHandler.logout();
	}

	/**
	 * Returns null when there is no SSO context, which makes getUserName and getUserGroups return
	 * null.
	 */
	private UserDTO getUser() {
		UserDTO userDTO = null;
		SSOContext ssoContext = securityEngine.getSSOContext();
		if (ssoContext != null) {
			userDTO = ssoContext.getUser();
		}
		return userDTO;
	}
}
