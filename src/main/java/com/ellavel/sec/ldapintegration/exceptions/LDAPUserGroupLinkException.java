/*
 * NamingException for a failed link between an LDAP user and a group; the constructors take a
 * fixed message, a given message, or a cause reduced to its toString text.
 */
package com.ellavel.sec.ldapintegration.exceptions;

import javax.naming.NamingException;

public class LDAPUserGroupLinkException extends NamingException {

	private static final long serialVersionUID = 1L;
	private static final String ERR_MSG = "Can't link LDAP user to group";

	public LDAPUserGroupLinkException() {
		super(ERR_MSG);
	}

	public LDAPUserGroupLinkException(String errMsg) {
		super(errMsg);
	}

	public LDAPUserGroupLinkException(Throwable e) {
		super(e.toString());
	}
}
