package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.entity.DevObjectType;
import com.ellavel.sec.business.entity.DevObjectTypeProperty;

import java.util.List;

/**
 * <p>
 * The object property type DAO which contains the object property type operations.
 *
 */
public interface DevObjectTypePropertyDAO extends DAOObject {


    /**
     * Gets the properties for a given object type.
     *
     * @param objectType    The object type to get the properties for it.
     * @return  The corresponding object properties based on the given object type
     * @exception DAOException
     */
    public abstract <T extends DevObjectTypeProperty> List<T> getByObjectType(Class<T> typePropertyClass, DevObjectType objectType) throws DAOException;

    /**
     * Gets the property with the given primary key.
     *
     * @param code          The object property primary key
     * @return The object property  with the given primary key
     * @throws DAOException
     */
	public abstract <T extends DevObjectTypeProperty> DevObjectTypeProperty getByPK(Class<T> typePropertyClass, Long code) throws DAOException;


    /**
     * Adds the given object property to a certain object type.
     *
     * @param objectProperty the developer object property to add
     * @throws DAOException
     */
	public abstract void add(DevObjectTypeProperty objectProperty) throws DAOException;


    /**
     * Updates the given object property  for a certain object type .
     *
     * @param objectProperty
     * @throws DAOException
     */
	public abstract void update(DevObjectTypeProperty objectProperty) throws DAOException;


    /**
     * Deletes the object property  for a certain object type.
     *
     * @param code The object property primary key
     * @throws DAOException
     */
	 void delete(Long code) throws DAOException;
}
