/*
 * Describes one factory entry read from XML and creates its objects. Validation, run after
 * parsing, trims the text attributes, resolves and checks the interface and implementation
 * classes, and turns the string flags into booleans. getInstance then either builds a new object
 * on each call or caches one singleton, and terminate releases that singleton and the cached data.
 */
package com.ellavel.common.factory.config;

import com.ellavel.common.config.ConfigUtils;
import com.ellavel.common.config.ParamConfig;
import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.factory.FactoryInstance;
import com.ellavel.common.factory.exceptions.FactoryInstanceInitializationException;
import com.ellavel.common.shared.SharedUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.core.Validate;

/*
	the instance configuration
*/


public class FactoryInstanceConfig {

	/**
	 * Message formats take the entry name first, then the offending value or class name.
	 */
	private static final String INTERFCAE_REQUIED = "Factory instance '%s', interface required";
	
	private static final String INTERFACE_NOT_FOUND = "'Factory instance '%s', interface '%s' not found";
	
	private static final String IMPLEMENTATION_REQUIED = "Factory instance '%s', implementation class required";
	
	private static final String IMPLEMENTATION_NOT_FOUND = "Factory instance '%s', implementation class '%s' not found";
	
	private static final String IMPLEMENTATION_NOT_VALID = "Factory instance '%s', implementation class '%s' not valid";
	
	private static final String LOAD_ON_STARTUP_NOT_VALID = "Factory instance '%s', loadOnStartup value '%s' not valid";
	
	private static final String SINGLETON_NOT_VALID = "Factory instance '%s', singleton value '%s' not valid";
	
	private static final String REQUIRED_NOT_VALID = "Factory instance '%s', required value '%s' not valid";
	
	private static final String IMPLEMENTATION_NOT_INSTANTIATED = "Factory instance '%s', implementation class '%s' couldn't be instantiated";
	
	// the instance name
	@Attribute(name="name", required=false)
	private String name;

	// the interface name
	@Attribute(name="interface", required=false)
	private String interfaceName;

	// the implementation class name
	@Attribute(name="implementation", required=false)
	private String implementationName;

	// should load on startup; if not, it will be loaded on the first instance request
	@Attribute(name="loadOnStartup", required=false)
	private String loadOnStartupValue;
	
	// is there only one instance for all calls
	@Attribute(name="singleton", required=false)
	private String singletonValue;

	// is this instance required
	@Attribute(name="required", required=false)
	private String requiredValue;
	
	// the config file, if any
	@Attribute(name="configFile", required=false)
	private String configFile;
	
	// the parameters list
	@ElementList(name="params", entry="param", required=false)
	private List<ParamConfig> paramsList;


	// save reference to the interface class
	private WeakReference<Class<?>> interfaceClassRef;
	
	// save reference to the implementation class
	private WeakReference<Class<?>> implementationClassRef;
	
	// should load on startup; if not, it will be loaded on the first instance request
	private boolean loadOnStartup;
	
	// is it only one instance for all calls
	private boolean singleton;
	
	// is this instance required
	private boolean required;
	
	// the parameters map
	private Map<String, String> paramsMap;
	
	// the singleton instance
	private volatile Object singletonInstance;
	
	public FactoryInstanceConfig() {
		super();
	}

	
	public String getName() {
		return name;
	}
	
	public String getInterfaceName() {
		return interfaceName;
	}
	
	/**
	 * The class is held weakly; if it has been collected, or the reference was cleared by
	 * terminate, it is loaded again by name.
	 */
	public Class<?> getInterface() {
		Class<?> interfaceClass = (interfaceClassRef == null ? null : interfaceClassRef.get());
		if (interfaceClass == null)
			return getInterfaceClass();
		
		return interfaceClass;
	}
	
	public String getImplementationName() {
		return implementationName;
	}
	
	/**
	 * Same weak caching as getInterface, applied to the implementation class.
	 */
	public Class<?> getImplementation() {
		Class<?> implementationClass = (implementationClassRef == null ? null : implementationClassRef.get());
		if (implementationClass == null)
			return getImplementationClass();
		
		return implementationClass;
	}
	
	public boolean isLoadOnStartup() {
		return loadOnStartup;
	}
	
	public boolean isSingleton() {
		return singleton;
	}
	
	public boolean isRequired() {
		return required;
	}
	
	public String getConfigFile() {
		return configFile;
	}
	
	public Map<String, String> getParamsMap() {
		return paramsMap;
	}
	
	public String getParam(String paramName) {
		return paramsMap.get(paramName);
	}
	
	/**
	 * Singletons use double-checked locking: the unlocked read of the volatile field serves the
	 * common case, and getSingletonInstance repeats the check under the lock so two threads racing
	 * on the first call share one object.
	 */
	public Object getInstance() throws ConfigException, FactoryInstanceInitializationException {
		if (!singleton)
			return _getInstance();

		if (singletonInstance == null)
			return getSingletonInstance();	

		return singletonInstance;
	}
	
	/**
	 * Only the cached singleton is terminated; objects handed out for non-singleton entries are
	 * not tracked and are not terminated here.
	 */
	public void terminate() {
		name = null;
		
		interfaceClassRef = null;
		implementationClassRef = null;

		if (singletonInstance != null) {
			if (singletonInstance instanceof FactoryInstance)
				((FactoryInstance)singletonInstance).terminate();
			singletonInstance = null;
		}
		
		paramsMap = null;
	}

