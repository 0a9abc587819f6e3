/*
 * Matches DevObject elements whose code equals the code held by the matcher, comparing the two
 * through SharedUtils.equalsObjects.
 */
package com.ellavel.sec.business.bo.shared;

import com.ellavel.common.shared.Matcher;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.entity.DevObject;

public class DevObjectCodeMatcher<T extends DevObject> implements Matcher<T> {
	
	/**
	 * Package-private, so classes in this package can read or set it directly; the no-arg
	 * constructor leaves it null until setCode is called.
	 */
	Long code;
	
	public DevObjectCodeMatcher(){
	}
	
	public DevObjectCodeMatcher(Long code){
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
