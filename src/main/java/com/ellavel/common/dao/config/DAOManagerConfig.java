package com.ellavel.common.dao.config;

import com.ellavel.common.config.ConfigUtils;
import com.ellavel.common.config.ParamConfig;
import com.ellavel.common.dao.exceptions.DAOInitializationException;
import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.stateholder.StateHolder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

/**
 * The DAO manager configuration as it encapsulate:
 * 
 * <ul>
 * <li>A global configuration list of custom parameters.
 * <li>A state holder.
 * <li>A list of exception wrappers definitions.
 * <li>List of different DAO contexts coming from different implementations, each context is
 * coupled with an exception wrapper.
 * </ul>
 * 
 * An important features on this class, using it as a container to all DAO configurations.
 * 
 * <ul>
 * <li>DAO context names must be unique.
 * <li>Exception wrapper names must be unique.
 * <li>Every DAO context {@link DAOContextConfig} exception wrapper {@link DAOExceptionWrapperConfig}
 * must be already defined and mapped (must exist in {@link #exceptionWrappersList}.
 * <li>DAO Objects not repeated (defined in more than one context).
 * <li>All objects defined in all contexts are translated into an objects map
 * {@link #objectsMap}
 * </ul>
 * 
 * @see DAOContextConfig
 * @see DAOObjectConfig
 * @see DAOExceptionWrapperConfig
 */
@Root(name = "daoManager")
public class DAOManagerConfig {

	private static final String WRAPPER_ALREADY_EXISTS = "DAO exception wrapper '%s' already exists";

	private static final String CONTEXT_ALREADY_EXISTS = "DAO context '%s' already exists";

	private static final String CONTEXT_WRAPPER_NOT_DEFINED = "DAO context '%s', exception wrapper '%s' not defined";

	private static final String OBJECT_EXISTS_IN_MANY_CONTEXTS = "DAO object '%s' already exists in more than one DAO context";

	private static final String STATE_HOLDER_NOT_INSTANTIATED = "State holder '%s' couldn't be instantiated";

	/**
	 * the state holder name<br/>
	 * This attribute is set in the descriptor, and it's a optional
	 */
	@Attribute(name = "stateHolder", required = false)
	private String stateHolderName;

	/**
	 * A list of custom global parameters <br/>
	 * This attribute is set in the descriptor, and it's an optional. {@link ElementList} is used to
	 * construct this list from the XML, and {@link ParamConfig} is the parameter configurations
	 * bean
	 */
	@ElementList(name = "params", required = false, entry = "param")
	private List<ParamConfig> paramsList;

	/**
	 * This attribute is set in the descriptor, and it's an optional.<br>
	 * This list will be validated and transformed into a map {@link #exceptionWrappersMap}.<br/>
	 */
	@ElementList(name = "exceptionWrappers", required = false, entry = "exceptionWrapper")
	private List<DAOExceptionWrapperConfig> exceptionWrappersList;

	/**
	 * This attribute is set in the descriptor, and it's an optional.<br>
	 * This list will be validated and transformed into a map {@link #contextsMap}<br/>
	 * 
	 * @see Validate
	 */
	@ElementList(name = "contexts", entry = "context", required = false)
	private List<DAOContextConfig> contextsList;

	/**
	 * the custom parameters defined using {@link #paramsList}
	 */
	private Map<String, String> paramsMap;

	/**
	 * the linked exception wrappers defined using {@link #exceptionWrappersList}
	 */
	private Map<String, DAOExceptionWrapperConfig> exceptionWrappersMap;

	/**
	 * the DAO context defined using the context list <br>
	 * {@link #getContextsMap()}
	 */
	private Map<String, DAOContextConfig> contextsMap;

	/**
	 * the DAO context objects defined using the context list <br>
	 * {@link #getObjectsMap()}
	 */
	private Map<Class<?>, DAOObjectConfig> objectsMap;

	private StateHolder stateHolder;

	/**
	 * global parameters
	 * 
	 * @return the global parameters
	 */
	public Map<String, String> getParamsMap() {

		return this.paramsMap;
	}

	public Map<String, DAOExceptionWrapperConfig> getExceptionWrappersMap() {

		return this.exceptionWrappersMap;
	}

