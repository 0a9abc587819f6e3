/*
 * Describes one transaction: its ID, an operation type, the acting user's code, group code and
 * name, and a list of ParamterDTO parameters; all members are plain accessors over these fields.
 */
package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseEntity;

import java.util.List;

public class Transactions extends BaseEntity {
    
    private static final long serialVersionUID = 1L;

    private Long transcationID;
    private Long operType;

    private Long userCode;
    private Long groupCode;
    /**
     * Starts as an empty string, while every other field starts null.
     */
    private String userName = "";

    private List<ParamterDTO> paramtersList;

    // ------------------------
    // Setters
    // ------------------------
    public void setOperType(Long operType) {
		this.operType = operType;
	}

    public Long getOperType() {
    	return operType;
    }
    
    public void setUserName(String userName) {
    	this.userName = userName;
    }
    
    public String getUserName() {
    	return userName;
    }
    
    public void setUserCode(Long userCode) {
    	this.userCode = userCode;
    }
    
    public Long getUserCode() {
    	return userCode;
    }

    public void setGroupCode(Long groupCode) {
    	this.groupCode = groupCode;
    }
    
    public Long getGroupCode() {
    	return groupCode;
    }
    
    public void setTranscationID(Long transcationID) {
		this.transcationID = transcationID;
	}

    /**
     * Returns a primitive long, so the stored Long is unboxed and throws NullPointerException if
     * transcationID was never set.
     */
    public long getTranscationID() {
    	return transcationID;
    }

    /**
     * Keeps the given list reference as is, so later changes to that list show through
     * getParamtersList.
     */
    public void setParamtersList(List<ParamterDTO> parmatersList) {
    	this.paramtersList = parmatersList;
    }
    	
    public List<ParamterDTO> getParamtersList() {
    	return paramtersList;
    }

}
