/*
 * NamingException for a failed LDAP user creation; the no-argument constructor uses a fixed
 * message, and the Throwable one keeps only the cause's toString text.
 */
package com.ellavel.sec.ldapintegration.exceptions;

import javax.naming.NamingException;

public class LDAPUserCreationException extends NamingException {

	private static final long serialVersionUID = 1L;
	private static final String ERR_MSG = "Can't create LDAP user";

	public LDAPUserCreationException() {
		super(ERR_MSG);
	}

	public LDAPUserCreationException(String errMsg) {
		super(errMsg);
	}

	public LDAPUserCreationException(Throwable e) {
		super(e.toString());
	}
}