	public DAOExceptionWrapperConfig getExceptionWrapper(String exceptionWrapperName) {

		// Returns null for an unknown wrapper name. The map exists only between validation and
		// terminate.
		return this.exceptionWrappersMap.get(exceptionWrapperName);
	}

	public Map<String, DAOContextConfig> getContextsMap() {

		return this.contextsMap;
	}

	public DAOContextConfig getContext(String contextName) {

		// Returns null for an unknown context name. The map exists only between validation and
		// terminate.
		return this.contextsMap.get(contextName);
	}

	public Map<Class<?>, DAOObjectConfig> getObjectsMap() {

		return this.objectsMap;
	}

	public DAOObjectConfig getObject(Class<?> objectInterface) {

		// Keyed by Class, whereas each context's own objects map is keyed by interface name
		// string.
		return this.objectsMap.get(objectInterface);
	}

	/**
	 * Returns the state holder, creating it through {@link Factory} from
	 * {@link #stateHolderName} on first call
	 * 
	 * @return the state holder instance
	 * @throws DAOInitializationException
	 *             Thrown when the state holder couldn't be instantiated
	 */
	public StateHolder getStateHolder() throws DAOInitializationException {

		// Unsynchronized fast path; _getStateHolder creates the holder on first use.
		if (this.stateHolder == null)
			return _getStateHolder();
		return this.stateHolder;
	}

	/**
	 * terminate the DAO manager config, clean its state
	 */
	public void terminate() {

		// This needs both maps to be non-null, so validation must have run. Wrappers are
		// terminated before contexts, and each context then terminates its DAOContext instance and
		// its DAO objects.
		this.stateHolder = null;
		this.paramsMap = null;
		for (DAOExceptionWrapperConfig exceptionWrapper : this.exceptionWrappersMap.values())
			exceptionWrapper.terminate();
		this.exceptionWrappersMap = null;

		for (DAOContextConfig context : this.contextsMap.values())
			context.terminate();

		this.contextsMap = null;
		this.objectsMap = null;
	}

	/**
	 * validate the DAO Manager configuration object, it's the one called immediately after the XML
	 * is deserialized.
	 * 
	 * No wrapped object or context is created at this stage, only the configuration is
	 * constructed.
	 * 
	 * Validations are as follow:
	 * <ul>
	 * <li>Validate state holder
	 * <li>Validate global configuration parameters
	 * <li>Exception wrappers names must be uniques, this will be translated to a map
	 * {@link #exceptionWrappersMap} after validation, and the list is destroyed.
	 * <li>Contexts names must be uniques, this will be translated to a map {@link #contextsMap}
	 * after validation, and the list is destroyed.
	 * <li>The exception wrapper of each context must be defined.
	 * <li>DAO Objects defined in a DAO Context mustn't be repeated in all context
	 * </ul>
	 */
	@Validate
	private void validate() {

		// validate the state holder instance name if defined
		this.stateHolderName = ConfigUtils.validateStateHolder(this.stateHolderName);
		// Wrappers must be mapped before contexts, because validateContextsList resolves each
		// context's wrapper name against exceptionWrappersMap.
		validateExceptionWrappersList();
		validateContextsList();

		// validate and clean global parameters
		this.paramsMap = ParamConfig.validateList(this.paramsList);
		// The list is dropped once converted; only paramsMap is read afterwards.
		this.paramsList = null;
	}

	/**
	 * Validate and translate the exception wrappers list into a map {@link #exceptionWrappersMap}.
	 * 
	 * @see DAOExceptionWrapperConfig
	 * @see DAOContextConfig
	 */
	private void validateExceptionWrappersList() {

		this.exceptionWrappersMap = new HashMap<String, DAOExceptionWrapperConfig>();
		// Each wrapper has already passed its own validation, so its name is trimmed and non-null.
		// A missing or empty list yields an empty map.
		if (this.exceptionWrappersList != null && this.exceptionWrappersList.size() != 0) {
			for (DAOExceptionWrapperConfig exceptionWrapper : this.exceptionWrappersList) {
				String exceptionWrapperName = exceptionWrapper.getName();
				// Names are compared exactly after trimming. For example, " a " and "a" collide,
				// while "a" and "A" do not.
				if (this.exceptionWrappersMap.containsKey(exceptionWrapperName))
					throw new ConfigException(String.format(
							DAOManagerConfig.WRAPPER_ALREADY_EXISTS, exceptionWrapperName));

				this.exceptionWrappersMap.put(exceptionWrapperName, exceptionWrapper);
			}
		}

		// Read-only, so wrappers cannot be added after validation.
		this.exceptionWrappersMap = Collections.unmodifiableMap(this.exceptionWrappersMap);
		// the exception wrapper list is no more requred
		this.exceptionWrappersList = null;
	}

