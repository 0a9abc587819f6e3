package com.ellavel.common.dao.config;

import com.ellavel.common.config.ConfigUtils;
import com.ellavel.common.config.ParamConfig;
import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOInitializationException;
import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.shared.SharedUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

/**
 * A bean to encapsulate the DAO object configuration. This bean is a member of the DAO
 * context configuration.
 * 
 * <ul>
 * <li>DAO object interface, and it's implementation class, if the implementation class isn't
 * a valid implementation of the passed interface, a {@link ConfigException} will be thrown.
 * <li>A config file name, and or a list of parameters passed as input to the DAO object
 * implementation class
 * <li>A DAO context set by its parent context
 * </ul>
 * 
 */
@Root
public class DAOObjectConfig {

	private final static String INTERFCAE_REQUIED = "DAO object interface required";

	private final static String INTERFACE_NOT_FOUND = "'DAO object interface '%s' not found";

	private final static String INTERFACE_NOT_VALID = "DAO object interface '%s' not valid";

	private final static String IMPLEMENTATION_REQUIED = "DAO object '%s', implementation class required";

	private final static String IMPLEMENTATION_NOT_FOUND = "DAO object '%s', implementation class '%s' not found";

	private final static String IMPLEMENTATION_NOT_VALID = "DAO object '%s', implementation class '%s' not valid";

	private final static String IMPLEMENTATION_NOT_INSTANTIATED = "DAO object '%s', implementation class '%s' couldn't be instantiated";

	/**
	 * The interface name, the class object is returned from {@link #getInterface()} method and
	 * cached into {@link #interfaceClassRef}.<br/>
	 * This attribute is set in the descriptor, and it's a required
	 * 
	 */
	@Attribute(name = "interface", required = false)
	private String interfaceName;

	/**
	 * The class implementing the pointed interface. <br/>
	 * just the name is set in the descriptor, and the class object is returned from
	 * {@link #getImplementation()} method and cached into {@link #implementationClassRef}.<br/>
	 * This attribute is set in the descriptor, and it's a required
	 */
	@Attribute(name = "implementation", required = false)
	private String implementationName;

	/**
	 * The config file name to be passed as input to the implementation class.<br/>
	 * It's always optional
	 */
	@Attribute(name = "configFile", required = false)
	private String configFile;

	/**
	 * A list of custom parameters, this parameters will be passed to the wrapped implementation
	 * instance. <br/>
	 * This attribute is set in the descriptor, and it's an optional.
	 * 
	 * @see ParamConfig
	 */
	@ElementList(name = "params", entry = "param", required = false)
	private List<ParamConfig> paramsList;

	// Weak reference to the loaded interface class
	private WeakReference<Class<?>> interfaceClassRef;

	// Weak reference to the loaded implementation class, the class is loaded again
	// when the reference has been cleared
	private WeakReference<Class<?>> implementationClassRef;

	// A map of the paramsList {@link #paramsList}
	private Map<String, String> paramsMap;

	// a hard reference to the context
	private DAOContextConfig context;

	// a hard reference to the object instance
	private volatile DAOObject instance;

	/**
	 * Place holder
	 */
	public DAOObjectConfig() {

		super();
	}

	public String getInterfaceName() {

		return this.interfaceName;
	}

	/**
	 * Returns the cached interface class while the weak reference holds it; otherwise it is
	 * reloaded by name. A load failure becomes a ConfigException carrying INTERFACE_NOT_FOUND.
	 */
	public Class<?> getInterface() {

		Class<?> interfaceClass = this.interfaceClassRef == null ? null : this.interfaceClassRef
				.get();
		if (interfaceClass == null)
			return getInterfaceClass();
		return interfaceClass;
	}

	public String getImplementationName() {

		return this.implementationName;
	}

	/**
	 * Returns the cached implementation class while the weak reference holds it; otherwise it is
	 * reloaded by name. A load failure becomes a ConfigException carrying
	 * IMPLEMENTATION_NOT_FOUND.
	 */
	public Class<?> getImplementation() {

		Class<?> implementationClass = this.implementationClassRef == null ? null
				: this.implementationClassRef.get();
		if (implementationClass == null)
			return getImplementationClass();
		return implementationClass;
	}

	public String getConfigFile() {

		return this.configFile;
	}

	public Map<String, String> getParamsMap() {

		return this.paramsMap;
	}

	public String getParam(String paramName) {

		// Returns null for an undefined parameter. This relies on validate() having built
		// paramsMap and on terminate() not having cleared it.
		return this.paramsMap.get(paramName);
	}

	/**
	 * Set by the parent DAOContextConfig while it builds its objects map. The context is null
	 * before that and after terminate.
	 */
	void setContext(DAOContextConfig parentContext) {

		this.context = parentContext;
	}

	public DAOContextConfig getContext() {

		return this.context;
	}

	/**
	 * Get the instance of the defined object interface.
	 * 
	 * <ul>
	 * <li>The object implementation class is instantiated and initialized from
	 * {@link DAOObject#initialize(DAOObjectConfig)}. The instance is kept until this
	 * configuration is terminated.
	 * </ul>
	 * 
	 * @return the object instance
	 * 
	 * @throws ConfigException
	 * @throws DAOInitializationException
	 */
	public DAOObject getInstance() throws ConfigException, DAOInitializationException {

		// Unsynchronized fast path. Creation, and the second null check, happen inside the
		// synchronized _getInstance.
		if (this.instance == null)
			return _getInstance();
		return this.instance;
	}

