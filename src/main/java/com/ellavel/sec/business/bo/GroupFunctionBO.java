/*
 * Manages which applications, modules and business objects a group holds, and which sub-objects
 * are revoked for it, as a single shared instance backed by GroupFunctionDAO. Listing methods take
 * the records the DAO holds for the target group and keep only those that UserRevokedFunctionBO
 * reports as granted to the logged-in group and user, so an assigner only sees what it may hand
 * out; a target group that GroupBO reports as root skips this filter and sees everything. Grant
 * methods add a GroupFunction stamped with the assigner and may cascade to contained modules and
 * objects. Revocation works downward: an application's module trees are revoked first, each
 * module's sub-modules before its own objects, and a parent grant is deleted only once the DAO
 * reports no children left. Writes run between openTransaction and closeTransaction, passing false
 * on failure and rethrowing.
 */
package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.bo.shared.BOUtils;
import com.ellavel.sec.business.dao.GroupFunctionDAO;
import com.ellavel.sec.business.dto.reports.ModuleUsersSearchDTO;
import com.ellavel.sec.business.entity.Application;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.Group;
import com.ellavel.sec.business.entity.GroupFunction;
import com.ellavel.sec.business.entity.Module;
import com.ellavel.sec.business.entity.ModuleMenuItem;
import com.ellavel.sec.business.entity.User;
import com.ellavel.sec.business.exceptions.ApplicationHasGrantedModulesException;
import com.ellavel.sec.business.exceptions.ModuleHasGrantedObjectsException;
import com.ellavel.sec.business.exceptions.NoPrivilegesExistsException;
import com.ellavel.sec.business.exceptions.PrivilegesAlreadyExistsException;

import java.util.ArrayList;
import java.util.List;

public class GroupFunctionBO extends BaseBO
{
	/**
	 * Templates for String.format; %d receives the Long code of the application or module that
	 * still has children granted to the group.
	 */
	private static final String APPLICATION_HAS_GRANTED_MODULES = "Application with code '%d' still has granted Modules, it cann't be deleted.";
	private static final String MODULE_HAS_GRANTED_OBJECTS = "Module with code '%d' still has granted Objects, it cann't be deleted.";
	/**
	 * Created eagerly; with the private constructor, getInstance is the only way to obtain this
	 * object.
	 */
	private static final GroupFunctionBO intsance = new GroupFunctionBO();

	private GroupFunctionBO()
	{
		// BaseBO is given the DAO class here, and getDAOObject below casts its result back to
		// GroupFunctionDAO.
		super(GroupFunctionDAO.class);
	}

	public static GroupFunctionBO getInstance()
	{
		return intsance;
	}
	
	/**
	 * Returns the target group's applications that the logged-in user also holds, in the group's
	 * order, matched by code. Example: group holds codes 1, 2, 3 and the user holds 2, 3, 5,
	 * giving [2, 3]. The name filter applies only to the group's list; the user's list is fetched
	 * unfiltered.
	 */
	public <T extends Application> List<T> getGrantedApplications(Class<T> dtoType, Long groupCode, Long loggedInGroupCode, Long loggedInUserCode, String applicationNameFilter) throws DAOException
	{
		GroupBO groupBO = GroupBO.getInstance();
		ApplicationBO applicationBO = ApplicationBO.getInstance();
		
		// A root target group gets every application, ignoring both the name filter and the
		// logged-in user's grants.
		if (groupBO.isRootGroup(groupCode))
			return applicationBO.getAll(dtoType);
		
		GroupFunctionDAO groupFunctionDAO = getDAOObject();

		UserRevokedFunctionBO userRevokedFunctionBO = UserRevokedFunctionBO.getInstance(); 
		
		List<T> grantedApps = new ArrayList<T>();
		
		List<T> grantedAppsInGroup = groupFunctionDAO.getGrantedApplications(dtoType, groupCode, applicationNameFilter);
		
		// Either list being empty makes the intersection empty, so the DAO or user lookup that
		// follows is skipped.
		if (grantedAppsInGroup.size() == 0)
			return grantedApps;

		List<T> grantedAppsForLoggedInUser = userRevokedFunctionBO.getGrantedApplications(dtoType, loggedInGroupCode, loggedInUserCode, null);
		
		if (grantedAppsForLoggedInUser.size() == 0)
			return grantedApps;
		
		for (T grantedApp : grantedAppsInGroup)
		{
			for (T grantedBaseApp : grantedAppsForLoggedInUser)
			{
				// Matching is by code, not object identity; the break keeps each group entry from
				// being added more than once.
				if (SharedUtils.equalsObjects(grantedApp.getCode(), grantedBaseApp.getCode()))
				{
					grantedApps.add(grantedApp);
					break;
				}
			}
		}
		
		return grantedApps;
	}
	
