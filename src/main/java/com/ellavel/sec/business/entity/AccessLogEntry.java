/*
 * Records one access check: which user and group, in which session, asked for which business
 * object, whether the request was denied, and when. It is a plain entity with getters and setters
 * that store values unchanged.
 */
package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseEntity;

import java.sql.Timestamp;

/**
 * The class declares an explicit serialVersionUID even though it suppresses the serial warning.
 */
@SuppressWarnings("serial")
public class AccessLogEntry extends BaseEntity {
    private static final long serialVersionUID = 1L;
    /**
     * The id is a String, while the user, group and object references are Long codes that stay
     * null until set.
     */
    private String id;

    private Long userCode;
    private Long groupCode;
    private String sessionId;
    private Long bsnObjectCode;

    /**
     * Being a primitive, denied reads as false on an entry that never had it set.
     */
    private boolean denied;
    /**
     * Stores the caller's Timestamp instance itself, and Timestamp is mutable. Changing that
     * object after setTime also changes this entry's time.
     */
    private Timestamp time;

    
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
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

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
    
    public void setBsnObjectCode(Long bsnObjectCode) {
        this.bsnObjectCode = bsnObjectCode;
    }

    public Long getBsnObjectCode() {
        return bsnObjectCode;
    }

    public void setDenied(boolean denied) {
        this.denied = denied;
    }

    public boolean isDenied() {
        return denied;
    }

    public void setTime(Timestamp time) {
        this.time = time;
    }

    public Timestamp getTime() {
        return time;
    }
}
