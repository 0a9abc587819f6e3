/*
 * Shared helpers for the engine: context key constants, a lazily cached SSO client and engine
 * taken from Factory, and a depth-first search for a module by code.
 */
package com.ellavel.sec.engine;

import com.ellavel.common.factory.Factory;
import com.ellavel.sec.engine.dto.ModuleDTO;
import com.ellavel.sso.ISSOClient;

import java.util.List;

public final class SecurityUtils 
{
	public static final String LOGGED_IN = "com.ellavel.sec.engine.Context.LoggedIn";
	public static final String GROUP_CODE = "com.ellavel.sec.engine.Context.GroupCode";
	public static final String ADMIN = "com.ellavel.sec.engine.Context.Admin";
	public static final String MACHINE_IP = "com.ellavel.sec.engine.Context.MachineIP";
	public static final String USER_GROUP = "com.ellavel.sec.engine.Context.UserGroup";
	
	public static final String APPLICATION = "com.ellavel.sec.engine.Context.Application";
	public static final String MAIN_MODULE = "com.ellavel.sec.engine.Context.MainModule";
	public static final String MODULE = "com.ellavel.sec.engine.Context.Module";
	
	/**
	 * Both are fetched on the first call to their getter and then reused for every later call.
	 */
	private static ISSOClient ssoClient;
	private static SecurityEngine engine;
	
	private SecurityUtils() {}
	
	public static ISSOClient getSSOClient()
	{
		if( ssoClient == null )
		{
			ssoClient = (ISSOClient) Factory.getImplInstance(ISSOClient.class);
		}
		
		return ssoClient;
	}
	
	public static SecurityEngine getEngine()
	{
		if( engine == null )
		{
			engine = (SecurityEngine) Factory.getInstance(SecurityEngine.class);
		}
		
		return engine;
	}
	
	/**
	 * Each module is checked first, then its submodules, before the next sibling, and the first
	 * match is returned; it returns null when nothing matches. With modules [A(1, subs [B(5)]),
	 * C(5)] and code 5, B is returned, not C.
	 */
	public static ModuleDTO getModuleByCode(List<ModuleDTO> modules, Long moduleCode)
	{
		ModuleDTO requiredModule = null;
		for( ModuleDTO module : modules )
		{
			if( module.getCode().equals(moduleCode) )
				requiredModule = module;
			else
			{
				if( module.getSubModules() != null && module.getSubModules().size() > 0 )
					requiredModule = getModuleByCode(module.getSubModules(), moduleCode);
			}
			
			if( requiredModule != null )
				return requiredModule;
		}
		
		return null;
	}
}
