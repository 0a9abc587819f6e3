/*
 * Looks up named database connections: containsConnection tells whether a name is configured, and
 * getNewConnection opens a connection for it.
 */
package com.ellavel.common.dao.db.connection;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.factory.FactoryInstance;

import java.sql.Connection;

public interface DAODbConnectionManager extends FactoryInstance {
	boolean containsConnection(String connectionName);

	Connection getNewConnection(String connectionName) throws DAOException;
}
