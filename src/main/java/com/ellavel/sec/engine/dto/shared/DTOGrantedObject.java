/*
 * Common contract for DTOs that carry a writable granted flag.
 */
package com.ellavel.sec.engine.dto.shared;

public interface DTOGrantedObject {
	void setGranted(boolean granted);

	boolean isGranted();
}
