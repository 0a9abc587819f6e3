/*
 * Stores links between notifications and users through NotificationUserDAO, reached via one shared
 * instance.
 */
package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.NotificationUserDAO;
import com.ellavel.sec.business.entity.NotificationUser;

public class NotificationUserBO extends BaseBO {
	
	private final static NotificationUserBO intsance = new NotificationUserBO();
	
	private NotificationUserBO(){
		super(NotificationUserDAO.class);
	}
	
	public static NotificationUserBO getInstance(){
		return intsance;
	}
	
	@Override
	protected NotificationUserDAO getDAOObject() {
		return (NotificationUserDAO) super.getDAOObject();
	}
	
	
	/**
	 * Opens no transaction itself and relies on a caller such as
	 * NotificationBO.addNotificationUser to open and close one; a DAOException is rethrown
	 * unchanged.
	 */
	public void add(NotificationUser notificationUser) throws DAOException{
		NotificationUserDAO notificationUserDAO = this.getDAOObject();
		try{
			notificationUserDAO.add(notificationUser);
		} catch(DAOException e){
			throw e;
		}
	}
	
}
