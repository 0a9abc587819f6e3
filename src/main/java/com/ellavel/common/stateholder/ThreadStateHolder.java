/*
 * Gives each thread its own map of named objects. get on a thread that has never set anything
 * returns null. The map is created on the first set and dropped when its last entry is removed.
 */
package com.ellavel.common.stateholder;

import com.ellavel.common.factory.config.FactoryInstanceConfig;

import java.util.HashMap;
import java.util.Map;

public class ThreadStateHolder implements StateHolder {
	/**
	 * Static, so every instance of the class shares the same per-thread maps.
	 */
	private static final ThreadLocal<Map<String, Object>> threadState = new ThreadLocal<Map<String, Object>>();

	@Override
	public void initialize(FactoryInstanceConfig config) {
		System.out.println("==========Initializing ThreadStateHolder==========");
		System.out.println("==========ThreadStateHolder Initialized==========");
	}

	@Override
	public Object get(String name) {
		Map<String, Object> stateMap = threadState.get();
		if (stateMap == null)
			return null;
		return stateMap.get(name);
	}

	@Override
	public void set(String name, Object state) {
		Map<String, Object> stateMap = threadState.get();
		if (stateMap == null) {
			stateMap = new HashMap<String, Object>();
			threadState.set(stateMap);
		}
		stateMap.put(name, state);
	}

	@Override
	public void remove(String name) {
		Map<String, Object> stateMap = threadState.get();
		if (stateMap != null) {
			stateMap.remove(name);
			// Clears the thread's slot once the map empties, so no empty map stays attached to the
			// thread.
			if (stateMap.size() == 0)
				threadState.set(null);
		}
	}

	@Override
	public void terminate() {
	}
}
