/*
 * Holds one session's security state after SSO sign-in and runs the login checks that fill it.
 * login resolves the user's group, stores it, then calls validate (group lock and admin level,
 * client machine, application, main module, module), applySecurity (stores the application and
 * marks granted modules and business objects), setLoginAttributes and applyLoggedIn, in that
 * order. Every validator and applySecurity read the group back through getUserGroup, so it must be
 * stored before they run. State lives in two maps: attributes, which a failed login or logout
 * clears, and handlersStates, which only logout clears.
 */
package com.ellavel.sec.engine;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.exceptions.BaseException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.entity.UserGroup;
import com.ellavel.sec.business.entity.UserGroupPK;
import com.ellavel.sec.business.exceptions.GroupNotExistsException;
import com.ellavel.sec.business.shared.ISecCoreConstants;
import com.ellavel.sec.engine.client.DevObjectClient;
import com.ellavel.sec.engine.client.GroupClient;
import com.ellavel.sec.engine.client.GroupFunctionClient;
import com.ellavel.sec.engine.client.GroupGrantedMachineClient;
import com.ellavel.sec.engine.client.UserGroupClient;
import com.ellavel.sec.engine.client.UserRevokedFunctionClient;
import com.ellavel.sec.engine.dto.ApplicationDTO;
import com.ellavel.sec.engine.dto.BsnObjectDTO;
import com.ellavel.sec.engine.dto.DevObjectDTO;
import com.ellavel.sec.engine.dto.GroupDTO;
import com.ellavel.sec.engine.dto.GroupFunctionDTO;
import com.ellavel.sec.engine.dto.MachineDTO;
import com.ellavel.sec.engine.dto.ModuleDTO;
import com.ellavel.sec.engine.dto.UserDTO;
import com.ellavel.sec.engine.dto.UserGroupDTO;
import com.ellavel.sec.engine.exceptions.ApplicationNotGrantedToGroupException;
import com.ellavel.sec.engine.exceptions.ApplicationRevokedFromUserException;
import com.ellavel.sec.engine.exceptions.MachineNotGrantedException;
import com.ellavel.sec.engine.exceptions.MainModuleNotGrantedToGroupException;
import com.ellavel.sec.engine.exceptions.MainModuleRevokedFromUserException;
import com.ellavel.sec.engine.exceptions.ModuleNotGrantedToGroupException;
import com.ellavel.sec.engine.exceptions.ModuleRevokedFromUserException;
import com.ellavel.sec.engine.exceptions.UserGroupLockedException;
import com.ellavel.sec.engine.exceptions.UserGroupNotAdminException;
import com.ellavel.sec.engine.exceptions.UserGroupNotFoundException;
import com.ellavel.sec.engine.exceptions.UserLinkedToManyGroupsException;
import com.ellavel.sec.engine.exceptions.UserNotAuthorizedToSystemException;
import com.ellavel.sec.engine.exceptions.UserNotLinkedToGroupException;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.exceptions.SSOInvalidOperationException;
import com.ellavel.sso.exceptions.SSOServerNotAvailableException;
import com.ellavel.sso.exceptions.SSOSessionExpiredException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Both maps are plain HashMaps with no locking, and everything the session knows is kept in them
 * rather than in typed fields.
 */
public class SecurityContextImpl implements SecurityContext, Serializable {

	/**
	 * The message templates below are filled with String.format; %d slots take Long codes, while
	 * the main-module and module templates take the code's string form through %s.
	 */
	private static final String USER_NOT_LINKED_TO_ANY_GROUP = "User with code '%d' is not linked to any group.";

	private static final String USER_LINKED_TO_MANY_GROUPS = "User with code '%d' is linked to many groups, you should select one group.";

	private static final String GROUP_NOT_EXISTS = "Group with code '%d' not exists.";

	private static final String USER_GROUP_NOT_FOUND = "Group with code '%d' is not linked by user with code '%d'.";

	private static final String USER_GROUP_LOCKED = "Group with code '%d' is locked to user with code '%d'.";

	private static final String USER_GROUP_NOT_ADMIN = "User with code '%d' is not admin on group with code '%d'.";

	private static final String MACHINE_NOT_GRANTED = "Machine with IP '%s' is not granted to user with code '%d' in group '%d'.";

