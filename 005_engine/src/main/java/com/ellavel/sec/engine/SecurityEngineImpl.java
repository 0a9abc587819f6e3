/*
 * Implements the security engine. initialize reads an XML configuration with the Simple XML
 * Persister, loads the application through ApplicationClient and resolves the optional main module
 * and module codes in its module tree. The SSO context and the security context live in the
 * configured StateHolder under two fixed keys, so each state-holder scope keeps its own session. A
 * login needs an SSO session from setSSOSession first; when enforcement is on, configured handlers
 * get onSessionStart at login, handleRequest on each request until one marks it handled, and
 * onSessionEnd at logout. initialize must run before the other methods, since they dereference
 * config, stateHolder and application.
 */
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

public class SecurityEngineImpl implements SecurityEngine
{
	/**
	 * Every get, set and remove of the two contexts goes through these keys, so the two values
	 * must stay distinct.
	 */
	private static final String SSO_CONTEXT_KEY = "com.ellavel.gn.sec.sso.SSOContext";
	private static final String SECURITY_CONTEXT_KEY = "com.ellavel.gn.sec.engine.SecurityContext";
	
	private static final String CONFIG_ERR = "An error occured in the security engine configuration";
	
	private static String APPLICATION_ERR = "Application '%s' loading error";
	private static String MAIN_MODULE_NOT_FOUND = "Main module '%s' not found in application '%s' modules";
	private static String MODULE_NOT_FOUND = "Module '%s' not found in application '%s' modules";
	
	/**
	 * Set by initialize and cleared by terminate, so the accessors that use it fail until
	 * initialize has run.
	 */
	private SecurityEngineConfig config;
	private StateHolder stateHolder;
	private ApplicationDTO application;
	private ModuleDTO mainModule;
	private ModuleDTO module;
		
	/**
	 * Steps run in this order: parse the config, take its state holder, set the DTO classes on the
	 * client, fetch the application, then resolve module codes. A parse failure or a null result
	 * raises ConfigException; a failed application load or an unknown module code raises
	 * SecurityEngineInitializationException naming the codes.
	 */
	public void initialize(FactoryInstanceConfig factoryInstanceConfig) throws ConfigException, SecurityEngineInitializationException
	{
		System.out.println("==========Initializing SecurityEngine==========");
		
		InputStream configStream = ConfigUtils.getStream(factoryInstanceConfig.getConfigFile());
		
		try 
		{
			Serializer serializer = new Persister();
			// The finally block closes the stream whether parsing succeeds or throws.
			config = serializer.read(SecurityEngineConfig.class, configStream);
		}
		catch (Exception e)
		{
			throw new ConfigException(CONFIG_ERR,e);
		}
		finally { ConfigUtils.closeStream(configStream); }
		
		if( config == null ) throw new ConfigException(CONFIG_ERR);
		
		stateHolder = config.getStateHolder();
		
		ApplicationClient applicationClient = ApplicationClient.getInstance();
		// Set on the shared client instance before the application is fetched below.
		applicationClient.setModuleDTOClass(config.getModuleDTOClass());
		applicationClient.setBsnObjectDTOClass(config.getBsnObjectDTOClass());
		
		try
		{
			application = applicationClient.getRelatedInfo(config.getApplicationCode());
		}
		catch (BaseException e) 
		{
			throw new SecurityEngineInitializationException(String.format(APPLICATION_ERR, config.getApplicationCode()), e);
		}
		
		// Both codes are optional: a null code leaves its field null, and its getter then returns
		// null. A code is searched through submodules as well, so a code 12 that appears only as a
		// submodule of module 10 is still found.
		Long mainModuleCode = config.getMainModuleCode();
		if( mainModuleCode != null )
		{
			mainModule = SecurityUtils.getModuleByCode(application.getModules(), mainModuleCode);
			if( mainModule == null )
				throw new SecurityEngineInitializationException(String.format(MAIN_MODULE_NOT_FOUND, mainModuleCode.toString(), config.getApplicationCode()));
		}
		
		Long moduleCode = config.getModuleCode();
		if( moduleCode != null )
		{
			module = SecurityUtils.getModuleByCode(application.getModules(), moduleCode);
			if( module == null )
				throw new SecurityEngineInitializationException(String.format(MODULE_NOT_FOUND, moduleCode.toString(), config.getApplicationCode()));
		}
		
		System.out.println("==========SecurityEngine Initialized==========");
	}
	
