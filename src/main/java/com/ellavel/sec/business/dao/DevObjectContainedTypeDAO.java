package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.entity.DevObjectContainedType;
import com.ellavel.sec.business.entity.DevObjectType;

import java.util.List;

/**
 * Links an object type to the types it may contain. add takes (containedType, objectTypeCode), but
 * delete takes (objectTypeCode, containedTypeCode). Both codes are Long, so swapping them compiles
 * and targets the wrong pair.
 */
public interface DevObjectContainedTypeDAO extends DAOObject {

	/**
	 *
	 * @param devObjectClass
	 * @return
	 * @throws DAOException
	 */
	public abstract <T extends DevObjectType> List<T>
		getByObjectType(Class<T> devObjectClass,	DevObjectType objectType) throws DAOException;


	/**
	 *
	 * @param devObjectClass
	 * @param objectType
	 * @return
	 * @throws DAOException
	 */
	public abstract <T extends DevObjectType> List<T>
		getNotLinkedTypes(Class<T> devObjectClass,	DevObjectType objectType) throws DAOException;


	/**
	 *
	 * @param containedClass
	 * @param code
	 * @return
	 * @throws DAOException
	 */
	public abstract <T extends DevObjectContainedType> DevObjectContainedType
	getByPK(Class<T> containedClass, Long code) throws DAOException;


	/**
	 *
	 * @param containedType
	 * @param objectTypeCode
	 * @throws DAOException
	 */
	public abstract void add(DevObjectType containedType,  Long objectTypeCode) throws DAOException;


	/**
	 *
	 * @param objectTypeCode
	 * @param containedTypeCode
	 * @throws DAOException
	 */
	public abstract void delete(Long objectTypeCode,  Long containedTypeCode) throws DAOException;
	
}
