package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.bo.shared.BOUtils;
import com.ellavel.sec.business.bo.shared.ModuleMenuItemIndexComparator;
import com.ellavel.sec.business.dao.UserRevokedFunctionDAO;
import com.ellavel.sec.business.dto.reports.UserRulesGroupSearchDTO;
import com.ellavel.sec.business.entity.Application;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.DevObject;
import com.ellavel.sec.business.entity.GroupFunction;
import com.ellavel.sec.business.entity.Module;
import com.ellavel.sec.business.entity.ModuleMenuItem;
import com.ellavel.sec.business.entity.UserRevokedFunction;
import com.ellavel.sec.business.entity.UserRevokedFunctionPK;

import java.util.HashMap;
import java.util.List;

/**
 * BO for user revoked functions.
 */
public class UserRevokedFunctionBO extends BaseBO {
	/**
	 * Eagerly created singleton. The constructor is private, so getInstance() is the only way in
	 * and every caller shares this one instance.
	 */
	private final static UserRevokedFunctionBO intsance = new UserRevokedFunctionBO();

	private UserRevokedFunctionBO() {
		// Binds this BO to UserRevokedFunctionDAO. The cast in getDAOObject() relies on this class
		// being the one passed here.
		super(UserRevokedFunctionDAO.class);
	}

	public static UserRevokedFunctionBO getInstance() {
		return intsance;
	}

	/**
	 * Get all granted applications for a user.
	 * 
	 * @param dtoType
	 * @param groupCode
	 * @param userCode
	 * @param applicationNameFilter
	 * @return
	 * @throws DAOException
	 */
	public <T extends Application> List<T> getGrantedApplications(Class<T> dtoType, Long groupCode, Long userCode,
			String applicationNameFilter) throws DAOException {

		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();

		GroupBO groupBO = GroupBO.getInstance();
		ApplicationBO applicationBO = ApplicationBO.getInstance();

		// A root group gets every application. userCode and applicationNameFilter are ignored on
		// this path.
		if (groupBO.isRootGroup(groupCode)) {
			return applicationBO.getAll(dtoType);
		}

		return userRevokedFunctionDAO.getGrantedApplications(dtoType, groupCode, userCode, applicationNameFilter);
	}

	/**
	 * Delete revoked application for a group users lists.
	 * 
	 * @param groupCode
	 * @param applicationCode
	 * @throws DAOException
	 */
	public void deleteRevokedApplicationForGroupUsers(Long groupCode, Long applicationCode) throws DAOException {

		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();
		try {
			openTransaction();
			// Revoked objects, then modules, then the application itself are deleted in one
			// transaction, so a failure in any step rolls back the others. The application row
			// goes last, after the rows under it.
			userRevokedFunctionDAO.deleteRevokedObjectsInApplication(groupCode, applicationCode);
			userRevokedFunctionDAO.deleteRevokedModulesInApplication(groupCode, applicationCode);
			// The user argument is passed as null here. This method takes no userCode, unlike the
			// module and object variants.
			userRevokedFunctionDAO.deleteRevokedApplication(groupCode, null, applicationCode);
			closeTransaction(true);
		} catch (DAOException ex) {
			// The transaction is rolled back before rethrowing, so the caller sees the original
			// DAOException and no partial delete remains.
			closeTransaction(false);
			throw ex;
		}
	}

	/**
	 * Get all granted modules in application.
	 * 
	 * @param dtoType
	 * @param groupCode
	 * @param userCode
	 * @param applicationCode
	 * @return
	 * @throws DAOException
	 */
	public <T extends Module> List<T> getGrantedModulesInApplication(Class<T> dtoType, Long groupCode, Long userCode,
			Long applicationCode) throws DAOException {

		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();
		GroupBO groupBO = GroupBO.getInstance();
		ModuleBO moduleBO = ModuleBO.getInstance();

		// A root group gets all modules of the application rather than the granted ones, and
		// userCode is not used.
		if (groupBO.isRootGroup(groupCode)) {
			return moduleBO.getModulesInApplication(dtoType, applicationCode);
		}

		return userRevokedFunctionDAO.getGrantedModulesInApplication(dtoType, groupCode, userCode, applicationCode);
	}

