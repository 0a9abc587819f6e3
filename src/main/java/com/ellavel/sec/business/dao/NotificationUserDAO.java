/*
 * Declares one operation that stores a NotificationUser, reporting storage failures as
 * DAOException, under the shared DAOObject base type.
 */
package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.entity.NotificationUser;

public interface NotificationUserDAO extends DAOObject {

	/**
	 *
	 * @param notifUser
	 * @throws DAOException
	 */
	public abstract void add(NotificationUser notifUser) throws DAOException;

}
