/*
 * Caches one PageSecurityContext per view and business mode for the security handler, creating
 * each one the first time it is requested.
 */
package com.ellavel.sec.web.jsf.handler;

import com.ellavel.common.web.jsf.shared.JSFHelper;
import com.ellavel.sec.engine.SecurityContext;
import com.ellavel.sec.engine.exceptions.SecurityEngineException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

class JSFSecurityHandlerState implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	private final Map<String, PageSecurityContext> pagesContexts = new HashMap<String, PageSecurityContext>();
	
	public JSFSecurityHandlerState(SecurityContext securityContext) throws SecurityEngineException {
	}

	public PageSecurityContext getPageContext(SecurityContext securityContext, String viewId) throws SecurityEngineException {
		
		// The key is the view id alone, or the view id, an underscore and the business mode when a
		// mode is set. For example, "/a.jsp" in mode "edit" is stored under "/a.jsp_edit", so one
		// view keeps a separate context for each mode.
		String businessMode = JSFHelper.getBusinessMode();
		
		PageSecurityContext pageContext = null;
		
		if(businessMode != null) {
			pageContext = this.pagesContexts.get(viewId + "_" + businessMode);
		} else {
			pageContext = this.pagesContexts.get(viewId);
		}
		
		if(pageContext == null) {
			
			pageContext = new PageSecurityContext(securityContext, viewId);
			
			if(businessMode != null) {
				this.pagesContexts.put(viewId + "_" + businessMode, pageContext);
			} else {
				this.pagesContexts.put(viewId, pageContext);
			}
		}
		
		return pageContext;
	}
}
