/*
 * Static facade that forwards each lookup unchanged to Factory, so it shares Factory's lazy
 * default initialization and state; its signatures declare only ConfigException and
 * InitializationException.
 */
package com.ellavel.common.factory;

import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.exceptions.InitializationException;
import com.ellavel.common.factory.config.FactoryInstanceConfig;

public final class FactoryManager {

	private FactoryManager() {
		super();
	}
	
	public static boolean containsInstance(Class<?> instanceInterface) {
		return Factory.containsInstance(instanceInterface);
	}
	
	public static boolean containsInstance(String instanceName) {
		return Factory.containsInstance(instanceName);
	}
	
	public static FactoryInstanceConfig getInstanceConfig(Class<?> instanceInterface) {
		return Factory.getInstanceConfig(instanceInterface);
	}
	
	public static FactoryInstanceConfig getInstanceConfig(String instanceName) {
		return Factory.getInstanceConfig(instanceName);
	}
	
	/**
	 * Returns the same objects Factory does, so a singleton obtained here is the very object
	 * obtained through Factory.
	 */
	public static FactoryInstance getInstance(Class<?> instanceInterface) throws ConfigException, InitializationException {
		return Factory.getInstance(instanceInterface);
	}
	
	public static FactoryInstance getInstance(String instanceName) throws ConfigException, InitializationException {
		return Factory.getInstance(instanceName);
	}
	
	/**
	 * Returns Object although the Class overload of Factory.getImplInstance is generic, so callers
	 * must cast the result themselves.
	 */
	public static Object getImplInstance(Class<?> instanceInterface) throws ConfigException, InitializationException {
		return Factory.getImplInstance(instanceInterface);
	}
	
	public static Object getImplInstance(String instanceName) throws ConfigException, InitializationException {
		return Factory.getImplInstance(instanceName);
	}
	
}
