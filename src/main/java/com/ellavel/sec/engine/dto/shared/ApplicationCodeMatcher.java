/*
 * Matches an application when its code equals a configured code, compared with
 * SharedUtils.equalsObjects. The code comes from the constructor or setCode and must be set before
 * isMatched is called.
 */
package com.ellavel.sec.engine.dto.shared;

import com.ellavel.common.shared.Matcher;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.engine.dto.ApplicationDTO;

public class ApplicationCodeMatcher<T extends ApplicationDTO> implements Matcher<T> {

	/**
	 * Stays null after the no-argument constructor until setCode is called.
	 */
	private Long code;

	public ApplicationCodeMatcher() {
	}

	public ApplicationCodeMatcher(Long code) {
		this.code = code;
	}

	public void setCode(Long code) {
		this.code = code;
	}

	public Long getCode() {
		return code;
	}

	/**
	 * The element must be non-null, because getCode is called on it directly.
	 */
	public boolean isMatched(T element) {
		if (SharedUtils.equalsObjects(element.getCode(), code)) {
			return true;
		}
		return false;
	}
}
