/*
 * Gathers related constants in one interface: an enum of four permission options, int type levels
 * 1 to 5, Long status, flag and permission codes, and a few single Long values, all seen by users
 * as public static final.
 */
package com.ellavel.sec.business.shared;

public interface ISecCoreConstants {

	/**
	 * An enum nested in an interface is implicitly static, and its ordinal() values follow the
	 * declaration order, so reordering these four changes those ordinals.
	 */
	public static enum permissionOption {
		STOP_PERMISSION, UNDO_STOP_PERMISSION, CLOSE_OLD_CREATE_NEW, CREATE_NEW_LINK_OLD
	}

	public static final int APPLICATION_TYPE = 1;
	public static final int PARENT_MODULE_TYPE = 2;
	public static final int MODULE_TYPE = 3;
	public static final int OBJECT_TYPE = 4;
	public static final int SUBOBJECT_TYPE = 5;

	/**
	 * The status codes are 0, 1, 2 and 4, with 3 left unused, so a new status must avoid these
	 * values.
	 */
	public static final Long REVOKED_STATUS = 0L;
	public static final Long GRANTED_STATUS = 1L;
	public static final Long CONFILICT_STATUS = 2L;
	public static final Long NON_STATUS = 4L;

	public static final Long NOT_LEAF_FLAG = 0L;
	public static final Long LEAF_FLAG = 1L;

	public static final Long NOT_LOCKED_STATUS = 0l;
	public static final Long LOCKED_STATUS = 1l;

	// PERMISSIONS
	public static final Long PERMISSION_ZERO = 0L;
	public static final Long PERMISSION_CSC_PORTAL = 1L;
	public static final Long PERMISSION_CSC = 2L;
	public static final Long PERMISSION_PORTAL = 3L;

	/**
	 * This value is beyond the int range, so it must stay a Long; being boxed and outside the
	 * small cached range, it compares correctly only with equals, not ==.
	 */
	public static final Long BANK_GROUP_CODE = 300000000000L;

	public static final Long STRUCTURED_GROUP = 91L;
	public static final Long NON_STRUCTURED_GROUP = 92L;

	public static final Long inActivateGroup = 2L;

	public static final Long PAGE_TYPE_CODE = 1L;

}