	/**
	 * Revokes in three steps: each module tree the assigner can see is revoked recursively in one
	 * transaction; then, if the DAO still reports modules granted in this application,
	 * ApplicationHasGrantedModulesException is thrown and the application grant stays; otherwise
	 * user entries and the group grant are deleted.
	 */
	public void revokeGrantedApplication(Long groupCode, Long applicationCode, Long loggedInGroupCode, Long loggedInUserCode) throws DAOException, ApplicationHasGrantedModulesException, ModuleHasGrantedObjectsException
	{
		GroupFunctionDAO groupFunctionDAO = getDAOObject();
		
		UserRevokedFunctionBO userRevokedFunctionBO = UserRevokedFunctionBO.getInstance();

		List<Module> grantedModulesTreesList = getGrantedModulesTreeInApplication(Module.class, groupCode, applicationCode, loggedInGroupCode, loggedInUserCode);

		try
		{
			// No transaction is opened when the assigner sees no granted modules.
			if (grantedModulesTreesList.size() != 0)
			{
				openTransaction();

				for (Module moduleTree : grantedModulesTreesList)
				{
					revokeGrantedModule(groupCode, moduleTree, loggedInGroupCode, loggedInUserCode);
				}

				closeTransaction(true);
			}
		}
		catch (DAOException e)
		{
			// Module revocations already committed stay in place when the application check below
			// throws.
			closeTransaction(false);
			throw e;
		}
		catch (ModuleHasGrantedObjectsException e)
		{
			closeTransaction(false);
			throw e;
		}
		
		// Catches modules the assigner could not see, since the loop above only covered the
		// assigner's visible trees.
		if (groupFunctionDAO.isApplicationHasGrantedModules(groupCode, applicationCode))
		{
			String msg = String.format(APPLICATION_HAS_GRANTED_MODULES, applicationCode);
			throw new ApplicationHasGrantedModulesException(msg);
		}
		
		try
		{
			openTransaction();
			
			// User entries are removed before the group grant, both in one transaction; the null
			// module and object codes scope both deletes to the application.
			userRevokedFunctionBO.deleteFunctionForUsersInGroupTree(groupCode, applicationCode, null, null);
			
			groupFunctionDAO.deleteGrantedFunctionForGroupTree(groupCode, applicationCode, null, null);
			
			closeTransaction(true);
		}
		catch (DAOException e)
		{
			closeTransaction(false);
			throw e;
		}
	}
	
	/**
	 * Returns applications the logged-in user holds that the target group lacks. Example: user
	 * holds 1, 2, 3 and the group holds 2, giving [1, 3]. There is no root shortcut here, and the
	 * name filter applies to the user's list.
	 */
	public <T extends Application> List<T> getNotGrantedApplications(Class<T> dtoType, Long groupCode, Long loggedInGroupCode, Long loggedInUserCode, String applicationNameFilter) throws DAOException
	{
		GroupFunctionDAO groupFunctionDAO = getDAOObject();
		
		UserRevokedFunctionBO userRevokedFunctionBO = UserRevokedFunctionBO.getInstance();

		List<T> notGrantedApps = new ArrayList<T>();
		
		List<T> grantedAppsForLoggedInUser = userRevokedFunctionBO.getGrantedApplications(dtoType, loggedInGroupCode, loggedInUserCode, applicationNameFilter);
		
		if (grantedAppsForLoggedInUser.size() == 0)
			return notGrantedApps;
		
		List<T> grantedAppsInGroup = groupFunctionDAO.getGrantedApplications(dtoType, groupCode, null);
		
		// With nothing granted to the group, the user's own list is returned as is rather than a
		// copy.
		if (grantedAppsInGroup.size() == 0)
			return grantedAppsForLoggedInUser;

		for (T grantedBaseApp : grantedAppsForLoggedInUser)
		{
			boolean notGranted = true;
			
			for (int i = 0; i != grantedAppsInGroup.size(); i++)
			{
				T grantedApp = grantedAppsInGroup.get(i);
				
				if (SharedUtils.equalsObjects(grantedBaseApp.getCode(), grantedApp.getCode()))
				{
					notGranted = false;
					// Removing the matched entry shortens later inner scans; the break right after
					// keeps the index loop consistent.
					grantedAppsInGroup.remove(i);
					break;
				}
			}
			
			if (notGranted)
				notGrantedApps.add(grantedBaseApp);
		}
		
		return notGrantedApps;
	}
	