	@Validate
	private void validate() {
		// Trimmed first so that the default name and the error messages below use the trimmed
		// value.
		name = StringUtils.trimToNull(name);
		
		validateInterface();
		
		validateImplementation();
		
		// loadOnStartup keeps its default false when the attribute is absent; otherwise
		// Boolean.parseBoolean gives true only for "true" in any case, so a value like "yes" or
		// "1" means false.
		loadOnStartupValue = StringUtils.trimToNull(loadOnStartupValue);
		if (loadOnStartupValue != null) {
			try {
				loadOnStartup = Boolean.parseBoolean(loadOnStartupValue);
			} catch (Throwable e) {
				throw new ConfigException(String.format(LOAD_ON_STARTUP_NOT_VALID, name, loadOnStartupValue));
			}
		}
		
		singletonValue = StringUtils.trimToNull(singletonValue);
		// Unlike loadOnStartup, an absent singleton or required attribute means true, e.g. an
		// entry with only name, interface and implementation is a required singleton built on
		// first request.
		if (singletonValue == null)
			singleton = true;
		else {
			try {
				singleton = Boolean.parseBoolean(singletonValue);
			} catch (Throwable e) {
				throw new ConfigException(String.format(SINGLETON_NOT_VALID, name, singletonValue));
			}
		}
		
		requiredValue = StringUtils.trimToNull(requiredValue);
		if (requiredValue == null)
			required = true;
		else {
			try {
				required = Boolean.parseBoolean(requiredValue);
			} catch (Throwable e) {
				throw new ConfigException(String.format(REQUIRED_NOT_VALID, name, requiredValue));
			}
		}
		
		configFile = StringUtils.trimToNull(configFile);

		paramsMap = ParamConfig.validateList(paramsList);
		// From here on the parameters are reachable only through paramsMap.
		paramsList = null; // release holdup
	}
	
	private void validateInterface() {
		interfaceName = StringUtils.trimToNull(interfaceName);
		if (interfaceName == null)
			throw new ConfigException(String.format(INTERFCAE_REQUIED, name));
		
		// Unnamed entries are keyed by their interface name, e.g. interface="a.b.Service" gives
		// the name a.b.Service.
		if (name == null)
			name = interfaceName;
		
		// verify the class existence and load it
		getInterface();
	}
	
	private void validateImplementation() {
		implementationName = StringUtils.trimToNull(implementationName);
		if (implementationName == null)
			throw new ConfigException(String.format(IMPLEMENTATION_REQUIED, name));

		// Loading here makes a missing implementation class fail at parse time rather than on the
		// first getInstance.
		Class<?> implementationClass = getImplementation();
		// make sure that it implement the target interface
		if (!ConfigUtils.isValidClass(implementationClass, getInterface()))
			throw new ConfigException(String.format(IMPLEMENTATION_NOT_VALID, name, implementationName));
	}

	/**
	 * Locks on this entry alone, so slow construction of one singleton does not block other
	 * entries. If _getInstance throws, the field stays null and the next getInstance retries the
	 * construction.
	 */
	private synchronized Object getSingletonInstance() throws ConfigException, FactoryInstanceInitializationException {
		if (singletonInstance != null)
			return singletonInstance;
		
		// create the instance
		singletonInstance =  _getInstance();
		
		return singletonInstance;
	}

	/**
	 * Needs an accessible no-argument constructor on the implementation class. FactoryInstance
	 * implementations are initialized with this entry before being returned; any failure,
	 * including one from initialize, becomes a FactoryInstanceInitializationException naming the
	 * entry and class.
	 */
	private Object _getInstance() throws ConfigException, FactoryInstanceInitializationException {
		Class<?> implementationClass = getImplementation();
		
		try {
			// instantiate an object from the implementation class
			Object instance = implementationClass.newInstance();
			// initialize instance
			if (instance instanceof FactoryInstance)
				((FactoryInstance)instance).initialize(this);
			
			return instance;
		} catch (Throwable e) {
			throw new FactoryInstanceInitializationException(String.format(IMPLEMENTATION_NOT_INSTANTIATED, name, implementationName), e);
		}
	}
	
	/**
	 * Runs during validation and again whenever the weak reference has been cleared; a load
	 * failure of any kind is reported as INTERFACE_NOT_FOUND.
	 */
	private synchronized Class<?> getInterfaceClass() {
		try {
			// load interface
			Class<?> interfaceClass = SharedUtils.loadClass(interfaceName);
			// save reference
			interfaceClassRef = new WeakReference<Class<?>>(interfaceClass);
			// return it
			return interfaceClass;
		} catch (Throwable e) {
			throw new ConfigException(String.format(INTERFACE_NOT_FOUND, name, interfaceName));
		}
	}

	/**
	 * Same as getInterfaceClass; any load failure is reported as IMPLEMENTATION_NOT_FOUND.
	 */
	private synchronized Class<?> getImplementationClass() {
		try {
			// load implementation
			Class<?> implementationClass = SharedUtils.loadClass(implementationName);
			// save reference
			implementationClassRef = new WeakReference<Class<?>>(implementationClass);
			// return it
			return implementationClass;
		} catch (Throwable e) {
			throw new ConfigException(String.format(IMPLEMENTATION_NOT_FOUND, name, implementationName));
		}
	}

}
