/*
 * Serializable base for the security beans. It gives pages the context path, an always-empty
 * value, and the language code of the resource manager's locale.
 */
package com.ellavel.sec.web.jsf.bean;

import com.ellavel.common.shared.SharedUtils;
import com.ellavel.common.web.jsf.shared.JSFHelper;

import java.io.Serializable;

public class SecBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public SecBean() {
		super();
	}

	public String getContextPath() {
		return JSFHelper.getContextPath();
	}

    public String getInsureCreated() {
		return "";
	}
    public String getLocale(){        
		// Only the language part of the locale is returned, for example "en".
		return  SharedUtils.getResourceManager().getLocale().getLanguage();
	}
}
