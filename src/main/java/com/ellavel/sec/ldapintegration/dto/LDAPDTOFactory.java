/*
 * Turns business entities into LDAP integration objects: a Group becomes an LDAPIntegrationGroup,
 * a User becomes an LDAPIntegrationUser, and a UserGroup becomes an LDAPIntegrationUserGroup built
 * from those two conversions plus its own dates, lock value and admin level. Callers reach the
 * methods through a lazily created shared instance.
 */
package com.ellavel.sec.ldapintegration.dto;

import com.ellavel.sec.business.bo.UserBO;
import com.ellavel.sec.business.entity.Group;
import com.ellavel.sec.business.entity.User;
import com.ellavel.sec.business.entity.UserGroup;

public class LDAPDTOFactory extends UserBO {

	private static LDAPDTOFactory instance;

	private LDAPDTOFactory() {
	}

	/**
	 * Builds the instance on the first call and returns that same object afterwards; the null
	 * check and the assignment are not synchronized.
	 */
	public static LDAPDTOFactory getInstance() {
		if (instance == null)
			instance = new LDAPDTOFactory();
		return instance;
	}

	public LDAPIntegrationGroup getLDAPIntegrationGroup(Group group) {
		LDAPIntegrationGroup ldapIntegrationGroup = new LDAPIntegrationGroup(group.getCode(), group.getName());
		ldapIntegrationGroup.setParentCode(group.getParentCode());
		return ldapIntegrationGroup;
	}

	public LDAPIntegrationUser getLDAPIntegrationUser(User user) {
		LDAPIntegrationUser ldapIntegrationUser = new LDAPIntegrationUser(user.getCode(), user.getUserName(), user.getPassword());
		// The name is split on single spaces, so "Ann Marie Lee" gives first name Ann and last
		// name Lee, and a one-word name gives the same word for both. A leading space makes the
		// first name empty, and a null user name throws NullPointerException here.
		String[] uName = user.getUserName().split(" ");
		ldapIntegrationUser.setFName(uName[0]);// FIRST NAME
		ldapIntegrationUser.setLName(uName[uName.length - 1]);// LAST NAME
		ldapIntegrationUser.setLocked(user.getLocked());
		ldapIntegrationUser.setPasswordExpiryDate(user.getPasswordExpiryDate());
		ldapIntegrationUser.setCivilId(user.getCivilNo());
		return ldapIntegrationUser;
	}

	public LDAPIntegrationUserGroup getLDAPIntegrationUserGroup(UserGroup userGroup) {
		LDAPIntegrationUserGroup ldapIntegrationUserGroup = new LDAPIntegrationUserGroup();
		// The nested user and group go through the two methods above, so a null user or group in
		// the link fails inside those calls.
		ldapIntegrationUserGroup.setUser(getLDAPIntegrationUser(userGroup.getUser()));
		ldapIntegrationUserGroup.setGroup(getLDAPIntegrationGroup(userGroup.getGroup()));
		ldapIntegrationUserGroup.setActualExpiryDate(userGroup.getActualExpiryDate());
		ldapIntegrationUserGroup.setLocked(userGroup.getLocked());
		ldapIntegrationUserGroup.setAdminLevelId(userGroup.getAdminLevel());
		ldapIntegrationUserGroup.setValidFromDate(userGroup.getValidFromDate());
		ldapIntegrationUserGroup.setValidUntilDate(userGroup.getValidUntilDate());
		return ldapIntegrationUserGroup;
	}

}
