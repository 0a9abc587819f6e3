package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;

/**
 * Holds only the group exclusion. Both codes are Long and name an existing group and exception.
 */
public interface DataExceptionDAO extends DAOObject {

    /**
     * Exclude the given group from the exception
     *
     * @param groupCode     The group code
     * @param exceptionCode The exception code
     * @throws DAOException
     */
    public void excludeGroup(Long groupCode, Long exceptionCode) throws DAOException;

}
