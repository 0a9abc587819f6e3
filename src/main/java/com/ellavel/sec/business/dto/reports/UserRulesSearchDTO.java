/*
 * Holds the criteria for a search of user rules by user code, name, civil id or group, plus a flag
 * for all branches and the usual paging and sort settings. It is a plain serializable bean whose
 * setters store each value unchanged, with no trimming or checking.
 */
package com.ellavel.sec.business.dto.reports;

import java.io.Serializable;

public class UserRulesSearchDTO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * The identifying filters are all wrappers or strings, so each stays null until set. Unlike
	 * the other search classes here, userCode is an Integer rather than an int.
	 */
	private Integer userCode;
	private String userName;
	private Long civilId;
	private Long groupCode;
	private String groupName;

	/**
	 * allBranches is a primitive, so it reads as false unless setAllBranches(true) is called. Its
	 * accessors sit at the end of the class, after the paging ones.
	 */
	private boolean allBranches;

	/**
	 * Defaults are 0, 0, null and false when nothing is set, and none of these setters validates
	 * its argument.
	 */
	private long startIndex;
	private int rowCount;
	private String sortColumn;
	private boolean sortAscending;

	public void setUserCode(Integer userCode) {
		this.userCode = userCode;
	}

	public Integer getUserCode() {
		return userCode;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setCivilId(Long civilId) {
		this.civilId = civilId;
	}

	public Long getCivilId() {
		return civilId;
	}

	public void setGroupCode(Long groupCode) {
		this.groupCode = groupCode;
	}

	public Long getGroupCode() {
		return groupCode;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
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

	public void setAllBranches(boolean allBranches) {
		this.allBranches = allBranches;
	}

	public boolean isAllBranches() {
		return allBranches;
	}
}