	/**
	 * Get all granted modules in application with specific parent.
	 * 
	 * @param dtoType
	 * @param groupCode
	 * @param userCode
	 * @param applicationCode
	 * @param firstParent
	 * @return
	 * @throws DAOException
	 */
	public <T extends Module> List<T> getGrantedModulesLevelInApplication(Class<T> dtoType, Long groupCode,
			Long userCode, Long applicationCode, Long firstParent) throws DAOException {

		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();
		GroupBO groupBO = GroupBO.getInstance();
		ModuleBO moduleBO = ModuleBO.getInstance();

		if (groupBO.isRootGroup(groupCode)) {
			// Same root shortcut as above, limited to the level under firstParent.
			return moduleBO.getFirstLevelModulesInApplication(dtoType, applicationCode, firstParent);
		}

		return userRevokedFunctionDAO.getGrantedModulesLevelInApplication(dtoType, groupCode, userCode, applicationCode,
				firstParent);
	}

	/**
	 * Get granted objects in module for group users.
	 * 
	 * @param dtoType
	 * @param groupCode
	 * @param userCode
	 * @param moduleCode
	 * @return
	 * @throws DAOException
	 */
	public <T extends BsnObject> List<T> getGrantedObjectsInModule(Class<T> dtoType, Long groupCode, Long userCode,
			Long moduleCode) throws DAOException {

		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();

		GroupBO groupBO = GroupBO.getInstance();
		BsnObjectBO bsnObjectBO = BsnObjectBO.getInstance();

		if (groupBO.isRootGroup(groupCode)) {
			return bsnObjectBO.getObjectsInModule(dtoType, moduleCode);
		}

		return userRevokedFunctionDAO.getGrantedObjectsInModule(dtoType, groupCode, userCode, moduleCode);
	}

	/**
	 * Delete Module and what related to it.
	 * 
	 * @param groupCode
	 * @param userCode
	 * @param moduleCode
	 * @throws DAOException
	 */
	public void deleteRevokedModule(Long groupCode, Long userCode, Long moduleCode) throws DAOException {
		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();
		try {
			openTransaction();
			// Objects in the module tree are deleted before the module tree itself, both in one
			// transaction.
			userRevokedFunctionDAO.deleteRevokedObjectsInModuleTree(groupCode, userCode, moduleCode);
			userRevokedFunctionDAO.deleteRevokedModuleTree(groupCode, userCode, moduleCode);
			closeTransaction(true);
		} catch (DAOException ex) {
			closeTransaction(false);
			throw ex;
		}
	}

	/**
	 * Delete a function for the users in a group tree.
	 * 
	 * @param groupCode
	 * @param applicationCode
	 * @param moduleCode
	 * @param objectCode
	 * @throws DAOException
	 */
	public void deleteFunctionForUsersInGroupTree(Long groupCode, Long applicationCode, Long moduleCode,
			Long objectCode) throws DAOException {
		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();
		try {
			openTransaction();
			userRevokedFunctionDAO.deleteFunctionForUsersInGroupTree(groupCode, applicationCode, moduleCode, objectCode);
			closeTransaction(true);
		} catch (DAOException ex) {
			closeTransaction(false);
			throw ex;
		}
	}

	/**
	 * Delete user revoked functions.
	 * 
	 * @param groupCode
	 * @param userCode
	 * @throws DAOException
	 */
	public void deleteUserRevokedFunctions(Long groupCode, Long userCode) throws DAOException {
		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();
		try {
			openTransaction();
			userRevokedFunctionDAO.deleteUserRevokedFunctions(groupCode, userCode);
			closeTransaction(true);
		} catch (DAOException ex) {
			closeTransaction(false);
			throw ex;
		}
	}

