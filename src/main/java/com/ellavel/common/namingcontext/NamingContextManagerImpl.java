/*
 * Builds the default naming context from the environment and, when a config file is given, the
 * named contexts parsed from XML, then serves both by name. initialize must run before any lookup;
 * it fills config, which holds the named contexts, and defaultContext, which getDefaultContext
 * returns and getContext returns for the reserved name. terminate releases only the named
 * contexts.
 */
package com.ellavel.common.namingcontext;

import com.ellavel.common.config.ConfigUtils;
import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.exceptions.InitializationException;
import com.ellavel.common.factory.config.FactoryInstanceConfig;
import com.ellavel.common.namingcontext.config.NamingContextManagerConfig;

import java.io.InputStream;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class NamingContextManagerImpl implements NamingContextManager {
	private static final String CONFIG_ERR = "An error occured in the Naming context manager configuration";
	private static final String DEFAULT_CONTEXT_NOT_INSTANTIATED = "Naming context manager, default context couldn't be instantiated";

	private NamingContextManagerConfig config;
	private Context defaultContext;

	@Override
	public void initialize(FactoryInstanceConfig factoryInstanceConfig)
			throws ConfigException, InitializationException {
		System.out.println("==========Initializing NamingContextManager==========");

		String configFile = factoryInstanceConfig.getConfigFile();
		// With no config file, config stays null and only the default context is available.
		if (configFile != null) {
			InputStream configStream = ConfigUtils.getStream(configFile);
			try {
				Serializer serializer = new Persister();
				// Reading runs the config classes' @Validate methods, so invalid settings surface
				// here and are wrapped in ConfigException.
				config = serializer
						.read(NamingContextManagerConfig.class, configStream);
			} catch (Exception e) {
				throw new ConfigException(CONFIG_ERR, e);
			} finally {
				ConfigUtils.closeStream(configStream);
			}

			if (config == null) {
				throw new ConfigException(CONFIG_ERR);
			}
		}

		try {
			// No environment is passed, so the standard JNDI lookup of system properties and
			// resource files decides this context's settings.
			defaultContext = new InitialContext();
		} catch (NamingException e) {
			throw new InitializationException(DEFAULT_CONTEXT_NOT_INSTANTIATED,
					e);
		}

		System.out.println("==========NamingContextManager Initialized==========");
	}

	@Override
	public Context getDefaultContext() {
		return defaultContext;
	}

	@Override
	public boolean containsContext(String contextName) {
		// Case-insensitive, so "DEFAULT" also matches; contextName must not be null.
		if (contextName.equalsIgnoreCase(DEFAULT_CONTEXT)) {
			return true;
		}
		// no configuration file means only the default context exists
		return config != null && config.getContextsMap().containsKey(contextName);
	}

	@Override
	public Context getContext(String contextName) {
		if (contextName.equalsIgnoreCase(DEFAULT_CONTEXT)) {
			return defaultContext;
		}
		// The lookup result is dereferenced directly, so a non-default name must pass
		// containsContext first.
		return config.getContext(contextName).getInstance();
	}

	@Override
	public void terminate() {
		if (config != null) {
			config.terminate();
			config = null;
		}
	}
}
