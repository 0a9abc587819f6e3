/*
 * Checked NamingException for a failed LDAP group creation; the default message is fixed, and the
 * Throwable form keeps only the cause's toString text, not the cause itself.
 */
package com.ellavel.sec.ldapintegration.exceptions;

import javax.naming.NamingException;

public class LDAPGroupCreationException extends NamingException {

	private static final long serialVersionUID = 1L;
	private static final String ERR_MSG = "Can't create LDAP group";

	public LDAPGroupCreationException() {
		super(ERR_MSG);
	}

	public LDAPGroupCreationException(String errMsg) {
		super(errMsg);
	}

	public LDAPGroupCreationException(Throwable e) {
		super(e.toString());
	}
}
