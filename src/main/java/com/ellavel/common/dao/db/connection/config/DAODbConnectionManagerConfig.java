/*
 * Root of the connectionManager XML document: it reads a list of connection configs and, once
 * read, indexes them by name. The result is an unmodifiable map, and no two entries may share a
 * name. The list is dropped after indexing, so lookups go through getConnection or
 * getConnectionsMap. terminate passes shutdown on to every connection and then drops the map.
 */
package com.ellavel.common.dao.db.connection.config;

import com.ellavel.common.exceptions.ConfigException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

@Root(name = "connectionManager")
public class DAODbConnectionManagerConfig {
	private static final String CONNECTION_ALREADY_EXISTS = 
			"Connection manager,connection '%s' already exists";
	
	@ElementList(name = "connections", entry = "connection", required = false)
	private List<DAODbConnectionConfig> connectionsList;
	
	private Map<String, DAODbConnectionConfig> connectionsMap;
	
	public Map<String, DAODbConnectionConfig> getConnectionsMap() {
		return this.connectionsMap;
	}
	
	/**
	 * Returns null for an unknown name; throws NullPointerException after terminate, because the
	 * map is gone.
	 */
	public DAODbConnectionConfig getConnection(String connectionName) {
		return this.connectionsMap.get(connectionName);
	}
	
	/**
	 * A second call throws NullPointerException, because the map is already null.
	 */
	public void terminate() {
		for (DAODbConnectionConfig connection :
			this.connectionsMap.values()) {
			connection.terminate();
		}
		this.connectionsMap = null;
	}
	
	@Validate
	private void validate() {
		/** Validate connectionsList **/
		this.validateConnectionsList();
	}
	
	private void validateConnectionsList() {
		this.connectionsMap = new HashMap<String, DAODbConnectionConfig>();
		// A missing or empty connections element still yields an empty unmodifiable map, so
		// getConnection returns null instead of failing.
		if (this.connectionsList == null 
				|| this.connectionsList.size() == 0) {
			this.connectionsMap = Collections.unmodifiableMap(
					this.connectionsMap);
			this.connectionsList = null;
			return ;
		}
		
		for (DAODbConnectionConfig connection : this.connectionsList) {
			String connectionName = connection.getName();
			// Names are matched exactly as HashMap keys; two entries both named "main" fail on the
			// second, while "main" and "Main" are both kept.
			if (this.connectionsMap.containsKey(connectionName)) {
				throw new ConfigException(
						String.format(CONNECTION_ALREADY_EXISTS, connectionName));
			}
			this.connectionsMap.put(connectionName, connection);
		}
		// Wrapped so callers of getConnectionsMap cannot add or remove connections.
		this.connectionsMap =
				Collections.unmodifiableMap(this.connectionsMap);
		this.connectionsList = null;
	}
}
