package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.entity.Application;

import java.util.List;

/**
 * <p>
 * The application DAO which contains the application operations.
 *
 */
public interface ApplicationDAO extends DAOObject {

    /**
     * Gets the application with the given Primary Key.
     *
     * @param applicationClass
     * @param code             Application's PK
     * @return An application with the given PK.
     * @throws DAOException
     */
    public abstract <T extends Application> Application getByPK(Class<T> applicationClass, Long code) throws DAOException;

    /**
     * Gets all applications.
     *
     * @return All applications.
     * @throws DAOException
     * @see Application
     */
    public abstract <T extends Application> List<T> getAll(Class<T> applicationClass) throws DAOException;

    /**
     * Adds the given {@link Application}
     *
     * @param a The application to add.
     * @throws DAOException
     */
    public abstract void add(Application a) throws DAOException;

    /**
     * Update the given {@link Application}
     *
     * @param a the application to update.
     * @throws DAOException
     */
    public abstract void update(Application a) throws DAOException;

}