	/**
	 * Get all granted modules tree in application.
	 * 
	 * @param dtoType
	 * @param groupCode
	 * @param userCode
	 * @param applicationCode
	 * @return
	 * @throws DAOException
	 */
	public <T extends Module> List<T> getGrantedModulesTreeInApplication(Class<T> dtoType, Long groupCode,
			Long userCode, Long applicationCode) throws DAOException {
		// This reuses the singleton's own method. That call checks isRootGroup again, so the else
		// branch below always reaches the DAO.
		UserRevokedFunctionBO userRevokedFunctionBO = UserRevokedFunctionBO.getInstance();

		GroupBO groupBO = GroupBO.getInstance();
		ModuleBO moduleBO = ModuleBO.getInstance();

		List<T> grantedModulesForLoggedInUser = null;
		if (groupBO.isRootGroup(groupCode)) {
			grantedModulesForLoggedInUser = moduleBO.getModulesInApplication(dtoType, applicationCode);
		} else {
			grantedModulesForLoggedInUser = userRevokedFunctionBO.getGrantedModulesInApplication(dtoType, groupCode,
					userCode, applicationCode);
		}
		// The tree is built with a null root, so it starts from modules with no parent in the
		// list.
		return BOUtils.buildEntitiesTree(grantedModulesForLoggedInUser, null);
	}

	/**
	 * Add a revoked function.
	 * 
	 * @param userRevokedFunction
	 * @throws DAOException
	 */
	public void add(UserRevokedFunction userRevokedFunction) throws DAOException {
		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();
		try {
			openTransaction();
			userRevokedFunctionDAO.add(userRevokedFunction);
			closeTransaction(true);
		} catch (DAOException ex) {
			closeTransaction(false);
			throw ex;
		}
	}

	/**
	 * Delete revoked function by it's PK.
	 * 
	 * @param userRevokedFunctionPK
	 * @throws DAOException
	 */
	public void delete(UserRevokedFunctionPK userRevokedFunctionPK) throws DAOException {
		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();
		try {
			openTransaction();
			userRevokedFunctionDAO.delete(userRevokedFunctionPK);
			closeTransaction(true);
		} catch (DAOException ex) {
			closeTransaction(false);
			throw ex;
		}
	}

	/**
	 * Get granted function for application for a specific user.
	 * 
	 * @param dtoType
	 * @param groupCode
	 * @param userCode
	 * @param applicationCode
	 * @return
	 * @throws DAOException
	 */
	public <T extends GroupFunction> GroupFunction getFunctionForApplication(Class<T> dtoType, Long groupCode,
			Long userCode, Long applicationCode) throws DAOException {
		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();
		// Exactly one of application, module and object code is set per lookup, and the other two
		// are null. The two methods below follow the same pattern.
		return userRevokedFunctionDAO.get(dtoType, groupCode, userCode, applicationCode, null, null);
	}

	/**
	 * Get granted function for module for a specific user.
	 * 
	 * @param dtoType
	 * @param groupCode
	 * @param userCode
	 * @param moduleCode
	 * @return
	 * @throws DAOException
	 */
	public <T extends GroupFunction> GroupFunction getFunctionForModule(Class<T> dtoType, Long groupCode, Long userCode,
			Long moduleCode) throws DAOException {
		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();
		return userRevokedFunctionDAO.get(dtoType, groupCode, userCode, null, moduleCode, null);
	}

	/**
	 * Get granted function for object for a specific user.
	 * 
	 * @param dtoType
	 * @param groupCode
	 * @param userCode
	 * @param objectCode
	 * @return
	 * @throws DAOException
	 */
	public <T extends GroupFunction> GroupFunction getFunctionForObject(Class<T> dtoType, Long groupCode, Long userCode,
			Long objectCode) throws DAOException {
		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();
		return userRevokedFunctionDAO.get(dtoType, groupCode, userCode, null, null, objectCode);
	}

	/**
	 * Add revoked modules in application for group users list.
	 * 
	 * @param groupCode
	 * @param userCode
	 * @param loggedInGroupCode
	 * @param loggedInUserCode
	 * @param applicationCode
	 * @throws DAOException
	 */
	public void addRevokedModulesInApplication(Long groupCode, Long userCode, Long loggedInGroupCode,
			Long loggedInUserCode, Long applicationCode) throws DAOException {
		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();
		try {
			openTransaction();
			userRevokedFunctionDAO.addRevokedModulesInApplication(groupCode, userCode, loggedInGroupCode,
					loggedInUserCode, applicationCode);
			closeTransaction(true);
		} catch (DAOException ex) {
			closeTransaction(false);
			throw ex;
		}
	}

