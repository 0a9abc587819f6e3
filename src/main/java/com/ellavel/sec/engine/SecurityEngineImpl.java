package com.ellavel.sec.engine;

import com.ellavel.common.config.ConfigUtils;
import com.ellavel.common.exceptions.BaseException;
import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.factory.config.FactoryInstanceConfig;
import com.ellavel.common.stateholder.StateHolder;
import com.ellavel.sec.engine.client.ApplicationClient;
import com.ellavel.sec.engine.config.SecurityEngineConfig;
import com.ellavel.sec.engine.config.SecurityHandlerConfig;
import com.ellavel.sec.engine.dto.ApplicationDTO;
import com.ellavel.sec.engine.dto.ModuleDTO;
import com.ellavel.sec.engine.exceptions.SecurityEngineInitializationException;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.exceptions.SSOInvalidOperationException;
import com.ellavel.sso.exceptions.SSOSessionExpiredException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Holds the engine's configuration and loaded application. Per-user state lives in the state
 * holder under two keys, not in fields. Every method except the constructor and terminate assumes
 * initialize completed, since it reads config, stateHolder or application.
 */
public class SecurityEngineImpl implements SecurityEngine {
	
	// security context attributes
	private static final String SSO_CONTEXT_KEY = "com.ellavel.gn.sec.sso.SSOContext";
	private static final String SECURITY_CONTEXT_KEY = "com.ellavel.gn.sec.engine.SecurityContext";

	// error messages
	private static final String CONFIG_ERR = "An error occured in the security engine configuration";
	private static String APPLICATION_ERR = "Application '%s' loading error";
	private static String MAIN_MODULE_NOT_FOUND = "Main module '%s' not found in application '%s' modules";
	private static String MODULE_NOT_FOUND = "Module '%s' not found in application '%s' modules";
	
	// variables
	private SecurityEngineConfig config;
	private StateHolder stateHolder;
	private ApplicationDTO application;
	private ModuleDTO mainModule;
	private ModuleDTO module;
	
	/**
	 * Default constructor
	 */
	public SecurityEngineImpl() {
		
	}
	
