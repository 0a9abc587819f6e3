/*
 * Sends the user to the index page through the shared JSF security handler.
 */
package com.ellavel.sec.web.jsf.bean;

import com.ellavel.sec.web.jsf.handler.JSFSecurityHandler;

public class LogoutBean extends SecBean {

	private static final long serialVersionUID = 1L;

	public void goToIndex() {
		JSFSecurityHandler.getInstance().goToIndex();
	}

}