	/**
	 * Add revoked objects in application for group users list.
	 * 
	 * @param groupCode
	 * @param userCode
	 * @param loggedInGroupCode
	 * @param loggedInUserCode
	 * @param applicationCode
	 * @throws DAOException
	 */
	public void addRevokedObjetcsInApplication(Long groupCode, Long userCode, Long loggedInGroupCode,
			Long loggedInUserCode, Long applicationCode) throws DAOException {
		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();
		try {
			openTransaction();
			userRevokedFunctionDAO.addRevokedObjectsInApplication(groupCode, userCode, loggedInGroupCode,
					loggedInUserCode, applicationCode);
			closeTransaction(true);
		} catch (DAOException ex) {
			closeTransaction(false);
			throw ex;
		}
	}

	/**
	 * Delete Revoked modules in application for group users list.
	 * 
	 * @param groupCode
	 * @param userCode
	 * @param applicationCode
	 * @throws DAOException
	 */
	public void deleteRevokedModulesInApplication(Long groupCode, Long userCode, Long applicationCode)
			throws DAOException {
		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();
		try {
			openTransaction();
			userRevokedFunctionDAO.deleteRevokedModulesInApplication(groupCode, userCode, applicationCode);
			closeTransaction(true);
		} catch (DAOException ex) {
			closeTransaction(false);
			throw ex;
		}
	}

	/**
	 * Delete Revoked objects in application for group users list.
	 * 
	 * @param groupCode
	 * @param userCode
	 * @param applicationCode
	 * @throws DAOException
	 */
	public void deleteRevokedObjetcsInApplication(Long groupCode, Long userCode, Long applicationCode)
			throws DAOException {
		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();
		try {
			openTransaction();
			userRevokedFunctionDAO.deleteRevokedObjectsInApplication(groupCode, userCode, applicationCode);
			closeTransaction(true);
		} catch (DAOException ex) {
			closeTransaction(false);
			throw ex;
		}
	}

	/**
	 * Add revoked objects in module for group users list.
	 * 
	 * @param groupCode
	 * @param userCode
	 * @param loggedInGroupCode
	 * @param loggedInUserCode
	 * @param moduleCode
	 * @throws DAOException
	 */
	public void addRevokedObjetcsInModule(Long groupCode, Long userCode, Long loggedInGroupCode, Long loggedInUserCode,
			Long moduleCode) throws DAOException {
		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();
		try {
			openTransaction();
			userRevokedFunctionDAO.addRevokedObjectsInModule(groupCode, userCode, loggedInGroupCode, loggedInUserCode,
					moduleCode);
			closeTransaction(true);
		} catch (DAOException ex) {
			closeTransaction(false);
			throw ex;
		}
	}

	/**
	 * Delete Revoked objects in module for group users list.
	 * 
	 * @param groupCode
	 * @param userCode
	 * @param moduleCode
	 * @throws DAOException
	 */
	public void deleteRevokedObjetcsInModule(Long groupCode, Long userCode, Long moduleCode) throws DAOException {
		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();
		try {
			openTransaction();
			userRevokedFunctionDAO.deleteRevokedObjectsInModule(groupCode, userCode, moduleCode);
			closeTransaction(true);
		} catch (DAOException ex) {
			closeTransaction(false);
			throw ex;
		}
	}

