/*
 * Describes one property of a development object type: its name, the owning type's code and
 * resolved object, default values for the granted and revoked cases, and a GUI value that starts
 * at 0.
 */
package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseEntity;

import org.apache.commons.lang3.StringUtils;

public class DevObjectTypeProperty extends BaseEntity {

	private static final long serialVersionUID = 1L;

	
	private Long code;
	private String name;
	private Long objectTypeCode;
	private DevObjectType objectType;
	
	/**
	 * Unlike name, these two default values are stored exactly as passed, without trimming, so
	 * surrounding spaces and null pass through unchanged.
	 */
	private String grantedDefaultValue;
	private String revokedDefaultValue;
	private Long guiProperty;

	public DevObjectTypeProperty() {
		super();
		this.guiProperty = 0L;
	}

	//Getters && Setters
	public void setCode(Long code) {
		this.code = code;
	}

	public Long getCode() {
		return code;
	}

	/**
	 * A blank or whitespace-only name is stored as null; any other name loses its leading and
	 * trailing whitespace.
	 */
	public void setName(String name) {
		this.name = StringUtils.trimToNull(name);
	}

	public String getName() {
		return name;
	}

	/**
	 * Kept apart from objectType; neither setter updates the other.
	 */
	public void setObjectTypeCode(Long objectTypeCode) {
		this.objectTypeCode = objectTypeCode;
	}

	public Long getObjectTypeCode() {
		return objectTypeCode;
	}

	public void setObjectType(DevObjectType objectType) {
		this.objectType = objectType;
	}

	public DevObjectType getObjectType() {
		return objectType;
	}

	public void setGrantedDefaultValue(String grantedDefaultValue) {
		this.grantedDefaultValue = grantedDefaultValue;
	}

	public String getGrantedDefaultValue() {
		return grantedDefaultValue;
	}

	public void setRevokedDefaultValue(String revokedDefaultValue) {
		this.revokedDefaultValue = revokedDefaultValue;
	}

	public String getRevokedDefaultValue() {
		return revokedDefaultValue;
	}

	public void setGuiProperty(Long guiProperty) {
		this.guiProperty = guiProperty;
	}

	public Long getGuiProperty() {
		return guiProperty;
	}
}
