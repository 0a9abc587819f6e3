/*
 * DAO manager built from an XML file loaded through ConfigUtils and the Simple XML Persister.
 * Contexts, wrappers and objects are served from that parsed configuration. Per-caller context
 * states live in a map stored in the configured StateHolder under a single key. initialize must
 * run before any other method, because every lookup reads config and stateHolder.
 */
package com.ellavel.common.dao;

import com.ellavel.common.config.ConfigUtils;
import com.ellavel.common.dao.config.DAOManagerConfig;
import com.ellavel.common.dao.exceptions.DAOInitializationException;
import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.factory.config.FactoryInstanceConfig;
import com.ellavel.common.stateholder.StateHolder;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class DAOManagerImpl implements DAOManager {
	
	private static final String CONFIG_ERR = "An error occured in the DAO manager configuration";
	private static final String DAO_MANAGER_STATE_KEY = "com.ellavel.common.dao.DAOManager.state";

	private DAOManagerConfig config;
	private StateHolder stateHolder;

	/**
	 * The stream is closed in finally whether parsing succeeds or not. Any parse error becomes a
	 * ConfigException carrying CONFIG_ERR.
	 */
	public void initialize(FactoryInstanceConfig factoryInstanceConfig)
			throws ConfigException,DAOInitializationException {
		System.out.println("==========Initializing DAOManager==========");
		InputStream configStream = ConfigUtils.getStream(factoryInstanceConfig
				.getConfigFile());
		
		try {
			Serializer serializer = new Persister();
			config = serializer.read(DAOManagerConfig.class, configStream); 
		} catch (Exception e) {
			throw new ConfigException(CONFIG_ERR,e);
		}finally{
			ConfigUtils.closeStream(configStream);
		}
		if (config == null ){
			throw new ConfigException(CONFIG_ERR);
		}
		stateHolder = config.getStateHolder();		
		System.out.println("==========DAOManager Initialized==========");
	}

	
	public DAOExceptionWrapper getExceptionWrapper(String exceptionWrapperName)
			throws ConfigException,DAOInitializationException {
		return config.getExceptionWrapper(exceptionWrapperName).getInstance();
	}

	public DAOContext getContext(String contextName) throws ConfigException,DAOInitializationException {
		return config.getContext(contextName).getInstance();
	}

	public DAOObject getObject(Class<?> objectInterface) throws ConfigException,DAOInitializationException {
		return config.getObject(objectInterface).getInstance();
	}
	

	/**
	 * With createIt false, this returns null when no state map exists yet or the context has no
	 * entry. With true, the map and the context's state are created and stored on first use, so
	 * later calls return the same state object.
	 */
	public DAOContextState getContextState(DAOContext context,boolean createIt) {
		Map<DAOContext, DAOContextState> stateMap = getState(createIt);
		if (stateMap == null) {
			return null;
		}
		DAOContextState state = null;
		if (!stateMap.containsKey(context)) {
			if (createIt) {
				state = context.createNewState();
				stateMap.put(context, state);
			}
		} else {
			state = stateMap.get(context);
		}
		return state;
	}

	/**
	 * The removed state is terminated before being dropped.
	 */
	public void removeContextState(DAOContext context) {
		Map<DAOContext, DAOContextState> stateMap = getState(false);
		if (stateMap == null) {
			return;
		}
		if (stateMap.containsKey(context)) {
			DAOContextState state = stateMap.remove(context);
			state.terminate();
		}
	}

	/**
	 * Terminates every context state, empties the map, and then removes the map from the state
	 * holder, so the next getState(true) starts with a new map.
	 */
	public void removeState() {
		Map<DAOContext, DAOContextState> stateMap = getState(false);
		if (stateMap == null) {
			return;
		}
		Iterator<DAOContextState> contextStates = stateMap.values().iterator();
		while (contextStates.hasNext()) {
			DAOContextState state = contextStates.next();
			state.terminate();
		}
		stateMap.clear();
		stateHolder.remove(DAO_MANAGER_STATE_KEY);
	}

	/**
	 * Releases the configuration, after which the manager cannot serve lookups or state.
	 */
	public void terminate() {
		stateHolder = null;
		if (config != null) {
			config.terminate();
			config = null;
		}
	}

	/**
	 * What the holder returns for this key depends on the configured StateHolder. The cast assumes
	 * that only this class writes under DAO_MANAGER_STATE_KEY.
	 */
	@SuppressWarnings("unchecked")
	private Map<DAOContext, DAOContextState> getState(boolean createIt) {
		Map<DAOContext, DAOContextState> stateMap = null;
		Object o = stateHolder.get(DAO_MANAGER_STATE_KEY);
		if (o == null) {
			if (createIt) {
				stateMap = new HashMap<DAOContext, DAOContextState>();
				stateHolder.set(DAO_MANAGER_STATE_KEY, stateMap);
			}

		} else {
			stateMap = (Map<DAOContext, DAOContextState>) o;
		}
		return stateMap;
	}


}
