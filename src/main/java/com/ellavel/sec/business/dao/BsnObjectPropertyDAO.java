package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.BsnObjectProperty;
import com.ellavel.sec.business.entity.BsnObjectPropertyPK;
import com.ellavel.sec.business.entity.DevObjectTypeProperty;

import java.util.List;

/**
 * <p>
 * The object property DAO which contains the object property operations.
 *
 */
public interface BsnObjectPropertyDAO extends DAOObject {


    /**
     * Gets all properties related to the given bsn object.
     *
     * @param propertyClass The property class
     * @param bsnObject     The bsn object to get its properties
     * @return All properties related to the given bsn object.
     * @throws DAOException
     */
    public abstract <T extends BsnObjectProperty> List<T> getByBsnObject(Class<T> propertyClass, BsnObject bsnObject) throws DAOException;

    /**
     * Gets all properties related to the given bsn object code.
     *
     * @param propertyClass The property class
     * @param bsnObjectCode The bsn object code to get its properties
     * @return All properties related to the given bsn object code.
     * @throws DAOException
     */
    public abstract <T extends DevObjectTypeProperty> List<T> getByBsnObjectCode(Class<T> propertyClass, Long bsnObjectCode) throws DAOException;

    /**
     * Gets Not linked object type properties for a bsnObject
     *
     * @param propertyClass The property class
     * @param bsnObject     The bsn object to get its properties
     * @return Not linked object type properties
     * @throws DAOException
     */
    public abstract <T extends DevObjectTypeProperty> List<T> getNotLinkedProperties(Class<T> propertyClass, BsnObject bsnObject) throws DAOException;

    /**
     * Gets the property related to the given bsn object with the given property Primary Key.
     *
     * @param propertyClass The property class
     * @param pk            The property Primary Key
     * @return The corresponding Object Property according to the given Primary Key.
     * @throws DAOException
     */
    public abstract <T extends BsnObjectProperty> BsnObjectProperty getByPK(Class<T> propertyClass, BsnObjectPropertyPK pk) throws DAOException;

    /**
     * Deletes the object property
     *
     * @param bsnObjectCode The code of the object that owns the property to be deleted.
     * @param propertyCode  The code of the object property to be deleted.
     * @throws DAOException
     */
    public abstract void delete(Long bsnObjectCode, Long propertyCode) throws DAOException;

    /**
     * Adds the given {@link BsnObjectProperty}
     *
     * @param bsnObjectProperty The BsnObjectProperty to add.
     * @throws DAOException
     */
    public abstract void add(BsnObjectProperty bsnObjectProperty) throws DAOException;

    /**
     * Update the given {@link BsnObjectProperty}
     *
     * @param bsnObjectProperty The BsnObjectProperty to update.
     * @throws DAOException
     */
    public abstract void update(BsnObjectProperty bsnObjectProperty) throws DAOException;

}
