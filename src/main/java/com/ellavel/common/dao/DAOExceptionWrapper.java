/*
 * Configured translator that turns arbitrary throwables into DAOException, with its own initialize
 * and terminate lifecycle.
 */
package com.ellavel.common.dao;

import com.ellavel.common.dao.config.DAOExceptionWrapperConfig;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.dao.exceptions.DAOInitializationException;
import com.ellavel.common.exceptions.ConfigException;

public interface DAOExceptionWrapper {
	void initialize(DAOExceptionWrapperConfig config) throws ConfigException, DAOInitializationException;
	DAOException getWrappedException(Throwable throwable);
	void terminate();
}
