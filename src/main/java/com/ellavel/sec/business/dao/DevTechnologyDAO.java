package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.entity.DevTechnology;

import java.util.List;

/**
 * <p>
 * The developer technology DAO which contains the technology operations.
 *
 */
public interface DevTechnologyDAO extends DAOObject {

    /**
     * Gets the technology with the given Primary Key.
     *
     * @param code Technology's PK
     * @param technologyClass
     * @return Technology's with the given PK.
     * @exception DAOException
     */
	public abstract <T extends DevTechnology> DevTechnology getByPK(Class<T> technologyClass, Long code) throws DAOException;

    /**
     * Gets the technologies.
     *
     * @param technologyClass
     * @return the technologies
     * @exception DAOException
     */
	 public abstract <T extends DevTechnology> List<T> getAll(Class<T> technologyClass) throws DAOException;
}
