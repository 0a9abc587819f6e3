package com.ellavel.sec.engine;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.exceptions.BaseException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.entity.UserGroup;
import com.ellavel.sec.business.entity.UserGroupPK;
import com.ellavel.sec.business.exceptions.GroupNotExistsException;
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
 * Keeps per-user login state in two maps. Attributes hold the user group, application, modules and
 * logged-in flag; handler states are kept per handler name. Logout clears both maps, but a failed
 * login clears only the attributes, so handler states survive it. Serializing this object also
 * serializes every stored value.
 */
public class SecurityContextImpl implements SecurityContext, Serializable
{
    // Error Messages.
    private static final String USER_NOT_LINKED_TO_ANY_GROUP =
        "User with code '%d' is not linked to any group.";

    private static final String USER_LINKED_TO_MANY_GROUPS =
        "User with code '%d' is linked to many groups, you should select one group.";

    private static final String GROUP_NOT_EXISTS =
        "Group with code '%d' not exists.";

    private static final String USER_GROUP_NOT_FOUND =
        "Group with code '%d' is not linked by user with code '%d'.";

    private static final String USER_GROUP_LOCKED =
        "Group with code '%d' is locked to user with code '%d'.";

    private static final String USER_GROUP_NOT_ADMIN =
        "User with code '%d' is not admin on group with code '%d'.";

    private static final String MACHINE_NOT_GRANTED =
        "Machine with IP '%s' is not granted to user with code '%d' in group '%d'.";

    private static final String APPLICATION_NOT_GRANTED_TO_GROUP =
        "Application with code '%d' is not granted to group with code '%d'.";

    private static final String APPLICATION_REVOKED_FROM_USER =
        "Application with code '%d' is revoked from user with code '%d' in group with code '%d'.";

    private static final String MAIN_MODULE_NOT_GRANTED_TO_GROUP =
        "Main module with code '%s' in application with code '%d' is not granted to group with code '%d'.";

    private static final String MAIN_MODULE_REVOKED_FROM_USER =
        "Main module with code '%s' in application with code '%d' is revoked from user with code '%d' in group with code '%d'.";

    private static final String MODULE_NOT_GRANTED_TO_GROUP =
    "Module with code '%s' in application with code '%d' is not granted to group with code '%d'.";

    private static final String MODULE_REVOKED_FROM_USER =
        "Module with code '%s' in application with code '%d' is revoked from user with code '%d' in group with code '%d'.";

    // Properties.
    private final Map<String, Object> attributes   = new HashMap<String, Object>();
    private final Map<String, Object> handlersStates  = new HashMap<String, Object>();

    /**
     * Creates a new security context.
     */
    public SecurityContextImpl()
    {
    }

