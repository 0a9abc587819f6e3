package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.entity.Notification;

import java.util.List;

/**
 * Unlike the other add methods in this package, add returns the inserted Notification.
 */
public interface NotificationDAO extends DAOObject {

	/**
	 *
	 * @param classz
	 * @param userCode
	 * @return
	 * @throws DAOException
	 */
	public abstract <T extends Notification> List<T> getActiveNotificByUser(Class<T> classz, Long userCode) throws DAOException;

	/**
	 *
	 * @param classz
	 * @return
	 * @throws DAOException
	 */
	public abstract <T extends Notification> List<T> getAll(Class<T> classz) throws DAOException;

	/**
	 * Adds the given notification and returns the inserted Notification object
	 *
	 * @param notification
	 * @throws DAOException
	 * @see Notification
	 */
	public abstract  Notification add(Notification notification) throws DAOException;


	/**
	 * Returns a boxed Long; assigning a null result to a long throws NullPointerException.
	 */
	public Long getMaxId() throws DAOException;
}