	/**
	 * Testing that the logged in user have granted authority for modules in
	 * application to modify a group permissions.
	 * 
	 * @param groupCode
	 * @param userCode
	 * @param loggedInGroupCode
	 * @param loggedInUserCode
	 * @param applicationCode
	 * @throws DAOException
	 */
	public Boolean testAdminUserAuthorityForApplication(Long groupCode, Long userCode, Long loggedInGroupCode,
			Long loggedInUserCode, Long applicationCode) throws DAOException {
		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();
		GroupBO groupBO = GroupBO.getInstance();
		// If the logged-in user is in a root group, this returns true without loading either
		// user's modules.
		if (groupBO.isRootGroup(loggedInGroupCode)) {
			return true;
		}

		try {
			// Both lists come from the same DAO query. Every module granted to the target user
			// must also be granted to the logged-in user, and must pass the object-level check
			// below.
			List<Module> grantedModulesForLoggedInUser = userRevokedFunctionDAO.getGrantedModulesInApplication(
					Module.class, loggedInGroupCode, loggedInUserCode, applicationCode);

			List<Module> grantedModulesForUser = userRevokedFunctionDAO.getGrantedModulesInApplication(Module.class,
					groupCode, userCode, applicationCode);

			// If the target user has no granted modules, the loop does nothing and the result is
			// true.
			for (Module userModule : grantedModulesForUser) {
				boolean granted = false;
				Long userModuleCode = userModule.getCode();
				Module loggedInUserModule;
				for (int i = 0; i < grantedModulesForLoggedInUser.size(); i++) {
					loggedInUserModule = grantedModulesForLoggedInUser.get(i);
					if (SharedUtils.equalsObjects(userModuleCode, loggedInUserModule.getCode())) {
						// The matched module is removed from the logged-in list, so each logged-in
						// module can satisfy only one target module, and later scans get shorter.
						// This mutates the list the DAO returned.
						grantedModulesForLoggedInUser.remove(i);
						// A shared module counts only if every object the target user has in it is
						// also granted to the logged-in user.
						granted = testAdminUserAuthorityForModule(groupCode, userCode, loggedInGroupCode,
								loggedInUserCode, userModuleCode);
						break;
					}
				}

				if (!granted) {
					return false;
				}
			}

		} catch (DAOException ex) {
			// A DAO failure is reported as false rather than thrown, so callers cannot tell "not
			// authorized" from "query failed".
			closeTransaction(false);
			return false;
		}
		return true;
	}

	/**
	 * Testing that every object revoked for the logged in user in application
	 * is revoked for the user too.
	 * 
	 * @param groupCode
	 * @param userCode
	 * @param loggedInGroupCode
	 * @param loggedInUserCode
	 * @param applicationCode
	 * @throws DAOException
	 */
	public Boolean testAdminUserAuthorityForObjetcsInApplication(Long groupCode, Long userCode, Long loggedInGroupCode,
			Long loggedInUserCode, Long applicationCode) throws DAOException {
		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();
		GroupBO groupBO = GroupBO.getInstance();
		// A root logged-in group passes without any revoked-object lookup.
		if (groupBO.isRootGroup(loggedInGroupCode)) {
			return true;
		}

		try {
			List<BsnObject> revokedObjectsForLoggedInUser = userRevokedFunctionDAO.getRevokedObjectsInApplication(
					BsnObject.class, loggedInGroupCode, loggedInUserCode, applicationCode);

			List<BsnObject> revokedObjectsForUser = userRevokedFunctionDAO.getRevokedObjectsInApplication(
					BsnObject.class, groupCode, userCode, applicationCode);

			BsnObject loggedInUserObject;
			// The direction is reversed from the module check. Every object revoked for the
			// logged-in user must also be revoked for the target user. If the logged-in user has
			// nothing revoked, the result is true.
			for (int i = 0; i < revokedObjectsForLoggedInUser.size(); i++) {
				loggedInUserObject = revokedObjectsForLoggedInUser.get(i);
				boolean revoked = false;
				for (int j = 0; j < revokedObjectsForUser.size(); j++) {
					BsnObject userObject = revokedObjectsForUser.get(j);
					if (SharedUtils.equalsObjects(userObject.getCode(), loggedInUserObject.getCode())) {
						// The match is removed from the target user's list, so duplicate revoked
						// codes on the logged-in side each need their own match.
						revokedObjectsForUser.remove(j);
						revoked = true;
						break;
					}
				}

				if (!revoked) {
					return false;
				}
			}
		} catch (DAOException ex) {
			closeTransaction(false);
			return false;
		}
		return true;
	}

