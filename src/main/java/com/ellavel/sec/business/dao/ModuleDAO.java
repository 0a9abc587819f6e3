package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.entity.Module;

import java.util.HashMap;
import java.util.List;

/**
 * Modules of an application. getByPK returns Module, not T, so callers needing the subtype cast.
 * getMaxIndex returns a boxed Long, and assigning a null result to a long throws
 * NullPointerException. getLockedModules returns a HashMap, not a List.
 */
public interface ModuleDAO extends DAOObject {

	/**
	 *
	 * @param moduleClass
	 * @param moduleCode
	 * @return
	 * @throws DAOException
	 */
	public abstract <T extends Module> List<T>
				getParentsTree(Class<T> moduleClass, Long moduleCode) throws DAOException;

	/**
	 *
	 * @param moduleClass
	 * @param applCode
	 * @return
	 * @throws DAOException
	 */
	public abstract <T extends Module> List<T>
	getByApplication(Class<T> moduleClass, Long applCode) throws DAOException;

	/**
	 * every module record has Application code as a foreign key
	 * @return A list of {@link Module}
	 * @param classz
	 * @param applicationCode
	 * @throws DAOException
	 * @see Module
	 */
	public abstract <T extends Module>  List<T> getModulesInApplication(Class<T> classz,Long applicationCode) throws DAOException;

	/**
	 * get the first level modules for an application.
	 * first level means that these modules have no parent module (id_parent = null)
	 *
	 * @param classz
	 * @param applicationCode
	 * @param parentModuleCode
	 * @throws DAOException
	 * @see Module
	 */
	public abstract <T extends Module>  List<T> getFirstLevelModulesInApplication(Class<T> classz,Long applicationCode, Long parentModuleCode)
				throws DAOException;

	/**
	 * Gets the module with the given Primary Key.
	 *
	 * @param moduleClass
	 * @param moduleCode Module's PK
	 * @return Module with the given PK.
	 * @throws DAOException
	 */
	public abstract <T extends Module>  Module getByPK
				(Class<T> moduleClass, Long moduleCode) throws DAOException;


	/**
	 * Addmodule
	 * @param module
	 * @throws DAOException
	 */
	public abstract  void add(Module module) throws DAOException;

	/**
	 * update the given module. in case the given module is a root node then update all modules in the application admin.
	 *
	 * @param module
	 * @throws DAOException
	 */
	public abstract void update(Module module)  throws DAOException;

	/**
	 * Deletes the given module
	 *
	 * @param moduleCode
	 * @throws DAOException
	 */
	public abstract void delete(Long moduleCode)   throws DAOException;

	/**
	 * delete the level from the  modules table.
	 *
	 * @param moduleCode
	 * @throws DAOException
	 */
	public abstract void deleteLevel(Long moduleCode)   throws DAOException;

	/**
	 *
	 * @param moduleCode
	 * @throws DAOException
	 */
	public abstract Long getMaxIndex (Long moduleCode) throws DAOException;


	/**
	 * get locked modules
	 *
	 * @throws  DAOException
	 * @return Hash Map for locked modules
	 */
	public abstract  HashMap<Long, String>  getLockedModules( )throws DAOException;
	
	/**
	 * Takes the same application code as getModulesInApplication and getByApplication. The class
	 * argument fixes the element type.
	 */
	public <T extends Module>  List<T>  getByApplicationCodesOnly(Class<T> classz,Long applicationCode)   throws DAOException;	

}
