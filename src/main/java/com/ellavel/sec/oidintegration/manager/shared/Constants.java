/*
 * Shared string constants: status words for user create and update messages, OID configuration key
 * names, and a CREATED_BY_OID value.
 */
package com.ellavel.sec.oidintegration.manager.shared;

public interface Constants {
	
	// User status update msgs
	public static final String OPERATION_CREATE_MSG = "created";
	public static final String OPERATION_UPDATE_MSG = "updated";
	
	// OID configuration file properties
	public static final String OID_CONFIG_FILE_PROP_HOST = "OID_HOST";
	public static final String OID_CONFIG_FILE_PROP_PORT = "OID_PORT";
	public static final String OID_CONFIG_FILE_PROP_USER = "OID_USER";
	public static final String OID_CONFIG_FILE_PROP_PASSWORD = "OID_PASSWORD";
	public static final String OID_CONFIG_FILE_PROP_SUBSCRIBER_ID_NAME = "SUBSCRIBER_ID_NAME";
	/**
	 * Unlike the file property keys, this name lacks the OID_CONFIG_FILE_PROP_ prefix. Only the
	 * missing-param exception's message includes it.
	 */
	public static final String OID_CONFIG_DBASE = "USE_DB_CONFIG_PARAMS";
	
	public static final String CREATED_BY_OID = "me";
	
}