	/**
	 * Adds the application grant and, when grantRelated is set, cascades: a root assigner
	 * bulk-adds all modules and objects of the application through the DAO, while any other
	 * assigner grants each module it holds, each with its own objects.
	 */
	public void grantApplication(Long groupCode, Long applicationCode, Long loggedInGroupCode, Long loggedInUserCode, Boolean grantRelated) throws DAOException
	{
		GroupFunctionDAO groupFunctionDAO = getDAOObject();
		
		UserRevokedFunctionBO userRevokedFunctionBO = UserRevokedFunctionBO.getInstance();
		
		GroupBO groupBO = GroupBO.getInstance();
		
		GroupFunction grantedApplication = getNewGroupFunction(groupCode, loggedInGroupCode, loggedInUserCode);
		
		grantedApplication.setGrantedApplicationCode(applicationCode);
		
		try
		{
			openTransaction();
			
			groupFunctionDAO.add(grantedApplication);
			
			if (grantRelated)
			{
				if (groupBO.isRootGroup(loggedInGroupCode))
				{
					grantApplicationRelatedByRootGroup(groupCode, applicationCode, loggedInGroupCode, loggedInUserCode);
				}
				else
				{
					// Only modules the assigner holds in this application are cascaded, so the
					// target never gains more than the assigner has.
					List<Module> grantedModulesList = userRevokedFunctionBO.getGrantedModulesInApplication(Module.class, loggedInGroupCode, loggedInUserCode, applicationCode);
					
					for (Module module : grantedModulesList)
					{
						grantModule(groupCode, module, loggedInGroupCode, loggedInUserCode, true);
					}
				}
			}

			closeTransaction(true);
		}
		catch (DAOException e)
		{
			closeTransaction(false);
			throw e;
		}
	}
	
	/**
	 * Same intersection as getGrantedApplications but for one application's modules, with the flat
	 * result passed to BOUtils.buildEntitiesTree with a null parent. A root target group gets
	 * every module in the application.
	 */
	public <T extends Module> List<T> getGrantedModulesTreeInApplication(Class<T> dtoType, Long groupCode, Long applicationCode, Long loggedInGroupCode, Long loggedInUserCode) throws DAOException
	{	
		GroupBO groupBO = GroupBO.getInstance();
		ModuleBO moduleBO = ModuleBO.getInstance();
		
		if (groupBO.isRootGroup(groupCode))
		{
			List<T> grantedModules = moduleBO.getModulesInApplication(dtoType, applicationCode);
			
			return BOUtils.buildEntitiesTree(grantedModules, null);
		}
		
		GroupFunctionDAO groupFunctionDAO = getDAOObject();
		
		UserRevokedFunctionBO userRevokedFunctionBO = UserRevokedFunctionBO.getInstance();

		List<T> grantedModules = new ArrayList<T>();
		
		List<T> grantedModulesInGroup = groupFunctionDAO.getGrantedModulesInApplication(dtoType, groupCode, applicationCode);
		
		if (grantedModulesInGroup.size() == 0)
			return grantedModules;
		
		List<T> grantedModulesForLoggedInUser = userRevokedFunctionBO.getGrantedModulesInApplication(dtoType, loggedInGroupCode, loggedInUserCode, applicationCode);

		if (grantedModulesForLoggedInUser.size() == 0)
			return grantedModules;
		
		for (T grantedModule : grantedModulesInGroup)
		{
			for (int i = 0; i < grantedModulesForLoggedInUser.size(); i++)
			{
				T grantedModuleForUser = grantedModulesForLoggedInUser.get(i);
				
				if (SharedUtils.equalsObjects(grantedModule.getCode(), grantedModuleForUser.getCode()))
				{
					grantedModules.add(grantedModule);
					// Removing the matched user entry shortens later scans; the break follows
					// immediately so the index stays valid.
					grantedModulesForLoggedInUser.remove(i);
					break;
				}
			}
		}
		
		return BOUtils.buildEntitiesTree(grantedModules, null);
	}
	
	/**
	 * Adds the module grant; with grantRelated set, a root assigner adds all the module's objects
	 * in bulk, any other assigner copies its own module objects through grantModuleObjects.
	 */
	public void grantModule(Long groupCode, Module module, Long loggedInGroupCode, Long loggedInUserCode, Boolean grantRelated) throws DAOException
	{
		GroupFunctionDAO groupFunctionDAO = getDAOObject();
		
		GroupBO groupBO = GroupBO.getInstance();
		
		GroupFunction grantedModule = getNewGroupFunction(groupCode, loggedInGroupCode, loggedInUserCode);
		
		grantedModule.setGrantedModuleCode(module.getCode());

		try
		{
			openTransaction();
			
			groupFunctionDAO.add(grantedModule);
			
			if (grantRelated)
			{
				if (groupBO.isRootGroup(loggedInGroupCode))
				{
					grantModuleRelatedByRootGroup(groupCode, module.getCode(), loggedInGroupCode, loggedInUserCode);
				}
				else
				{
					grantModuleObjects(grantedModule);
				}
			}

			closeTransaction(true);
		}
		catch (DAOException e)
		{
			closeTransaction(false);
			throw e;
		}
	}
	
