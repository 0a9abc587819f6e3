package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dto.reports.ModuleUsersSearchDTO;
import com.ellavel.sec.business.entity.Application;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.GroupFunction;
import com.ellavel.sec.business.entity.Module;
import com.ellavel.sec.business.entity.User;
import com.ellavel.sec.business.exceptions.NoPrivilegesExistsException;
import com.ellavel.sec.business.exceptions.PrivilegesAlreadyExistsException;

import java.util.List;

/**
 * Grants of applications, modules and business objects. The add* methods take the grantee userCode
 * first, then the grantor group and user codes. These are all Long, so a swapped order compiles
 * silently. The is* checks return Boolean, and unboxing a null result throws NullPointerException.
 * copyGroupPrivileges also declares NoPrivilegesExistsException and
 * PrivilegesAlreadyExistsException, which callers must handle apart from DAOException.
 */
public interface GroupFunctionDAO extends DAOObject {

	/**
	 *
	 * @param userGroupCode
	 * @return
	 * @throws DAOException
	 */
	public abstract <T extends Application> List<T> getGrantedApplications(Class<T> applicationClass, Long userGroupCode,
	                                                                       String parentCodesStr) throws DAOException;


	/**
	 * revoke any subObject if any has been granted individually
	 */
	public void deleteRevokedSubObjectsInApplication(Long userCode, Long applicationCode) throws DAOException;

	/**
	 * in case we revoke the application from parent group which has been granted before for every child , we must replace the granted child
	 * by the granted parent function
	 */
	public void deleteGrantedObjectsInApplication(Long userCode, Long applicationCode) throws DAOException;

	/**
	 * in case we revoke the application from parent group which has been granted before , every child module should be revoked
	 */
	public void deleteGrantedModulesInApplication(Long userCode, Long applicationCode) throws DAOException;

	/**
	 * delete the granted function (any ) for the group tree from the application / module/ object where it has been granted before
	 */
	public void deleteGrantedFunctionForGroupTree(Long userCode, Long applicationCode, Long sessionGroupCode,
	                                              Long sessionUserCode) throws DAOException;


	/**
	 * Takes the same (userCode, applicationCode) pair as the other application-level delete
	 * methods above.
	 */
	public void deleteGrantedApplication(Long userCode, Long applicationCode) throws DAOException;

	/**
	 *
	 * @param userCode
	 * @param applicationCode
	 * @return
	 * @throws DAOException
	 */
	public Boolean isApplicationHasGrantedModules(Long userCode, Long applicationCode) throws DAOException;

	/**
	 *
	 * @param userCode
	 * @param moduleCode
	 * @return
	 * @throws DAOException
	 */
	public Boolean isModuleHasGrantedObjects(Long userCode, Long moduleCode) throws DAOException;

	/**
	 * in case we revoke the module from parent group which has been granted before for every child , we must replace the granted child
	 * by the granted parent function
	 */
	public void deleteRevokedSubObjectsInModuleTree(Long userCode, Long moduleCode) throws DAOException;

	/**
	 * in case we revoke the module from parent group which has been granted before , every object should be revoked
	 */
	public void deleteGrantedObjectsInModuleTree(Long userCode, Long moduleCode) throws DAOException;

	/**
	 * revoke any subObject if any has been granted individually
	 */
	public void deleteRevokedSubObjectsInObjectTree(Long userCode, Long objectCode) throws DAOException;

	/**
	 * in case we revoke the module from parent group which has been granted before , every object should be revoked
	 */
	public void deleteGrantedModuleTree(Long userCode, Long moduleCode) throws DAOException;

	/**
	 * Adds the given user function
	 *
	 * @param userFunction
	 * @throws DAOException
	 */
	public abstract void add(GroupFunction userFunction) throws DAOException;

	/**
	 *
	 * @param userGroupCode
	 * @param applicationCode
	 * @return
	 * @throws DAOException
	 */
	public abstract <T extends Module> List<T> getGrantedModulesInApplication(Class<T> moduleClass, Long userGroupCode,
	                                                                          Long applicationCode) throws DAOException;

	/**
	 * this operation is fired in case of add directly , but no action has been done with the un granted objects, means grant granted modules only
	 * and add granted objects directly
	 * <p/>
	 * userCode is here the granted for user
	 *
	 * @param userCode
	 * @param moduleCode
	 * @throws DAOException
	 */
	public abstract void addUserGrantedObjectsInModule(Long userCode, Long grantedByGroupCode, Long grantedByUserCode,
	                                                   Long moduleCode) throws DAOException;

