/*
 * Loads named connection definitions from an XML file read with the Simple framework and opens
 * JDBC connections from them on request. Each definition picks one of three methods: DriverManager
 * with URL and credentials, a DataSource, or a DAODbConnectionFactory given the definition's
 * parameters. initialize must run before the lookup methods, which read the loaded config.
 * terminate passes termination on to the config and then clears it.
 */
package com.ellavel.common.dao.db.connection;

import com.ellavel.common.config.ConfigUtils;
import com.ellavel.common.dao.db.connection.config.DAODbConnectionConfig;
import com.ellavel.common.dao.db.connection.config.DAODbConnectionManagerConfig;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.exceptions.InitializationException;
import com.ellavel.common.factory.config.FactoryInstanceConfig;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class DAODbConnectionManagerImpl implements DAODbConnectionManager {
	private static final String CONFIG_ERR = "An error occured in the Db connection manager configuration";
	private static final String CONNECTION_NOT_OPENED = "Connection '%s', Cannot open connection using '%s' method";

	private DAODbConnectionManagerConfig config;

	public void initialize(FactoryInstanceConfig factoryInstanceConfig) throws ConfigException, InitializationException {
		System.out.println("==========Initializing DAODbConnectionManager==========");
		InputStream configStream = ConfigUtils.getStream(factoryInstanceConfig.getConfigFile());
		// Any exception from parsing is wrapped in ConfigException, and the stream is closed
		// either way.
		try {
			Serializer serializer = new Persister();
			this.config = serializer.read(DAODbConnectionManagerConfig.class, configStream);
		} catch (Exception e) {
			throw new ConfigException(CONFIG_ERR, e);
		} finally {
			ConfigUtils.closeStream(configStream);
		}
		if (this.config == null) {
			throw new ConfigException(CONFIG_ERR);
		}
		System.out.println("==========DAODbConnectionManager Initialized==========");
	}

	public boolean containsConnection(String connectionName) {
		return this.config.getConnectionsMap().containsKey(connectionName);
	}

	public Connection getNewConnection(String connectionName) throws DAOException {
		DAODbConnectionConfig connectionConfig = this.config.getConnection(connectionName);
		// The methods are checked in this order, and a definition that is neither DriverManager
		// nor DataSource goes to the factory branch.
		if (connectionConfig.isDriverManager()) {
			try {
				return DriverManager.getConnection(connectionConfig.getUrl(), connectionConfig.getUsername(), connectionConfig.getPassword());
			} catch (SQLException e) {
				// The message names both the connection and its method and keeps the SQLException
				// as the cause.
				throw new DAOException(String.format(CONNECTION_NOT_OPENED, connectionName, connectionConfig.getMethod()), e);
			}
		} else if (connectionConfig.isDataSource()) {
			try {
				DataSource dataSource = connectionConfig.getDataSource();
				return dataSource.getConnection();
			} catch (SQLException e) {
				throw new DAOException(String.format(CONNECTION_NOT_OPENED, connectionName, connectionConfig.getMethod()), e);
			}
		} else {
			DAODbConnectionFactory factory = connectionConfig.getFactory();
			// Factory failures are not rewrapped here, so the factory's DAOException propagates as
			// thrown.
			return factory.getConnection(connectionName, connectionConfig.getParamsMap());
		}
	}

	public void terminate() {
		if (this.config != null) {
			this.config.terminate();
			this.config = null;
		}
	}
}
