package com.ellavel.sec.ldapintegration.dto;

import java.util.Date;

/**
 * A security user as the directory keeps it. The password is the plain one, set only while it is
 * pushed to the directory. The contact fields are read by the directory manager and filled by no
 * caller yet, so they stay null.
 */
public class LDAPIntegrationUser extends LDAPIntegrationBaseDTO {

	private Long code;
	private String name;
	private String password;
	private String fName;
	private String lName;
	private Long locked;
	private Date passwordExpiryDate;
	private Long civilId;
	private String middleName;
	private String createdBy;
	private String mobile;
	private String emailAddress;
	private String phoneNumber;
	private String departmentName;
	private String ministryName;
	private String title;
	private String displayName;

	public LDAPIntegrationUser(Long code, String name, String password) {
		this.code = code;
		this.name = name;
		this.password = password;
	}

	public Long getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public void setFName(String fName) {
		this.fName = fName;
	}

	public String getFName() {
		return fName;
	}

	public void setLName(String lName) {
		this.lName = lName;
	}

	public String getLName() {
		return lName;
	}

	public void setLocked(Long locked) {
		this.locked = locked;
	}

	public Long getLocked() {
		return locked;
	}

	public void setPasswordExpiryDate(Date passwordExpiryDate) {
		this.passwordExpiryDate = passwordExpiryDate;
	}

	public Date getPasswordExpiryDate() {
		return passwordExpiryDate;
	}

	public void setCivilId(Long civilId) {
		this.civilId = civilId;
	}

	public Long getCivilId() {
		return civilId;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public String getMinistryName() {
		return ministryName;
	}

	public String getTitle() {
		return title;
	}

	public String getDisplayName() {
		return displayName;
	}
}
