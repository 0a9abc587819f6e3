/*
 * Plain data holder for a code, a name and the list of object types, with getters and setters and
 * no other logic.
 */
package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseEntity;

import java.util.List;

/**
 * A development technology (GN_SEC_DEV_TECH) with the object types defined for it.
 */
public class DevTechnology extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private Long code;
	private String name;
	/**
	 * The setter stores the caller's list itself and the getter returns that same list, so a
	 * change made through either side shows on both.
	 */
	private List<DevObjectType> objectTypes;

	//Getters && Setters
	public void setCode(Long code) {
		this.code = code;
	}

	public Long getCode() {
		return code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setObjectTypes(List<DevObjectType> objectTypes) {
		this.objectTypes = objectTypes;
	}

	public List<DevObjectType> getObjectTypes() {
		return objectTypes;
	}
}
