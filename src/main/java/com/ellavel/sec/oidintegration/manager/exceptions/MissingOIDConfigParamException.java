/*
 * Checked exception raised when required OID configuration parameters are absent. The no-argument
 * constructor delegates to the message constructor with a default text naming every expected key.
 */
package com.ellavel.sec.oidintegration.manager.exceptions;

import com.ellavel.sec.oidintegration.manager.shared.Constants;

public class MissingOIDConfigParamException extends Exception {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Built once at class load from the key names in Constants, so renaming a key there changes
	 * this text. It lists six keys, including USE_DB_CONFIG_PARAMS.
	 */
	private static final String ERR_MSG = new StringBuilder()
    .append("Make sure that the following OID configuration ")
    .append("params exist ('")
    .append(Constants.OID_CONFIG_FILE_PROP_HOST).append("', '")
    .append(Constants.OID_CONFIG_FILE_PROP_PORT).append("', '")
    .append(Constants.OID_CONFIG_FILE_PROP_USER).append("', '")
    .append(Constants.OID_CONFIG_FILE_PROP_PASSWORD).append("', '")
    .append(Constants.OID_CONFIG_FILE_PROP_SUBSCRIBER_ID_NAME).append("', '")
    .append(Constants.OID_CONFIG_DBASE).append("').")
    .toString();
	
	public MissingOIDConfigParamException() {
		this(ERR_MSG);
	}
	
	public MissingOIDConfigParamException(String errMsg) {
		super(errMsg);
	}
	
}
