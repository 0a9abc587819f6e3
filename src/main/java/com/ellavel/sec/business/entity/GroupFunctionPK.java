package com.ellavel.sec.business.entity;

import java.io.Serializable;

/**
 * Implementation of a Composite primary key for the GroupFunction entity
 */
public class GroupFunctionPK implements Serializable {
	private static final long serialVersionUID = 1L;

	public Long groupCode;
	public Long serial;
	
	public GroupFunctionPK() {
		super();
	}

	/**
	 * Constructor which assigns the group code and serial, both, to the new key
	 */
	public GroupFunctionPK(Long code, Long serial) {
		super();
		this.groupCode = code;
		this.serial = serial;
	}

	/**
	 * Both fields must be non-null on both keys, since equals dereferences them directly.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof GroupFunctionPK) {
			GroupFunctionPK pk = (GroupFunctionPK) obj;
			return (pk.groupCode.equals(groupCode) && pk.serial.equals(serial));
		} else
			return false;
	}

	@Override
	public int hashCode() {
		// The hash is a plain sum, so (1,2) and (2,1) both give 3.
		return groupCode.hashCode() + serial.hashCode();
	}
}
