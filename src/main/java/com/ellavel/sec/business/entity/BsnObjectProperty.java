/*
 * Holds the value of one property for one business object: which object, which property
 * definition, and the granted and revoked values. Each link is held both as a code and as an
 * object reference, and the setters keep the two sides independent.
 */
package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseEntity;

@SuppressWarnings("serial")
public class BsnObjectProperty extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * objectCode and object, and propertyCode and property, are not synchronized. A caller that
	 * sets only the reference leaves the matching code null, and the reverse.
	 */
	private Long objectCode;
	private BsnObject object;
	
	private Long propertyCode;
	private DevObjectTypeProperty property;

	/**
	 * Both values are stored as raw strings with no trimming. Whatever reads them decides how they
	 * are interpreted.
	 */
	private String grantedValue;
	private String revokedValue;

	public void setObjectCode(Long objectCode){
		this.objectCode = objectCode;
	}

	public Long getObjectCode(){
		return objectCode;
	}

	public void setObject(BsnObject object){
		this.object = object;
	}

	public BsnObject getObject(){
		return object;
	}

	public void setPropertyCode(Long propertyCode){
		this.propertyCode = propertyCode;
	}

	public Long getPropertyCode(){
		return propertyCode;
	}

	public void setProperty(DevObjectTypeProperty property){
		this.property = property;
	}

	public DevObjectTypeProperty getProperty(){
		return property;
	}
	
	
	
	public void setGrantedValue(String grantedValue) {
		this.grantedValue = grantedValue;
	}

	public String getGrantedValue() {
		return grantedValue;
	}

	public void setRevokedValue(String revokedValue) {
		this.revokedValue = revokedValue;
	}

	public String getRevokedValue() {
		return revokedValue;
	}
}
