package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseEntity;

/**
 * This table store the list of machines that can be accessed by a specific group.
 */
public class GroupGrantedMachine extends BaseEntity {

	private static final long serialVersionUID = 1L;
	
	/**
	 * groupCode and machineCode form the key, matching GroupGrantedMachinePK. The group and
	 * machine references are set separately from these codes.
	 */
	private Long groupCode;
	private Long machineCode;
	
	private Group group;
	private Machine machine;
	
	//Getters && Setters
	
	public Long getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(Long groupCode) {
		this.groupCode = groupCode;
	}

	public Long getMachineCode() {
		return machineCode;
	}

	public void setMachineCode(Long machineCode) {
		this.machineCode = machineCode;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public Machine getMachine() {
		return machine;
	}

	public void setMachine(Machine machine) {
		this.machine = machine;
	}


}
