/*
 * Plug-in point for custom connection creation: given a connection name and its configured string
 * parameters, it returns a JDBC connection.
 */
package com.ellavel.common.dao.db.connection;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.factory.FactoryInstance;

import java.sql.Connection;
import java.util.Map;

public interface DAODbConnectionFactory extends FactoryInstance {
	Connection getConnection(String connectionName, Map<String, String> params) throws DAOException;
}
