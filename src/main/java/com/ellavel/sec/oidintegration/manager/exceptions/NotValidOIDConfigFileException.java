/*
 * Checked exception for an OID configuration file that is absent or lacks required properties. The
 * default constructor supplies a fixed message listing the file's property keys.
 */
package com.ellavel.sec.oidintegration.manager.exceptions;

import com.ellavel.sec.oidintegration.manager.shared.Constants;

public class NotValidOIDConfigFileException extends Exception {

	private static final long serialVersionUID = 1L;
	/**
	 * Same pattern as the missing-param message, but it lists five keys and omits
	 * USE_DB_CONFIG_PARAMS. It ends with "...'OID_PASSWORD', 'SUBSCRIBER_ID_NAME')."
	 */
	private static final String ERR_MSG = new StringBuilder()
    .append("Make sure that the OID configuration file exists and ")
    .append("contains all properties ('")
    .append(Constants.OID_CONFIG_FILE_PROP_HOST).append("', '")
    .append(Constants.OID_CONFIG_FILE_PROP_PORT).append("', '")
    .append(Constants.OID_CONFIG_FILE_PROP_USER).append("', '")
    .append(Constants.OID_CONFIG_FILE_PROP_PASSWORD).append("', '")
    .append(Constants.OID_CONFIG_FILE_PROP_SUBSCRIBER_ID_NAME).append("').")
    .toString();
	
	public NotValidOIDConfigFileException() {
		this(ERR_MSG);
	}
	
	public NotValidOIDConfigFileException(String errMsg) {
		super(errMsg);
	}

}
