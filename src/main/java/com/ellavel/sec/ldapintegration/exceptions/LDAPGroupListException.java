/*
 * NamingException for a failed LDAP group listing; the constructors take a fixed message, a given
 * message, or just the text of a Throwable's toString.
 */
package com.ellavel.sec.ldapintegration.exceptions;

import javax.naming.NamingException;

public class LDAPGroupListException extends NamingException {
	private static final String ERR_MSG = "Can't get LDAP groups";
	private static final long serialVersionUID = 1L;

	public LDAPGroupListException() {
		super(ERR_MSG);
	}

	public LDAPGroupListException(String errMsg) {
		super(errMsg);
	}

	public LDAPGroupListException(Throwable e) {
		super(e.toString());
	}
}
