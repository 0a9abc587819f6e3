package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseEntity;

/**
 * One row of a dashboard figure: a key, its value and an optional number.
 */
public class KeyValueEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private Long key;
	private String value;
	private Long extraLongData;

	//Getters && Setters
	public void setKey(Long key) {
		this.key = key;
	}

	public Long getKey() {
		return key;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setExtraLongData(Long extraLongData) {
		this.extraLongData = extraLongData;
	}

	public Long getExtraLongData() {
		return extraLongData;
	}
}
