/*
 * Carries one user-to-group link for LDAP integration: the nested user and group objects, an admin
 * level id, a Long lock value and three dates. It is a mutable bean with a plain getter and setter
 * for each field and no validation, and LDAPDTOFactory fills it from a UserGroup entity.
 */
package com.ellavel.sec.ldapintegration.dto;

import java.util.Date;

public class LDAPIntegrationUserGroup extends LDAPIntegrationBaseDTO {

	private LDAPIntegrationGroup group;
	private LDAPIntegrationUser user;
	private Long adminLevelId;
	private Long locked;
	/**
	 * The setters store each Date reference as given without copying it, so changing that Date
	 * object later also changes what this object holds.
	 */
	private Date validFromDate;
	private Date validUntilDate;
	private Date actualExpiryDate;

	public void setGroup(LDAPIntegrationGroup group) {
		this.group = group;
	}

	public LDAPIntegrationGroup getGroup() {
		return group;
	}

	public void setUser(LDAPIntegrationUser user) {
		this.user = user;
	}

	public LDAPIntegrationUser getUser() {
		return user;
	}

	public void setAdminLevelId(Long adminLevelId) {
		this.adminLevelId = adminLevelId;
	}

	public Long getAdminLevelId() {
		return adminLevelId;
	}

	public void setLocked(Long locked) {
		this.locked = locked;
	}

	public Long getLocked() {
		return locked;
	}

	public void setValidFromDate(Date validFromDate) {
		this.validFromDate = validFromDate;
	}

	public Date getValidFromDate() {
		return validFromDate;
	}

	public void setValidUntilDate(Date validUntilDate) {
		this.validUntilDate = validUntilDate;
	}

	public Date getValidUntilDate() {
		return validUntilDate;
	}

	public void setActualExpiryDate(Date actualExpiryDate) {
		this.actualExpiryDate = actualExpiryDate;
	}

	public Date getActualExpiryDate() {
		return actualExpiryDate;
	}
}
