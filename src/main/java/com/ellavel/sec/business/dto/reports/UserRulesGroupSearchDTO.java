/*
 * Holds the criteria and paging settings for a search of one user's rules within a group, as plain
 * serializable fields with getters and setters and no checks. Only groupCode is a wrapper that can
 * be null. The user, application and module codes are primitive ints.
 */
package com.ellavel.sec.business.dto.reports;

import java.io.Serializable;

public class UserRulesGroupSearchDTO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * userCode, applicationCode and moduleCode default to 0 when never set, so a reader cannot
	 * tell "not given" from a real code of 0. groupCode starts as null.
	 */
	private int userCode;
	private Long groupCode;
	private int applicationCode;
	private int moduleCode;

	/**
	 * The paging window and sort order are stored exactly as given. No setter rejects a negative
	 * start, a zero row count or a null sort column.
	 */
	private long startIndex;
	private int rowCount;
	private String sortColumn;
	private boolean sortAscending;

	public void setUserCode(int userCode) {
		this.userCode = userCode;
	}

	public int getUserCode() {
		return userCode;
	}

	public void setGroupCode(Long groupCode) {
		this.groupCode = groupCode;
	}

	public Long getGroupCode() {
		return groupCode;
	}

	public void setApplicationCode(int applicationCode) {
		this.applicationCode = applicationCode;
	}

	public int getApplicationCode() {
		return applicationCode;
	}

	public void setModuleCode(int moduleCode) {
		this.moduleCode = moduleCode;
	}

	public int getModuleCode() {
		return moduleCode;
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

	public void setSortColumn(String sortColumn) {
		this.sortColumn = sortColumn;
	}

	public String getSortColumn() {
		return sortColumn;
	}

	public void setSortAscending(boolean sortAscending) {
		this.sortAscending = sortAscending;
	}

	public boolean isSortAscending() {
		return sortAscending;
	}
}