	private static final String APPLICATION_NOT_GRANTED_TO_GROUP = "Application with code '%d' is not granted to group with code '%d'.";

	private static final String APPLICATION_REVOKED_FROM_USER = "Application with code '%d' is revoked from user with code '%d' in group with code '%d'.";

	private static final String MAIN_MODULE_NOT_GRANTED_TO_GROUP = "Main module with code '%s' in application with code '%d' is not granted to group with code '%d'.";

	private static final String MAIN_MODULE_REVOKED_FROM_USER = "Main module with code '%s' in application with code '%d' is revoked from user with code '%d' in group with code '%d'.";

	private static final String MODULE_NOT_GRANTED_TO_GROUP = "Module with code '%s' in application with code '%d' is not granted to group with code '%d'.";

	private static final String MODULE_REVOKED_FROM_USER = "Module with code '%s' in application with code '%d' is revoked from user with code '%d' in group with code '%d'.";

	private static final String USER_NOT_AUTHORIZED_TO_SYSTEM = "User with code '%d' is not authorized to access the system.";

	/**
	 * Session state keyed by the "com.ellavel.sec.engine.Context.*" names; failed logins and
	 * logout clear it.
	 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	/**
	 * Per-handler objects keyed by handler name; a failed login leaves them in place because
	 * clearAttributes touches only attributes.
	 */
	private final Map<String, Object> handlersStates = new HashMap<String, Object>();

	public SecurityContextImpl() {
	}

	public SecurityEngine getSecurityEngine() {
		return SecurityUtils.getEngine();
	}

	/**
	 * Reads the user from the engine's SSO context and accepts two optional params, GroupCode and
	 * MachineIP. Only users whose permission type code equals the string form of
	 * PERMISSION_CSC_PORTAL or PERMISSION_CSC get past the first check; a null code or any other
	 * value ends in UserNotAuthorizedToSystemException.
	 */
	public void login(Map<String, Object> params) throws SSOSessionExpiredException, SSOInvalidOperationException, SSOException, BaseException {

		UserGroupClient userGroupClient = UserGroupClient.getInstance();
		GroupClient groupClient = GroupClient.getInstance();

		SSOContext ssoContext = getSecurityEngine().getSSOContext();
		UserDTO user = ssoContext.getUser();
		String appPermTypeCode = user.getAppPermTypeCode();
		Long userCode = user.getCode();
		if (appPermTypeCode != null && (appPermTypeCode.equals(ISecCoreConstants.PERMISSION_CSC_PORTAL.toString()) || appPermTypeCode.equals(ISecCoreConstants.PERMISSION_CSC.toString()))) {
			Long groupCode = ssoContext.getGroupCode();

			// A GroupCode param overrides the SSO context's group; when the context has no group,
			// the param is used even if it is absent, which leaves groupCode null.
			if (groupCode == null || params.get("com.ellavel.sec.engine.Context.GroupCode") != null)
				groupCode = (Long) params.get("com.ellavel.sec.engine.Context.GroupCode");

			UserGroupDTO userGroup = null;
			// With no group chosen, the user must belong to exactly one group: an empty list
			// throws UserNotLinkedToGroupException, and a list of, say, 3 links throws
			// UserLinkedToManyGroupsException.
			if (groupCode == null) {
				List<UserGroupDTO> userGroups = userGroupClient.getUserGroups(userCode);
				if (userGroups.size() == 0)
					throw new UserNotLinkedToGroupException(String.format(USER_NOT_LINKED_TO_ANY_GROUP, userCode));
				else if (userGroups.size() != 1)
					throw new UserLinkedToManyGroupsException(String.format(USER_LINKED_TO_MANY_GROUPS, userCode));
				userGroup = userGroups.get(0);
				groupCode = userGroup.getGroupCode();
			} else {
				// An explicit group is checked by the composite key (groupCode, userCode), so
				// naming a group the user is not linked to fails here.
				userGroup = userGroupClient.getByPK(new UserGroupPK(groupCode, userCode));
				if (userGroup == null)
					throw new UserGroupNotFoundException(String.format(USER_GROUP_NOT_FOUND, groupCode, userCode));
			}

			// A user-group link is not taken as proof that the group exists, so the group is
			// loaded separately and a missing one throws GroupNotExistsException.
			GroupDTO group = groupClient.getByPK(groupCode);
			if (group == null)
				throw new GroupNotExistsException(String.format(GROUP_NOT_EXISTS, groupCode));

			// The user and group DTOs are attached before the link is stored, so later readers of
			// getUserGroup get the full picture.
			userGroup.setUser(user);
			userGroup.setGroup(group);
			setUserGroup(userGroup);

			// Validation runs before applySecurity, so a denied user never gets an application
			// stored. The logged-in flag is set last, so isLoggedIn is true only when every step
			// passed.
			try {
				validate(params);
				applySecurity(params);
				setLoginAttributes();
				applyLoggedIn();
			} catch (BaseException e) {
				// keep the change-group flag across the reset when the module itself is not allowed
				Object changegroup = getAttribute("com.ellavel.sec.engine.Context.ChangeGroupMnuModule");
				// When the change-group flag was true and the failure is a module-level denial,
				// the reset still happens but the flag is put back. Any other failure also wipes
				// the flag. In both cases the stored group, application and modules from this or
				// any earlier login are gone.
				if (changegroup != null && (Boolean) changegroup && (e instanceof ModuleRevokedFromUserException || e instanceof ModuleNotGrantedToGroupException)) {
					clearAttributes(e);
					setAttribute("com.ellavel.sec.engine.Context.ChangeGroupMnuModule", Boolean.TRUE);
				} else
					clearAttributes(e);
				// The original exception is rethrown after the reset, so callers see the specific
				// denial reason.
				throw e;
			}

		} else {
			throw new UserNotAuthorizedToSystemException(String.format(USER_NOT_AUTHORIZED_TO_SYSTEM, userCode));
		}
	}

