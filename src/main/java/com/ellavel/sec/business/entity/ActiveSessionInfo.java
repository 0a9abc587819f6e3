/*
 * Describes one live session for display: its id, the user, ministry and group names, the login
 * time, the client IP and machine, the current module, and the last screen used with its time. All
 * values are held as strings or Timestamps, not codes, and each setter stores its argument
 * unchanged.
 */
package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseEntity;

import java.sql.Timestamp;

@SuppressWarnings("serial")
public class ActiveSessionInfo extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String sessionId;
	private String userName;
	/**
	 * Ministry, group and module are kept as names, not codes, so building a row needs only these
	 * strings and no further lookup.
	 */
	private String ministryName;
	private String groupName;
	/**
	 * loginTime and lastAccessTime keep the caller's Timestamp objects by reference. Both are
	 * mutable, so a caller that changes one afterwards changes the value seen here.
	 */
	private Timestamp loginTime;
	private String ipAddress;
	/**
	 * machineName is declared next to ipAddress, but its accessors come last in the class.
	 */
	private String machineName;

	private String moduleName;

	/**
	 * The screen is a free string with no fixed form, stored without trimming or checking, and set
	 * apart from lastAccessTime with no link between the two.
	 */
	private String lastAccessedScreen;
	private Timestamp lastAccessTime;

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setMinistryName(String ministryName) {
		this.ministryName = ministryName;
	}

	public String getMinistryName() {
		return ministryName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setLoginTime(Timestamp loginTime) {
		this.loginTime = loginTime;
	}

	public Timestamp getLoginTime() {
		return loginTime;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setLastAccessedScreen(String lastAccessedScreen) {
		this.lastAccessedScreen = lastAccessedScreen;
	}

	public String getLastAccessedScreen() {
		return lastAccessedScreen;
	}

	public void setLastAccessTime(Timestamp lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}

	public Timestamp getLastAccessTime() {
		return lastAccessTime;
	}

	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}

	public String getMachineName() {
		return machineName;
	}
}