	@Override
	public boolean isEnabled()
	{
		return config.isEnforceSecurity();
	}
	
	@Override
	public int getSSOSessionTimeout()
	{
		return config.getSSOSessionTimeout();
	}
	
	@Override
	public Long getApplicationCode()
	{
		return application.getCode();
	}
		
	@Override
	public ApplicationDTO getApplication() 
	{
		return application;
	}

	@Override
	public Long getMainModuleCode() 
	{
		return mainModule == null ? null : mainModule.getCode();
	}
	
	@Override
	public ModuleDTO getMainModule() 
	{
		return mainModule;
	}
	
	@Override
	public Long getModuleCode()
	{
		return module == null ? null : module.getCode();
	}
	
	@Override
	public ModuleDTO getModule()
	{
		return module;
	}
	
	@Override
	public boolean isAdmin()
	{
		return config.isAdmin();
	}

	/**
	 * Searches the loaded module tree at call time and returns null when the code is not in it.
	 */
	@Override
	public ModuleDTO getModuleByCode(Long moduleCode)
	{
		return SecurityUtils.getModuleByCode(application.getModules(), moduleCode);
	}
	
	@Override
	public SSOContext createSSOContext()
	{
		return new SSOContextImpl();
	}
	
	@Override
	public SSOContext setSSOSession(Object accessInfo) throws SSOSessionExpiredException, SSOException
	{
		// An existing context is reused, and if it already has a session, accessInfo is ignored
		// and the context is returned unchanged.
		SSOContext ssoContext = getSSOContext();
		if( ssoContext == null ) ssoContext = createSSOContext();
		if( ssoContext.isHasSession() ) return ssoContext;
		
		ssoContext.setSession(accessInfo);
		// The context, new or reused, is stored only after setSession returns without throwing.
		setSSOContext(ssoContext);
		
		return ssoContext;
	}
	
	@Override
	public SSOContext getSSOContext() { return (SSOContext) stateHolder.get(SSO_CONTEXT_KEY); }
	
	@Override
	public boolean isHasSSOSession()
	{
		SSOContext ssoContext = getSSOContext();
		return ssoContext == null ? false : ssoContext.isHasSession();
	}
	
	@Override
	public SecurityContext createSecurityContext()
	{
		return new SecurityContextImpl();
	}
	
	@Override
	public SecurityContext login(Map<String,Object> params) throws SSOSessionExpiredException, SSOInvalidOperationException, SSOException, BaseException
	{
		// A login without an SSO session fails before any security context is created.
		if( !isHasSSOSession() ) throw new SSOSessionExpiredException("SSO Session expired");
		
		SecurityContext securityContext = getSecurityContext();
		// The new context is stored before the login attempt, so it stays in the state holder even
		// if login throws.
		if( securityContext == null )
		{
			securityContext = createSecurityContext();
			setSecurityContext(securityContext);
		}
		// A repeated login returns the current context without calling login or the session-start
		// handlers again.
		if( securityContext.isLoggedIn() ) return securityContext;
		try
		{
			securityContext.login(params);
		}
		catch( SSOSessionExpiredException e )
		{
			// An expired SSO session during login runs logout, clearing both contexts, before the
			// exception is rethrown.
			logout();
			throw e;
		}
		
		// Session-start handlers run in list order, and only when login actually succeeded and
		// enforcement is on.
		if( securityContext.isLoggedIn() && config.isEnforceSecurity() )
		{
			List<SecurityHandlerConfig> handlers = config.getHandlersList();
			for( SecurityHandlerConfig handler : handlers )
			{
				if( handler.isCallOnSessionStart() ) 
					handler.getInstance().onSessionStart(securityContext);
			}	
		}
		
		return securityContext;
	}
	
