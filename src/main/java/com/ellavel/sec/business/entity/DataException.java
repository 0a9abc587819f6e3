/*
 * Records a data exception that links a group and a user to an excluded group, keyed by a String
 * id. It is a plain entity whose setters store each value unchanged.
 */
package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseEntity;

@SuppressWarnings("serial")
public class DataException extends BaseEntity {
    private static final long serialVersionUID = 1L;
    private String id;

    /**
     * All three codes are Long wrappers, so any of them can stay null. None of the setters
     * requires or checks a value.
     */
    private Long groupCode;
    private Long userCode;
    private Long excludedGroupCode;
    
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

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

    public void setExcludedGroupCode(Long excludedGroupCode) {
        this.excludedGroupCode = excludedGroupCode;
    }

    public Long getExcludedGroupCode() {
        return excludedGroupCode;
    }
}
