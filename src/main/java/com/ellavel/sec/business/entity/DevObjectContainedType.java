/*
 * Records that one development object type may be contained in another, holding both type codes
 * and, next to them, the resolved DevObjectType for each side. DevObjectContainedTypePK carries
 * the same two code fields as its key.
 */
package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseEntity;

public class DevObjectContainedType extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Each code and its object are separate fields, and setting one of them leaves the other
	 * untouched, so callers keep each pair consistent.
	 */
	private Long childObjectTypeCode;
	private Long parentObjectTypeCode;
	
	private DevObjectType childObjectType;
	private DevObjectType parentObjectType;
	
	public DevObjectContainedType() {
		super();
	}

	//Getters && Setters
	public Long getChildObjectTypeCode() {
		return childObjectTypeCode;
	}

	public void setChildObjectTypeCode(Long childObjectTypeCode) {
		this.childObjectTypeCode = childObjectTypeCode;
	}

	public Long getParentObjectTypeCode() {
		return parentObjectTypeCode;
	}

	public void setParentObjectTypeCode(Long parentObjectTypeCode) {
		this.parentObjectTypeCode = parentObjectTypeCode;
	}

	public DevObjectType getChildObjectType() {
		return childObjectType;
	}

	public void setChildObjectType(DevObjectType childObjectType) {
		this.childObjectType = childObjectType;
	}

	public DevObjectType getParentObjectType() {
		return parentObjectType;
	}

	public void setParentObjectType(DevObjectType parentObjectType) {
		this.parentObjectType = parentObjectType;
	}
}