	/**
	 * Validate and translate the contexts list into a map {@link #contextsMap}.
	 * <p/>
	 * This method validate that all defined context objects aren't repeated in other DAO contexts,
	 * and each wrapper {@link DAOExceptionWrapperConfig} is mapped in this manager configuration
	 * and translated from attribute {@link DAOContextConfig#getExceptionWrapperName()} into
	 * {@link DAOContextConfig#getExceptionWrapper()}.
	 * 
	 * @see DAOExceptionWrapperConfig
	 * @see DAOContextConfig#setExceptionWrapper(DAOExceptionWrapperConfig)
	 * @see DAOContextConfig#getExceptionWrapperName()
	 * 
	 */
	private void validateContextsList() {

		this.contextsMap = new HashMap<String, DAOContextConfig>();
		// Collects the DAO objects of all contexts, keyed by their interface Class, to detect an
		// interface declared in more than one context.
		this.objectsMap = new HashMap<Class<?>, DAOObjectConfig>();

		if (this.contextsList != null && this.contextsList.size() != 0) {
			for (DAOContextConfig context : this.contextsList) {
				// The context's own validation has already trimmed the name and guaranteed it is
				// non-null.
				String contextName = context.getName();
				if (this.contextsMap.containsKey(contextName))
					throw new ConfigException(String.format(
							DAOManagerConfig.CONTEXT_ALREADY_EXISTS, contextName));

				// Read before setExceptionWrapper, because that call clears the name.
				String exceptionWrapperName = context.getExceptionWrapperName();
				DAOExceptionWrapperConfig exceptionWrapper = this.exceptionWrappersMap
						.get(exceptionWrapperName);
				// A context naming a wrapper that is not defined fails the whole descriptor.
				if (exceptionWrapper == null)
					throw new ConfigException(String.format(
							DAOManagerConfig.CONTEXT_WRAPPER_NOT_DEFINED, context.getName(),
							exceptionWrapperName));

				// set actual wrapper object
				context.setExceptionWrapper(exceptionWrapper);

				// add all DAO context object to the global DAO objects map of the manager
				for (DAOObjectConfig object : context.getObjectsMap().values()) {
					// getInterface may reload the class by name if its weak reference was cleared.
					// Two objects with the same interface in different contexts resolve to the
					// same key and are rejected below.
					Class<?> objectInterface = object.getInterface();
					DAOObjectConfig oldObject = this.objectsMap.get(objectInterface);
					// otherwise the object is shared with another context
					if (oldObject == null)
						this.objectsMap.put(objectInterface, object);
					else
						throw new ConfigException(String.format(
								DAOManagerConfig.OBJECT_EXISTS_IN_MANY_CONTEXTS,
								objectInterface.getName()));
				}

				// map the context to the managed contexts list
				this.contextsMap.put(contextName, context);
			}
		}

		// The contexts map and the objects map are both read-only after validation.
		this.contextsMap = Collections.unmodifiableMap(this.contextsMap);
		// the context list isn't required anymore
		this.contextsList = null;
		// the objects map isn't modifiable
		this.objectsMap = Collections.unmodifiableMap(this.objectsMap);
	}

	/**
	 * It will be called when {@link #getStateHolder()} is called and the {@link #stateHolder} is
	 * null
	 * 
	 * @return the instance of the state holder
	 * @throws DAOInitializationException
	 */
	private synchronized StateHolder _getStateHolder() throws DAOInitializationException {

		try {
			// stateHolderName is whatever ConfigUtils.validateStateHolder returned. The field is
			// assigned only on success, so a failure is reported as DAOInitializationException and
			// retried on the next call.
			return this.stateHolder = (StateHolder) Factory.getInstance(this.stateHolderName);
		} catch (Exception e) {
			throw new DAOInitializationException(String.format(
					DAOManagerConfig.STATE_HOLDER_NOT_INSTANTIATED, this.stateHolderName), e);
		}
	}
}
