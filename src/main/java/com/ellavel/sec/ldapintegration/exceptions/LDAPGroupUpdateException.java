/*
 * Checked NamingException for a failed LDAP group update; the Throwable constructor passes only
 * e.toString() as the message and does not link the cause.
 */
package com.ellavel.sec.ldapintegration.exceptions;

import javax.naming.NamingException;

public class LDAPGroupUpdateException extends NamingException {

	private static final long serialVersionUID = 1L;
	private static final String ERR_MSG = "Can't update LDAP group";

	public LDAPGroupUpdateException() {
		super(ERR_MSG);
	}

	public LDAPGroupUpdateException(String errMsg) {
		super(errMsg);
	}

	public LDAPGroupUpdateException(Throwable e) {
		super(e.toString());
	}
}
