/*
 * Search criteria for users: filters on code, group, civil id, name, user name and the admin and
 * suspended values, plus paging and sort settings. Each accessor only stores or returns its field.
 */
package com.ellavel.sec.business.dto;

import java.io.Serializable;

/**
 * <P>Used for search in users
 */

public class 
SearchUsersDTO implements Serializable{
    private static final long serialVersionUID = 1L;
    private Long code;
    private Long groupCode;
    /**
     * The field name starts with a capital letter, but its accessors use the usual getCivilId and
     * setCivilId form, so the bean property is named civilId.
     */
    private Long CivilId;
    private String name;
    long startIndex;
    int rowCount;
    /**
     * Sorting defaults to ascending. startIndex and rowCount are primitives, so they default to 0.
     */
    boolean sortAscending = true;
    String sortColumnName;
    /**
     * Held as Long codes rather than booleans, so each can be null or any numeric value; the
     * accessors do no range check.
     */
    private Long isAdmin;
    private Long isSuspended;
    private String userName;

    
    public void setGroupCode(Long groupCode) {
        this.groupCode = groupCode;
    }

    public Long getGroupCode() {
        return groupCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setStartIndex(long startIndex) {
        this.startIndex = startIndex;
    }

    public long getStartIndex() {
        return startIndex;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setSortAscending(boolean sortAscending) {
        this.sortAscending = sortAscending;
    }

    public boolean isSortAscending() {
        return sortAscending;
    }

    public void setSortColumnName(String sortColumnName) {
        this.sortColumnName = sortColumnName;
    }

    public String getSortColumnName() {
        return sortColumnName;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public Long getCode() {
        return code;
    }
    
    public void setCivilId(Long CivilId) {
        this.CivilId = CivilId;
    }

    public Long getCivilId() {
        return CivilId;
    }

	public void setIsAdmin(Long isAdmin) {
		this.isAdmin = isAdmin;
	}

	public Long getIsAdmin() {
		return isAdmin;
	}

	public void setIsSuspended(Long isSuspended) {
		this.isSuspended = isSuspended;
	}

	public Long getIsSuspended() {
		return isSuspended;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

   
}
