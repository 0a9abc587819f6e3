/*
 * Records that one function, named by function group code and serial, is revoked for a user within
 * a group, together with the group and user codes of the assigner. It also holds the GroupFunction
 * it refers to. Its four key fields match UserRevokedFunctionPK; the assigner codes are outside
 * that key, so two records that differ only in assigner share one key.
 */
package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseEntity;

public class UserRevokedFunction extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private Long functionGroupCode;

	private Long functionSerial;

	private Long userCode;

	private Long userGroupCode;

	/**
	 * assignerGroupCode and assignerUserCode are not part of the key.
	 */
	private Long assignerGroupCode;

	private Long assignerUserCode;

	/**
	 * reference to Group Function associated with this revoked privilege
	 */
	private GroupFunction groupGrantedFunction;

	// ------------------------
	// Setters
	// ------------------------

	public void setFunctionGroupCode(Long functionGroupCode) {
		this.functionGroupCode = functionGroupCode;
	}

	public Long getFunctionGroupCode() {
		return functionGroupCode;
	}

	public void setFunctionSerial(Long functionSerial) {
		this.functionSerial = functionSerial;
	}

	public Long getFunctionSerial() {
		return functionSerial;
	}

	public void setUserCode(Long userCode) {
		this.userCode = userCode;
	}

	public Long getUserCode() {
		return userCode;
	}

	public void setUserGroupCode(Long userGroupCode) {
		this.userGroupCode = userGroupCode;
	}

	public Long getUserGroupCode() {
		return userGroupCode;
	}

	public void setAssignerGroupCode(Long assignerGroupCode) {
		this.assignerGroupCode = assignerGroupCode;
	}

	public Long getAssignerGroupCode() {
		return assignerGroupCode;
	}

	public void setAssignerUserCode(Long assignerUserCode) {
		this.assignerUserCode = assignerUserCode;
	}

	public Long getAssignerUserCode() {
		return assignerUserCode;
	}

	/**
	 * Stored apart from functionGroupCode and functionSerial; setting it never changes those
	 * codes.
	 */
	public void setGroupGrantedFunction(GroupFunction groupGrantedFunction) {
		this.groupGrantedFunction = groupGrantedFunction;
	}

	public GroupFunction getGroupGrantedFunction() {
		return groupGrantedFunction;
	}

}