	/**
	 * Both DAO calls read the assigner group and user, module code and target group from the
	 * record, so it must already have those set, as grantModule does before calling.
	 */
	private void grantModuleObjects(GroupFunction grantedModule) throws DAOException
	{
		GroupFunctionDAO groupFunctionDAO = getDAOObject();
		
		groupFunctionDAO.addUserGrantedObjectsInModule(grantedModule.getAssignerGroupCode(), grantedModule.getAssignerUserCode(), grantedModule.getGrantedModuleCode(), grantedModule.getGroupCode());

		groupFunctionDAO.addUserRevokedSubObjectsInModule(grantedModule.getAssignerGroupCode(), grantedModule.getAssignerUserCode(), grantedModule.getGrantedModuleCode(), grantedModule.getGroupCode());
	}
	
	/**
	 * Builds an unsaved record holding only the target group and assigner; each caller in this
	 * class then sets one of the application, module, object or revoked sub-object codes.
	 */
	private GroupFunction getNewGroupFunction(Long groupCode, Long loggedInGroupCode, Long loggedInUserCode)
	{
		GroupFunction groupFunction = new GroupFunction();
		
		groupFunction.setAssignerGroupCode(loggedInGroupCode);
		groupFunction.setAssignerUserCode(loggedInUserCode);
		groupFunction.setGroupCode(groupCode);
		
		return groupFunction;
	}
	
	/**
	 * Objects in the module granted to the target group and also to the logged-in user, matched by
	 * code in the group's order; a root target group gets every object in the module.
	 */
	public <T extends BsnObject> List<T> getGrantedObjectsInModule(Class<T> dtoType, Long groupCode, Long moduleCode, Long loggedInGroupCode, Long loggedInUserCode) throws DAOException
	{
		GroupBO groupBO = GroupBO.getInstance();
		BsnObjectBO bsnObjectBO = BsnObjectBO.getInstance();
		
		if (groupBO.isRootGroup(groupCode))
			return (List<T>) bsnObjectBO.getObjectsInModule(dtoType, moduleCode);
		
		GroupFunctionDAO groupFunctionDAO = getDAOObject();
		
		UserRevokedFunctionBO userRevokedFunctionBO = UserRevokedFunctionBO.getInstance(); 

		List<T> grantedObjects = new ArrayList<T>();
		
		List<T> grantedObjectsInGroup = groupFunctionDAO.getGrantedObjectsInModule(dtoType, groupCode, moduleCode);
		
		if (grantedObjectsInGroup.size() == 0)
			return grantedObjects;
		
		List<T> grantedObjectsForLoggedInUser = userRevokedFunctionBO.getGrantedObjectsInModule(dtoType, loggedInGroupCode, loggedInUserCode, moduleCode);
		
		if (grantedObjectsForLoggedInUser.size() == 0)
			return grantedObjects;
		
		for (T grantedObject : grantedObjectsInGroup)
		{
			for (int i = 0; i < grantedObjectsForLoggedInUser.size(); i++)
			{
				T grantedObjectForUser = grantedObjectsForLoggedInUser.get(i);
				
				if (SharedUtils.equalsObjects(grantedObject.getCode(), grantedObjectForUser.getCode()))
				{
					grantedObjects.add(grantedObject);
					grantedObjectsForLoggedInUser.remove(i);
					break;
				}
			}
		}
		
		return grantedObjects;
	}
	
