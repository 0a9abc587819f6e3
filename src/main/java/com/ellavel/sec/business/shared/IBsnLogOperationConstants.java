/*
 * Declares constants only, which implementing or referencing classes read as public static final
 * fields: twenty-six distinct Long codes running from 1 to 26 without gaps, and seven String keys.
 */
package com.ellavel.sec.business.shared;

public interface IBsnLogOperationConstants {

	Long SEC_ADD_USER = 1L;
	Long SEC_UPDATE_USER = 2L;
	Long SEC_LINK_USER = 3L;
	Long SEC_UNLINK_USER = 4L;
	Long SEC_LOCK_USER = 5L;
	Long SEC_DELETE_USER = 6L;
	Long SEC_RESET_PASSWORD = 7L;
	Long SEC_LINK_ADMIN_BANK = 8L;
	Long SEC_COPY_PREV = 9L;
	Long SEC_GRANT_APPLICATION_GROUP = 10L;
	Long SEC_REVOKE_APPLICATION_GROUP = 11L;
	Long SEC_ACTIVATE_USER = 12L;
	Long SEC_DEACTIVATE_USER = 13L;
	Long SEC_CHANGECIVIL_USER = 14L;
	Long SEC_GRANT_OBJECT_GROUP = 15L;
	Long SEC_REVOKE_OBJECT_GROUP = 16L;

	/**
	 * The numbering continues straight on after 16, so a new code needs 27 or higher to stay
	 * unique.
	 */
	Long SEC_GRANT_MODULES_GROUP = 17L;
	Long SEC_REVOKE_MODULES_GROUP = 18L;

	Long SEC_GRANT_SUBOBJECT_GROUP = 19L;
	Long SEC_REVOKE_SUBOBJECT_GROUP = 20L;

	Long SEC_GRANT_MODULES_USER = 21L;
	Long SEC_REVOKE_MODULES_USER = 22L;
	Long SEC_GRANT_OBJECT_USER = 23L;
	Long SEC_REVOKE_OBJECT_USER = 24L;
	Long SEC_GRANT_APPLICATION_USER = 25L;
	Long SEC_REVOKE_APPLICATION_USER = 26L;

	/**
	 * The keys differ in letter case from one to another, so any exact string comparison against
	 * them must use the same casing.
	 */
	String SEC_GROUP_CODE = "Group_Code";
	String SEC_MODULE_CODE = "MODULE_Code";
	String SEC_USER_CODE = "USER_Code";
	String SEC_USER_NAME = "USER_Name";
	String SEC_CIVIL_NO = "CIVIL_NO";
	String SEC_FROM_GROUP_CODE = "FROM_Group_Code";
	String SEC_TO_GROUP_CODE = "TO_Group_Code";
}
