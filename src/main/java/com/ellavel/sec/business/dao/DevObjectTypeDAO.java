package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.entity.DevObjectType;

import java.util.List;

/**
 * <p>
 * The developer object type DAO which contains the object type operations.
 *
 */
public interface DevObjectTypeDAO extends DAOObject {

	/**
	 * Gets developer object types for a given developer technology.
	 *
	 * @param technologyCode The developer technology
	 * @return The corresponding developer object types to the given developer technology
	 * @throws DAOException
	 */
	public abstract <T extends DevObjectType> List<T> getByTechnology(Class<T> objectTypeClass, Long technologyCode) throws DAOException;


    /**
     * Gets the object type with the given primary key.
     *
     * @param code          The object type primary key
     * @return The object type with the given code
     * @throws DAOException
     */
	public abstract <T extends DevObjectType> DevObjectType getByPK(Class<T> objectTypeClass, Long code) throws DAOException;


	/**
     * Adds the given object type to a certain technology.
     *
	 * @param objectType the object type to add
	 * @throws DAOException
	 */
	public abstract void add(DevObjectType objectType) throws DAOException;


	/**
     * Updates the given object type to a certain technology.
     *
	 * @param objectType
	 * @throws DAOException
	 */
	public abstract void update(DevObjectType objectType) throws DAOException;


	/**
	 * Deletes the object type with the given code.
	 *
	 * @param code The object typePK
	 * @throws DAOException
	 */
	void delete(Long code) throws DAOException;
}