    /**
     * Returns the current security engine.
     */
    @Override
    public SecurityEngine getSecurityEngine()
    {
        return SecurityUtils.getEngine();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void login(Map<String, Object> params) 
    	throws SSOSessionExpiredException, SSOInvalidOperationException, SSOException, BaseException
    {
        // Get clients.
        UserGroupClient userGroupClient = UserGroupClient.getInstance();
        GroupClient groupClient = GroupClient.getInstance();

        // Get SSO context.
        SSOContext ssoContext = getSecurityEngine().getSSOContext();

        // Get user code.
        UserDTO user = ssoContext.getUser();
        Long userCode = user.getCode();

        // Get group code.
        // Retrieve from SSO context.
        Long groupCode = ssoContext.getGroupCode();

        // Retrieve from parameters.
        if (groupCode == null)
        {
            // Used only when the SSO context has no group. A non-Long value under this key fails
            // the cast with ClassCastException.
            groupCode = (Long) params.get("com.ellavel.sec.engine.Context.GroupCode");
        }

        // One of them should be not null.
        UserGroupDTO userGroup = null;
        
        // With no group code from either source, a group is chosen implicitly only when the user
        // belongs to exactly one. Otherwise the caller must pass the group code.
        if (groupCode == null)
        {
            // Get user groups.
            List<UserGroupDTO> userGroups = userGroupClient.getUserGroups(userCode);

            // An empty list means the user has no group at all.
            if (userGroups.size() == 0)
            {
                throw new UserNotLinkedToGroupException(
                    String.format(USER_NOT_LINKED_TO_ANY_GROUP, userCode));
            }
            else
            {
                // Two or more groups is ambiguous, so login stops instead of picking one.
                if (userGroups.size() != 1)
                {
                    throw new UserLinkedToManyGroupsException(
                        String.format(USER_LINKED_TO_MANY_GROUPS, userCode));
                }
                else
                {
                    userGroup = userGroups.get(0);
                    groupCode = userGroup.getGroupCode();
                }
            }
        }
        else
        {
            // Get the user-group.
            UserGroupPK userGroupPK = new UserGroupPK(groupCode, userCode);
            // A null result means the given group code is not linked to this user.
            userGroup = userGroupClient.getByPK(userGroupPK);
            if (userGroup == null)
            {
                throw new UserGroupNotFoundException(
                    String.format(USER_GROUP_NOT_FOUND, groupCode, userCode));
            }
        }

        // Get the group.
        GroupDTO group = groupClient.getByPK(groupCode);
        // Checked on both paths, whether the group was given or chosen implicitly.
        if (group == null)
        {
            throw new GroupNotExistsException(String.format(GROUP_NOT_EXISTS, groupCode));
        }

        // Set members of the user-group.
        userGroup.setUser(user);
        userGroup.setGroup(group);

        // Store the user group.
        setUserGroup(userGroup);

        // Order matters. Validation runs before the application tree is stored, and setLoggedIn
        // comes last, so the flag is set only when every earlier step has succeeded. Any
        // BaseException clears the attributes, so isGroupSelected and isLoggedIn both return false
        // afterwards. Only BaseException triggers the clearing; other exceptions propagate with
        // the user group still stored. Exceptions thrown before this point leave the attributes as
        // they were.
        try
        {
            // Validate security for selected application, module and user group.
            validate(params);

            // Apply security for selected application, module and user group.
            applySecurity(params);

            // Set security attributes.
            setLoginAttributes();

            // Apply logged in operations.
            applyLoggedIn();
        }
        catch (BaseException exception)
        {
            // Clear security context attributes.
            clearAttributes(exception);

            // Re-throw the exception to caller.
            throw exception;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isGroupSelected()
    {
        // The user group is stored before validation, so this is already true while login is still
        // in progress.
        return (getUserGroup() != null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLoggedIn()
    {
        Boolean b = (Boolean) getAttribute("com.ellavel.sec.engine.Context.LoggedIn");

        // An absent attribute counts as not logged in.
        return (b == null ? false : b);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserGroupDTO getUserGroup() 
    {
        return (UserGroupDTO) getAttribute("com.ellavel.sec.engine.Context.UserGroup");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ApplicationDTO getApplication() 
    {
        return (ApplicationDTO) getAttribute("com.ellavel.sec.engine.Context.Application");
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public ModuleDTO getMainModule()
    {
        return (ModuleDTO) getAttribute("com.ellavel.sec.engine.Context.MainModule");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ModuleDTO getModule() 
    {
        return (ModuleDTO) getAttribute("com.ellavel.sec.engine.Context.Module");
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setHandlerState(String handlerName, Object state)
    {
        handlersStates.put(handlerName, state);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getHandlerState(String handlerName)
    {
        return handlersStates.get(handlerName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeHandlerState(String handlerName)
    {
        handlersStates.remove(handlerName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logout()
    {
        // Unlike clearAttributes, this also drops the handler states.
        attributes.clear();
        handlersStates.clear();
    }

    /** Validates the user group, the machine, the application and the modules. */
    protected void validate(Map<String, Object> params) 
        throws BaseException
    {
        // Validate the user group.
        validateUserGroup(params);

        // Validate the machine.
        validateMachine(params);

        // Validate the application.
        validateApplication(params);

        // Validate the main module.
        validateMainModule(params);

        // Validate the module.
        validateModule(params);
    }

    /**
     * Applies the security restrictions of the current user group from the
     * current application.
     * 
     * @throws BaseException
     */
    protected void applySecurity(Map<String, Object> params) 
        throws BaseException
    {
        // Apply user security.

        // Get selected user group.
        UserGroupDTO userGroup = getUserGroup();

        // Get application tree.
        ApplicationDTO application = (ApplicationDTO) SharedUtils.getACopy(
            getSecurityEngine().getApplication());

        // Stored before the granting pass. The setGranted calls below mark nodes of this same
        // object, so the stored application ends up carrying the user's grants.
        setApplication(application);

        // Get user revoked functions client.
        UserRevokedFunctionClient userRevokedFunctionClient = UserRevokedFunctionClient.getInstance();

        // Get the modules tree in the application.
        List<ModuleDTO> srcModulesTree = application.getModules();

        // Get the user granted modules tree in the application.
        List<ModuleDTO> dstModulesTree = userRevokedFunctionClient.getGrantedModulesTreeInApplication(
            userGroup.getGroupCode(), userGroup.getUserCode(), application.getCode()
        );

        // Apply the user granted modules security.
        setGrantedModules(srcModulesTree, dstModulesTree, userGroup.getGroupCode(), userGroup.getUserCode());
        
        // Get the main module.
        Long mainModuleCode = getSecurityEngine().getMainModuleCode();
        if (mainModuleCode != null)
        {
            // Looked up only after granting, so the stored node already carries its granted flag.
            setMainModule(SecurityUtils.getModuleByCode(srcModulesTree, mainModuleCode));
        }

        // Get the module.
        Long moduleCode = getSecurityEngine().getModuleCode();
        if (moduleCode != null)
        {
            setModule(SecurityUtils.getModuleByCode(srcModulesTree, moduleCode));
        }
    }

    /**
     * Sets security attributes in the SSO context.
     */
    protected void setLoginAttributes()
    {
        // Get SSO context.
        SSOContext ssoContext = getSecurityEngine().getSSOContext();

        // Set the group code of the implicitly selected group in the SSO context.
        if (ssoContext.getGroupCode() == null)
        {
            // Set only when the group came from the parameters or was chosen implicitly. A later
            // login then reads it from the SSO context first.
            ssoContext.setGroupCode(getUserGroup().getGroupCode());
        }
    }

    /**
     * Apply operations after successfull login.
     * 
     * @throws SSOServerNotAvailableException
     * @throws SSOException
     */
    protected void applyLoggedIn()
        throws SSOServerNotAvailableException, SSOException
    {
        // Update SSO context attributes.
        SSOContext ssoContext = getSecurityEngine().getSSOContext();
        // Runs before setLoggedIn. If it throws an SSO exception, the flag stays unset.
        ssoContext.updateAttributes();

        setLoggedIn(true);
    }

    /** Returns the value of given attribute. */
    protected Object getAttribute(String attrName)
    {
        return attributes.get(attrName);
    }

    /** Sets the given attribute with the given value. */
    protected void setAttribute(String attrName, Object attrValue)
    {
        attributes.put(attrName, attrValue);
    }

    /** Set the logged in attribute with the given value. */
    protected void setLoggedIn(boolean loggedIn)
    {
        // The boolean is stored autoboxed as Boolean, which isLoggedIn casts back.
        setAttribute("com.ellavel.sec.engine.Context.LoggedIn", loggedIn);
    }

    /** Sets the user group. */
    protected void setUserGroup(UserGroupDTO userGroup)
    {
        setAttribute("com.ellavel.sec.engine.Context.UserGroup", userGroup);
    }

    /** Sets the application into the user context. */
    protected void setApplication(ApplicationDTO application)
    {
        setAttribute("com.ellavel.sec.engine.Context.Application", application);
    }

    /** Sets the main module into the user context. */
    protected void setMainModule(ModuleDTO mainModule)
    {
        setAttribute("com.ellavel.sec.engine.Context.MainModule", mainModule);
    }
    
    /** Sets the module into the user context. */
    protected void setModule(ModuleDTO module)
    {
        setAttribute("com.ellavel.sec.engine.Context.Module", module);
    }

    /** Validate the selected user group. */
    protected void validateUserGroup(Map<String, Object> params) 
        throws BaseException
    {
        // Get given user group.
        UserGroupDTO userGroup = getUserGroup();

        // Validate if the group is locked.
        if (userGroup.getLocked().equals(1L))
        {
            String msg = String.format(USER_GROUP_LOCKED,
                userGroup.getGroupCode(), userGroup.getUserCode());
            throw new UserGroupLockedException(msg);
        }

        // Validate if the user is an administrator in the group, when the
        // engine is in admin mode.
        if (getSecurityEngine().isAdmin())
        {
            // The admin level is checked only when the engine runs in admin mode. Otherwise any
            // level passes.
            if (userGroup.getAdminLevel().equals(UserGroup.GROUP_NOT_ADMIN_LEVEL))
            {
                String msg = String.format(USER_GROUP_NOT_ADMIN,
                    userGroup.getUserCode(), userGroup.getGroupCode());
                throw new UserGroupNotAdminException(msg);
            }
        }
    }

    /**
     * Validate the given machine with current group.
     * 
     * @throws BaseException
     */
    protected void validateMachine(Map<String, Object> params) 
        throws BaseException
    {
        // Get given user group.
        UserGroupDTO userGroup = getUserGroup();

        // Get machine IP.
        String machineIP = (String) params.get("com.ellavel.sec.engine.Context.MachineIP");
        // Without a machine IP parameter, the machine check is skipped entirely.
        if (machineIP == null)
        {
            return;
        }

        // Validate if the machine is granted to the group with given code.
        GroupGrantedMachineClient groupGrantedMachineClient = GroupGrantedMachineClient.getInstance();
        MachineDTO grantedMachine = groupGrantedMachineClient.getGrantedMachine(
            userGroup.getGroupCode(), machineIP, null
        );

        // A null result means the IP is not granted to the user's group.
        if (grantedMachine == null)
        {
            String msg = String.format(MACHINE_NOT_GRANTED, machineIP,
                userGroup.getUserCode(), userGroup.getGroupCode());
            throw new MachineNotGrantedException(msg);
        }
    }

    /** Validate the application. */
    protected void validateApplication(Map<String, Object> params) 
        throws BaseException
    {
        // Get selected user group.
        UserGroupDTO userGroup = getUserGroup();

        // Get application code from security engine.
        Long applicationCode = getSecurityEngine().getApplicationCode();

        // Get group functions client.
        GroupFunctionClient groupFunctionClient = GroupFunctionClient.getInstance();

        // Validate if the application is granted to the given group.
        if (!groupFunctionClient.isGrantedApplication(userGroup.getGroupCode(), applicationCode))
        {
            // Group grant is checked before user revocation, so an ungranted application always
            // reports this message rather than the revoked one.
            String msg = String.format(APPLICATION_NOT_GRANTED_TO_GROUP,
                applicationCode, userGroup.getGroupCode());
            throw new ApplicationNotGrantedToGroupException(msg);
        }

        // Get user revoked functions client.
        UserRevokedFunctionClient userRevokedFunctionClient = UserRevokedFunctionClient.getInstance();

        // Validate if the application is revoked from the user in the group.
        GroupFunctionDTO revokedApplication = userRevokedFunctionClient.getFunctionForApplication(
            userGroup.getGroupCode(), userGroup.getUserCode(), applicationCode);
        // Any revoked-function record for the application counts as revoked for this user in this
        // group.
        if (revokedApplication != null)
        {
            String msg = String.format(APPLICATION_REVOKED_FROM_USER,
                applicationCode, userGroup.getUserCode(), userGroup.getGroupCode());
            throw new ApplicationRevokedFromUserException(msg);
        }
    }

    /** Validate the main module. */
    protected void validateMainModule(Map<String, Object> params) 
        throws BaseException
    {
        // Get selected user group.
        UserGroupDTO userGroup = getUserGroup();

        // Get main module code from security engine.
        Long mainModuleCode = getSecurityEngine().getMainModuleCode();
        // No main module selected means there is nothing to check.
        if (mainModuleCode == null)
        {
            return;
        }
        
        // Get application code from security engine.
        Long applicationCode = getSecurityEngine().getApplicationCode();

        // Get main module code (path string) from security engine.
        String mainModulePathString = getSecurityEngine().getMainModuleCode().toString();
        
        // Get group functions client.
        GroupFunctionClient groupFunctionClient = GroupFunctionClient.getInstance();

        // Validate if the module is granted to the given group.
        if (!groupFunctionClient.isGrantedModule(userGroup.getGroupCode(), mainModuleCode))
        {
            String msg = String.format(MAIN_MODULE_NOT_GRANTED_TO_GROUP,
                mainModulePathString, applicationCode, userGroup.getGroupCode());
            throw new MainModuleNotGrantedToGroupException(msg);
        }

        // Get user revoked functions client.
        UserRevokedFunctionClient userRevokedFunctionClient = UserRevokedFunctionClient.getInstance();

        // Validate if the module is revoked from the user in the group.
        GroupFunctionDTO revokedModule = userRevokedFunctionClient.getFunctionForModule(
            userGroup.getGroupCode(), userGroup.getUserCode(), mainModuleCode);
        if (revokedModule != null)
        {
            String msg = String.format(MAIN_MODULE_REVOKED_FROM_USER,
                mainModulePathString, applicationCode, userGroup.getUserCode(), userGroup.getGroupCode());
            throw new MainModuleRevokedFromUserException(msg);
        }        
    }
    
    /** Validate the module. */
    protected void validateModule(Map<String, Object> params) 
        throws BaseException
    {
        // Get selected user group.
        UserGroupDTO userGroup = getUserGroup();

        // Get module code from security engine.
        Long moduleCode = getSecurityEngine().getModuleCode();
        // No module selected means there is nothing to check.
        if (moduleCode == null)
        {
            return;
        }
        
        // Get application code from security engine.
        Long applicationCode = getSecurityEngine().getApplicationCode();

        // Get module code (path string) from security engine.
        String modulePathString = getSecurityEngine().getModuleCode().toString();
        
        // Get group functions client.
        GroupFunctionClient groupFunctionClient = GroupFunctionClient.getInstance();

        // Validate if the module is granted to the given group.
        if (!groupFunctionClient.isGrantedModule(userGroup.getGroupCode(), moduleCode))
        {
            String msg = String.format(MODULE_NOT_GRANTED_TO_GROUP,
                modulePathString, applicationCode, userGroup.getGroupCode());
            throw new ModuleNotGrantedToGroupException(msg);
        }

        // Get user revoked functions client.
        UserRevokedFunctionClient userRevokedFunctionClient = UserRevokedFunctionClient.getInstance();

        // Validate if the module is revoked from the user in the group.
        GroupFunctionDTO revokedModule = userRevokedFunctionClient.getFunctionForModule(
            userGroup.getGroupCode(), userGroup.getUserCode(), moduleCode);
        if (revokedModule != null)
        {
            String msg = String.format(MODULE_REVOKED_FROM_USER,
                modulePathString, applicationCode, userGroup.getUserCode(), userGroup.getGroupCode());
            throw new ModuleRevokedFromUserException(msg);
        }
    }
    
    /**
     * <p>
     *  Clears all security context attributes when encounters an exception
     *  during login process.
     * </p>
     */
    protected void clearAttributes(BaseException exception)
    {
        // empty the attribute map.
        attributes.clear();
    }

    /**
     * Returns <b>true</b> if the given module can be granted.
     * 
     * @return <b>true</b> if the given module can be granted.
     */
    protected boolean canGrantModule(ModuleDTO module)
    {
        // Hook for subclasses. Returning false leaves a matched module's granted flag unset and
        // skips its objects and sub-modules.
        return true;
    }

    /**
     * Returns <b>true</b> if the given business object can be granted.
     * 
     * @return <b>true</b> if the given business object can be granted.
     */
    protected boolean canGrantObject(BsnObjectDTO bsnObject)
    {
        // Hook for subclasses. Returning false leaves a matched object's granted flag unset and
        // skips its sub-objects.
        return true;
    }
    
    /**
     * Applies security privileges on given source modules tree by intersecting
     * with given destination modules tree.
     * 
     * @throws DAOException
     */
    private void setGrantedModules(List<ModuleDTO> srcModulesTree, List<ModuleDTO> dstModulesTree, Long groupCode, Long userCode)
        throws DAOException
    {
        // Get user revoked functions client.
        UserRevokedFunctionClient userRevokedFunctionClient = UserRevokedFunctionClient.getInstance();

        // Iterate source items.
        for (ModuleDTO srcModule: srcModulesTree)
        {
            // Try to find given source Module in the granted modules tree.
            for (int i = 0; i < dstModulesTree.size(); i++)
            {
                // Source and granted modules are matched by code. Granted flags are only ever set
                // to true, never cleared here.
                ModuleDTO dstModule = dstModulesTree.get(i);

                // If found, grant it.
                if (srcModule.getCode().equals(dstModule.getCode()) &&
                    canGrantModule(srcModule))
                {
                    // The business objects are fetched once per matched module and shared by all
                    // its dev objects below.
                    srcModule.setGranted(true);

                    // Get granted business objects in the module.
                    List<BsnObjectDTO> dstBsnObjects = userRevokedFunctionClient.getGrantedObjectsInModule(
                        groupCode, userCode, srcModule.getCode());

                    // Get dev objects in current module.
                    List<DevObjectDTO> devObjects = srcModule.getDevObjects();

                    // A module with no dev objects still gets granted and still has its
                    // sub-modules processed.
                    if (devObjects != null)
                    {
                        // Iterate over the dev objects in current module.
                        for (DevObjectDTO devObject: devObjects)
                        {
                            // Get business objects of the dev object.
                            List<BsnObjectDTO> srcBsnObjects = devObject.getBsnObjects();
                            // setGrantedObjectsForUser removes each matched entry from the shared
                            // list, so an object matched under one dev object cannot be matched
                            // again under a later dev object of the same module.
                            if (srcBsnObjects != null)
                            {
                                // Apply business objects privileges from the granted objects.
                                setGrantedObjectsForUser(srcBsnObjects, dstBsnObjects, groupCode, userCode);
                            }
                        }
                    }

                    // Get current node sub-modules tree.
                    List<ModuleDTO> srcSubModulesTree = srcModule.getSubModules();

                    // Get sub-modules tree in the granted modules.
                    List<ModuleDTO> dstSubModulesTree = dstModule.getSubModules();

                    // If both trees exists,
                    if (srcSubModulesTree != null && dstSubModulesTree != null)
                    {
                        // Intersect them.
                        setGrantedModules(srcSubModulesTree, dstSubModulesTree, groupCode, userCode);

                        // Remove the granted module.
                        dstModulesTree.remove(i);

                        // Break the inner loop.
                        break;
                    }
                }
            }
        }        
    }

    /**
     * Group-level variant: sub-object grants are fetched by group code alone, without a user code.
     * Each matched entry is removed from dstList.
     */
    private void setGrantedObjects(List<BsnObjectDTO> srcList, List<BsnObjectDTO> dstList, Long groupCode)
        throws DAOException
    {
        // Get group functions client.
        GroupFunctionClient groupFunctionClient = GroupFunctionClient.getInstance();

        // Iterate source items.
        for (BsnObjectDTO srcDTO: srcList)
        {
            // Try to find given source object in the granted objects tree.
            for (int i = 0; i != dstList.size(); i++)
            {
                // Removing at index i is safe only because the loop breaks right after the
                // removal.
                BsnObjectDTO dstDTO = dstList.get(i);

                // If found, remove it from the destination list.
                if (srcDTO.getCode().equals(dstDTO.getCode()) &&
                    canGrantObject(srcDTO))
                {
                    // Ensure that the object has privileges.
                    srcDTO.setGranted(true);

                    // Get current node sub-objects tree.
                    List<BsnObjectDTO> srcSubBsnObjects = srcDTO.getSubObjects();

                    // Get sub-objects tree in the granted tree.
                    List<BsnObjectDTO> dstSubBsnObjects = groupFunctionClient.getGrantedSubObjectsInObjectTree(
                        groupCode, srcDTO.getCode());

                    // If both trees exists,
                    if (srcSubBsnObjects != null && dstSubBsnObjects != null)
                    {
                        // Intersect them.
                        setGrantedSubObjects(srcSubBsnObjects, dstSubBsnObjects);
                    }

                    // Remove the granted object.
                    dstList.remove(i);

                    // Break the inner loop.
                    break;
                }
            }
        }
    }

    /**
     * User-level variant: sub-object grants are fetched per group and user. Matched entries are
     * removed from dstList, which mutates the caller's list.
     */
    private void setGrantedObjectsForUser(List<BsnObjectDTO> srcList, List<BsnObjectDTO> dstList, Long groupCode, Long userCode)
        throws DAOException
    {
        // Get user revoked functions client.
        UserRevokedFunctionClient userFunctionClient = UserRevokedFunctionClient.getInstance();

        // Iterate source items.
        for (BsnObjectDTO srcDTO: srcList)
        {
            // Try to find given source object in the granted objects tree.
            for (int i = 0; i != dstList.size(); i++)
            {
                // Removing at index i is safe only because the loop breaks right after the
                // removal.
                BsnObjectDTO dstDTO = dstList.get(i);

                // If found, remove it from the destination list.
                if (srcDTO.getCode().equals(dstDTO.getCode()) &&
                    canGrantObject(srcDTO))
                {
                    // Ensure that the object has privileges.
                    srcDTO.setGranted(true);

                    // Get current node sub-objects tree.
                    List<BsnObjectDTO> srcSubBsnObjects = srcDTO.getSubObjects();

                    // Get sub-objects tree in the granted tree.
                    List<BsnObjectDTO> dstSubBsnObjects = userFunctionClient.getGrantedSubObjectsTreeInObjectForUser(
                        groupCode, srcDTO.getCode(), userCode);

                    // If both trees exists,
                    if (srcSubBsnObjects != null && dstSubBsnObjects != null)
                    {
                        // Intersect them.
                        setGrantedSubObjects(srcSubBsnObjects, dstSubBsnObjects);
                    }

                    // Remove the granted object.
                    dstList.remove(i);

                    // Break the inner loop.
                    break;
                }
            }
        }
    }

    /**
     * Recurses on the granted tree's own sub-objects, with no further client lookups. Matched
     * entries are removed from dstSubObjects.
     */
    private void setGrantedSubObjects(List<BsnObjectDTO> srcSubObjects, List<BsnObjectDTO> dstSubObjects)
    {
        // Iterate source items.
        for (BsnObjectDTO srcSubObject: srcSubObjects)
        {
            // Try to find given source object in the granted objects tree.
            for (int i = 0; i < dstSubObjects.size(); i++)
            {
                // Removing at index i is safe only because the loop breaks right after the
                // removal.
                BsnObjectDTO dstSubObject = dstSubObjects.get(i);

                // If found, remove it from the destination list.
                if (srcSubObject.getCode().equals(dstSubObject.getCode()))
                {
                    // Ensure that the object has privileges.
                    srcSubObject.setGranted(true);

                    // Get current node sub-objects tree.
                    List<BsnObjectDTO> srcSubSubObjects = srcSubObject.getSubObjects();

                    // Get sub-objects tree in the granted objects tree.
                    List<BsnObjectDTO> dstSubSubObjects = dstSubObject.getSubObjects();

                    // If both trees exists,
                    if (srcSubSubObjects != null && dstSubSubObjects != null)
                    {
                        // Intersect them.
                        setGrantedSubObjects(srcSubSubObjects, dstSubSubObjects);
                    }

                    // Remove the granted object.
                    dstSubObjects.remove(i);

                    // Break the inner loop.
                    break;
                }
            }
        }
    }

}
