/*
 * Turns throwables into DAOException, using an XML file read with the Simple framework at
 * initialization to map SQL vendor error codes to message keys. initialize must succeed before
 * getWrappedException, which reads the loaded map.
 */
package com.ellavel.common.dao.db;

import com.ellavel.common.config.ConfigUtils;
import com.ellavel.common.dao.DAOExceptionWrapper;
import com.ellavel.common.dao.config.DAOExceptionWrapperConfig;
import com.ellavel.common.dao.db.config.DAODbExceptionWrapperConfig;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.dao.exceptions.DAOInitializationException;
import com.ellavel.common.exceptions.ConfigException;

import java.io.InputStream;
import java.sql.SQLException;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class DAODbExceptionWrapper implements DAOExceptionWrapper {
	private static final String CONFIG_ERR = "An error occured in the Db exception wrapper configuration";

	DAODbExceptionWrapperConfig config;

	public void initialize(DAOExceptionWrapperConfig wrapperConfig) throws ConfigException, DAOInitializationException {
		System.out.println("==========Initializing DAODbExceptionWrapper==========");
		InputStream configStream = ConfigUtils.getStream(wrapperConfig.getConfigFile());
		try {
			Serializer serializer = new Persister();
			this.config = serializer.read(DAODbExceptionWrapperConfig.class, configStream);
		} catch (Exception e) {
			throw new ConfigException(CONFIG_ERR, e);
		} finally {
			ConfigUtils.closeStream(configStream);
		}
		if (this.config == null) {
			throw new ConfigException(CONFIG_ERR);
		}
		System.out.println("==========DAODbExceptionWrapper Initialized==========");
	}

	public DAOException getWrappedException(Throwable e) {
		if (e instanceof SQLException) {
			SQLException sqlException = (SQLException) e;
			// The numeric vendor code becomes its decimal string, for example 1062 becomes "1062",
			// to match the string codes parsed from the config.
			String errorCode = Integer.valueOf(sqlException.getErrorCode()).toString();
			String messageKey = this.config.getError(errorCode);
			// A mapped code yields an exception built with the message key and the "DAOExceptions"
			// string. Unmapped codes and non-SQL throwables fall through to a plain wrapped
			// DAOException.
			if (messageKey != null) {
				return new DAOException(e, "DAOExceptions", messageKey);
			}
		}
		return new DAOException(e);
	}

	public void terminate() {
		this.config = null;
	}
}
