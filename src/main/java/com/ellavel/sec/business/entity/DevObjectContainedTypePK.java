/*
 * Composite key of a child type code and a parent type code, compared field by field in equals and
 * combined by addition in hashCode.
 */
package com.ellavel.sec.business.entity;

import java.io.Serializable;

public class DevObjectContainedTypePK implements Serializable {

	private static final long serialVersionUID = 1L;

	
	public Long childObjectTypeCode;
	public Long parentObjectTypeCode;

	public DevObjectContainedTypePK() {
		super();
	}
	
	public DevObjectContainedTypePK(Long childModobjtype, Long parentModobjtype) {
		super();
		this.childObjectTypeCode = childModobjtype;
		this.parentObjectTypeCode = parentModobjtype;
	}

	/**
	 * Both codes must be non-null, since each is dereferenced, so a key from the no-argument
	 * constructor only becomes comparable once both fields are assigned.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DevObjectContainedTypePK) {
			DevObjectContainedTypePK pk = (DevObjectContainedTypePK) obj;
			return (pk.childObjectTypeCode.equals(childObjectTypeCode) && pk.parentObjectTypeCode.equals(parentObjectTypeCode));
		} 
		return false;
	}

	/**
	 * The sum ignores order: child 3 with parent 5 and child 5 with parent 3 both hash to 8, while
	 * equals still tells them apart.
	 */
	@Override
	public int hashCode() {
		return childObjectTypeCode.hashCode()+ parentObjectTypeCode.hashCode();
	}
}
