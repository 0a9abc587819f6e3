/*
 * Composite key of group code and user code for a UserGroup; equals compares both fields and
 * hashCode sums their hashes.
 */
package com.ellavel.sec.business.entity;

import java.io.Serializable;

/**
 * PK object used to identify a UserGroup.
 * 
 */
public class UserGroupPK implements Serializable {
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
     * Empty constructor.
     */
    public UserGroupPK() {
    }

    /**
     * Constructor with PK columns.
     * @param groupCode
     * @param userCode
     */
    public UserGroupPK(Long groupCode, Long userCode) {
		this.groupCode = groupCode;
		this.userCode = userCode;
	}

	@Override
	public boolean equals(Object other) {
        if (other instanceof UserGroupPK) {
            UserGroupPK otherUserGroupPK = (UserGroupPK)other;
            // The other key's fields are dereferenced, so a null there throws
            // NullPointerException.
            boolean equal = otherUserGroupPK.groupCode.equals(this.groupCode) &&
                            otherUserGroupPK.userCode.equals(this.userCode);
            return equal;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Both fields must be non-null. Swapped codes collide: (1,2) and (2,1) both hash to 3 but
        // are not equal.
        return this.groupCode.hashCode() + this.userCode.hashCode();
    }

}
