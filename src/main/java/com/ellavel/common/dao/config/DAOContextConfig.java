package com.ellavel.common.dao.config;

import com.ellavel.common.config.ConfigUtils;
import com.ellavel.common.config.ParamConfig;
import com.ellavel.common.dao.DAOContext;
import com.ellavel.common.dao.exceptions.DAOInitializationException;
import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.shared.SharedUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

/**
 * A bean to encapsulate the context (DAO factory) configuration.
 * 
 * <ul>
 * <li>Each DAO context must have a unique name per DAO configuration.
 * <li>Each DAO context must be linked with an exception wrapper.
 * <li>Each DAO context must define an implementation class, which must be a valid
 * {@link com.ellavel.common.dao.DAOContext} implementation.
 * <li>A config file name or parameters could be specified as input for the implementation class.
 * <li>A DAO context holds the DAO objects defined for it.
 * </ul>
 * 
 */
@Root
public class DAOContextConfig {

	private final static String NAME_REQUIRED = "DAO context name required";

	private final static String EXCEPTION_WRAPPER_REQUIED = "DAO context '%s', exception wrapper required";

	private final static String IMPLEMENTATION_REQUIED = "DAO context '%s', implementation class required";

	private final static String IMPLEMENTATION_NOT_FOUND = "DAO context '%s', implementation class '%s' not found";

	private final static String IMPLEMENTATION_NOT_VALID = "DAO context '%s', implementation class '%s' not valid";

	private final static String OBJECT_ALREADY_EXISTS = "DAO context '%s', DAO object '%s' already exists";

	private final static String IMPLEMENTATION_NOT_INSTANTIATED = "DAO context '%s', implementation class '%s' couldn't be instantiated";

	/**
	 * Context name. <br/>
	 * This attribute is set in the descriptor, and it's a required
	 * 
	 */
	@Attribute(name = "name", required = false)
	private String name;

	/**
	 * The context implementation class. <br/>
	 * just the name is set in the descriptor, and the class object is returned from
	 * {@link #getImplementation()} method and cached into a weak reference. This attribute is set
	 * in the descriptor, and it's a required
	 */
	@Attribute(name = "implementation", required = false)
	private String implementationName;

	/**
	 * Name of the exception wrapper to use in this context.<br>
	 * This attribute is set in the descriptor, and it's a required. It's a hook into the exception
	 * wrapper object, and it will be removed after it's translated into the actual object
	 * {@link #exceptionWrapper}
	 * 
	 */
	@Attribute(name = "exceptionWrapper", required = false)
	private String exceptionWrapperName;

	/**
	 * The config file name to be passed as input to the implementation class.<br/>
	 * It's always optional
	 */
	@Attribute(name = "configFile", required = false)
	private String configFile;

	/**
	 * A list of custom parameters, this parameters will be passed as an input for an implementation
	 * class. <br/>
	 * This attribute is set in the descriptor, and it's an optional. {@link ElementList} is used to
	 * construct this list from the XML, and {@link ParamConfig} is the parameter configurations
	 * bean
	 * 
	 */
	@ElementList(name = "params", entry = "param", required = false)
	private List<ParamConfig> paramsList;

	/**
	 * This attribute is set in the descriptor, and it's an optional.<br>
	 * This list will be validated and transformed into a map {@link #objectsMap}.<br/>
	 * it holds the list of DAO objects of this context.
	 * 
	 * @see Validate annotation
	 */
	@ElementList(name = "objects", entry = "object", required = false)
	private List<DAOObjectConfig> objectsList;

	// A weak reference to the loaded implementation class, the class is loaded again
	// when the reference has been cleared
	private WeakReference<Class<?>> implementationClassRef;

	// A map of the paramsList {@link #paramsList}
	private Map<String, String> paramsMap;

	// A map of the DAO objects, keyed by interface name {@link #objectsList}
	private Map<String, DAOObjectConfig> objectsMap;

	/**
	 * The exception wrapper for this context.<br/>
	 * The value in {@link #exceptionWrapperName} will be used to get the actual wrapper bean. And
	 * it's returned using {@link #getExceptionWrapper()}
	 * 
	 * @see DAOExceptionWrapperConfig
	 */
	private DAOExceptionWrapperConfig exceptionWrapper;

