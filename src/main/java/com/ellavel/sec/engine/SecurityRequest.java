/*
 * Carries the logged-in security context and request parameters through the handler chain; once
 * setHandled is called the flag stays set and the engine calls no further handlers.
 */
package com.ellavel.sec.engine;

import java.util.Map;

public class SecurityRequest
{
	private final SecurityContext context;
	private final Map<String,Object> params;
	private boolean handled;
	
	public SecurityRequest(SecurityContext context, Map<String,Object> params)
	{
		this.context = context;
		this.params = params;
	}
	
	public SecurityContext getContext() {
		return context;
	}
	
	public Map<String, Object> getParams() {
		return params;
	}
	
	public void setHandled()
	{
		handled = true;
	}
	
	public boolean isHandled() 
	{
		return handled;
	}
}
