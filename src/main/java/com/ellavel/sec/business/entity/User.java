package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseEntity;

import java.sql.Date;

/**
 * A user of the secured applications (GN_SEC_USERS). The password holds the stored hash, or the
 * plain value only while a BO pushes it to the directory.
 */
public class User extends BaseEntity {
	private static final long serialVersionUID = 1L;

	public static final Long USER_NOT_LOCKED = 0L;
	public static final Long USER_NOT_DELETED = 0L;
	public static final Long USER_DELETED = 1L;

	private Long code;
	private String userName;
	private String password;
	private Date passwordExpiryDate;
	/**
	 * Starts at USER_NOT_LOCKED, so a new user is not locked.
	 */
	private Long locked = USER_NOT_LOCKED;
	private Long civilNo;
	private Long deleted = USER_NOT_DELETED;
	private String appPermTypeCode;
	private Long oldUserCode;

	/**
	 * The user's link to the group it is logged in with; not stored.
	 */
	private UserGroup loggedInUserGrp;

	public User() {
		super();
	}

	//Getters && Setters
	public void setCode(Long code) {
		this.code = code;
	}

	public Long getCode() {
		return code;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setPasswordExpiryDate(Date passwordExpiryDate) {
		this.passwordExpiryDate = passwordExpiryDate;
	}

	public Date getPasswordExpiryDate() {
		return passwordExpiryDate;
	}

	public void setLocked(Long locked) {
		this.locked = locked;
	}

	public Long getLocked() {
		return locked;
	}

	public void setCivilNo(Long civilNo) {
		this.civilNo = civilNo;
	}

	public Long getCivilNo() {
		return civilNo;
	}

	public void setDeleted(Long deleted) {
		this.deleted = deleted;
	}

	public Long getDeleted() {
		return deleted;
	}

	public boolean isDeleted() {
		return USER_DELETED.equals(deleted);
	}

	public void setAppPermTypeCode(String appPermTypeCode) {
		this.appPermTypeCode = appPermTypeCode;
	}

	public String getAppPermTypeCode() {
		return appPermTypeCode;
	}

	public void setOldUserCode(Long oldUserCode) {
		this.oldUserCode = oldUserCode;
	}

	public Long getOldUserCode() {
		return oldUserCode;
	}

	public void setLoggedInUserGrp(UserGroup loggedInUserGrp) {
		this.loggedInUserGrp = loggedInUserGrp;
	}

	public UserGroup getLoggedInUserGrp() {
		return loggedInUserGrp;
	}
}