	// A hard reference to the context factory, once it's created
	// it's returned
	private volatile DAOContext instance;

	public String getName() {

		return name;
	}

	public DAOExceptionWrapperConfig getExceptionWrapper() {

		return exceptionWrapper;
	}

	public String getConfigFile() {

		return configFile;
	}

	public Map<String, String> getParamsMap() {

		return paramsMap;
	}

	/**
	 * Returns null for a parameter that was not defined. This relies on validate() having built
	 * paramsMap and on terminate() not having cleared it yet.
	 */
	public String getParam(String paramName) {

		return paramsMap.get(paramName);
	}

	public Map<String, DAOObjectConfig> getObjectsMap() {

		return objectsMap;
	}

	/**
	 * A null interface looks up the null key. Validation rejects blank interface names, so that
	 * key is never present and the result is null.
	 */
	public DAOObjectConfig getObject(Class<?> objectInterface) {

		// objects are keyed by interface name
		return objectsMap.get(objectInterface == null ? null : objectInterface.getName());
	}

	public String getImplementationName() {

		return implementationName;
	}

	/**
	 * Returns the cached class while the weak reference still holds it; otherwise the class is
	 * loaded again by name. A load failure surfaces as a ConfigException carrying
	 * IMPLEMENTATION_NOT_FOUND.
	 */
	public Class<?> getImplementation() {

		Class<?> implementationClass = this.implementationClassRef == null ? null
				: this.implementationClassRef.get();
		if (implementationClass == null)
			return getImplementationClass();
		return implementationClass;
	}

	/**
	 * Creates an instance of the DAO context factory
	 * 
	 * @return A fully initialized DAO context instance
	 * @throws ConfigException
	 *             Thrown when the implementation class couldn't be loaded.
	 * @throws DAOInitializationException
	 *             Wrapper for any exception thrown while instantiating the implementation class or
	 *             by the implementation instance
	 *             {@link com.ellavel.common.dao.DAOContext#initialize(DAOContextConfig context)}
	 *             method
	 */
	public DAOContext getInstance() throws ConfigException, DAOInitializationException {

		// Unsynchronized fast path. Creation, and the second null check, happen inside the
		// synchronized _getInstance.
		if (this.instance == null)
			return _getInstance();
		return this.instance;
	}

	// name of the referenced exception wrapper, null once it's resolved
	String getExceptionWrapperName() {

		return this.exceptionWrapperName;
	}

	// Just sets a hard reference to the referenced exception wrapper configuration
	void setExceptionWrapper(DAOExceptionWrapperConfig exceptionWrapper) {

		// Called by the manager once the wrapper name has been resolved. Clearing the name means
		// getExceptionWrapperName returns null from here on, so the manager must read the name
		// before calling this.
		this.exceptionWrapper = exceptionWrapper;
		this.exceptionWrapperName = null;
	}

	/**
	 * Terminates (clean the context)
	 */
	void terminate() {

		// This needs objectsMap to be non-null, which holds only after validate() has run. The
		// exception wrapper link is left in place.
		this.name = null;
		this.implementationClassRef = null;
		this.paramsMap = null;
		// The DAOContext instance is terminated before the DAO objects that belong to this
		// context.
		if (this.instance != null) {
			this.instance.terminate();
			this.instance = null;
		}
		for (DAOObjectConfig object : objectsMap.values())
			object.terminate();

		this.objectsMap = null;
	}

	/**
	 * Validate the context configurations, this method is called just after the XML is
	 * translated into a {@link DAOContextConfig} object
	 * 
	 * @see DAOManagerConfig
	 * 
	 */
	@Validate
	private void validate() {

		// DAO context name and exception wrapper name are required
		this.name = StringUtils.trimToNull(this.name);
		// The name is checked first because every later error message includes it.
		if (this.name == null)
			throw new ConfigException(DAOContextConfig.NAME_REQUIRED);

		this.exceptionWrapperName = StringUtils.trimToNull(this.exceptionWrapperName);
		if (this.exceptionWrapperName == null)
			throw new ConfigException(String.format(
					DAOContextConfig.EXCEPTION_WRAPPER_REQUIED, this.name));

		// The implementation class is loaded here, so a missing or unsuitable class fails while
		// the descriptor is read, not at the first getInstance call.
		validateImplementation();
		validateObjectsList();

		this.configFile = StringUtils.trimToNull(this.configFile);

		// parameters are validated then the list is removed
		this.paramsMap = ParamConfig.validateList(this.paramsList);
		// The list is dropped once converted; only paramsMap is read after validation.
		this.paramsList = null;
	}