	/**
	 * This method initializes the engine
	 */
	public void initialize(FactoryInstanceConfig factoryInstanceConfig) throws ConfigException, SecurityEngineInitializationException {
		System.out.println("==========Initializing SecurityEngine==========");
		
		// load the configuration file
		InputStream configStream = ConfigUtils.getStream(factoryInstanceConfig.getConfigFile());
		// The stream is closed in finally whether parsing succeeds or fails. Any parse failure is
		// wrapped as ConfigException with the original cause.
		try {
			Serializer serializer = new Persister();
			this.config = serializer.read(SecurityEngineConfig.class, configStream);
		} catch (Exception e) {
			throw new ConfigException(CONFIG_ERR, e);
		} finally {
			ConfigUtils.closeStream(configStream);
		}
		// check if some errors didn't cacth while reading the config file
		if (config == null) {
			// A read that returns null without throwing is also treated as a configuration error.
			throw new ConfigException(CONFIG_ERR);
		}
		
		// get application state holder
		this.stateHolder = config.getStateHolder();
		
		// get application for currently running application code
		ApplicationClient applicationClient = ApplicationClient.getInstance();
		// Both DTO classes must be set on the shared ApplicationClient before the lookup that uses
		// them. They stay set on that singleton for every later caller.
		applicationClient.setModuleDTOClass(config.getModuleDTOClass());
		applicationClient.setBsnObjectDTOClass(config.getBsnObjectDTOClass());
		try {
			this.application = applicationClient.getRelatedInfo(config.getApplicationCode(), config.getMainModuleCode(), config.getModuleCode());
		} catch (BaseException e) {
			throw new SecurityEngineInitializationException(String.format(APPLICATION_ERR, config.getApplicationCode()), e);
		}
		// no such application
		if (this.application == null) {
			throw new SecurityEngineInitializationException(String.format(APPLICATION_ERR, config.getApplicationCode()));
		}
		
		// get main module DTO for currently running application code
		// we won't throw an exception if no main module code is passed
		Long mainModuleCode = config.getMainModuleCode();
		// The main module code is optional. When it is given, it must exist somewhere in the
		// loaded application's module tree, including submodules, or initialization fails.
		if (mainModuleCode != null) {
			// get main module from application modules
			this.mainModule = SecurityUtils.getModuleByCode(application.getModules(), mainModuleCode);
			// check if the main module doesn't belong to the current appllication
			if (this.mainModule == null) {
				throw new SecurityEngineInitializationException(String.format(MAIN_MODULE_NOT_FOUND, mainModuleCode.toString(), config.getApplicationCode()));
			}
		}
		
		// get module DTO for currently running application code
		// we won't throw an exception if no module code is passed
		Long moduleCode = config.getModuleCode();
		// Same rule as for the main module. A configured code must resolve within the
		// application's modules.
		if (moduleCode != null) {
			// get module from application modules
			this.module = SecurityUtils.getModuleByCode(application.getModules(), moduleCode);
			// check if the module doesn't belong to the current appllication
			if (this.module == null) {
				throw new SecurityEngineInitializationException(String.format(MODULE_NOT_FOUND, moduleCode.toString(), config.getApplicationCode()));
			}
		}
		
		System.out.println("==========SecurityEngine Initialized==========");
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEnabled() {
		return config.isEnforceSecurity();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSSOSessionTimeout() {
		return config.getSSOSessionTimeout();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Long getApplicationCode() {
		return application.getCode();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ApplicationDTO getApplication() {
		return application;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Long getMainModuleCode() {
		// Null when no main module code was configured.
		return mainModule == null? null : mainModule.getCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ModuleDTO getMainModule() {
		return mainModule;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Long getModuleCode() {
		return module == null? null : module.getCode();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ModuleDTO getModule() {
		return module;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isAdmin() {
		return config.isAdmin();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ModuleDTO getModuleByCode(Long moduleCode) {
		return SecurityUtils.getModuleByCode(application.getModules(), moduleCode);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public SSOContext createSSOContext() {
		return new SSOContextImpl();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SSOContext setSSOSession(Object accessInfo) throws SSOSessionExpiredException, SSOException {
		// An existing context that already has a session is returned unchanged, and accessInfo is
		// ignored. A context is stored only after setSession returns, so a throwing setSession
		// stores nothing.
		SSOContext ssoContext = getSSOContext();
		if (ssoContext == null) {
			ssoContext = createSSOContext();
		}
		// we already have a session
		if (ssoContext.isHasSession()) {
			return ssoContext;
		}
		// set access information
		ssoContext.setSession(accessInfo);
		// set the SSO context into the state holder to be retrieved later
		setSSOContext(ssoContext);
		return ssoContext;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SSOContext getSSOContext() {
		// Null when nothing is stored under the key for the current state holder.
		return (SSOContext) stateHolder.get(SSO_CONTEXT_KEY);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isHasSSOSession() {
		SSOContext ssoContext = getSSOContext();
		return ssoContext == null? false : ssoContext.isHasSession();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SecurityContext createSecurityContext() {
		return new SecurityContextImpl();
	}
		
	/**
	 * {@inheritDoc}
	 */
	@Override
	public SecurityContext login(Map<String,Object> params) throws SSOSessionExpiredException, SSOInvalidOperationException, SSOException, BaseException {
		// we don't have an active SSO session
		if (!isHasSSOSession()) {
			// Login requires an active SSO session. Without one, no security context is created.
			throw new SSOSessionExpiredException("SSO Session expired");
		}

		// get user security context from the security context attribute
		SecurityContext securityContext = getSecurityContext();
		if (securityContext == null) {
			securityContext = createSecurityContext();
			// The new context is stored before login is attempted. A login failure other than
			// session expiry therefore leaves a stored context that is not logged in.
			setSecurityContext(securityContext);
		}
		// we already have logged in
		if (securityContext.isLoggedIn()) {
			// Repeated calls are idempotent. Session-start handlers run only on the call that
			// moves the context to logged in.
			return securityContext;
		}
		// initialize security context
		try {
			securityContext.login(params);
		} catch (SSOSessionExpiredException e) {
			// this will reset SSO Context and Security context
			logout();
			throw e;
		}
		// Handlers run in list order and only when security is enforced. A handler exception
		// propagates while the context stays logged in and stored.
		if (securityContext.isLoggedIn() && config.isEnforceSecurity()) {
			// call on session start handlers
			List<SecurityHandlerConfig> handlers = config.getHandlersList();
			for (SecurityHandlerConfig handler : handlers) {
				if (handler.isCallOnSessionStart()) {
					handler.getInstance().onSessionStart(securityContext);
				}
			}
		}
		return securityContext;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isGroupSelected() {
		SecurityContext securityContext = getSecurityContext();
		return securityContext == null? false : securityContext.isGroupSelected();
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isLoggedIn() {
		SecurityContext securityContext = getSecurityContext();
		return securityContext == null? false : securityContext.isLoggedIn();
	}
		
	/**
	 * {@inheritDoc}
	 */
	@Override
	public SecurityContext getSecurityContext() {
		return (SecurityContext) stateHolder.get(SECURITY_CONTEXT_KEY);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void resetSecurityContext() {
		// Removes only the security context. No session-end handlers run, and the SSO context is
		// kept.
		removeSecurityContext();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reset() {
		// Removes both entries without running session-end handlers or logging out of either
		// context. Use logout for that.
		removeSecurityContext();
		removeSSOContext();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void logout() {
		SSOContext ssoContext = getSSOContext();
		// Without an SSO context nothing is done, even if a security context is still stored.
		if (ssoContext == null) {
			return;
		}
		
		// clear SecurityContext
		clearSecurityContext();
		
		// SSO logout errors are ignored
		try {
			// SSO logout errors are swallowed so the SSO context is always removed afterwards.
			ssoContext.logout();
		} catch (SSOException e) {
			
		}
		// remove SSO context
		removeSSOContext();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleRequest(Map<String,Object> params) throws BaseException {
		// only handle requests when security is enforced and the user is logged in
		if (!config.isEnforceSecurity() || !isLoggedIn()) {
			return;
		}
		// call on handle request handlers
		// create security request
		SecurityRequest request = new SecurityRequest(getSecurityContext(), params);
		List<SecurityHandlerConfig> handlers = config.getHandlersList();
		for (SecurityHandlerConfig handler : handlers) {
			if (handler.isCallOnHandleRequest()) {
				handler.getInstance().handleRequest(request);
				// check if the request is handled
				if (request.isHandled()) {
					return;
				}
			}
		}
	}
	
	/**
	 * This method terminates the engine
	 */
	public void terminate() {
		// The null check makes repeated calls harmless. Afterwards, any method that reads config
		// or stateHolder throws NullPointerException.
		if (config != null) {
			this.stateHolder = null;
			
			config.terminate();
			
			this.config = null;
		}
	}
	
	// *************************
	// Protected methods
	// *************************
	
	protected SecurityEngineConfig getConfig() {
		return this.config;
	}
	
	/**
	 * Session-end handlers run before the context's logout, so they see a context that is still
	 * logged in. If a handler throws, the context is neither logged out nor removed.
	 */
	protected void clearSecurityContext() {
		SecurityContext securityContext = getSecurityContext();
		if (securityContext == null) {
			return;
		}
		// call on session end as the user's session is ending
		if (securityContext.isLoggedIn() && config.isEnforceSecurity()) {
			// call on session end handlers
			List<SecurityHandlerConfig> handlers = config.getHandlersList();
			for (SecurityHandlerConfig handler : handlers) {
				if (handler.isCallOnSessionEnd()) {
					handler.getInstance().onSessionEnd(securityContext);
				}
			}
		}
		
		// now that we are done logout from the SecurityContext
		securityContext.logout();
		
		removeSecurityContext();
	}

	
	protected void setSSOContext(SSOContext ssoContext) {
		stateHolder.set(SSO_CONTEXT_KEY, ssoContext);		
	}
	
	protected void removeSSOContext() {
		stateHolder.remove(SSO_CONTEXT_KEY);
	}
	
	protected void setSecurityContext(SecurityContext securityContext) {
		stateHolder.set(SECURITY_CONTEXT_KEY, securityContext);		
	}
	
	protected void removeSecurityContext() {
		stateHolder.remove(SECURITY_CONTEXT_KEY);
	}
}
