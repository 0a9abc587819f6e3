package com.ellavel.common.dao.config;

import com.ellavel.common.config.ConfigUtils;
import com.ellavel.common.config.ParamConfig;
import com.ellavel.common.dao.DAOExceptionWrapper;
import com.ellavel.common.dao.exceptions.DAOInitializationException;
import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.shared.SharedUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

/**
 * A bean to encapsulate the exception wrapper configurations.
 * 
 * <ul>
 * <li>An exception wrapper must have a name and an implementation class derived from
 * {@link DAOExceptionWrapper}
 * <li>A config file or parameters may be set as input to the implementation class.
 * <li>An exception wrapper is linked with a DAO context and will be used as the exception factory
 * for that context.
 * </ul>
 * 
 * @see DAOContextConfig
 */
@Root
public class DAOExceptionWrapperConfig {

	private final static String NAME_REQUIRED = "DAO exception wrapper name required";

	private final static String IMPLEMENTATION_REQUIED = "DAO exception wrapper '%s', implementation class required";

	private final static String IMPLEMENTATION_NOT_FOUND = "DAO exception wrapper '%s', implementation class '%s' not found";

	private final static String IMPLEMENTATION_NOT_VALID = "DAO exception wrapper '%s', implementation class '%s' not valid";

	private final static String IMPLEMENTATION_NOT_INSTANTIATED = "DAO exception wrapper '%s', implementation class '%s' couldn't be instantiated";

	/**
	 * Exception wrapper name. <br/>
	 * This attribute is set in the descriptor, and it's a required
	 * 
	 */
	@Attribute(name = "name", required = false)
	private String name;

	/**
	 * The exception wrapper implementation class. this is just the name set in the descriptor, the
	 * class object is cached at {@link #implementationClass}.
	 * 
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
	 * A list of custom parameters, this parameters will be passed as an input for the exception
	 * wrapper implementation class <br/>
	 * This attribute is set in the descriptor, and it's an optional. {@link ElementList} is used to
	 * construct this list from the XML, and {@link ParamConfig} is the parameter configurations
	 * bean
	 */
	@ElementList(name = "params", entry = "param", required = false)
	private List<ParamConfig> paramsList;

	// hard reference the exception implementation class
	private Class<?> implementationClass;

	// A map of the paramsList {@link #paramsList}
	private Map<String, String> paramsMap;

	// Singleton instance of the exception wrapper
	private DAOExceptionWrapper singletonInstance;

	/**
	 * Empty constructor
	 */
	public DAOExceptionWrapperConfig() {

		super();
	}

	public String getName() {

		return this.name;
	}

	public String getConfigFile() {

		return this.configFile;
	}

	public Map<String, String> getParamsMap() {

		return this.paramsMap;
	}

	/**
	 * Returns null for an undefined parameter. This relies on validate() having built paramsMap
	 * and on terminate() not having cleared it.
	 */
	public String getParam(String paramName) {

		return this.paramsMap.get(paramName);
	}

	/**
	 * Creates an instance of the exception wrapper
	 * 
	 * @return A fully initialized exception wrapper instance
	 * @throws ConfigException
	 * @throws DAOInitializationException
	 *             Thrown when the implementation class couldn't be instantiated (constructor not
	 *             accessible or class abstract), or by the exception wrapper instance
	 *             {@link com.ellavel.common.dao.DAOExceptionWrapper#initialize(DAOExceptionWrapperConfig config)}
	 *             method
	 */
	public DAOExceptionWrapper getInstance() throws ConfigException, DAOInitializationException {

		// Unsynchronized fast path. After a successful creation, the same instance is returned on
		// every call.
		if (this.singletonInstance == null)
			return _getInstance();
		return this.singletonInstance;
	}

	/**
	 * Just clean the exception wrapper configuration
	 * 
	 */
	void terminate() {

		// implementationName was already cleared during validation, so the class reference dropped
		// here is the last link to the implementation.
		this.name = null;
		this.implementationClass = null;
		this.paramsMap = null;
		// The wrapper instance runs its own terminate before the reference to it is dropped.
		if (this.singletonInstance != null) {
			this.singletonInstance.terminate();
			this.singletonInstance = null;
		}
	}

	/**
	 * Validate the exception wrapper configurations, this method is called just after the XML is
	 * translated into a {@link DAOExceptionWrapperConfig} object
	 * 
	 * @see DAOManagerConfig
	 * 
	 */
	@Validate
	private void validate() {

		// name and implementation class name are required
		this.name = StringUtils.trimToNull(this.name);
		// The name is checked first because the later error messages include it.
		if (this.name == null)
			throw new ConfigException(DAOExceptionWrapperConfig.NAME_REQUIRED);

		// The class is loaded eagerly, so a missing or unsuitable wrapper class fails while the
		// descriptor is read.
		validateImplementation();
		this.configFile = StringUtils.trimToNull(this.configFile);

		// parameters are validated and removed
		this.paramsMap = ParamConfig.validateList(this.paramsList);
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
			throw new ConfigException(String.format(
					DAOExceptionWrapperConfig.IMPLEMENTATION_REQUIED, this.name));

		// implementation class should be subclass of DAOExceptionWrapper
		// class
		try {
			// Only ClassNotFoundException is translated here, and it is not attached as the cause
			// of the ConfigException.
			this.implementationClass = SharedUtils.loadClass(this.implementationName);
		} catch (ClassNotFoundException e) {
			throw new ConfigException(String.format(
					DAOExceptionWrapperConfig.IMPLEMENTATION_NOT_FOUND, this.name,
					this.implementationName));
		}

		// The loaded class must pass ConfigUtils.isValidClass against DAOExceptionWrapper. Only
		// after that is the name released.
		if (!ConfigUtils.isValidClass(this.implementationClass, DAOExceptionWrapper.class))
			throw new ConfigException(String.format(
					DAOExceptionWrapperConfig.IMPLEMENTATION_NOT_VALID, this.name,
					this.implementationName));

		// release implementation class name
		this.implementationName = null;
	}

	/**
	 * The is wrapper method over {@link DAOExceptionWrapper#initialize(DAOExceptionWrapperConfig config)}
	 * . It will be called the first time the method "getInstance" is called, and it will store the
	 * created instance in {@link #singletonInstance}
	 * 
	 * @return The created exception wrapper instance
	 * @throws ConfigException
	 * @throws DAOInitializationException
	 */
	private synchronized DAOExceptionWrapper _getInstance() throws ConfigException,
			DAOInitializationException {

		if (this.singletonInstance != null)
			return this.singletonInstance;
		DAOExceptionWrapper instance = null;
		Exception exp = null;
		// Only IllegalAccessException and InstantiationException are wrapped as
		// DAOInitializationException. Anything else thrown by newInstance or initialize propagates
		// unchanged.
		try {
			instance = (DAOExceptionWrapper) this.implementationClass.newInstance();
			instance.initialize(this);
			// The singleton is assigned only after initialize returns, so a failed initialization
			// leaves it null and a later call tries again.
			return this.singletonInstance = instance;
		} catch (IllegalAccessException e) {
			exp = e;
		} catch (InstantiationException e) {
			exp = e;
		}

		// implementationName is null after validation, so the message takes the class name from
		// implementationClass.
		throw new DAOInitializationException(String.format(
				DAOExceptionWrapperConfig.IMPLEMENTATION_NOT_INSTANTIATED, this.name,
				this.implementationClass.getName()), exp);
	}
}