	/**
	 * Testing that the logged in user have granted authority for objects in
	 * module to modify a group permissions.
	 * 
	 * @param groupCode
	 * @param userCode
	 * @param loggedInGroupCode
	 * @param loggedInUserCode
	 * @param moduleCode
	 * @throws DAOException
	 */
	public Boolean testAdminUserAuthorityForModule(Long groupCode, Long userCode, Long loggedInGroupCode,
			Long loggedInUserCode, Long moduleCode) throws DAOException {
		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();
		GroupBO groupBO = GroupBO.getInstance();
		// A root logged-in group returns true before any transaction is opened.
		if (groupBO.isRootGroup(loggedInGroupCode)) {
			return true;
		}

		try {
			openTransaction();
			List<BsnObject> grantedObjectsForLoggedInUser = userRevokedFunctionDAO.getGrantedObjectsInModule(
					BsnObject.class, loggedInGroupCode, loggedInUserCode, moduleCode);

			List<BsnObject> grantedObjectsForUser = userRevokedFunctionDAO.getGrantedObjectsInModule(BsnObject.class,
					groupCode, userCode, moduleCode);

			// Each object granted to the target user must appear among the logged-in user's
			// granted objects. An empty target list gives true.
			for (BsnObject userObject : grantedObjectsForUser) {
				boolean granted = false;
				BsnObject loggedInUserObject;
				for (int i = 0; i < grantedObjectsForLoggedInUser.size(); i++) {
					loggedInUserObject = grantedObjectsForLoggedInUser.get(i);
					if (SharedUtils.equalsObjects(userObject.getCode(), loggedInUserObject.getCode())) {
						// The matched entry is removed so one logged-in object cannot match two
						// target objects with the same code.
						grantedObjectsForLoggedInUser.remove(i);
						granted = true;
						break;
					}
				}

				if (!granted) {
					closeTransaction(true);
					return false;
				}
			}
			closeTransaction(true);
		} catch (DAOException ex) {
			// As above, a DAO failure yields false, not an exception.
			closeTransaction(false);
			return false;
		}

		return true;
	}

	/**
	 * Delete module the sub modules in module tree.
	 * 
	 * @param groupCode
	 * @param userCode
	 * @param moduleCode
	 * @throws DAOException
	 */
	public void deleteRevokedSubModulesInModule(Long groupCode, Long userCode, Long moduleCode) throws DAOException {
		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();
		try {
			openTransaction();
			userRevokedFunctionDAO.deleteRevokedSubModulesInModule(groupCode, userCode, moduleCode);
			closeTransaction(true);
		} catch (DAOException ex) {
			closeTransaction(false);
			throw ex;
		}
	}

	/**
	 * Get the granted parents of a module as a tree, or null if none.
	 * 
	 * @param dtoType
	 * @param groupCode
	 * @param userCode
	 * @param moduleCode
	 * @return
	 * @throws DAOException
	 */
	public <T extends Module> Module getGrantedParentsForModule(Class<T> dtoType, Long groupCode, Long userCode, Long moduleCode)
			throws DAOException {
		UserRevokedFunctionDAO userRevokedFunctionDAO = getDAOObject();
		ModuleBO moduleBO = ModuleBO.getInstance();

		// For a root group, ModuleBO builds the full parents tree. Otherwise the granted parents
		// are fetched flat and built into a tree here.
		if (GroupBO.getInstance().isRootGroup(groupCode)) {
			return moduleBO.getParentsTree(dtoType, moduleCode);
		} else {
			List<T> grantedParentsForModule = userRevokedFunctionDAO.getGrantedParentsForModule(dtoType, groupCode, userCode,
					moduleCode);

			List<T> grantedModulesList = BOUtils.buildEntitiesTree(grantedParentsForModule, null);
			// Only the first root of the built tree is returned. A null or empty tree gives null.
			return (grantedModulesList != null && grantedModulesList.size() >= 1) ? grantedModulesList.get(0) : null;
		}

	}

