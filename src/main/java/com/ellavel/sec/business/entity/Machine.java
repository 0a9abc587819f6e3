/*
 * Stores one machine with its ministry and work-center codes, name, network identifiers,
 * description, owning group code and an active flag. Every String setter trims its input and turns
 * a blank value into null, so stored strings never carry surrounding whitespace.
 */
package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseEntity;

import org.apache.commons.lang3.StringUtils;

/**
 * This table stores the list of machines which are distributed inside the company.
 */
public class Machine extends BaseEntity {

	private static final long serialVersionUID = 1L;
	
	private Long code;
	private Long ministryCode;
	private Long workCenterCode;
	private String name;
	private String ip;
	private String macAddress;
	private String description;
	private Long groupCode;
	/**
	 * No default is set, so isActive returns null until setActive is called, and unboxing that
	 * result straight into a boolean would throw NullPointerException.
	 */
	private Boolean active;

	public Machine() {
		super();
	}

	//Getters && Setters
	public void setCode(Long code) {
		this.code = code;
	}

	public Long getCode() {
		return code;
	}

	public void setMinistryCode(Long ministryCode) {
		this.ministryCode = ministryCode;
	}

	public Long getMinistryCode() {
		return ministryCode;
	}

	public void setWorkCenterCode(Long workCenterCode) {
		this.workCenterCode = workCenterCode;
	}

	public Long getWorkCenterCode() {
		return workCenterCode;
	}

	/**
	 * For example "  Lab PC  " is stored as "Lab PC" and "   " as null.
	 */
	public void setName(String machineName) {
		this.name = StringUtils.trimToNull(machineName);
	}

	public String getName() {
		return name;
	}

	public void setIp(String ip) {
		this.ip = StringUtils.trimToNull(ip);
	}

	public String getIp() {
		return ip;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = StringUtils.trimToNull(macAddress);
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setDescription(String description) {
		this.description = StringUtils.trimToNull(description);
	}

	public String getDescription() {
		return description;
	}

	public void setGroupCode(Long groupCode) {
		this.groupCode = groupCode;
	}

	public Long getGroupCode() {
		return groupCode;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Boolean isActive() {
		return active;
	}
}
