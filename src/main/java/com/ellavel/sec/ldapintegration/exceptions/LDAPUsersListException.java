/*
 * NamingException for a failed LDAP user listing; a Throwable argument becomes only its toString
 * text as the message, with no linked cause.
 */
package com.ellavel.sec.ldapintegration.exceptions;

import javax.naming.NamingException;

public class LDAPUsersListException extends NamingException {
	private static final String ERR_MSG = "Can't get LDAP users";
	private static final long serialVersionUID = 1L;

	public LDAPUsersListException() {
		super(ERR_MSG);
	}

	public LDAPUsersListException(String errMsg) {
		super(errMsg);
	}

	public LDAPUsersListException(Throwable e) {
		super(e.toString());
	}
}
