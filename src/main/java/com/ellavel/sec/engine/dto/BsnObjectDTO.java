/*
 * Adds a mutable granted flag to BsnObject so it can be handled through DTOGrantedObject.
 */
package com.ellavel.sec.engine.dto;

import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.engine.dto.shared.DTOGrantedObject;

public class BsnObjectDTO extends BsnObject implements DTOGrantedObject {
	/**
	 * Starts false until setGranted is called.
	 */
	private boolean granted;

	public void setGranted(boolean granted) {
		this.granted = granted;
	}

	public boolean isGranted() {
		return granted;
	}
}