	/**
	 * True between setUserGroup and a failure or logout; after a failed login it is false again
	 * because the group attribute was cleared.
	 */
	public boolean isGroupSelected() {
		return getUserGroup() != null;
	}

	/**
	 * A missing flag counts as not logged in, which is the state after construction, logout or a
	 * failed login.
	 */
	public boolean isLoggedIn() {
		Boolean b = (Boolean) getAttribute("com.ellavel.sec.engine.Context.LoggedIn");
		return b == null ? false : b.booleanValue();
	}

	public UserGroupDTO getUserGroup() {
		return (UserGroupDTO) getAttribute("com.ellavel.sec.engine.Context.UserGroup");
	}

	public ApplicationDTO getApplication() {
		return (ApplicationDTO) getAttribute("com.ellavel.sec.engine.Context.Application");
	}

	public ModuleDTO getMainModule() {
		return (ModuleDTO) getAttribute("com.ellavel.sec.engine.Context.MainModule");
	}

	public ModuleDTO getModule() {
		return (ModuleDTO) getAttribute("com.ellavel.sec.engine.Context.Module");
	}

	/**
	 * A second call with the same handler name replaces the earlier state.
	 */
	public void setHandlerState(String handlerName, Object state) {
		handlersStates.put(handlerName, state);
	}

	public Object getHandlerState(String handlerName) {
		return handlersStates.get(handlerName);
	}

	public void removeHandlerState(String handlerName) {
		handlersStates.remove(handlerName);
	}

	public void logout() {
		attributes.clear();
		handlersStates.clear();
	}

	/**
	 * Checks run in a fixed order and the first failure throws, so later checks are skipped. For
	 * example, a locked group is reported even if the machine is also not granted.
	 */
	protected void validate(Map<String, Object> params) throws BaseException {
		validateUserGroup(params);
		validateMachine(params);
		validateApplication(params);
		validateMainModule(params);
		validateModule(params);
	}

