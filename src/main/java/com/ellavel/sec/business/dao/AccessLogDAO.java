package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.entity.AccessLogEntry;

import java.util.List;

/**
 * Log of module accesses. Both read methods return module codes only, so callers resolve the
 * modules themselves. Per their comments, getMostAccessed is for technical support users and
 * getLatestAccessed is for everyone else.
 */
public interface AccessLogDAO extends DAOObject {

    /**
     * Writes one entry and returns nothing, so any generated key is not handed back to the caller.
     */
    public abstract void add(AccessLogEntry accessLogEntry) throws DAOException;

    /**
     * Selects the first allowed number of accessed modules grouped by modules
     * ordered by the number of accesses descending. This method is applicable
     * when the session user is technical support that is (super - admin) else
     * has to filter by the group(s) and user(s) hierarchy
     *
     * @param userCode   Logged in user
     * @param groupCode
     * @param allowedNum Maximum number the user needs to retrieve
     * @return Module codes ordered by the most accessed
     * @throws DAOException
     */
    public abstract List<Long> getMostAccessed(Long userCode, Long groupCode, int allowedNum) throws DAOException;


    /**
     * Selects the recently accessed modules for the given group(s)/user(s)
     * hierarchy ordered by creation date desc. This method is applicable when
     * the session user is not technical support that is (not super - admin)
     *
     * @param userCode
     * @param groupCode
     * @param allowedNum
     * @return Module codes ordered by most recent
     * @throws DAOException
     */
    public abstract List<Long> getLatestAccessed(Long userCode, Long groupCode, int allowedNum) throws DAOException;


}
