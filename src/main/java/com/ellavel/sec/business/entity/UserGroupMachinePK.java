/*
 * Composite key of group code, user code and machine code for a UserGroupMachine. equals compares
 * all three fields and hashCode sums their hashes, so equal keys always hash alike.
 */
package com.ellavel.sec.business.entity;

import java.io.Serializable;

/**
 * PK object used to identify a UserGroupMachine.
 * 
 */
public class UserGroupMachinePK implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     *groupCode
     */
    public Long groupCode;

    /**
     *userCode
     */
    public Long userCode;
    
    /**
     *machineCode
     */
    public Long machineCode;

    /**
     * Empty constructor.
     */
    public UserGroupMachinePK() {
    }

    /**
     * Constructor with PK columns.
     * @param groupCode
     * @param userCode
     * @param machineCode
     */
    public UserGroupMachinePK(Long groupCode, Long userCode, Long machineCode) {
		this.groupCode = groupCode;
		this.userCode = userCode;
		this.machineCode = machineCode;
	}

	@Override
	public boolean equals(Object other) {
        // instanceof is false for null and for other types, so those return false.
        if (other instanceof UserGroupMachinePK) {
            UserGroupMachinePK otherUserGroupPK = (UserGroupMachinePK)other;
            // Calls equals on the other key's fields, so a null field there throws
            // NullPointerException, while a null field only in this key yields false.
            boolean equal = otherUserGroupPK.groupCode.equals(this.groupCode) &&
                            otherUserGroupPK.userCode.equals(this.userCode) && 
                            otherUserGroupPK.machineCode.equals(this.machineCode);
            return equal;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // A null field throws NullPointerException, so all three must be set before the key is
        // hashed. Summing lets reordered values collide: (1,2,3) and (3,2,1) both hash to 6 but
        // are not equal.
        return this.groupCode.hashCode() + this.userCode.hashCode() + this.machineCode.hashCode();
    }

}
