/*
 * Matches DevObjectTypeProperty elements by code, comparing each element's getCode with the stored
 * code through SharedUtils.equalsObjects.
 */
package com.ellavel.sec.business.bo.shared;

import com.ellavel.common.shared.Matcher;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.entity.DevObjectTypeProperty;

public class DevObjectTypePropertyCodeMatcher<T extends DevObjectTypeProperty> implements Matcher<T> {
	
	private Long code;
	
	public DevObjectTypePropertyCodeMatcher(){
	}
	
	public DevObjectTypePropertyCodeMatcher(Long code){
		this.code = code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(Long code) {
		this.code = code;
	}

	/**
	 * @return the code
	 */
	public Long getCode() {
		return code;
	}

	@Override
	public boolean isMatched(T element) {
		
		// The element must not be null, since its getCode is called before any comparison; with
		// the no-arg constructor the stored code stays null until setCode is called.
		if(SharedUtils.equalsObjects(element.getCode(), code)){
			return true;
		}
			
		return false;
	} 

}
