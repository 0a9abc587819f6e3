package com.ellavel.sec.ldapintegration.dto;

/**
 * A security group as the directory keeps it: its code (the entry's name), name and parent code.
 */
public class LDAPIntegrationGroup extends LDAPIntegrationBaseDTO {

	private Long code;
	private String name;
	private Long parentCode;

	public LDAPIntegrationGroup(Long code, String name) {
		this.code = code;
		this.name = name;
	}

	public Long getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void setParentCode(Long parentCode) {
		this.parentCode = parentCode;
	}

	public Long getParentCode() {
		return parentCode;
	}
}
