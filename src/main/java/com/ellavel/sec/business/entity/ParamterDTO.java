package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseEntity;

import java.util.List;

/**
 * One parameter of a logged business transaction: a key and its value, or a list of user-group
 * links for operations that touch several users.
 */
@SuppressWarnings("rawtypes")
public class ParamterDTO extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String paramKey;
	private String paramValue;
	private List objList;

	//Getters && Setters
	public void setParamKey(String paramKey) {
		this.paramKey = paramKey;
	}

	public String getParamKey() {
		return paramKey;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setObjList(List objList) {
		this.objList = objList;
	}

	public List getObjList() {
		return objList;
	}
}
