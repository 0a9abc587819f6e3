/*
 * Represents one function entry assigned to a group, identified by the group code together with a
 * serial, the same two fields GroupFunctionPK holds. An entry names what is granted at three
 * levels, application, module and business object, plus one sub-object that is revoked, and
 * records which group and which user assigned it. Each code field has a matching resolved entity
 * field, and the entry also carries a list of UserRevokedFunction records.
 */
package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseEntity;

import java.util.List;

/**
 * This table stores the specified functions for a variety of groups.
 */
public class GroupFunction extends BaseEntity {

	private static final long serialVersionUID = 1L;

	
	private Long groupCode;
	/**
	 * Distinguishes entries of the same group; two entries share a key only when both groupCode
	 * and serial match.
	 */
	private Long serial;
	private Long grantedApplicationCode;
	private Long grantedModuleCode;
	private Long grantedObjectCode;
	/**
	 * The single revoked target; the three fields above are the granted targets.
	 */
	private Long revokedSubObjectCode;
	private Long assignerGroupCode;
	private Long assignerUserCode;
	
	/**
	 * Resolved entities kept next to their codes; no setter syncs a code with its entity, so
	 * whoever builds an entry sets both.
	 */
	private Group group;
	private Application grantedApplication;
	private Module grantedModule;
	private BsnObject grantedObject;
	private BsnObject revokedSubObject;

	/**
	 * The list reference is stored and returned as is, with no copy and no empty default, so it is
	 * null until set.
	 */
	private List<UserRevokedFunction> userRevokedFunctions;
	
	public GroupFunction() {
		super();
	}

	//////////////// Getters && Setters ////////////////
	public void setGroupCode(Long groupCode) {
		this.groupCode = groupCode;
	}
	public Long getGroupCode() {
		return groupCode;
	}

	public void setSerial(Long serial) {
		this.serial = serial;
	}
	public Long getSerial() {
		return serial;
	}

	public void setGrantedApplicationCode(Long grantedApplicationCode) {
		this.grantedApplicationCode = grantedApplicationCode;
	}
	public Long getGrantedApplicationCode() {
		return grantedApplicationCode;
	}

	public void setGrantedModuleCode(Long grantedModuleCode) {
		this.grantedModuleCode = grantedModuleCode;
	}
	public Long getGrantedModuleCode() {
		return grantedModuleCode;
	}

	public void setGrantedObjectCode(Long grantedObjectCode) {
		this.grantedObjectCode = grantedObjectCode;
	}
	public Long getGrantedObjectCode() {
		return grantedObjectCode;
	}

	public void setRevokedSubObjectCode(Long revokedSubObjectCode) {
		this.revokedSubObjectCode = revokedSubObjectCode;
	}
	public Long getRevokedSubObjectCode() {
		return revokedSubObjectCode;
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

	public void setGroup(Group group) {
		this.group = group;
	}
	public Group getGroup() {
		return group;
	}

	public void setGrantedApplication(Application grantedApplication) {
		this.grantedApplication = grantedApplication;
	}
	public Application getGrantedApplication() {
		return grantedApplication;
	}

	public void setGrantedModule(Module grantedModule) {
		this.grantedModule = grantedModule;
	}
	public Module getGrantedModule() {
		return grantedModule;
	}

	public void setGrantedObject(BsnObject grantedObject) {
		this.grantedObject = grantedObject;
	}
	public BsnObject getGrantedObject() {
		return grantedObject;
	}

	public void setRevokedSubObject(BsnObject revokedSubObject) {
		this.revokedSubObject = revokedSubObject;
	}
	public BsnObject getRevokedSubObject() {
		return revokedSubObject;
	}

	public void setUserRevokedFunctions(List<UserRevokedFunction> userRevokedFunctions) {
		this.userRevokedFunctions = userRevokedFunctions;
	}
	public List<UserRevokedFunction> getUserRevokedFunctions() {
		return userRevokedFunctions;
	}
}
