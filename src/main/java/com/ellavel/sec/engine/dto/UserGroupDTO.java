/*
 * Adds a group-admin test on top of the inherited UserGroup data.
 */
package com.ellavel.sec.engine.dto;

import com.ellavel.sec.business.entity.UserGroup;

public class UserGroupDTO extends UserGroup {
	
	/**
	 * True only when the admin level equals GROUP_SUPER_ADMIN_LEVEL, and a null level throws
	 * NullPointerException.
	 */
	public boolean isGroupAdmin () {
		return super.getAdminLevel().equals(GROUP_SUPER_ADMIN_LEVEL);
	}

}
