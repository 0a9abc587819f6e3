/*
 * Search criteria for groups: an optional code and name filter, a starting parent code, paging by
 * start index and row count, and a sort direction and column. Unlike the other search DTOs here,
 * it does not implement Serializable.
 */
package com.ellavel.sec.business.dto;

/**
 * <P>Used for search in groups
 */

public class 
SearchGroupsDTO {
    Long groupCode;
    String groupName;    
    /**
     * These are primitives, so an unset start index or row count reads as zero rather than null.
     */
    long startIndex;
    int rowCount;
    Long startParentCode;
    /**
     * Ascending is the default, so a caller must call setSortAscending(false) to reverse the
     * order.
     */
    boolean sortAscending = true;
    String sortColumnName;

    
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

    public void setStartParentCode(Long startParentCode) {
        this.startParentCode = startParentCode;
    }

    public Long getStartParentCode() {
        return startParentCode;
    }

    public void setSortAscending(boolean sortAscending) {
        this.sortAscending = sortAscending;
    }

    public boolean getSortAscending() {
        return sortAscending;
    }

    public void setSortColumnName(String sortColumnName) {
        this.sortColumnName = sortColumnName;
    }

    public String getSortColumnName() {
        return sortColumnName;
    }
}
