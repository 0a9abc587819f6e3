/*
 * Lifecycle contract for factory-built objects: initialize receives the entry's configuration
 * after construction, terminate shuts the object down.
 */
package com.ellavel.common.factory;

import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.exceptions.InitializationException;
import com.ellavel.common.factory.config.FactoryInstanceConfig;

public interface FactoryInstance {

	public void initialize(FactoryInstanceConfig instanceConfig) throws ConfigException, InitializationException;

	public void terminate();

}
