package com.ellavel.sec.engine;

import com.ellavel.common.factory.Factory;
import com.ellavel.sec.engine.dto.ModuleDTO;
import com.ellavel.sso.ISSOClient;

import java.util.List;

/**
 * This class contains utilities constants and methods
 */
public final class SecurityUtils {
	// security context attributes
    public static final String LOGGED_IN = "com.ellavel.sec.engine.Context.LoggedIn";

	public static final String GROUP_CODE = "com.ellavel.sec.engine.Context.GroupCode";
	public static final String ADMIN = "com.ellavel.sec.engine.Context.Admin";
	public static final String MACHINE_IP = "com.ellavel.sec.engine.Context.MachineIP";
	public static final String USER_GROUP = "com.ellavel.sec.engine.Context.UserGroup";
	public static final String APPLICATION = "com.ellavel.sec.engine.Context.Application";
	public static final String MAIN_MODULE = "com.ellavel.sec.engine.Context.MainModule";
	public static final String MODULE = "com.ellavel.sec.engine.Context.Module";
	public static final String CHANGE_GROUP_MNU_MODULE = "com.ellavel.sec.engine.Context.ChangeGroupMnuModule";

	/**
	 * Cached after the first lookup. A null result from the factory is not cached, so the lookup
	 * is tried again on the next call.
	 */
	private static ISSOClient ssoClient;
	private static SecurityEngine engine;
	
	private SecurityUtils() {
		
	}
	
	/**
	 * This method returns an instance of ISSOClient
	 * 
	 * @return
	 */
	public static ISSOClient getSSOClient() {
		if (ssoClient == null) {
			ssoClient = Factory.getImplInstance(ISSOClient.class);
		}
		return ssoClient;
	}
	/**
	 * This method returns an instance of Security engine
	 * 
	 * @return
	 */
	public static SecurityEngine getEngine() {
		if (engine == null) {
			engine = Factory.getInstance(SecurityEngine.class);
		}
		return engine;
	}
	
	/**
	 * This method gets a module DTO from the passed list by its code
	 * 
	 * @param modules
	 * @param moduleCode
	 * @return
	 */
	public static ModuleDTO getModuleByCode(List<ModuleDTO> modules, Long moduleCode) {
		// Depth-first in list order, checking a module before its submodules. Returns the first
		// match, or null for no match, an empty list or a null code. A null list or a module with
		// a null code throws.
		ModuleDTO requiredModule = null;
		for (ModuleDTO module : modules) {
			// compare module codes
			if (module.getCode().equals(moduleCode)) {
				requiredModule = module;
			} else if ((module.getSubModules() != null) && (module.getSubModules().size() > 0)) {
				// A subtree with no match returns null, which resets requiredModule so the loop
				// moves on to the next sibling.
				requiredModule = getModuleByCode(module.getSubModules(), moduleCode);
			}
			if (requiredModule != null) {
				break;
			}
		}
		return requiredModule;
	}
}
