/*
 * Data-access context configured once; it creates per-caller states and supplies an exception
 * wrapper.
 */
package com.ellavel.common.dao;

import com.ellavel.common.dao.config.DAOContextConfig;
import com.ellavel.common.dao.exceptions.DAOInitializationException;
import com.ellavel.common.exceptions.ConfigException;

public interface DAOContext {
	void initialize(DAOContextConfig contextConfig) throws ConfigException,DAOInitializationException;
	DAOExceptionWrapper getExceptionWrapper();
	DAOContextState createNewState();
	void terminate();
}
