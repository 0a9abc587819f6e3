/*
 * Holds the filters and paging settings for a search of a module's users, as plain serializable
 * fields with getters and setters and no logic of its own. The three codes are Long wrappers, so
 * each can stay null when that filter is not set.
 */
package com.ellavel.sec.business.dto.reports;

import java.io.Serializable;

public class ModuleUsersSearchDTO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private Long applicationCode;
	private Long moduleCode;

	private Long objectCode;

	/**
	 * The paging and sort fields are primitives, so an unset startIndex or rowCount reads as 0 and
	 * an unset sortAscending reads as false. No setter checks its value, so negative counts pass
	 * through unchanged.
	 */
	private long startIndex;
	private int rowCount;
	private String sortColumn;
	private boolean sortAscending;

	public void setApplicationCode(Long applicationCode) {
		this.applicationCode = applicationCode;
	}

	public Long getApplicationCode() {
		return applicationCode;
	}

	public void setModuleCode(Long moduleCode) {
		this.moduleCode = moduleCode;
	}

	public Long getModuleCode() {
		return moduleCode;
	}

	public void setObjectCode(Long objectCode) {
		this.objectCode = objectCode;
	}

	public Long getObjectCode() {
		return objectCode;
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
