/*
 * Links one notification to one user, keeping each side both as a numeric key (notificationID,
 * userCode) and as a loaded object (Notification, User). The accessors store and return the fields
 * as given, so a key and its object can disagree unless the caller sets both.
 */
package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseEntity;

public class NotificationUser extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private Long notificationID;

	private Long userCode;
        
        private Notification notification;
        private User user;

	// ------------------------
	// Setters
	// ------------------------

	public void setUserCode(Long userCode) {
		this.userCode = userCode;
	}

	public Long getUserCode() {
		return userCode;
	}
        
        public void setUser(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	public void setNotificationID(Long notificationID) {
		this.notificationID = notificationID;
	}

	public Long getNotificationID() {
		return notificationID;
	}
        
        public void setNotification(Notification notification) {
		this.notification = notification;
	}

	public Notification getNotification() {
		return notification;
	}
}
