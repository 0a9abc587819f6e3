/*
 * Describes one user's membership in one group: admin level, lock state and reason, who locked it,
 * usage flags, a validity window and the machine access mode. Most numeric fields start at 0, but
 * locked starts at 1. isActive decides from the three dates whether the membership is in force,
 * and getLockStatus builds on it, reporting locked for any inactive membership whatever the stored
 * locked value.
 */
package com.ellavel.sec.business.entity;

import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.entity.shared.BaseEntity;

import java.sql.Date;

public class UserGroup extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private Long groupCode;

	private Long userCode;

	private Long adminLevel = 0L;   //NOT admin by default.

	private Long locked = 1L;    //locked by default.

	private Long lockReasonCode;

	private String priority;

	private Long lockedByGroupCode;

	private Long lockedByUserCode;

	/**
	 * useInVacations, enforceAttendance and useOutsideWorkHours are Long flags that start at 0
	 * rather than null.
	 */
	private Long useInVacations = 0L;

	private Long enforceAttendance = 0L;

	private Long useOutsideWorkHours = 0L;

	private Group group;

	private User user;

	private LockReason lockReason;
	
	private Date actualExpiryDate;
	
	private Date validFromDate;	
	
	private Date validUntilDate;
	
	private Long machineAccessEnforcement = 0L;
	
	/**
	 * Admin level values; adminLevel starts at GROUP_NOT_ADMIN_LEVEL (0).
	 */
	public static final Long GROUP_NOT_ADMIN_LEVEL = 0L;
	
	public static final Long GROUP_SUPER_ADMIN_LEVEL = 1L;
	
	/**
	 * Values for machineAccessEnforcement, which starts at MACHINE_ACCESS_NOT_ENFORCED (0); 1
	 * means all machines, 2 means some.
	 */
	public static final Long MACHINE_ACCESS_NOT_ENFORCED = 0L;
	
	public static final Long MACHINE_ACCESS_ALL = 1L;
	
	public static final Long MACHINE_ACCESS_SOME = 2L;
	
	/**
	 * Value getLockStatus returns for an inactive membership; it equals the initial value of
	 * locked.
	 */
	private static final Long LOCKED_STATUS = 1L;
	
	/**
	 * holds the logged in user group object.
	 */
	private UserGroup loggedUserGroup;
	
	/**
	 * Indicates whether the user is hidden.
	 */
	private Long userIsHidden = 0L;

	// ------------------------
	// Setters
	// ------------------------

	public void setGroupCode(Long groupCode) {
		this.groupCode = groupCode;
	}

	public Long getGroupCode() {
		return groupCode;
	}

	public void setUserCode(Long userCode) {
		this.userCode = userCode;
	}

	public Long getUserCode() {
		return userCode;
	}

	public void setAdminLevel(Long adminLevel) {
		this.adminLevel = adminLevel;
	}

	public Long getAdminLevel() {
		return adminLevel;
	}

	public void setLocked(Long locked) {
		this.locked = locked;
	}

	public Long getLocked() {
		return locked;
	}

	public void setLockReasonCode(Long lockReasonCode) {
		this.lockReasonCode = lockReasonCode;
	}

	public Long getLockReasonCode() {
		return lockReasonCode;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getPriority() {
		return priority;
	}

	public void setLockedByGroupCode(Long lockedByGroupCode) {
		this.lockedByGroupCode = lockedByGroupCode;
	}

	public Long getLockedByGroupCode() {
		return lockedByGroupCode;
	}

	public void setLockedByUserCode(Long lockedByUserCode) {
		this.lockedByUserCode = lockedByUserCode;
	}

	public Long getLockedByUserCode() {
		return lockedByUserCode;
	}

	public void setUseInVacations(Long useInVacations) {
		this.useInVacations = useInVacations;
	}

	public Long getUseInVacations() {
		return useInVacations;
	}

	public void setEnforceAttendance(Long enforceAttendance) {
		this.enforceAttendance = enforceAttendance;
	}

	public Long getEnforceAttendance() {
		return enforceAttendance;
	}

	public void setUseOutsideWorkHours(Long useOutsideWorkHours) {
		this.useOutsideWorkHours = useOutsideWorkHours;
	}

	public Long getUseOutsideWorkHours() {
		return useOutsideWorkHours;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public Group getGroup() {
		return group;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	public void setLockReason(LockReason lockReason) {
		this.lockReason = lockReason;
	}

	public LockReason getLockReason() {
		return lockReason;
	}
	
    public void setActualExpiryDate(Date actualExpiryDate) {
		this.actualExpiryDate = actualExpiryDate;
	}

    public Date getActualExpiryDate() {
        return actualExpiryDate;
    }
    
    public void setValidFromDate(Date validFromDate) {
		this.validFromDate = validFromDate;
	}

    public Date getValidFromDate() {
        return validFromDate;
    }
    
    public void setValidUntilDate(Date validUntilDate) {
		this.validUntilDate = validUntilDate;
	}

    public Date getValidUntilDate() {
        return validUntilDate;
    }
    
    public void setMachineAccessEnforcement(Long machineAccessEnforcement) {
		this.machineAccessEnforcement = machineAccessEnforcement;
	}

    public Long getMachineAccessEnforcement() {
        return machineAccessEnforcement;
    }
    
    public void setLoggedUserGroup(UserGroup loggedUserGroup) {
    	this.loggedUserGroup = loggedUserGroup;
    }
    
    public UserGroup getLoggedUserGroup() {
    	return loggedUserGroup;
    }
	
    public void setUserIsHidden(Long userIsHidden) {
		this.userIsHidden = userIsHidden;
	}

    public Long getUserIsHidden() {
        return userIsHidden;
    }
    
    /**
     * Gives 1 whenever isActive() is false, otherwise the stored locked value, which can be null
     * if set so. Example: locked set to 0 with validUntilDate set to yesterday gives 1; the same
     * with no dates set gives 0. A new instance with no dates reports 1 because locked starts at
     * 1.
     */
    public Long getLockStatus(){
    	if(!isActive()){
    		return LOCKED_STATUS;
    	}else{
    		return locked;
    	}     	
    }
    
    /**
     * True only when all three checks pass: actualExpiryDate is null, validUntilDate is null or
     * not earlier than the reference date, and validFromDate is null or not later than now. Any
     * non-null actualExpiryDate, even a future one, makes it false. Example: validFromDate
     * tomorrow gives false; validUntilDate yesterday gives false; all three dates null gives true.
     */
    public boolean isActive(){    	
        // Built from the current time in milliseconds; the valid-from bound is compared with the
        // current instant, the valid-until bound with the start of today.
        Date today = new Date(new java.util.Date().getTime());
    	//the actual expiry date must not be set. 
    	return  ((getActualExpiryDate() == null) && 
    			//if the valid until date isn't set or the date is still (and today is included) in range
    			(getValidUntilDate() == null || (!getValidUntilDate().before(SharedUtils.getSqlDateOnly()))) &&
    			//if the valid from date is not set or the date has already been reached (and today is included)
				(getValidFromDate() == null || (!getValidFromDate().after(today))));    	
    }
}
