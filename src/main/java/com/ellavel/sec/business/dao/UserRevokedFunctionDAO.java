package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dto.reports.UserRulesGroupSearchDTO;
import com.ellavel.sec.business.entity.Application;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.GroupFunction;
import com.ellavel.sec.business.entity.Module;
import com.ellavel.sec.business.entity.UserRevokedFunction;
import com.ellavel.sec.business.entity.UserRevokedFunctionPK;

import java.util.List;

/**
 * Data access for functions revoked from a user in a group. Several methods are overloaded only on
 * argument count with all-Long parameters. Dropping or adding one argument therefore selects the
 * other overload instead of failing to compile.
 */
public interface UserRevokedFunctionDAO extends DAOObject
{

    /**
     *
     * @param userGroupCode
     * @param applicationCode
     * @param moduleCode
     * @param subModuleCode
     * @throws DAOException
     */
    public void deleteFunctionForUsersInGroupTree(Long userGroupCode, Long applicationCode, Long moduleCode, Long subModuleCode) throws DAOException;

    /**
     *
     * @param lUserCode
     * @param lGroupCode
     * @param lApplicationCode
     * @throws DAOException
     */
    public void deleteRevokedApplication(Long lUserCode, Long lGroupCode, Long lApplicationCode) throws DAOException;

    /**
     *
     * @param <T>
     * @param appCls
     * @param lUserCode
     * @param lGroupCode
     * @param strText
     * @return
     * @throws DAOException
     */
    public <T extends Application> List<T> getGrantedApplications(Class<T> appCls, Long lUserCode, Long lGroupCode, String strText) throws DAOException;

    /**
     *
     * @param lUserCode
     * @param lApplicationCode
     * @throws DAOException
     */
    public void deleteRevokedObjectsInApplication(Long lUserCode, Long lApplicationCode) throws DAOException;

    /**
     *
     * @param lUserCode
     * @param lApplicationCode
     * @throws DAOException
     */
    public void deleteRevokedModulesInApplication(Long lUserCode, Long lApplicationCode) throws DAOException;

    /**
     *
     * @param <T>
     * @param modCls
     * @param lUserCode
     * @param lGroupCode
     * @param lApplicationCode
     * @return
     * @throws DAOException
     */
    public <T extends Module> List<T> getGrantedModulesInApplication(Class<T> modCls, Long lUserCode, Long lGroupCode, Long lApplicationCode) throws DAOException;

    /**
     *
     * @param <T>
     * @param modCls
     * @param lUserCode
     * @param lGroupCode
     * @param lApplicationCode
     * @param lModuleCode
     * @return
     * @throws DAOException
     */
    public <T extends Module> List<T> getGrantedModulesLevelInApplication(Class<T> modCls, Long lUserCode, Long lGroupCode, Long lApplicationCode, Long lModuleCode) throws DAOException;

    /**
     *
     * @param objCls
     * @param lUserCode
     * @param lGroupCode
     * @param lModuleCode
     * @return
     * @throws DAOException
     */
    public <T extends BsnObject> List<T> getGrantedObjectsInModule(Class<T> objCls, Long lUserCode, Long lGroupCode, Long lModuleCode) throws DAOException;

    /**
     *
     * @param lUserCode
     * @param lGroupCode
     * @param lModuleCode
     * @throws DAOException
     */
    public void deleteRevokedObjectsInModuleTree(Long lUserCode, Long lGroupCode, Long lModuleCode) throws DAOException;

    /**
     *
     * @param lUserCode
     * @param lGroupCode
     * @param lModuleCode
     * @throws DAOException
     */
    public void deleteRevokedModuleTree(Long lUserCode, Long lGroupCode, Long lModuleCode) throws DAOException;

    /**
     *
     * @param lUserCode
     * @param lGroupCode
     * @throws DAOException
     */
    public void deleteUserRevokedFunctions(Long lUserCode, Long lGroupCode) throws DAOException;

    /**
     *
     * @param userRevokedFunction
     * @throws DAOException
     */
    public void add(UserRevokedFunction userRevokedFunction) throws DAOException;

