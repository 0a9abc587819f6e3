/*
 * Keeps one process-wide instance configuration parsed from XML and hands out the objects it
 * describes, loading the bundled default configuration on first use. initialize(InputStream) first
 * terminates any current configuration, parses the stream with Simple XML into FactoryConfig, then
 * builds every loadOnStartup entry. Lookups call initialize() whenever initialized is false and
 * then delegate to FactoryConfig and FactoryInstanceConfig. The static config and initialized
 * fields are shared state: terminate() clears both, so the next lookup reloads the default
 * configuration.
 */
package com.ellavel.common.factory;

import com.ellavel.common.config.ConfigUtils;
import com.ellavel.common.config.SimpleConfigContext;
import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.factory.config.FactoryConfig;
import com.ellavel.common.factory.config.FactoryInstanceConfig;
import com.ellavel.common.factory.exceptions.FactoryInstanceInitializationException;
import com.ellavel.common.factory.exceptions.FactoryInstanceNotDefinedException;
import com.ellavel.common.shared.SharedUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public final class Factory {

	/**
	 * True only between a successful parse in initialize(InputStream) and the next terminate();
	 * lookups check it to decide whether to load the default configuration.
	 */
	private static volatile boolean initialized;
	
	private static final String CONFIG_ERR = "An error occured in the factory configuration";
	
	private static volatile FactoryConfig config;
	
	private Factory() {
		super();
	}

	/**
	 * Loads the default configuration once; later calls return at once until terminate() resets
	 * the flag. The class loader and the config context, rooted at the working directory, are set
	 * before the default resource is read.
	 */
	public static synchronized void initialize() {
		if (initialized)
			return;
		
		SharedUtils.setClassLoader(Thread.currentThread().getContextClassLoader());
		
		String dir = null;
		try {
			// If the working directory cannot be resolved, the error is only printed and dir stays
			// null when passed to SimpleConfigContext.
			dir = new File(".").getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		ConfigUtils.setConfigContext(new SimpleConfigContext(dir));
		
		// Calls the synchronized stream overload on the same class monitor, which this thread
		// already holds, so the call nests instead of blocking.
		initialize("res:com/ellavel/common/factory/resources/factory.xml");
	}
	
	public static void initialize(String configFile) throws ConfigException, FactoryInstanceInitializationException {
		initialize(ConfigUtils.getStream(configFile));
	}

	/**
	 * Any current configuration is terminated first, so its singletons are shut down even if the
	 * new stream then fails to parse, which leaves the factory uninitialized.
	 */
	public static synchronized void initialize(InputStream configStream) throws ConfigException, FactoryInstanceInitializationException {
		terminate();
		
		config = null;
		
		System.out.println("==========Initializing Factory==========");
		
		try {
			Serializer serializer = new Persister();
			// Persister also runs the @Validate methods of FactoryConfig and each
			// FactoryInstanceConfig, so their errors are wrapped here in a ConfigException too.
			config = serializer.read(FactoryConfig.class, configStream);
		} catch (Exception e) {
			throw new ConfigException(CONFIG_ERR, e);
		} finally {
			// The stream is closed whether or not parsing succeeds.
			ConfigUtils.closeStream(configStream);
		}
		
		if (config == null)
			throw new ConfigException(CONFIG_ERR);

		// Set before startup entries are built, so an instance whose initialize looks up other
		// entries through Factory finds the factory ready instead of triggering initialize() and a
		// reload.
		initialized = true;

		for (FactoryInstanceConfig factoryInstance : config.getInstancesList()) {
			if (!factoryInstance.isLoadOnStartup())
				continue;
			
			try {
				Object instance = factoryInstance.getInstance();
				// A non-singleton entry is built here only to prove it can be created, so the
				// object is terminated right away; a singleton stays cached in its
				// FactoryInstanceConfig.
				if ((instance instanceof FactoryInstance) && !factoryInstance.isSingleton())
					((FactoryInstance)instance).terminate();
			} catch (FactoryInstanceInitializationException e) {
				// Failure of a required entry aborts startup; an optional one is only printed and
				// the remaining entries still load.
				if (factoryInstance.isRequired())
					throw e;
				
				e.printStackTrace();
			}
		}
		
		System.out.println("==========Factory Initialized==========");
	}
	
	public static boolean containsInstance(Class<?> instanceInterface) throws ConfigException, FactoryInstanceInitializationException {
		return containsInstance(instanceInterface.getName());
	}
	
	public static boolean containsInstance(String instanceName) throws ConfigException, FactoryInstanceInitializationException {
		// Lazy path: the first lookup on an uninitialized factory loads the default configuration.
		if (!initialized)
			initialize();

		return config.containsInstance(instanceName);
	}
	
	public static FactoryInstanceConfig getInstanceConfig(Class<?> instanceInterface) throws ConfigException, FactoryInstanceInitializationException {
		return getInstanceConfig(instanceInterface.getName());
	}

	public static FactoryInstanceConfig getInstanceConfig(String instanceName) throws ConfigException, FactoryInstanceInitializationException {
		if (!initialized)
			initialize();

		return config.getInstance(instanceName);
	}
	
	/**
	 * The cast to T is unchecked; a mismatch surfaces as a ClassCastException where the caller
	 * uses the result.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends FactoryInstance> T getInstance(Class<?> instanceInterface) throws ConfigException, FactoryInstanceInitializationException, FactoryInstanceNotDefinedException {
		return (T)getImplInstance(instanceInterface.getName());
	}
	
	public static FactoryInstance getInstance(String instanceName) throws ConfigException, FactoryInstanceInitializationException, FactoryInstanceNotDefinedException {
		return (FactoryInstance)getImplInstance(instanceName);
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T getImplInstance(Class<T> instanceInterface) throws ConfigException, FactoryInstanceInitializationException, FactoryInstanceNotDefinedException {
		return (T)getImplInstance(instanceInterface.getName());
	}
	
	/**
	 * Unknown names raise FactoryInstanceNotDefinedException; known ones return the cached
	 * singleton or a new object, depending on the entry's singleton flag.
	 */
	public static Object getImplInstance(String instanceName) throws ConfigException, FactoryInstanceInitializationException, FactoryInstanceNotDefinedException {
		FactoryInstanceConfig instanceConfig = getInstanceConfig(instanceName);
		if (instanceConfig == null)
			throw new FactoryInstanceNotDefinedException(String.format("Factory instance '%s' not defined.", instanceName));
		
		return instanceConfig.getInstance();
	}

	/**
	 * Shuts down the entries in reverse declaration order through FactoryConfig.terminate and
	 * clears the state; with no configuration loaded it only resets the flag.
	 */
	public static void terminate() {
		if (config != null) {
			config.terminate();
			config = null;
		}
		
		initialized = false;
	}

}
