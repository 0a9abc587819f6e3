package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.entity.DevObject;

import java.util.List;

/**
 * <p>The developer object DAO which contains the object operations.
 *
 */
public interface DevObjectDAO extends DAOObject {

	/**
	 * Gets the developer object with the given Primary Key.
	 *
	 * @param devObjectClass The developer object class
	 * @param code Object's PK
	 * @return A developer object with the given PK.
	 * @exception DAOException
	 */
	public abstract <D extends DevObject>  DevObject getByPK
			(Class<D> devObjectClass, Long code) throws DAOException;


	/**
	 * Gets the developer object with the given Object's name.
	 *
	 * @param devObjectClass The developer object class
	 * @param name Object's name.
	 * @param moduleCode the module code
	 * @return A developer object with the given Object's name and module code
	 * @exception DAOException
	 */
	public abstract <D extends DevObject>  DevObject getByName
		(Class<D> devObjectClass, String name, Long moduleCode) throws DAOException;


	/**
	 * Gets the developer object with the given Object's url.
	 *
	 * @param url Objects's url.
	 * @return A developer object with the given Object's url and module code.
	 * @exception DAOException
	 */
	public <D extends DevObject>  DevObject getByUrl
			(Class<D> devObjectClass,  String url, Long moduleCode) throws DAOException;


	/**
	 * Gets the developer object with the given Object's name and the parent node.
	 *
	 * @param devObjectClass The developer object class
	 * @param name Object's name.
	 * @param moduleCode the module code
	 * @param parentNode the parent node code
	 * @return A developer object with the given Object's name, the parent node and module code
	 * @throws DAOException
	 */
	public abstract <D extends DevObject>  DevObject getByNameAndParent
				(Class<D> devObjectClass, String name, Long objectCode, Long moduleCode, Long parentNode) throws DAOException;


	/**
	 * Gets  developer objects within a certain module.
	 *
	 * @param devObjectClass The developer object class.
	 * @param moduleCode the module code
	 * @return All developer objects within a certain module.
	 * @exception DAOException
	 */
	public abstract <T extends DevObject> List<T> getByModule
				(Class<T> devObjectClass, Long moduleCode) throws DAOException;


	/**
	 * Gets  parent developer objects within a certain module.
	 *
	 * @param  devObjectClass The developer object class.
	 * @param moduleCode the module code
	 * @return  Parent developer objects within a certain module.
	 * @exception DAOException
	 */
	public abstract <T extends DevObject> List<T> getParentObjectsInMdule
			(Class<T> devObjectClass, Long moduleCode) throws DAOException;


	/**
	 * Gets  objects tree under a certain parent object.
	 *
	 * @param  devObjectClass The developer object class.
	 * @param parentCode the parent code
	 * @return objects tree under a certain parent object
	 * @exception DAOException
	 */
	public abstract <T extends DevObject> List<T> getObjectsTreeInParentObject
			(Class<T> devObjectClass, Long parentCode) throws DAOException;


	/**
     *  Adds the given developer {@link DevObject}
	 * @param devObject the developer object to add
	 * @throws DAOException
	 */
	public abstract void add(DevObject devObject)  throws DAOException;


	/**
	 * Takes the same module code as getByModule and getParentObjectsInMdule and returns a List of
	 * the given class. getByPK, getByName, getByUrl and getByNameAndParent are typed DevObject
	 * instead, so their results need a cast for the subtype.
	 */
	public abstract <T extends DevObject> List<T> getByModuleCodesOnly
			(Class<T> devObjectClass, Long moduleCode) throws DAOException;

}