	/**
	 * Objects in the module the logged-in user holds but the target group lacks; like
	 * getNotGrantedApplications it has no root shortcut and returns the user's list unchanged when
	 * the group holds none.
	 */
	public <T extends BsnObject> List<T> getNotGrantedObjectsInModule(Class<T> dtoType, Long groupCode, Long moduleCode, Long loggedInGroupCode, Long loggedInUserCode) throws DAOException
	{
		GroupFunctionDAO groupFunctionDAO = getDAOObject();
		
		UserRevokedFunctionBO userRevokedFunctionBO = UserRevokedFunctionBO.getInstance();

		List<T> notGrantedObjects = new ArrayList<T>();
		
		List<T> grantedObjectsForLoggedInUser = userRevokedFunctionBO.getGrantedObjectsInModule(dtoType, loggedInGroupCode, loggedInUserCode, moduleCode);
		
		if (grantedObjectsForLoggedInUser.size() == 0)
			return notGrantedObjects;

		List<T> grantedObjectsInGroup = groupFunctionDAO.getGrantedObjectsInModule(dtoType, groupCode, moduleCode);
		
		if (grantedObjectsInGroup.size() == 0)
			return grantedObjectsForLoggedInUser;
		
		for (T grantedModuleForUser : grantedObjectsForLoggedInUser)
		{
			boolean notGranted = true;
			
			for (int i = 0; i < grantedObjectsInGroup.size(); i++)
			{
				T grantedModule = grantedObjectsInGroup.get(i);
				
				if (SharedUtils.equalsObjects(grantedModuleForUser.getCode(), grantedModule.getCode()))
				{
					notGranted = false;
					grantedObjectsInGroup.remove(i);
					break;
				}
			}
			
			if (notGranted)
				notGrantedObjects.add(grantedModuleForUser);
		}
		
		return notGrantedObjects;
	}
	
	/**
	 * Adds the object grant and, in the same transaction, the DAO's
	 * addUserRevokedSubObjectsInObjectTree entries for the object, keyed by the assigner and the
	 * target group.
	 */
	public void grantObject(Long groupCode, BsnObject object, Long loggedInGroupCode, Long loggedInUserCode) throws DAOException
	{
		GroupFunctionDAO groupFunctionDAO = getDAOObject();

		GroupFunction grantedObject = getNewGroupFunction(groupCode, loggedInGroupCode, loggedInUserCode);
		
		grantedObject.setGrantedObjectCode(object.getCode());
		
		try
		{
			openTransaction();
			
			groupFunctionDAO.add(grantedObject);
			
			groupFunctionDAO.addUserRevokedSubObjectsInObjectTree(loggedInGroupCode, loggedInUserCode, object.getCode(), groupCode);
						
			closeTransaction(true);
		}
		catch (DAOException e)
		{
			closeTransaction(false);
			throw e;
		}
	}
	
	/**
	 * Depth-first: every sub-module is revoked before this module's own objects and grant.
	 * Example: module M with sub-module S revokes S's objects, then S, then M's objects, then M.
	 * An exception from a sub-module stops the walk before M is touched.
	 */
	public void revokeGrantedModule(Long groupCode, Module moduleTree, Long loggedInGroupCode, Long loggedInUserCode) throws DAOException, ModuleHasGrantedObjectsException
	{
		GroupFunctionDAO groupFunctionDAO = getDAOObject();
		
		UserRevokedFunctionBO userRevokedFunctionBO = UserRevokedFunctionBO.getInstance();
		
		if (moduleTree.getSubModules() != null && moduleTree.getSubModules().size() > 0)
		{
			for (Module subModule : moduleTree.getSubModules())
			{
				revokeGrantedModule(groupCode, subModule, loggedInGroupCode, loggedInUserCode);
			}
		}
		
		// Only objects the assigner can see are revoked here; the check below catches the rest.
		List<BsnObject> objectsList = getGrantedObjectsInModule(BsnObject.class, groupCode, moduleTree.getCode(), loggedInGroupCode, loggedInUserCode);

		
		try
		{
			if (objectsList.size() != 0)
			{
				openTransaction();

				for (BsnObject object : objectsList)
				{
					revokeGrantedObject(groupCode, object.getCode());
				}

				closeTransaction(true);
			}
		}
		catch (DAOException e)
		{
			closeTransaction(false);
			throw e;
		}
		
		// Objects still granted, including any outside the assigner's view, block deletion of the
		// module grant.
		if (groupFunctionDAO.isModuleHasGrantedObjects(groupCode, moduleTree.getCode()))
		{
			String msg = String.format(MODULE_HAS_GRANTED_OBJECTS, moduleTree.getCode());
			throw new ModuleHasGrantedObjectsException(msg);
		}
		
		try
		{
			openTransaction();
			
			// Scoped to the module by passing null application and object codes.
			userRevokedFunctionBO.deleteFunctionForUsersInGroupTree(groupCode, null, moduleTree.getCode(), null);
			
			groupFunctionDAO.deleteGrantedFunctionForGroupTree(groupCode, null, moduleTree.getCode(), null);
			
			closeTransaction(true);
		}
		catch (DAOException e)
		{
			closeTransaction(false);
			throw e;
		}
	}
	
