/*
 * Serializable row object that pairs an employee name with a User entity and a UserGroup entity,
 * along with a proposed new user name and a selection flag. Its accessors only store and return
 * the references they are given.
 */
package com.ellavel.sec.business.dto;

import com.ellavel.sec.business.entity.User;
import com.ellavel.sec.business.entity.UserGroup;

import java.io.Serializable;

public class CivilIDUserGroupInfoDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String empName;
	private User user;
	private UserGroup userGroup;
	private String newUserName;
	/**
	 * A Boolean wrapper, so it reads null rather than false until setChecked is called.
	 */
	private Boolean checked;

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public String getEmpName() {
		return empName;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setNewUserName(String newUserName) {
		this.newUserName = newUserName;
	}

	public String getNewUserName() {
		return newUserName;
	}

	public void setChecked(Boolean checked) {
		this.checked = checked;
	}

	public Boolean getChecked() {
		return checked;
	}

}
