/*
 * Matches a user-group link when its group code equals a configured groupCode, compared with
 * SharedUtils.equalsObjects. Set the code through the constructor or setGroupCode before calling
 * isMatched.
 */
package com.ellavel.sec.engine.dto.shared;

import com.ellavel.common.shared.Matcher;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.engine.dto.UserGroupDTO;

public class UserGroupCodeMatcher<T extends UserGroupDTO> implements Matcher<T> {

	/**
	 * Null after the no-argument constructor until setGroupCode supplies a value.
	 */
	private Long groupCode;

	public UserGroupCodeMatcher() {
	}

	public UserGroupCodeMatcher(Long groupCode) {
		this.groupCode = groupCode;
	}

	public void setGroupCode(Long groupCode) {
		this.groupCode = groupCode;
	}

	public Long getGroupCode() {
		return groupCode;
	}

	/**
	 * Calls getGroupCode on the element directly, so a null element throws.
	 */
	public boolean isMatched(T element) {
		if (SharedUtils.equalsObjects(element.getGroupCode(), groupCode)) {
			return true;
		}
		return false;
	}
}
