/*
 * Checked NamingException for a failed LDAP user deletion; the Throwable form records just
 * e.toString() as its message and does not set a root cause.
 */
package com.ellavel.sec.ldapintegration.exceptions;

import javax.naming.NamingException;

public class LDAPUserDeleteException extends NamingException {

	private static final long serialVersionUID = 1L;
	private static final String ERR_MSG = "Can't Delete LDAP user";

	public LDAPUserDeleteException() {
		super(ERR_MSG);
	}

	public LDAPUserDeleteException(String errMsg) {
		super(errMsg);
	}

	public LDAPUserDeleteException(Throwable e) {
		super(e.toString());
	}
}
