/*
 * Composite key of function serial, function group code, user code and user group code for a
 * UserRevokedFunction. equals requires all four to match, and hashCode adds the four Long hashes,
 * so equal keys always hash alike.
 */
package com.ellavel.sec.business.entity;

import java.io.Serializable;

/**
 * PK object used to identify a UserRevokedFunction.
 * 
 */
public class UserRevokedFunctionPK implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     *functionSerial
     */
    public Long functionSerial;

    /**
     *functionGroupCode
     */
    public Long functionGroupCode;

    /**
     *userCode
     */
    public Long userCode;

    /**
     *userGroupCode
     */
    public Long userGroupCode;

    /**
     * Empty constructor.
     */
    public UserRevokedFunctionPK() {
    }

    /**
     * Constructor with PK columns.
     * @param functionSerial
     * @param functionGroupCode
     * @param userCode
     * @param userGroupCode
     */
    public UserRevokedFunctionPK(Long functionSerial, Long functionGroupCode, Long userCode, Long userGroupCode) {
		// The arguments run serial first, then function group; since all four are Long, passing
		// them in another order compiles and silently builds a different key.
		this.functionSerial = functionSerial;
		this.functionGroupCode = functionGroupCode;
		this.userCode = userCode;
		this.userGroupCode = userGroupCode;
	}

	@Override
	public boolean equals(Object other) {
        // Null or any other type fails the instanceof test and returns false.
        if (other instanceof UserRevokedFunctionPK) {
            UserRevokedFunctionPK otherUserRevokedFunctionPK = (UserRevokedFunctionPK)other;
            // The other key's fields are dereferenced first, so a null there throws
            // NullPointerException, while a null only in this key gives false.
            boolean equal = otherUserRevokedFunctionPK.functionSerial.equals(this.functionSerial) &&
                            otherUserRevokedFunctionPK.functionGroupCode.equals(this.functionGroupCode) &&
                            otherUserRevokedFunctionPK.userCode.equals(this.userCode) &&
                            otherUserRevokedFunctionPK.userGroupCode.equals(this.userGroupCode);
            return equal;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Every field must be non-null before hashing. The plain sum lets different keys share a
        // hash: (1,2,3,4) and (4,3,2,1) both give 10.
        return this.functionSerial.hashCode() + this.functionGroupCode.hashCode() + this.userCode.hashCode() + this.userGroupCode.hashCode();
    }

}
