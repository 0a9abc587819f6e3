package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.entity.BsnObject;

import java.util.List;

/**
 * <p>
 * The BsnObject DAO which contains the bsnObject operations.
 *
 */
public interface BsnObjectDAO extends DAOObject {

    /**
     * The result is typed BsnObject, not T, so callers needing the subtype must cast. The name is
     * matched within the given developer object code.
     */
    public abstract <T extends BsnObject> BsnObject getByDevObjectAndBsnName(Class<T> bsnObjectClass, Long devObjectCode,
                                                                             String bsnObjectName) throws DAOException;

    /**
     * Gets all bsnObject for a developer object
     *
     * @param devObjectClass
     * @return All bsnObjects for a developer object
     * @throws DAOException
     */
    public abstract <T extends BsnObject> List<T> getByDevObject(Class<T> devObjectClass, Long devObjectCode) throws DAOException;

    /**
     * Gets all bsnObject for a developer object
     *
     * @param devObjectClass the developer object type
     * @return All parent bsnObjects in a developer object
     * @throws DAOException
     */
    public abstract <T extends BsnObject> List<T> getParentObjectsInDevObject(Class<T> devObjectClass, Long devObjectCode) throws DAOException;

    /**
     * Gets the bsn object with the given Primary Key.
     *
     * @param bsnObjectClass The business object class
     * @param code           The business object PK
     * @return The bsn object according to the given PK
     * @throws DAOException
     */
    public abstract <T extends BsnObject> BsnObject getByPK(Class<T> bsnObjectClass, Long code) throws DAOException;

    /**
     * Adds the given {@link BsnObject}
     *
     * @param bsnObject The bsnObject to add.
     * @throws DAOException
     */
    public abstract void add(BsnObject bsnObject) throws DAOException;

    /**
     * Keyed by a business object code, not a developer object or module code. The class argument
     * fixes the element type of the list.
     */
    public abstract <T extends BsnObject> List<T> getSubObjectsInObject(Class<T> bsnObjectClass, Long bsnObjectCode) throws DAOException;

    /**
     * Gets all bsnObjects in a module
     *
     * @return All bsnObjects in a module
     * @throws DAOException
     */

    public abstract <T extends BsnObject> List<T> getObjectsInModule(Class<T> bsnObjectClass, Long moduleCode) throws DAOException;

    /**
     * Takes the whole entity, so the code identifying the row to change travels inside bsnObject.
     */
    public abstract void update(BsnObject bsnObject) throws DAOException;


    /**
     * Takes the same developer object code as getByDevObject. A change to that key type has to be
     * made in both.
     */
    public abstract <T extends BsnObject> List<T> getByDevObjectCodesOnly(Class<T> bsnObjectClass, Long codeDevObject) throws DAOException;


}
