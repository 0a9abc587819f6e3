/*
 * Factory-managed registry that hands out configured contexts, exception wrappers and DAO objects
 * by name or interface. It also keeps per-caller context states that can be created lazily and
 * removed.
 */
package com.ellavel.common.dao;

import com.ellavel.common.dao.exceptions.DAOInitializationException;
import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.factory.FactoryInstance;

public interface DAOManager extends FactoryInstance {
	DAOExceptionWrapper getExceptionWrapper(String name) throws ConfigException,DAOInitializationException;
	DAOContext getContext(String name) throws ConfigException,DAOInitializationException;
	DAOObject getObject(Class<?> objectInterface) throws ConfigException,DAOInitializationException;
	DAOContextState getContextState(DAOContext context, boolean createIt);
	void removeContextState(DAOContext context);
	void removeState();
}
