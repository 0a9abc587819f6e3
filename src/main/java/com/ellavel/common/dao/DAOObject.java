/*
 * DAO implementation configured by the manager and bound to the DAO context it exposes.
 */
package com.ellavel.common.dao;

import com.ellavel.common.dao.config.DAOObjectConfig;
import com.ellavel.common.dao.exceptions.DAOInitializationException;
import com.ellavel.common.exceptions.ConfigException;

public interface DAOObject {
	void initialize(DAOObjectConfig objectConfig) throws ConfigException, DAOInitializationException;
	DAOContext getConext();
	void terminate();
}
