/*
 * Search criteria for machines: filters on machine code, group, user, name, IP address and MAC
 * address, plus an active flag, paging and sort settings. The accessors only store and return the
 * values.
 */
package com.ellavel.sec.business.dto;

import java.io.Serializable;

/**
 * <P>Used for search in machines
 */

public class 
SearchMachinesDTO implements Serializable{
	private static final long serialVersionUID = 1L;
    private Long code;
    private Long groupCode;
    private Long userCode;
    private String name;
    private String ip;
    private String macAddress;
    /**
     * Package-private primitives: startIndex and rowCount read 0 until they are set, and classes
     * in the same package can read or write them directly without going through the setters.
     */
    long startIndex;
    int rowCount;
    /**
     * A Boolean wrapper, so it can stay null, unlike sortAscending, which always holds true or
     * false.
     */
    private Boolean active;
    /**
     * Defaults to true, so a search sorts ascending unless setSortAscending(false) is called.
     */
    boolean sortAscending = true;
    String sortColumnName;

    
    public void setGroupCode(Long groupCode) {
        this.groupCode = groupCode;
    }

    public Long getGroupCode() {
        return groupCode;
    }
    
    public void setUserCode(Long userCode) {
        this.userCode = userCode;
    }

    public Long getUserCode() {
        return userCode;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
    
    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }
    
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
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

	public void setActive(Boolean active) {
		this.active = active;
	}

	/**
	 * Returns the wrapper as stored, so a null value reaches the caller unchanged, and unboxing
	 * that null into a boolean would throw NullPointerException.
	 */
	public Boolean isActive() {
		return active;
	}
    
}