	/**
	 * Deletes in order: the group's revoked sub-object entries under the object, then user
	 * entries, then the group grant. No visibility check against the logged-in user is made here.
	 */
	public void revokeGrantedObject(Long groupCode, Long objectCode) throws DAOException
	{
		GroupFunctionDAO groupFunctionDAO = getDAOObject();
		
		UserRevokedFunctionBO userRevokedFunctionBO = UserRevokedFunctionBO.getInstance();
		
		try
		{
			openTransaction();
			
			groupFunctionDAO.deleteRevokedSubObjectsInObjectTree(groupCode, objectCode);
			
			userRevokedFunctionBO.deleteFunctionForUsersInGroupTree(groupCode, null, null, objectCode);
			
			groupFunctionDAO.deleteGrantedFunctionForGroupTree(groupCode, null, null, objectCode);
					
			closeTransaction(true);
		}
		catch (DAOException e)
		{
			closeTransaction(false);
			throw e;
		}
		
	}
	
	/**
	 * Sub-objects of objectCode, all of them for a root group or only the group's granted ones
	 * otherwise, built into a tree whose top parent is objectCode.
	 */
	public <T extends BsnObject> List<BsnObject> getGrantedSubObjectsTreeInObject(Class<T> dtoType, Long groupCode, Long objectCode) throws DAOException
	{
		GroupFunctionDAO groupFunctionDAO = getDAOObject();
		
		GroupBO groupBO = GroupBO.getInstance();
		BsnObjectBO bsnObjectBO = BsnObjectBO.getInstance();
		
		List<T> subObjecstList = null;
		
		if (groupBO.isRootGroup(groupCode))
			subObjecstList = bsnObjectBO.getSubObjectsInObject(dtoType, objectCode);
		else
			subObjecstList = groupFunctionDAO.getGrantedSubObjectsInObject(dtoType, groupCode, objectCode);
		
		return (List<BsnObject>) BOUtils.buildEntitiesTree(subObjecstList, objectCode);
	}
	
	/**
	 * Granting a sub-object means deleting the group's revoked entry for it; no transaction is
	 * opened here.
	 */
	public void grantSubObject(Long groupCode, Long subObjectCode) throws DAOException
	{
		GroupFunctionDAO groupFunctionDAO = getDAOObject();
		
		groupFunctionDAO.deleteRevokedSubObejct(groupCode, subObjectCode);
	}
	
	/**
	 * In one transaction, descendant groups are processed first, then the group itself is always
	 * given the revoked entry regardless of whether it holds objectCode.
	 */
	public void revokeSubObejct(Group group, Long objectCode, Long subObjectCode, Long loggedInGroupCode, Long loggedInUserCode) throws DAOException
	{
		List<Group> subGroups = group.getSubGroups();
		
		try
		{
			openTransaction();
			
			if (subGroups != null)
				deleteRevokedSubObejctTreeFromSubGroups(subGroups, objectCode, subObjectCode, loggedInGroupCode, loggedInUserCode);
			
			deleteRevokedSubObejctTree(group, subObjectCode, loggedInGroupCode, loggedInUserCode);
			
			closeTransaction(true);
		}
		catch (DAOException e)
		{
			closeTransaction(false);
			throw e;
		}
	}
	
	/**
	 * A sub-group gets the revoked entry only when it holds objectCode, but its own sub-groups are
	 * still visited either way.
	 */
	private void deleteRevokedSubObejctTreeFromSubGroups(List<Group> subGroups, Long objectCode, Long subObjectCode, Long loggedInGroupCode, Long loggedInUserCode) throws DAOException
	{
		GroupFunctionDAO groupFunctionDAO = getDAOObject();
		
		for (Group subGroup : subGroups)
		{
			if (groupFunctionDAO.isObjectGranted(subGroup.getCode(), objectCode))
			{
				deleteRevokedSubObejctTree(subGroup, subObjectCode, loggedInGroupCode, loggedInUserCode);
			}
			
			List<Group> subSubGroups = subGroup.getSubGroups();
			
			if (subSubGroups != null)
				deleteRevokedSubObejctTreeFromSubGroups(subSubGroups, objectCode, subObjectCode, loggedInGroupCode, loggedInUserCode);
		}
	}
	