	/**
	 * The application stored for the session is the object returned by SharedUtils.getACopy, and
	 * its module tree is what the grant flags below are set on.
	 */
	protected void applySecurity(Map<String, Object> params) throws BaseException {
		UserGroupDTO userGroup = getUserGroup();

		ApplicationDTO application = (ApplicationDTO) SharedUtils.getACopy(getSecurityEngine().getApplication());

		setApplication(application);

		List<ModuleDTO> srcModulesTree = application.getModules();

		Long mainModuleCode = getSecurityEngine().getMainModuleCode();
		// The main module is only looked up and stored, not marked granted, and only when the
		// engine reports a main-module code.
		if (mainModuleCode != null)
			setMainModule(SecurityUtils.getModuleByCode(srcModulesTree, mainModuleCode));

		Long moduleCode = getSecurityEngine().getModuleCode();
		// The current module gets its dev objects loaded and its business-object grants applied
		// through setDevObject before it is stored.
		if (moduleCode != null) {
			ModuleDTO module = SecurityUtils.getModuleByCode(srcModulesTree, moduleCode);
			setDevObject(module, userGroup.getGroupCode(), userGroup.getUserCode());
			setModule(module);
		}
	}

	/**
	 * Writes the chosen group into the SSO context only when the context has none. A group already
	 * there is kept even if a GroupCode param selected a different one.
	 */
	protected void setLoginAttributes() {
		SSOContext ssoContext = getSecurityEngine().getSSOContext();

		if (ssoContext.getGroupCode() == null)
			ssoContext.setGroupCode(getUserGroup().getGroupCode());
	}

	/**
	 * SSO attributes are pushed before the flag is set, so if updateAttributes throws, the
	 * logged-in flag is never set.
	 */
	protected void applyLoggedIn() throws SSOServerNotAvailableException, SSOException {
		SSOContext ssoContext = getSecurityEngine().getSSOContext();
		ssoContext.updateAttributes();

		setLoggedIn(true);
	}

	protected Object getAttribute(String attrName) {
		return attributes.get(attrName);
	}

	protected void setAttribute(String attrName, Object attrValue) {
		attributes.put(attrName, attrValue);
	}

	protected void setLoggedIn(boolean loggedIn) {
		setAttribute("com.ellavel.sec.engine.Context.LoggedIn", loggedIn);
	}

	protected void setUserGroup(UserGroupDTO userGroup) {
		setAttribute("com.ellavel.sec.engine.Context.UserGroup", userGroup);
	}

	protected void setApplication(ApplicationDTO application) {
		setAttribute("com.ellavel.sec.engine.Context.Application", application);
	}

	protected void setMainModule(ModuleDTO mainModule) {
		setAttribute("com.ellavel.sec.engine.Context.MainModule", mainModule);
	}

	protected void setModule(ModuleDTO module) {
		setAttribute("com.ellavel.sec.engine.Context.Module", module);
	}

	/**
	 * A lock status equal to 1 throws UserGroupLockedException. The admin-level check applies only
	 * when the engine runs in admin mode, where a link at GROUP_NOT_ADMIN_LEVEL throws
	 * UserGroupNotAdminException.
	 */
	protected void validateUserGroup(Map<String, Object> params) throws BaseException {
		UserGroupDTO userGroup = getUserGroup();

		if (userGroup.getLockStatus().equals(1L)) {
			String msg = String.format(USER_GROUP_LOCKED, userGroup.getGroupCode(), userGroup.getUserCode());
			throw new UserGroupLockedException(msg);
		}

		if (getSecurityEngine().isAdmin() && userGroup.getAdminLevel().equals(UserGroup.GROUP_NOT_ADMIN_LEVEL)) {
			String msg = String.format(USER_GROUP_NOT_ADMIN, userGroup.getUserCode(), userGroup.getGroupCode());
			throw new UserGroupNotAdminException(msg);
		}
	}

	protected void validateMachine(Map<String, Object> params) throws BaseException {
		UserGroupDTO userGroup = getUserGroup();

		// The machine check is optional: without a MachineIP param, any machine is accepted.
		String machineIP = (String) params.get("com.ellavel.sec.engine.Context.MachineIP");
		if (machineIP == null)
			return;

		GroupGrantedMachineClient groupGrantedMachineClient = GroupGrantedMachineClient.getInstance();

		// The lookup is by group, not by user, so a machine granted to the group passes for every
		// member.
		MachineDTO grantedMachine = groupGrantedMachineClient.getGrantedMachine(userGroup.getGroupCode(), machineIP, null);
		if (grantedMachine == null) {
			String msg = String.format(MACHINE_NOT_GRANTED, machineIP, userGroup.getUserCode(), userGroup.getGroupCode());
			throw new MachineNotGrantedException(msg);
		}
	}

