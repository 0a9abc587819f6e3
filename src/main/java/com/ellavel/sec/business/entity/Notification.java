/*
 * Holds one notification: a numeric code and type, a brief and a detailed message, a time window
 * from fromTime to toTime, and the countDown and forAll flags. The creator is kept twice, as a
 * numeric code and as a User object. Each accessor only reads or writes its own field, with no
 * checks or defaults, so every field starts null.
 */
package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseEntity;

import java.sql.Timestamp;

public class Notification extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private Long code;
	
	private Long type;

	private String briefMsg;

	private String detailedMsg;

	/**
	 * No code here checks that fromTime comes before toTime; both are stored exactly as given.
	 */
	private Timestamp fromTime;

	private Timestamp toTime;

	private Boolean countDown;
	
	private Boolean forAll;

	private Long createdBy;
        
        /**
         * Set independently of createdBy; changing one never updates the other, so callers keep
         * them consistent.
         */
        private User creatorUser;

	// ------------------------
	// Setters
	// ------------------------

	public void setCode(Long code) {
		this.code = code;
	}

	public Long getCode() {
		return code;
	}
        
        public void setType(Long type) {
		this.type = type;
	}

	public Long getType() {
		return type;
	}

	public void setBriefMsg(String briefMsg) {
		this.briefMsg = briefMsg;
	}

	public String getBriefMsg() {
		return briefMsg;
	}

	public void setDetailedMsg(String detailedMsg) {
		this.detailedMsg = detailedMsg;
	}

	public String getDetailedMsg() {
		return detailedMsg;
	}

	public void setFromTime(Timestamp fromTime) {
		this.fromTime = fromTime;
	}

	public Timestamp getFromTime() {
		return fromTime;
	}

	public void setToTime(Timestamp toTime) {
		this.toTime = toTime;
	}

	public Timestamp getToTime() {
		return toTime;
	}

	public void setCountDown(Boolean countDown) {
		this.countDown = countDown;
	}

	public Boolean getCountDown() {
		return countDown;
	}

	public void setForAll(Boolean forAll) {
		this.forAll = forAll;
	}

	public Boolean getForAll() {
		return forAll;
	}

        public void setCreatorUser(User creatorUser) {
		this.creatorUser = creatorUser;
	}

	public User getCreatorUser() {
		return creatorUser;
	}
        
	public void setCreatedBy(Long createdBy) {
		this.createdBy = createdBy;
	}

	public Long getCreatedBy() {
		return createdBy;
	}
}