	@Override
	public boolean isGroupSelected()
	{
		SecurityContext securityContext = getSecurityContext();
		return securityContext == null ? false : securityContext.isGroupSelected();
	}
	
	@Override
	public boolean isLoggedIn()
	{
		SecurityContext securityContext = getSecurityContext();
		return securityContext == null ? false : securityContext.isLoggedIn();
	}
	
	@Override
	public SecurityContext getSecurityContext() { return (SecurityContext) stateHolder.get(SECURITY_CONTEXT_KEY); }
	
	@Override
	public void resetSecurityContext()
	{
		removeSecurityContext();
	}
	
	@Override
	public void reset()
	{
		// Unlike logout, reset only drops both contexts, with no handler callbacks and no logout
		// calls.
		removeSecurityContext();
		removeSSOContext();
	}
	
	@Override
	public void logout()
	{
		SSOContext ssoContext = getSSOContext(); // if there is no sso session, there is no security context nor a logged in user
		if( ssoContext == null ) return;
		
		// Session-end handlers run while the SSO session is still open, before the SSO logout
		// below.
		clearSecurityContext();
		
		// An SSOException from the SSO logout is discarded, so the SSO context is still removed
		// afterwards.
		try { ssoContext.logout(); } catch(SSOException e) { SSOException e1 = null; }
		
		removeSSOContext();
	}
	
	@Override
	public void handleRequest(Map<String,Object> params) throws BaseException
	{
		// Requests pass through untouched when enforcement is off or no user is logged in.
		if( config.isEnforceSecurity() == false || isLoggedIn() == false ) return;
	
		SecurityRequest request = new SecurityRequest(getSecurityContext(), params);
		
		List<SecurityHandlerConfig> handlers = config.getHandlersList(); 
		for( SecurityHandlerConfig handler : handlers )
		{
			if( handler.isCallOnHandleRequest() )
			{
				handler.getInstance().handleRequest(request);
				// The first handler that marks the request handled ends the chain; with handlers
				// A, B and C all flagged for requests, if B sets handled, C is never called.
				if( request.isHandled() ) return;
			}
		}
	}

	public void terminate()
	{
		// After the first call config is null, so a second call does nothing; application and
		// modules are not cleared.
		if( config != null )
		{
			stateHolder = null;
			config.terminate();
			config = null;
		}
	}
	
	protected SecurityEngineConfig getConfig()
	{
		return config;
	}
	
	protected void clearSecurityContext()
	{
		SecurityContext securityContext = getSecurityContext();
		if( securityContext == null ) return;
	
		// Session-end handlers run only for a logged-in context with enforcement on, but logout
		// and removal of the context always follow.
		if( securityContext.isLoggedIn() && config.isEnforceSecurity() )
		{
			List<SecurityHandlerConfig> handlers = config.getHandlersList();
			for( SecurityHandlerConfig handler : handlers )
			{
				if( handler.isCallOnSessionEnd() )
					handler.getInstance().onSessionEnd(securityContext);
			}
		}
		
		securityContext.logout();
		removeSecurityContext();
	}
	
	protected void setSSOContext(SSOContext ssoContext) { stateHolder.set(SSO_CONTEXT_KEY, ssoContext); }
	protected void removeSSOContext() { stateHolder.remove(SSO_CONTEXT_KEY); }

	protected void setSecurityContext(SecurityContext securityContext) { stateHolder.set(SECURITY_CONTEXT_KEY, securityContext); }
	protected void removeSecurityContext() { stateHolder.remove(SECURITY_CONTEXT_KEY); }
}
