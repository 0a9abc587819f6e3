/*
 * Stores named objects in one HashMap shared by every caller of this instance, whatever thread
 * they run on. initialize only prints banners and terminate does nothing, so entries live as long
 * as the instance.
 */
package com.ellavel.common.stateholder;

import com.ellavel.common.factory.config.FactoryInstanceConfig;

import java.util.HashMap;
import java.util.Map;

public class SimpleStateHolder implements StateHolder {
	Map<String, Object> states = new HashMap<String, Object>();

	@Override
	public void initialize(FactoryInstanceConfig config) {
		System.out.println("==========Initializing SimpleStateHolder==========");
		System.out.println("==========SimpleStateHolder Initialized==========");
	}

	@Override
	public Object get(String name) {
		return states.get(name);
	}

	@Override
	public void set(String name, Object state) {
		states.put(name, state);
	}

	@Override
	public void remove(String name) {
		states.remove(name);
	}

	@Override
	public void terminate() {

	}
}