	/**
	 * Removes the DAO's existing entries for the group and sub-object, then adds a new revoked
	 * entry stamped with the assigner; it relies on the caller's transaction.
	 */
	private void deleteRevokedSubObejctTree(Group group, Long subObjectCode, Long loggedInGroupCode, Long loggedInUserCode) throws DAOException
	{
		GroupFunctionDAO groupFunctionDAO = getDAOObject();

		groupFunctionDAO.deleteRevokedSubObejctTree(group.getCode(), subObjectCode);

		GroupFunction groupRevokedSubObject = getNewGroupFunction(group.getCode(), loggedInGroupCode, loggedInUserCode);
		
		groupRevokedSubObject.setRevokedSubObjectCode(subObjectCode);
		
		groupFunctionDAO.add(groupRevokedSubObject);
	}
	
	public void add(GroupFunction groupFunction) throws DAOException
	{
		GroupFunctionDAO groupFunctionDAO = getDAOObject();
		
		try
		{
			openTransaction();
			groupFunctionDAO.add(groupFunction);
			closeTransaction(true);
		}
		catch (DAOException e)
		{
			closeTransaction(false);
			throw e;
		}
	}

	public <T extends GroupFunction> GroupFunction getFunctionForApplication(Class<T> dtoType, Long groupCode, Long applicationCode) throws DAOException
	{
		GroupFunctionDAO groupFunctionDAO = getDAOObject();
		
		// The DAO's get takes the group, then application, module and object codes, plus a fifth
		// slot left null by all three lookups.
		return groupFunctionDAO.get(dtoType, groupCode, applicationCode, null, null, null);
	}

	public <T extends GroupFunction> GroupFunction getFunctionForModule(Class<T> dtoType, Long groupCode, Long moduleCode) throws DAOException
	{
		GroupFunctionDAO groupFunctionDAO = getDAOObject();
		
		return groupFunctionDAO.get(dtoType, groupCode, null, moduleCode, null, null);
	}
	
	public <T extends GroupFunction> GroupFunction getFunctionForObject(Class<T> dtoType, Long groupCode, Long objectCode) throws DAOException
	{
		GroupFunctionDAO groupFunctionDAO = getDAOObject();
		
		return groupFunctionDAO.get(dtoType, groupCode, null, null, objectCode, null);
	}
	
	public Boolean isGrantedApplication(Long groupCode, Long applicationCode) throws DAOException
	{
		GroupBO groupBO = GroupBO.getInstance();

		// Root groups count as holding everything; otherwise a stored record must exist, and the
		// logged-in user is not consulted.
		if (groupBO.isRootGroup(groupCode))
			return true;
		
		return (getFunctionForApplication(GroupFunction.class, groupCode, applicationCode) != null);
	}

	public Boolean isGrantedModule(Long groupCode, Long moduleCode) throws DAOException
	{
		GroupBO groupBO = GroupBO.getInstance();

		if (groupBO.isRootGroup(groupCode))
			return true;
		
		return (getFunctionForModule(GroupFunction.class, groupCode, moduleCode) != null);
	}
	
	public Boolean isGrantedObject(Long groupCode, Long objectCode) throws DAOException
	{
		GroupBO groupBO = GroupBO.getInstance();

		if (groupBO.isRootGroup(groupCode))
			return true;
		
		return (getFunctionForObject(GroupFunction.class, groupCode, objectCode) != null);
	}

	/**
	 * get parents tree after checking if the 'moduleCode' is granted for the 'groupCode' or not
	 * 
	 * @param dtoType
	 * @param groupCode
	 * @param moduleCode
	 * @return parents tree if the 'moduleCode' is granted for the 'groupCode'
	 * @throws DAOException
	 */
	public <T extends Module> Module getGrantedParentsForModule(Class<T> dtoType, Long groupCode, Long moduleCode) throws DAOException
	{
		GroupBO groupBO = GroupBO.getInstance();
		ModuleBO moduleBO = ModuleBO.getInstance();
		
		if (groupBO.isRootGroup(groupCode))
		{
			return moduleBO.getParentsTree(dtoType, moduleCode);
		}
		else
		{
			GroupFunctionDAO groupFunctionDAO = getDAOObject();
			
			// Non-root groups see only the parents the DAO reports as granted.
			List<T> grantedParentsForModule = groupFunctionDAO.getGrantedParentsForModule(dtoType, groupCode, moduleCode);
			
			List<T> grantedModulesList = BOUtils.buildEntitiesTree(grantedParentsForModule, null);
			
			// The first top-level node of the built tree is returned, or null when nothing was
			// granted.
			return (grantedModulesList != null && grantedModulesList.size() >= 1) ? (Module) grantedModulesList.get(0) : null;
		}
	}
	
