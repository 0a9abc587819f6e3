/*
 * Matches DevTechnology elements whose code equals the stored code, using
 * SharedUtils.equalsObjects; setCode lets a caller point one instance at a different code between
 * searches.
 */
package com.ellavel.sec.business.bo.shared;

import com.ellavel.common.shared.Matcher;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.entity.DevTechnology;

public class DevTechnologyCodeMatcher<T extends DevTechnology> implements Matcher<T> {
	
	private Long code;
	
	public DevTechnologyCodeMatcher(){
	}
	
	public DevTechnologyCodeMatcher(Long code){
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
		
		if(SharedUtils.equalsObjects(element.getCode(), code)){
			return true;
		}
			
		return false;
	} 

}