	/**
	 * Get all granted module menu items in module tree for a specific user.
	 * 
	 * @param dtoType
	 * @param groupCode
	 * @param userCode
	 * @param moduleCode
	 * @throws DAOException
	 */
	public <T extends ModuleMenuItem> List<T> getGrantedModuleMenuItemsTreeInModule(Class<T> dtoType, Long groupCode,
			Long userCode, Long moduleCode) throws DAOException {
		// A null mainItem is passed here, where getGrantedMainMenuItemsTreeInModule passes 1L.
		return _getGrantedModuleMenuItemsTreeInModule(dtoType, groupCode, userCode, moduleCode, null);
	}

	/**
	 * Get all granted main menu items in module tree for a specific user,
	 * sorted by index.
	 * 
	 * @param dtoType
	 * @param groupCode
	 * @param userCode
	 * @param moduleCode
	 * @throws DAOException
	 */
	public <T extends ModuleMenuItem> List<T> getGrantedMainMenuItemsTreeInModule(Class<T> dtoType, Long groupCode,
			Long userCode, Long moduleCode) throws DAOException {
		List<T> moduleMenuItemsTree = _getGrantedModuleMenuItemsTreeInModule(dtoType, groupCode, userCode, moduleCode,
				1L);

		// The raw List casts are needed because sortTree and removeEmptyNodes take an untyped
		// list. Sorting runs after the tree is built, on the returned nodes.
		BOUtils.sortTree((List) moduleMenuItemsTree, new ModuleMenuItemIndexComparator(true));
		return moduleMenuItemsTree;
	}

	@Override
	protected UserRevokedFunctionDAO getDAOObject() {
		// This narrows BaseBO's DAO to the type bound in the constructor, so callers get the
		// specific DAO methods without casting.
		return (UserRevokedFunctionDAO) super.getDAOObject();

	}

	private <T extends ModuleMenuItem> List<T> _getGrantedModuleMenuItemsTreeInModule(Class<T> dtoType, Long groupCode,
			Long userCode, Long moduleCode, Long mainItem) throws DAOException {
		ModuleMenuItemBO moduleMenuItemBO = ModuleMenuItemBO.getInstance();
		DevObjectBO devObjectBO = DevObjectBO.getInstance();

		// mainItem is passed through unchanged to ModuleMenuItemBO.getByModule.
		List<T> moduleMenuItems = moduleMenuItemBO.getByModule(dtoType, moduleCode, mainItem);
		// With no menu items, the granted-objects query is skipped and the empty list is returned
		// as it came.
		if (moduleMenuItems.size() == 0) {
			return moduleMenuItems;
		}

		// getGrantedObjectsInModule applies the root-group shortcut, so a root group matches
		// against every object in the module.
		List<BsnObject> grantedObjectsInGroup = getGrantedObjectsInModule(BsnObject.class, groupCode, userCode, moduleCode);
		BsnObject bsnObject;
		// items linked to a non granted object are removed
		int i = 0;
		// The index advances only when an item is kept, because remove(i) shifts the next item
		// into slot i. For example, removing item 2 of 5 leaves the old item 3 at index 2 to be
		// checked next.
		while (i < moduleMenuItems.size()) {
			ModuleMenuItem moduleMenuItem = moduleMenuItems.get(i);

			Long bsnObjectCode = moduleMenuItem.getBsnObjectCode();
			// Items with no linked object are always kept here. Only the removeEmptyNodes calls
			// below can drop them.
			if (bsnObjectCode != null) {
				boolean found = false;
				for (int j = 0; j < grantedObjectsInGroup.size(); j++) {
					bsnObject = grantedObjectsInGroup.get(j);
					if (SharedUtils.equalsObjects(moduleMenuItem.getBsnObjectCode(), bsnObject.getCode())) {
						// The DevObject is loaded and attached to the shared BsnObject each time
						// it is matched. Two menu items pointing at the same object get the same
						// instance and trigger two lookups.
						bsnObject.setDevObject(devObjectBO.getByPK(DevObject.class, bsnObject.getDevObjectCode()));
						moduleMenuItem.setBsnObject(bsnObject);
						found = true;
						break;
					}
				}

				// An item whose object is not granted is removed in place, and the loop re-checks
				// the same index.
				if (!found) {
					moduleMenuItems.remove(i);
					continue;
				}
			}

			i++;
		}

		// build granted module menu items tree
		moduleMenuItems = BOUtils.buildEntitiesTree(moduleMenuItems, null);

		// removeEmptyNodes is called three times on the same tree. Each call sees the tree as the
		// previous call left it, so nodes emptied by one pass can be dropped by the next. The
		// count of calls bounds how many such levels are cleared.
		ModuleMenuItemBO.removeEmptyNodes((List) moduleMenuItems);
		ModuleMenuItemBO.removeEmptyNodes((List) moduleMenuItems);
		ModuleMenuItemBO.removeEmptyNodes((List) moduleMenuItems);

		return moduleMenuItems;
	}