	/**
	 * clean the object
	 */
	void terminate() {

		// The interface and implementation names are kept. The instance is terminated before the
		// context link is cleared.
		this.interfaceClassRef = null;
		this.implementationClassRef = null;
		this.paramsMap = null;
		if (this.instance != null) {
			this.instance.terminate();
			this.instance = null;
		}

		this.context = null;
	}

	/**
	 * Validate the object config
	 * 
	 */
	@Validate
	private void validate() {

		// The interface is validated first, because the implementation is checked against
		// getInterface() and its error messages name the interface.
		validateInterface();
		validateImplementation();

		this.configFile = StringUtils.trimToNull(this.configFile);
		// parameters are validated then the list is removed
		this.paramsMap = ParamConfig.validateList(this.paramsList);
		// The list is dropped once converted; only paramsMap is read after validation.
		this.paramsList = null;
	}

	/**
	 * Validate and load the implementation interface
	 * 
	 */
	private void validateInterface() {

		// the interface is required
		this.interfaceName = StringUtils.trimToNull(this.interfaceName);
		if (this.interfaceName == null)
			throw new ConfigException(DAOObjectConfig.INTERFCAE_REQUIED);

		// interface class errors will be propagated as configuration exception
		Class<?> interfaceClass = getInterface();
		// The loaded type must pass ConfigUtils.isValidInterface against DAOObject.
		if (!ConfigUtils.isValidInterface(interfaceClass, DAOObject.class))
			throw new ConfigException(String.format(DAOObjectConfig.INTERFACE_NOT_VALID,
					this.interfaceName));

	}

	/**
	 * Validate and load the implementation bean class
	 */
	private void validateImplementation() {

		// Implementation class and interface class are mandatory
		this.implementationName = StringUtils.trimToNull(this.implementationName);
		if (this.implementationName == null)
			throw new ConfigException(String.format(DAOObjectConfig.IMPLEMENTATION_REQUIED,
					this.interfaceName));

		// implementation class errors will be propagated as configuration exception
		Class<?> implementationClass = getImplementation();
		// The implementation is checked against this object's own interface. getInterface may load
		// that interface again here if its weak reference was cleared.
		if (!ConfigUtils.isValidClass(implementationClass, getInterface())) {
			throw new ConfigException(String.format(DAOObjectConfig.IMPLEMENTATION_NOT_VALID,
					this.interfaceName, this.implementationName));
		}

	}

	/**
	 * helper to load the interface class
	 * 
	 * @return the interface class
	 */
	private synchronized Class<?> getInterfaceClass() {

		try {
			Class<?> interfaceClass = SharedUtils.loadClass(this.interfaceName);
			this.interfaceClassRef = new WeakReference<Class<?>>(interfaceClass);

			return interfaceClass;
		} catch (Throwable e) {
			throw new ConfigException(String.format(DAOObjectConfig.INTERFACE_NOT_FOUND,
					this.interfaceName), e);
		}
	}

	/**
	 * Helper function to load the implementation class
	 * 
	 * @return the implementation class
	 */
	private synchronized Class<?> getImplementationClass() {

		try {
			// load the implementation class and keep it in a weak reference
			Class<?> implementationClass = SharedUtils.loadClass(this.implementationName);
			this.implementationClassRef = new WeakReference<Class<?>>(implementationClass);
			return implementationClass;
		} catch (Throwable e) {
			throw new ConfigException(String.format(DAOObjectConfig.IMPLEMENTATION_NOT_FOUND,
					this.interfaceName, this.implementationName), e);
		}
	}

	/**
	 * Initialize an instance of the implementation class with this configuration
	 * 
	 * @return A fully initialized object
	 * @throws ConfigException
	 *             Thrown when the implementation class couldn't be loaded.
	 * @throws DAOInitializationException
	 *             Wrapper for any exception thrown while instantiating the implementation class or
	 *             by the implementation instance
	 *             {@link com.ellavel.common.dao.DAOObject#initialize(DAOObjectConfig context)}
	 *             method
	 */
	private synchronized DAOObject _getInstance() throws ConfigException,
			DAOInitializationException {

		// synchronized so that concurrent callers create only one instance

		// some other thread already created the instance
		if (this.instance != null)
			return this.instance;

		// Kept outside the try so a class load failure propagates as a ConfigException instead of
		// being wrapped.
		Class<?> implementationClass = getImplementation();
		try {
			// Needs an accessible no-arg constructor.
			DAOObject objectInstance = (DAOObject) implementationClass.newInstance();
			objectInstance.initialize(this);
			// Assigned only after initialize returns. A failed initialization leaves instance
			// null, and the next getInstance call tries again.
			this.instance = objectInstance;
			return objectInstance;
		} catch (Throwable e) {
			// Every Throwable from construction or initialize, errors included, is wrapped
			// together with the interface and implementation names.
			throw new DAOInitializationException(String.format(
					DAOObjectConfig.IMPLEMENTATION_NOT_INSTANTIATED, this.interfaceName,
					this.implementationName), e);
		}
	}

}