	/**
	 * Access is checked on two levels: the group must be granted the application, and then a
	 * per-user revocation record denies it even when the group has it.
	 */
	protected void validateApplication(Map<String, Object> params) throws BaseException {
		UserGroupDTO userGroup = getUserGroup();

		Long applicationCode = getSecurityEngine().getApplicationCode();

		GroupFunctionClient groupFunctionClient = GroupFunctionClient.getInstance();
		if (!groupFunctionClient.isGrantedApplication(userGroup.getGroupCode(), applicationCode)) {
			String msg = String.format(APPLICATION_NOT_GRANTED_TO_GROUP, applicationCode, userGroup.getGroupCode());
			throw new ApplicationNotGrantedToGroupException(msg);
		}

		UserRevokedFunctionClient userRevokedFunctionClient = UserRevokedFunctionClient.getInstance();
		GroupFunctionDTO revokedApplication = userRevokedFunctionClient.getFunctionForApplication(userGroup.getGroupCode(), userGroup.getUserCode(), applicationCode);
		if (revokedApplication != null) {
			String msg = String.format(APPLICATION_REVOKED_FROM_USER, applicationCode, userGroup.getUserCode(), userGroup.getGroupCode());
			throw new ApplicationRevokedFromUserException(msg);
		}
	}

	/**
	 * Skipped when the engine has no main-module code. Otherwise the same group-grant and then
	 * user-revocation checks are run against the main module.
	 */
	protected void validateMainModule(Map<String, Object> params) throws BaseException {
		UserGroupDTO userGroup = getUserGroup();

		Long mainModuleCode = getSecurityEngine().getMainModuleCode();
		if (mainModuleCode == null)
			return;

		Long applicationCode = getSecurityEngine().getApplicationCode();
		String mainModulePathString = getSecurityEngine().getMainModuleCode().toString();

		GroupFunctionClient groupFunctionClient = GroupFunctionClient.getInstance();
		if (!groupFunctionClient.isGrantedModule(userGroup.getGroupCode(), mainModuleCode)) {
			String msg = String.format(MAIN_MODULE_NOT_GRANTED_TO_GROUP, mainModulePathString, applicationCode, userGroup.getGroupCode());
			throw new MainModuleNotGrantedToGroupException(msg);
		}

		UserRevokedFunctionClient userRevokedFunctionClient = UserRevokedFunctionClient.getInstance();
		GroupFunctionDTO revokedModule = userRevokedFunctionClient.getFunctionForModule(userGroup.getGroupCode(), userGroup.getUserCode(), mainModuleCode);
		if (revokedModule != null) {
			String msg = String.format(MAIN_MODULE_REVOKED_FROM_USER, mainModulePathString, applicationCode, userGroup.getUserCode(), userGroup.getGroupCode());
			throw new MainModuleRevokedFromUserException(msg);
		}
	}

	/**
	 * Mirrors validateMainModule for the current module. Its two exceptions are the ones login's
	 * catch treats specially to keep the change-group flag.
	 */
	protected void validateModule(Map<String, Object> params) throws BaseException {
		UserGroupDTO userGroup = getUserGroup();

		Long moduleCode = getSecurityEngine().getModuleCode();
		if (moduleCode == null)
			return;

		Long applicationCode = getSecurityEngine().getApplicationCode();
		String modulePathString = getSecurityEngine().getModuleCode().toString();

		GroupFunctionClient groupFunctionClient = GroupFunctionClient.getInstance();
		if (!groupFunctionClient.isGrantedModule(userGroup.getGroupCode(), moduleCode)) {
			String msg = String.format(MODULE_NOT_GRANTED_TO_GROUP, modulePathString, applicationCode, userGroup.getGroupCode());
			throw new ModuleNotGrantedToGroupException(msg);
		}

		UserRevokedFunctionClient userRevokedFunctionClient = UserRevokedFunctionClient.getInstance();
		GroupFunctionDTO revokedModule = userRevokedFunctionClient.getFunctionForModule(userGroup.getGroupCode(), userGroup.getUserCode(), moduleCode);
		if (revokedModule != null) {
			String msg = String.format(MODULE_REVOKED_FROM_USER, modulePathString, applicationCode, userGroup.getUserCode(), userGroup.getGroupCode());
			throw new ModuleRevokedFromUserException(msg);
		}
	}

