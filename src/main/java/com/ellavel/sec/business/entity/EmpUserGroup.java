package com.ellavel.sec.business.entity;

/**
 * A user group entry that also carries the employee name.
 */
public class EmpUserGroup extends UserGroup {

	private static final long serialVersionUID = 1L;
	
	private String empName;
	
	//////////////// Getters && Setters ////////////////
	public void setEmpName(String empName) {
		// Stored as given, without the trimming that names get in other entities.
		this.empName = empName;
	}
	public String getEmpName() {
		return empName;
	}
}