	/**
	 * Get all granted modules for a user as a very long flatten list.
	 * 
	 * @param userRulesGroupSearchDTO
	 * @return
	 * @throws DAOException
	 */
	public List<Module> getModulesForUser(UserRulesGroupSearchDTO userRulesGroupSearchDTO) throws DAOException {
		// These report queries go straight to the DAO. Unlike the methods above, they have no
		// root-group shortcut and no transaction handling.
		return getDAOObject().getModulesForUser(userRulesGroupSearchDTO);
	}

	/**
	 * Get count of all granted modules for a user used in building a grid.
	 * 
	 * @param userRulesGroupSearchDTO
	 * @return
	 * @throws DAOException
	 */
	public int getModulesCountForUser(UserRulesGroupSearchDTO userRulesGroupSearchDTO) throws DAOException {
		return getDAOObject().getModulesCountForUser(userRulesGroupSearchDTO);
	}

	/**
	 * Get objects list for a user used in building a grid.
	 * 
	 * @param userRulesGroupSearchDTO
	 * @return
	 * @throws DAOException
	 */
	public List<BsnObject> getObjectsForUser(UserRulesGroupSearchDTO userRulesGroupSearchDTO) throws DAOException {
		return getDAOObject().getObjectsForUser(userRulesGroupSearchDTO);
	}

	/**
	 * Get count of all granted objects for a user used in building a grid.
	 * 
	 * @param userRulesGroupSearchDTO
	 * @return
	 * @throws DAOException
	 */
	public int getObjectsCountForUser(UserRulesGroupSearchDTO userRulesGroupSearchDTO) throws DAOException {
		return getDAOObject().getObjectsCountForUser(userRulesGroupSearchDTO);
	}

	/**
	 * Get the locked modules.
	 * 
	 * @return
	 * @throws DAOException
	 */
	public HashMap<Long, String> getLockedModules() throws DAOException {
		ModuleBO moduleBO = ModuleBO.getInstance();
		try {
			// This is a read delegated to ModuleBO. On failure, the transaction is rolled back and
			// the exception rethrown.
			return moduleBO.getLockedModules();
		} catch (DAOException daoex) {
			closeTransaction(false);
			throw daoex;
		}
	}

	/**
	 * Get granted sub objects of an object as a tree.
	 * 
	 * @param dtoType
	 * @param groupCode
	 * @param objectCode
	 * @param userCode
	 * @return
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	public <T extends BsnObject> List<BsnObject> getGrantedSubObjectsTreeInObject(Class<T> dtoType, Long groupCode,
			Long objectCode, Long userCode) throws DAOException {

		UserRevokedFunctionDAO userFunctionDAO = getDAOObject();
		GroupBO groupBO = GroupBO.getInstance();
		BsnObjectBO bsnObjectBO = BsnObjectBO.getInstance();

		List<T> subObjecstList = null;
		// Note the parameter order here is groupCode, objectCode, userCode, unlike the other
		// methods. A root group gets all sub objects regardless of userCode.
		if (groupBO.isRootGroup(groupCode)) {
			subObjecstList = bsnObjectBO.getSubObjectsInObject(dtoType, objectCode);
		} else {
			subObjecstList = userFunctionDAO.getGrantedSubObjectsInObjectForUSer(dtoType, groupCode, objectCode,
					userCode);
		}
		// The tree is rooted at objectCode, so only descendants of that object form the top level.
		return (List<BsnObject>) BOUtils.buildEntitiesTree(subObjecstList, objectCode);
	}
}
