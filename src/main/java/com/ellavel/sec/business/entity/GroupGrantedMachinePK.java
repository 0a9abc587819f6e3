/*
 * Composite key pairing a group code with a machine code, with equals and hashCode built from both
 * fields.
 */
package com.ellavel.sec.business.entity;

import java.io.Serializable;

/**
 * This primary keys class to identify GroupGrantedMachine entity uniquely
 */
public class GroupGrantedMachinePK implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public Long groupCode;
	public Long machineCode;
	
	public GroupGrantedMachinePK() {}
	
	public GroupGrantedMachinePK(Long groupCode, Long machineCode) {
		this.groupCode = groupCode;
		this.machineCode = machineCode;
	}

	/**
	 * Needs both fields set: the no-argument constructor leaves them null, and equals or hashCode
	 * on such a key throws NullPointerException.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof GroupGrantedMachinePK) {
			GroupGrantedMachinePK pk = (GroupGrantedMachinePK) obj;
			return (
					pk.groupCode.equals(groupCode) && pk.machineCode.equals(machineCode));
		} else
			return false;
	}

	@Override
	public int hashCode() {
		return groupCode.hashCode()
				+ machineCode.hashCode();
	}
}
