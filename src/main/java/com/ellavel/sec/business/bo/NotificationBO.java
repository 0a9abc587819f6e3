/*
 * Stores notifications and gives each new one the code that follows the current highest id, and
 * links notifications to users through NotificationUserBO. Both write methods are synchronized on
 * the shared instance, so two calls within it cannot read the same maximum id. addNotificationUser
 * also places the notification and all of its user links in one transaction.
 */
package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.NotificationDAO;
import com.ellavel.sec.business.entity.Notification;
import com.ellavel.sec.business.entity.NotificationUser;
import com.ellavel.sec.business.entity.User;

import java.util.List;

public class NotificationBO extends BaseBO{

	private static final NotificationBO instance = new NotificationBO();
	
	protected NotificationBO() {
		super(NotificationDAO.class);
	}
	
	public static NotificationBO getInstance() {
		return instance;
	}
	
	@Override
	protected NotificationDAO getDAOObject() {
		return (NotificationDAO) super.getDAOObject();
	}
	
	public <T extends Notification> List<T> getActiveNotificByUser(Class<T> dtoType, Long userCode) throws DAOException {
		NotificationDAO notificationDAO = getDAOObject();
		return notificationDAO.getActiveNotificByUser(dtoType, userCode);
	}
	
	public <T extends Notification> List<T> getAll(Class<T> claz) throws DAOException {
		NotificationDAO notificationDAO = getDAOObject();
		return notificationDAO.getAll(claz);
	}
	
	public synchronized Notification add (final Notification notification) throws DAOException {
		NotificationDAO notificationDAO = getDAOObject();
		Notification addedNotification = new Notification();
		try {
			// With a current maximum id of 41, the notification gets code 42. This method opens no
			// transaction of its own.
			notification.setCode(notificationDAO.getMaxId() + 1);
			addedNotification = notificationDAO.add(notification);
			
		} catch (DAOException e) {
			e.printStackTrace();
			throw e;
		}
		return addedNotification;
	}
	
	public synchronized <T extends User> void addNotificationUser (final Notification notification, final List<T> userList) throws DAOException{
		NotificationDAO notificationDAO = getDAOObject();
		NotificationUserBO notificationUserBO = NotificationUserBO.getInstance();
		Notification addedNotification = new Notification();
		try {
			this.openTransaction();
			notification.setCode(notificationDAO.getMaxId() + 1);
			addedNotification = notificationDAO.add(notification);
			// A null or empty list still stores the notification, just with no user links.
			if(userList != null && userList.size() != 0){
				for (T user : userList) {
					NotificationUser notificationUser = new NotificationUser();
					// Each link uses the code from the notification returned by the DAO add, with
					// one NotificationUser per user.
					notificationUser.setNotificationID(addedNotification.getCode());
					notificationUser.setUserCode(user.getCode());
					notificationUserBO.add(notificationUser);
				}
			}			
			this.closeTransaction(true);
		} catch (DAOException e) {
			this.closeTransaction(false);
			throw e;
		}

	}

}
