/*
 * Binds a named DAO context to one configured database connection name, checks at initialization
 * that the shared connection manager knows that name, and creates DAODbContextState objects that
 * open connections through it. initialize must run before createNewState or getNewConnection,
 * because the connection name and exception wrapper are set only there, and terminate clears them
 * again.
 */
package com.ellavel.common.dao.db;

import com.ellavel.common.dao.DAOContext;
import com.ellavel.common.dao.DAOContextState;
import com.ellavel.common.dao.DAOExceptionWrapper;
import com.ellavel.common.dao.config.DAOContextConfig;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.dao.exceptions.DAOInitializationException;
import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.shared.SharedUtils;

import java.sql.Connection;

import org.apache.commons.lang3.StringUtils;

public class DAODbContext implements DAOContext {
	private static final String CONNECTION_NAME_PARAM = "connectionName";
	private static final String PARAM_REQUIRED = "DAO context '%s', '%s' parameter required";
	private static final String CONNECTION_NOT_FOUND = "DAO context '%s', '%s' connection not found";

	private String name;
	private String connectionName;

	private DAOExceptionWrapper exceptionWrapper;

	public void initialize(DAOContextConfig config) throws ConfigException, DAOInitializationException {
		this.name = config.getName();
		System.out.println(String.format("==========Initializing  DAODbContext '%s'==========", this.name));
		// A blank or whitespace-only parameter is trimmed to null and rejected below, and a value
		// such as ' db1 ' is stored as 'db1'.
		this.connectionName = StringUtils.trimToNull(config.getParam(CONNECTION_NAME_PARAM));
		if (connectionName == null) {
			throw new ConfigException(String.format(PARAM_REQUIRED, this.name, CONNECTION_NAME_PARAM));
		}
		if (!SharedUtils.getConnectionManager().containsConnection(connectionName)) {
			throw new ConfigException(String.format(CONNECTION_NOT_FOUND, this.name, connectionName));
		}
		this.exceptionWrapper = config.getExceptionWrapper().getInstance();
		System.out.println(String.format("==========DAODbContext '%s' Initialized==========", this.name));
	}

	public String getName() {
		return this.name;
	}

	public DAOExceptionWrapper getExceptionWrapper() {
		return this.exceptionWrapper;
	}

	public DAOContextState createNewState() {
		return new DAODbContextState(this);
	}

	/**
	 * Package-private, so code such as DAODbContextState in this package can open connections.
	 * Each call hands the name validated in initialize to the shared connection manager.
	 */
	Connection getNewConnection() throws DAOException {
		return SharedUtils.getConnectionManager().getNewConnection(this.connectionName);
	}

	public void terminate() {
		this.name = null;
		this.connectionName = null;

		this.exceptionWrapper = null;
	}
}
