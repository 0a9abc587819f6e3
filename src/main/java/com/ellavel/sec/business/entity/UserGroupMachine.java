/*
 * Assigns one machine to one user-group membership, identified by group code, user code and
 * machine code, the same three fields UserGroupMachinePK compares. It also carries the related
 * UserGroup and Machine objects and an active flag; the accessors only store and return these
 * values.
 */
package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseEntity;

public class UserGroupMachine extends BaseEntity {
	
	private static final long serialVersionUID = 1L;

	/**
	 * groupCode
	 */
	private Long groupCode;

	/**
	 * userCode
	 */
	private Long userCode;
	
	/**
	 * machineCode
	 */
	private Long machineCode;
	
	private UserGroup userGroup;
	
	private Machine machine;
	
	/**
	 * A Boolean wrapper that is null until set, so unboxing it before setActive is called throws
	 * NullPointerException.
	 */
	private Boolean active;
	
	public void setGroupCode(Long groupCode) {
		this.groupCode = groupCode;
	}
	
	public Long getGroupCode() {
		return groupCode;
	}
	
	public void setUserCode(Long userCode) {
		this.userCode = userCode;
	}
	
	public void setMachineCode(Long machineCode) {
		this.machineCode = machineCode;
	}
	
	public Long getMachineCode() {
		return machineCode;
	}
	
	public void setMachine(Machine machine) {
		this.machine = machine;
	}
	
	public Machine getMachine(){
		return machine;
	}
	
	public void setActive(Boolean active) {
		this.active = active;
	}

	public Boolean getActive() {
		return active;
	}
	
	public Long getUserCode() {
		return userCode;
	}
	
	public void setUserGroup(UserGroup userGroup){
		this.userGroup = userGroup;
	}
	
	public UserGroup getUserGroup() {
		return userGroup;
	}

}
