package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseEntity;

/**
 * Why a user's link to a group was locked. Only the reason's code is stored, on the link itself
 * (UserGroup.lockReasonCode).
 */
public class LockReason extends BaseEntity {
	private static final long serialVersionUID = 1L;
}