    /**
     *
     * @param pk
     * @throws DAOException
     */
    public void delete(UserRevokedFunctionPK pk) throws DAOException;

    /**
     *
     * @param <T>
     * @param groupFuncType
     * @param userCode
     * @param userGroupCode
     * @param applicationCode
     * @param moduleCode
     * @param subModuleCode
     * @return
     * @throws DAOException
     */
    public <T extends GroupFunction> GroupFunction get(Class<T> groupFuncType, Long userCode, Long userGroupCode, Long applicationCode, Long moduleCode, Long subModuleCode) throws DAOException;

    /**
     *
     * @param lUserCode
     * @param lGroupCode
     * @param lApplicationCode
     * @param lModuleCode
     * @param lSubModuleCode
     * @throws DAOException
     */
    public void addRevokedModulesInApplication(Long lUserCode, Long lGroupCode, Long lApplicationCode, Long lModuleCode, Long lSubModuleCode) throws DAOException;

    /**
     *
     * @param lUserCode
     * @param lGroupCode
     * @param lApplicationCode
     * @param lModuleCode
     * @param lSubModuleCode
     * @throws DAOException
     */
    public void addRevokedObjectsInApplication(Long lUserCode, Long lGroupCode, Long lApplicationCode, Long lModuleCode, Long lSubModuleCode) throws DAOException;

    /**
     * Overload of the two-argument deleteRevokedModulesInApplication, with lGroupCode placed
     * between the user and application codes.
     */
    public void deleteRevokedModulesInApplication(Long lUserCode, Long lGroupCode, Long lApplicationCode) throws DAOException;

    /**
     * Three Long arguments select this overload, and two select the one without a group code.
     */
    public void deleteRevokedObjectsInApplication(Long lUserCode, Long lGroupCode, Long lApplicationCode) throws DAOException;

    /**
     * Five Long codes with lObjectCode last. Positional order must match the declaration, since
     * swapped Longs compile.
     */
    public void addRevokedObjectsInModule(Long lUserCode, Long lGroupCode, Long lApplicationCode, Long lModuleCode, Long lObjectCode) throws DAOException;

    /**
     * Unlike addRevokedObjectsInModule, this takes no application code.
     */
    public void deleteRevokedObjectsInModule(Long lUserCode, Long lGroupCode, Long lModuleCode) throws DAOException;

    /**
     * Returns revoked objects, whereas the other object lists here return granted ones.
     */
    public <T extends BsnObject> List<T> getRevokedObjectsInApplication(Class<T> objCls, Long lUserCode, Long lGroupCode, Long lApplicationCode) throws DAOException;

    /**
     * Same argument shape as deleteRevokedObjectsInModule: user, group, then module code.
     */
    public void deleteRevokedSubModulesInModule(Long lUserCode, Long lGroupCode, Long lModuleCode) throws DAOException;

    /**
     * Takes the module subtype class first, then user, group and module codes.
     */
    public <T extends Module> List<T> getGrantedParentsForModule(Class<T> modCls, Long lUserCode, Long lGroupCode, Long lModuleCode) throws DAOException;

    /**
     *
     * @param searchDTO
     * @return
     * @throws DAOException
     */
    List<Module> getModulesForUser(UserRulesGroupSearchDTO searchDTO) throws DAOException;

    /**
     * Count companion to getModulesForUser, taking the same DTO type.
     */
    public int getModulesCountForUser(UserRulesGroupSearchDTO searchDTO) throws DAOException;

    /**
     *
     * @param searchDTO
     * @return
     * @throws DAOException
     */
    List<BsnObject> getObjectsForUser(UserRulesGroupSearchDTO searchDTO) throws DAOException;

    /**
     * Count companion to getObjectsForUser, taking the same DTO type.
     */
    public int getObjectsCountForUser(UserRulesGroupSearchDTO searchDTO) throws DAOException;

    /**
     * The subtype class comes first, then user, group and sub-module codes.
     */
    public <T extends BsnObject> List<T> getGrantedSubObjectsInObjectForUSer(Class<T> objCls, Long lUserCode, Long lGroupCode, Long lSubModuleCode) throws DAOException;
}