	/**
	 * The exception is not used here: all attributes are dropped, while handler states remain.
	 */
	protected void clearAttributes(BaseException e) {
		attributes.clear();
	}

	/**
	 * Hook consulted during module matching; returning true lets every code match be granted, and
	 * an override returning false leaves that module ungranted.
	 */
	protected boolean canGrantModule(ModuleDTO module) {
		return true;
	}

	/**
	 * Same hook for business objects, used by both object-matching methods but not by
	 * setGrantedSubObjects.
	 */
	protected boolean canGrantObject(BsnObjectDTO bsnObject) {
		return true;
	}

	/**
	 * Walks the source tree and, for each source module, scans the destination list for the same
	 * code. On a match the module is marked granted, the user's granted objects in that module are
	 * fetched, and they are applied to each dev object's business objects. The method then
	 * recurses into submodules. The matched destination entry is removed, and the scan stops, only
	 * when both sides have submodule lists. For example, src [A] and dst [A with subs] leaves dst
	 * empty.
	 */
	private void setGrantedModules(List<ModuleDTO> srcModulesTree, List<ModuleDTO> dstModulesTree, Long groupCode, Long userCode) throws DAOException {
		UserRevokedFunctionClient userRevokedFunctionClient = UserRevokedFunctionClient.getInstance();
		for (ModuleDTO srcModule : srcModulesTree) {
			for (int i = 0; i < dstModulesTree.size(); i++) {
				ModuleDTO dstModule = dstModulesTree.get(i);
				if (srcModule.getCode().equals(dstModule.getCode()) && canGrantModule(srcModule)) {
					srcModule.setGranted(true);
					// This one list is shared across all dev objects of the module, and
					// setGrantedObjectsForUser removes the entries it matches, so a code matched
					// under one dev object cannot match again under the next.
					List<BsnObjectDTO> dstBsnObjects = userRevokedFunctionClient.getGrantedObjectsInModule(groupCode, userCode, srcModule.getCode());
					List<DevObjectDTO> devObjects = srcModule.getDevObjects();
					if (devObjects != null)
						for (DevObjectDTO devObject : devObjects) {
							List<BsnObjectDTO> srcBsnObjects = devObject.getBsnObjects();
							if (srcBsnObjects != null)
								setGrantedObjectsForUser(srcBsnObjects, dstBsnObjects, groupCode, userCode);
						}
					List<ModuleDTO> srcSubModulesTree = srcModule.getSubModules();
					List<ModuleDTO> dstSubModulesTree = dstModule.getSubModules();
					if (srcSubModulesTree != null && dstSubModulesTree != null) {
						setGrantedModules(srcSubModulesTree, dstSubModulesTree, groupCode, userCode);
						dstModulesTree.remove(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * Group-level counterpart of setGrantedObjectsForUser: sub-object grants are fetched per
	 * group, without a user code.
	 */
	@SuppressWarnings("unused")
	private void setGrantedObjects(List<BsnObjectDTO> srcList, List<BsnObjectDTO> dstList, Long groupCode) throws DAOException {
		GroupFunctionClient groupFunctionClient = GroupFunctionClient.getInstance();
		for (BsnObjectDTO srcDTO : srcList) {
			// Each match removes the destination entry and breaks, so one destination entry grants
			// at most one source object. For example, src [X, X] and dst [X] grant only the first
			// X.
			for (int i = 0; i != dstList.size(); i++) {
				BsnObjectDTO dstDTO = dstList.get(i);
				if (srcDTO.getCode().equals(dstDTO.getCode()) && canGrantObject(srcDTO)) {
					srcDTO.setGranted(true);
					List<BsnObjectDTO> srcSubBsnObjects = srcDTO.getSubObjects();
					List<BsnObjectDTO> dstSubBsnObjects = groupFunctionClient.getGrantedSubObjectsInObjectTree(groupCode, srcDTO.getCode());
					if (srcSubBsnObjects != null && dstSubBsnObjects != null) {
						setGrantedSubObjects(srcSubBsnObjects, dstSubBsnObjects);
					}
					dstList.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Marks source business objects whose codes appear in dstList, consuming dstList as it goes.
	 * For each match, it fetches that user's granted sub-object tree and marks matching
	 * sub-objects.
	 */
	private void setGrantedObjectsForUser(List<BsnObjectDTO> srcList, List<BsnObjectDTO> dstList, Long groupCode, Long userCode) throws DAOException {
		UserRevokedFunctionClient userFunctionClient = UserRevokedFunctionClient.getInstance();
		for (BsnObjectDTO srcDTO : srcList) {
			for (int i = 0; i != dstList.size(); i++) {
				BsnObjectDTO dstDTO = dstList.get(i);
				if (srcDTO.getCode().equals(dstDTO.getCode()) && canGrantObject(srcDTO)) {
					srcDTO.setGranted(true);

					List<BsnObjectDTO> srcSubBsnObjects = srcDTO.getSubObjects();
					// The sub-object tree is fetched per matched object and per user, so
					// revocations for this user are reflected below the top level.
					List<BsnObjectDTO> dstSubBsnObjects = userFunctionClient.getGrantedSubObjectsTreeInObjectForUser(groupCode, srcDTO.getCode(), userCode);
					if (srcSubBsnObjects != null && dstSubBsnObjects != null) {
						setGrantedSubObjects(srcSubBsnObjects, dstSubBsnObjects);
					}
					dstList.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Matches purely in memory by code, marks matches granted, and recurses into children only
	 * when both sides have child lists. It removes each matched destination entry so that entry
	 * cannot grant a second sibling with the same code.
	 */
	private void setGrantedSubObjects(List<BsnObjectDTO> srcSubObjects, List<BsnObjectDTO> dstSubObjects) {
		for (BsnObjectDTO srcSubObject : srcSubObjects) {
			for (int i = 0; i < dstSubObjects.size(); i++) {
				BsnObjectDTO dstSubObject = dstSubObjects.get(i);
				if (srcSubObject.getCode().equals(dstSubObject.getCode())) {
					srcSubObject.setGranted(true);
					List<BsnObjectDTO> srcSubSubObjects = srcSubObject.getSubObjects();
					List<BsnObjectDTO> dstSubSubObjects = dstSubObject.getSubObjects();
					if (srcSubSubObjects != null && dstSubSubObjects != null) {
						setGrantedSubObjects(srcSubSubObjects, dstSubSubObjects);
					}
					dstSubObjects.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Marks the module granted without further checks, relying on validateModule having passed
	 * earlier in login. Dev objects are loaded for the module; when the list is non-empty, the
	 * user's granted business objects are applied to them and the list is attached to the module.
	 * An empty list leaves the module's dev objects untouched.
	 */
	private void setDevObject(ModuleDTO module, Long groupCode, Long userCode) throws DAOException {
		UserRevokedFunctionClient userRevokedFunctionClient = UserRevokedFunctionClient.getInstance();
		DevObjectClient devObjectClient = DevObjectClient.getInstance();

		module.setGranted(true);

		List<DevObjectDTO> devObjectsList = devObjectClient.getByModule(module);
		if (devObjectsList.size() > 0) {
			List<BsnObjectDTO> dstBsnObjects = userRevokedFunctionClient.getGrantedObjectsInModule(groupCode, userCode, module.getCode());
			if (devObjectsList != null)
				for (DevObjectDTO devObject : devObjectsList) {
					List<BsnObjectDTO> srcBsnObjects = devObject.getBsnObjects();
					if (srcBsnObjects != null)
						setGrantedObjectsForUser(srcBsnObjects, dstBsnObjects, groupCode, userCode);
				}
			module.setDevObjects(devObjectsList);
		}

	}

	/**
	 * Stored as a Boolean attribute; absent counts as false. It survives a module-level login
	 * failure but not other failures or logout.
	 */
	@Override
	public boolean isChangeGroupMnuModule() {
		Boolean b = (Boolean) getAttribute("com.ellavel.sec.engine.Context.ChangeGroupMnuModule");
		return b == null ? false : b.booleanValue();
	}

	@Override
	public void setChangeGroupMnuModule(boolean changeGroup) {
		setAttribute("com.ellavel.sec.engine.Context.ChangeGroupMnuModule", changeGroup);
	}

}