	/**
	 * Returns the module's menu items as a tree: items without an object code are kept, and items
	 * tied to an object stay only if that object is among those granted to the group and the
	 * logged-in user.
	 */
	public <T extends ModuleMenuItem> List<T> getGrantedModuleMenuItemsTreeInModule(Class<T> dtoType, Long groupCode, Long moduleCode, Long loggedInGroupCode, Long loggedInUserCode) throws DAOException
	{
		ModuleMenuItemBO moduleMenuItemBO = ModuleMenuItemBO.getInstance();
		
		List<T> moduleMenuItems = moduleMenuItemBO.getByModule(dtoType, moduleCode, null);
		
		if (moduleMenuItems.size() == 0)
			return moduleMenuItems;
		
		List<BsnObject> grantedObjectsInGroup = getGrantedObjectsInModule(BsnObject.class, groupCode, moduleCode, loggedInGroupCode, loggedInUserCode);

		// The index advances only when an item is kept, because remove shifts the next item into
		// the same slot. Example: items a(obj 5), b(none), c(obj 9) with only 9 granted: a is
		// removed at index 0, then b and c are kept.
		for (int i = 0; i < moduleMenuItems.size();)
		{
			T moduleMenuItem = moduleMenuItems.get(i);
			
			Long bsnObjectCode = moduleMenuItem.getBsnObjectCode();
			
			if (bsnObjectCode != null)
			{
				boolean found = false;
				
				for (BsnObject bsnObject : grantedObjectsInGroup)
				{
					if (SharedUtils.equalsObjects(moduleMenuItem.getBsnObjectCode(), bsnObject.getCode()))
					{
						found = true;
						break;
					}
				}
				
				if (!found)
				{
					moduleMenuItems.remove(i);
					continue;
				}
			}
			
			i++;
		}
		
		moduleMenuItems = (List<T>) BOUtils.buildEntitiesTree(moduleMenuItems, null);
		
		// Runs on the built tree, so it sees parent-child structure rather than the flat list.
		ModuleMenuItemBO.removeEmptyNodes((List<ModuleMenuItem>) moduleMenuItems);
		
		return moduleMenuItems;
	}
	
	@Override
	protected GroupFunctionDAO getDAOObject()
	{
		return (GroupFunctionDAO) super.getDAOObject();
	}
	

	/**
	 * Adds every module and then every object of the application for the target group, in one
	 * transaction.
	 */
	private void grantApplicationRelatedByRootGroup(Long groupCode, Long applicationCode, Long loggedInGroupCode, Long loggedInUserCode) throws DAOException
	{
		GroupFunctionDAO groupFunctionDAO = getDAOObject();
		try
		{
			openTransaction();
			groupFunctionDAO.addAllModulesInApplication(loggedInGroupCode, loggedInUserCode, groupCode, applicationCode);
			groupFunctionDAO.addAllObjectsInApplication(loggedInGroupCode, loggedInUserCode, groupCode, applicationCode);
			closeTransaction(true);
		}
		catch (DAOException e)
		{
			closeTransaction(false);
			throw e;
		}
	}
	
	/**
	 * Adds every object of the module for the target group, in one transaction.
	 */
	private void grantModuleRelatedByRootGroup(Long groupCode, Long moduleCode, Long loggedInGroupCode, Long loggedInUserCode) throws DAOException
	{
		GroupFunctionDAO groupFunctionDAO = getDAOObject();
		try
		{
			openTransaction();
			groupFunctionDAO.addAllObjectsInModule(loggedInGroupCode, loggedInUserCode, groupCode, moduleCode);
			closeTransaction(true);
		}
		catch (DAOException e)
		{
			closeTransaction(false);
			throw e;
		}
	}

	/**
	 * Listing and count both forward the same search DTO to the DAO.
	 */
	public <T extends User> List<T> getItemUsers(Class<T> dtoType, ModuleUsersSearchDTO moduleUsersSearchDTO) throws DAOException
	{
		return getDAOObject().getItemUsers(dtoType, moduleUsersSearchDTO);
	}

	public int getItemUsersCount(ModuleUsersSearchDTO moduleUsersSearchDTO) throws DAOException
	{
		return getDAOObject().getItemUsersCount(moduleUsersSearchDTO);
	}
	
	/**
	 * Unlike the other methods here, the user code comes before the group code; no transaction is
	 * opened at this level.
	 */
	public Boolean copyGroupPrivileges(Long srcGroupCode, Long dstGroupCode, Long loggedInUserCode, Long loggedInGroupCode) throws DAOException, NoPrivilegesExistsException, PrivilegesAlreadyExistsException
	{
		GroupFunctionDAO groupFunctionDAO = getDAOObject();
		
		return groupFunctionDAO.copyGroupPrivileges(srcGroupCode, dstGroupCode, loggedInUserCode, loggedInGroupCode);
	}
}