	/**
	 * Validate and load the implementation class
	 * 
	 * @see Validate annotation
	 */
	private void validateImplementation() {

		// implementation class is required

		this.implementationName = StringUtils.trimToNull(this.implementationName);
		if (this.implementationName == null)
			throw new ConfigException(String.format(DAOContextConfig.IMPLEMENTATION_REQUIED,
					this.name));

		// Loading goes through getImplementation, which also fills the weak reference cache. A
		// load failure becomes IMPLEMENTATION_NOT_FOUND and an unsuitable class becomes
		// IMPLEMENTATION_NOT_VALID.
		Class<?> implementationClass = getImplementation();
		if (!ConfigUtils.isValidClass(implementationClass, DAOContext.class))
			throw new ConfigException(String.format(DAOContextConfig.IMPLEMENTATION_NOT_VALID,
					this.name, this.implementationName));
	}

	/**
	 * Validate and create the DAO objects map from the validated list
	 * 
	 * @see Validate annotation
	 */
	private void validateObjectsList() {
		// a map of DAO objects by interface name
		this.objectsMap = new HashMap<String, DAOObjectConfig>();
		// A missing or empty objects list still produces an empty map, never null.
		if (this.objectsList != null && this.objectsList.size() != 0) {
			for (DAOObjectConfig object : this.objectsList) {
				// Each DAO object has already run its own validation, so its interface name is
				// trimmed and non-null.
				String objectInterface = object.getInterfaceName();
				// Duplicates are compared by trimmed interface name, so " x.Dao " and "x.Dao"
				// collide. The manager separately rejects the same interface appearing in two
				// contexts.
				if (this.objectsMap.containsKey(objectInterface))
					throw new ConfigException(String.format(DAOContextConfig.OBJECT_ALREADY_EXISTS,
							this.name, objectInterface));

				// Back-link from the object to its owning context. DAOObjectConfig.terminate
				// clears it.
				object.setContext(this);
				this.objectsMap.put(objectInterface, object);
			}
		}

		// Read-only after validation, so callers of getObjectsMap cannot add or remove objects.
		this.objectsMap = Collections.unmodifiableMap(this.objectsMap);
		this.objectsList = null;
	}

	/**
	 * The is wrapper method over {@link com.ellavel.common.dao.DAOContext#initialize(DAOContextConfig context)}
	 * . It will be called the first time the method "getInstance" of the context is called, and it
	 * will store the created instance in {@link #instance}
	 * 
	 * @see #getInstance()
	 * 
	 * @return The created DAO Context instance
	 * @throws ConfigException
	 * @throws DAOInitializationException
	 */
	private synchronized DAOContext _getInstance() throws ConfigException,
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
			DAOContext contextInstance = (DAOContext) implementationClass.newInstance();
			contextInstance.initialize(this);
			// Assigned only after initialize returns. A failed initialization leaves instance
			// null, and the next getInstance call tries again.
			this.instance = contextInstance;
			return contextInstance;
		} catch (Throwable e) {
			// Every Throwable from construction or initialize, errors included, is wrapped
			// together with the context and class names.
			throw new DAOInitializationException(String.format(
					DAOContextConfig.IMPLEMENTATION_NOT_INSTANTIATED, this.name,
					this.implementationName), e);
		}
	}

	private synchronized Class<?> getImplementationClass() {

		// Catching Throwable turns linkage errors raised during loading into ConfigException as
		// well, with the cause attached.
		try {
			Class<?> implementationClass = SharedUtils.loadClass(this.implementationName);
			implementationClass = SharedUtils.loadClass(this.implementationName);
			this.implementationClassRef = new WeakReference<Class<?>>(implementationClass);
			return implementationClass;
		} catch (Throwable e) {
			throw new ConfigException(String.format(DAOContextConfig.IMPLEMENTATION_NOT_FOUND,
					this.name, this.implementationName), e);
		}
	}
}
