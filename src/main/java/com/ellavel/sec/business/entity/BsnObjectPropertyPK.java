/*
 * Composite key made of an object code and a property code. Equality and hashing are defined over
 * both fields.
 */
package com.ellavel.sec.business.entity;

import java.io.Serializable;

public class BsnObjectPropertyPK implements Serializable {
	private static final long serialVersionUID = 1L;
    public Long objectCode;
    public Long propertyCode;

    public BsnObjectPropertyPK() {}

    public BsnObjectPropertyPK(Long bsnObjectCode, Long propertyCode) {
    	this.objectCode = bsnObjectCode;
    	this.propertyCode = propertyCode;
    }

    @Override
    public boolean equals(Object other) {
    	if(other instanceof BsnObjectPropertyPK){
    		BsnObjectPropertyPK otherBsnObjectPropertyPK = (BsnObjectPropertyPK) other;
    		// Both codes must be non-null on both keys, because equals is called on the other
    		// key's fields. Keys with the same two codes in the same positions are equal.
    		boolean areEqual = (otherBsnObjectPropertyPK.objectCode.equals(this.objectCode) && otherBsnObjectPropertyPK.propertyCode.equals(this.propertyCode));
    		return areEqual;
    	}
    	return false;
    }

    @Override
    public int hashCode() {
    	// Adds the two hash codes. For example, codes 3 and 5 hash to 3 + 5 = 8, the same as codes
    	// 5 and 3. equals still tells those two keys apart, so only the hash collides.
    	return objectCode.hashCode() + propertyCode.hashCode();
    }
}
