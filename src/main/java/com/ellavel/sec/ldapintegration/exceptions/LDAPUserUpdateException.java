/*
 * Checked NamingException for a failed LDAP user update; the default message is fixed, and the
 * Throwable form keeps only the cause's toString text.
 */
package com.ellavel.sec.ldapintegration.exceptions;

import javax.naming.NamingException;

public class LDAPUserUpdateException extends NamingException {

	private static final long serialVersionUID = 1L;
	private static final String ERR_MSG = "Can't update LDAP user";

	public LDAPUserUpdateException() {
		super(ERR_MSG);
	}

	public LDAPUserUpdateException(String errMsg) {
		super(errMsg);
	}

	public LDAPUserUpdateException(Throwable e) {
		super(e.toString());
	}
}