	/**
	 * userCode is here the granted for user
	 *
	 * @param userCode
	 * @param moduleCode
	 * @throws DAOException
	 */
	public abstract void addUserRevokedSubObjectsInModule(Long userCode, Long grantedByGroupCode, Long grantedByUserCode,
	                                                      Long moduleCode) throws DAOException;

	/**
	 *
	 * @param userCode
	 * @param moduleCode
	 * @return
	 * @throws DAOException
	 */
	public abstract <T extends BsnObject> List<T> getGrantedObjectsInModule(Class<T> bsnObjectClass, Long userCode, Long moduleCode)
			throws DAOException;

	/**
	 * userCode is here the granted for user
	 *
	 * @param userCode
	 * @param parentCode
	 * @throws DAOException
	 */
	public abstract void addUserRevokedSubObjectsInObjectTree(Long userCode, Long grantedByGroupCode,
	                                                          Long grantedByUserCode, Long parentCode) throws DAOException;

	/**
	 *
	 * @param userCode
	 * @param parentCode
	 * @return
	 * @throws DAOException
	 */
	public abstract <T extends BsnObject> List<T> getGrantedSubObjectsInObject(Class<T> bsnObjectClass, Long userCode, Long parentCode)
			throws DAOException;

	/**
	 *
	 * @param userCode
	 * @param objectCode
	 * @return
	 * @throws DAOException
	 */
	public abstract Boolean isObjectGranted(Long userCode, Long objectCode) throws DAOException;

	/**
	 *
	 * @param userCode
	 * @param objectCode
	 * @throws DAOException
	 */
	public abstract void deleteRevokedSubObejctTree(Long userCode, Long objectCode) throws DAOException;

	/**
	 *
	 * @param userCode
	 * @param objectCode
	 * @throws DAOException
	 */
	public abstract void deleteRevokedSubObejct(Long userCode, Long objectCode) throws DAOException;
	
	/**
	 *
	 * @param userGroupCode
	 * @param applicationCode
	 * @param moduleCode
	 * @param objectCode
	 * @param objectFunction
	 * @throws DAOException
	 */
	public <T extends GroupFunction> GroupFunction get(Class<T> classz, Long userGroupCode, Long applicationCode, Long moduleCode,
	                                                   Long objectCode, Long objectFunction) throws DAOException;

	/**
	 * Keyed by a group code, not a user code as most methods here are.
	 */
	public abstract <T extends Module> List<T> getGrantedParentsForModule(Class<T> moduleClass, Long groupCode,
	                                                                      Long moduleCode) throws DAOException;

	/**
	 * Argument order: grantee userCode, then the session user's group code and user code as
	 * grantor, then the application code.
	 */
	public void addAllModulesInApplication(Long userCode, Long sessionUserGrpCode, Long sessionUserCode, Long applicationCode)
			throws DAOException;


	/**
	 * Same argument order as addAllModulesInApplication, but covers objects rather than modules.
	 */
	public void addAllObjectsInApplication(Long userCode, Long sessionUserGrpCode, Long sessionUserCode, Long applicationCode)
			throws DAOException;

	/**
	 * Same grantee/grantor order as the application variants, but the last argument is a module
	 * code, not an application code.
	 */
	public void addAllObjectsInModule(Long userCode, Long sessionUserGrpCode, Long sessionUserCode, Long moduleCode)
			throws DAOException;

	/**
	 *
	 * @param userClass
	 * @param searchModuleUsersDTO
	 * @return
	 * @throws DAOException
	 */
	public <T extends User> List<T> getItemUsers(Class<T> userClass, ModuleUsersSearchDTO searchModuleUsersDTO)
			throws DAOException;

	/**
	 *
	 * @param searchModuleUsersDTO
	 * @return
	 * @throws DAOException
	 */
	public int getItemUsersCount(ModuleUsersSearchDTO searchModuleUsersDTO) throws DAOException;

	/**
	 * This operation copies the granted modules and objects of the source group to the target group
	 *
	 * @param sourceGroupCode
	 * @param targetGroupCode
	 * @return
	 * @throws DAOException
	 * @throws NoPrivilegesExistsException
	 * @throws PrivilegesAlreadyExistsException
	 */
	public Boolean copyGroupPrivileges(Long sourceGroupCode, Long targetGroupCode, Long sessionUserGroupCode, Long sessionUserCode)
			throws DAOException, NoPrivilegesExistsException, PrivilegesAlreadyExistsException;

}
