/*
 * Holds one named database connection read from XML and checked once it is read. The check trims
 * the name, requires a method of driverManager, dataSource or factory (any case) and checks the
 * attributes that method needs. Attributes that belong to the other methods are set to null, and
 * the params list becomes a map. Later, getDataSource and getFactory resolve the connection on
 * first use and cache it: a JNDI lookup in a named context for dataSource, and the shared Factory
 * registry for factory. The driverManager method instead exposes url, username and password
 * through its getters.
 */
package com.ellavel.common.dao.db.connection.config;

import com.ellavel.common.config.ParamConfig;
import com.ellavel.common.dao.db.connection.DAODbConnectionFactory;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.factory.config.FactoryInstanceConfig;
import com.ellavel.common.shared.SharedUtils;

import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.core.Validate;

public class DAODbConnectionConfig {
	/**
	 * Message templates; every one except NAME_REQUIRED takes the trimmed connection name as its
	 * first argument.
	 */
	private static final String NAME_REQUIRED = "Connection name required";
	private static final String ATTR_REQUIRED = "Connection '%s', '%s' required";
	private static final String INVALID_METHOD = "Connection '%s', invalid method '%s'";
	private static final String DRIVER_NOT_FOUND = "Connection '%s', driver class '%s' not found";
	private static final String DATA_SOURCE_CONTEXT_NOT_DEFINED = "Connection '%s', data source context '%s' not defined";
	private static final String FACTORY_NOT_DEFINED = "Connection '%s', factory '%s' not defined";
	private static final String INVALID_FACTORY = "Connection '%s', invalid factory '%s'";
	private static final String DATA_SOURCE_NOT_DEFINED = "Connection '%s', data source '%s' not defined in context '%s'";
	private static final String FACTORY_NOT_INSTANTIATED = "Connection '%s', factory '%s' couldn't be couldn't be instantiated";
	
	/**
	 * Accepted values of the method attribute, matched with equalsIgnoreCase, so "DriverManager"
	 * and "DATASOURCE" also select a branch.
	 */
	private static final String METHOD_DRIVER_MANAGER = "driverManager";
	private static final String METHOD_DATA_SOURCE = "dataSource";
	private static final String METHOD_FACTORY = "factory";
	
	/**
	 * Attribute names, used both in the annotations and in the ATTR_REQUIRED message passed
	 * through validateAttr.
	 */
	private static final String METHOD_ATTR = "method";
	private static final String DRIVER_ATTR = "driver";
	private static final String URL_ATTR = "url";
	private static final String USERNAME_ATTR = "username";
	private static final String PASSWORD_ATTR = "password";
	private static final String DATA_SOURCE_URL_ATTR = "dataSourceUrl";
	private static final String DATA_SOURCE_CONTEXT_ATTR = "dataSourceContext";
	private static final String FACTORY_ATTR = "factory";
	
	@Attribute(name = "name", required = false)
	private String name;
	
	@Attribute(name = METHOD_ATTR, required = false)
	private String method;

	@Attribute(name = DRIVER_ATTR, required = false)
	private String driver;
	
	@Attribute(name = URL_ATTR, required = false)
	private String url;
	
	@Attribute(name = USERNAME_ATTR, required = false)
	private String username;

	@Attribute(name = PASSWORD_ATTR, required = false)
	private String password;
	
	@Attribute(name = DATA_SOURCE_URL_ATTR, required = false)
	private String dataSourceUrl;
	
	@Attribute(name = DATA_SOURCE_CONTEXT_ATTR, required = false)
	private String dataSourceContextName;
	
	@Attribute(name = FACTORY_ATTR, required = false)
	private String factoryName;
	
	@ElementList(name = "params", entry = "param", required = false)
	private List<ParamConfig> paramsList;
	
	/**
	 * Built in validate from paramsList; getParam returns null for a name not in it.
	 */
	private Map<String, String> paramsMap;
	/**
	 * Filled by the first getDataSource call and returned as is afterwards.
	 */
	private DataSource dataSoruce;
	/**
	 * Filled by the first getFactory call and returned as is afterwards.
	 */
	private DAODbConnectionFactory factory;
	
	public String getName() {
		return this.name;
	}
	
	public String getMethod() {
		return this.method;
	}
	
	/**
	 * Needs method to be non-null, which validate guarantees; after terminate sets it to null,
	 * this and the two checks below throw NullPointerException.
	 */
	public boolean isDriverManager() {
		return this.method.equalsIgnoreCase(METHOD_DRIVER_MANAGER);
	}
	
	public boolean isDataSource() {
		return this.method.equalsIgnoreCase(METHOD_DATA_SOURCE);
	}
	
	public boolean isFactory() {
		return this.method.equalsIgnoreCase(METHOD_FACTORY);
	}
	
	public String getUrl() {
		return this.url;
	}
	
	public String getUsername() {
		return this.username;
	}
	
	public String getPassword() {
		return this.password;
	}
	
	public Map<String, String> getParamsMap() {
		return this.paramsMap;
	}
	
	public String getParam(String paramName) {
		return this.paramsMap.get(paramName);
	}
	
	/**
	 * Only the first successful call reaches the JNDI lookup; a failed lookup leaves the field
	 * null, so the next call tries again.
	 */
	public DataSource getDataSource()
			throws DAOException {
		if (this.dataSoruce == null) {
			return this._getDataSource();
		}
		return this.dataSoruce;
	}
	
	/**
	 * Resolved lazily like getDataSource; a failure throws DAOException and leaves the field null,
	 * so a later call retries.
	 */
	public DAODbConnectionFactory getFactory()
			throws DAOException {
		if (this.factory == null) {
			return this._getFactory();
		}
		return this.factory;
	}
	
	/**
	 * Clears the configuration values and the params map, so getParam and the is* checks throw
	 * NullPointerException from then on.
	 */
	public void terminate() {
		this.name = null;
		this.method = null;
		this.url = null;
		this.username = null;
		this.password = null;
		this.dataSourceUrl = null;
		this.dataSourceContextName = null;
		this.factoryName = null;
		this.paramsMap = null;
	}

	/**
	 * Simple XML calls this after the attributes and params are read, so a bad connection fails
	 * the whole document read with ConfigException.
	 */
	@Validate
	private void validate() {
		/** Validate name **/
		this.name = StringUtils.trimToNull(this.name);
		if (this.name == null) {
			throw new ConfigException(NAME_REQUIRED);
		}
		
		/** Validate method **/
		this.method = this.validateAttr(this.method, METHOD_ATTR);
		if (this.isDriverManager()) {
			this.validateDriverManager();
		} else if (this.isDataSource()) {
			this.validateDataSource();
		} else if (this.isFactory()) {
			this.validateFactory();
		} else {
			throw new ConfigException(
					String.format(INVALID_METHOD, this.name, this.method));
		}
		
		/** Validate params **/
		this.paramsMap = ParamConfig.validateList(this.paramsList);
		
		/** Escape Config **/
		this.paramsList = null;
	}
	
	/**
	 * Returns the trimmed value; a null, empty or whitespace-only value throws a ConfigException
	 * naming the connection and attrName.
	 */
	private String validateAttr(String attrValue, String attrName) {
		attrValue = StringUtils.trimToNull(attrValue);
		if (attrValue == null) {
			throw new ConfigException(
					String.format(ATTR_REQUIRED, this.name, attrName));
		}
		return attrValue;
	}
	
	private void validateDriverManager() {
		/** Validate driver **/
		this.driver = this.validateAttr(this.driver, DRIVER_ATTR);
		// Only checks that the driver class can be loaded; any exception while loading it becomes
		// a DRIVER_NOT_FOUND ConfigException.
		try {
			SharedUtils.loadClass(this.driver);
		} catch (Exception ex) {
			throw new ConfigException(
					String.format(DRIVER_NOT_FOUND, this.name, this.driver), ex);
		}
		
		/** escape config **/
		this.driver = null;
		
		/** Validate url **/
		this.url = this.validateAttr(this.url, URL_ATTR);
		
		/** Validate username **/
		this.username = this.validateAttr(this.username, USERNAME_ATTR);
		
		/** Validate password **/
		this.password = this.validateAttr(this.password, PASSWORD_ATTR);
		
		/** escape config **/
		this.dataSourceUrl = null;
		// Values kept for the other two methods are cleared so this connection holds only
		// driverManager settings.
		this.dataSourceContextName = null;
		this.factoryName = null;
	}
	
	private void validateDataSource() {
		/** Validate dataSourceUrl **/
		this.dataSourceUrl = this.validateAttr(
				this.dataSourceUrl, DATA_SOURCE_URL_ATTR);
		
		/** Validate dataSourceContextName **/
		this.dataSourceContextName = 
				StringUtils.trimToNull(this.dataSourceContextName);
		// An omitted or blank dataSourceContext falls back to the context named "default", which
		// must still exist in the context manager.
		if (this.dataSourceContextName == null) {
			this.dataSourceContextName = "default";
		}
		// The context is checked to exist here, but the lookup inside it waits until the first
		// getDataSource call.
		if (!SharedUtils.getContextManager().containsContext(
				this.dataSourceContextName)) {
			throw new ConfigException(
					String.format(DATA_SOURCE_CONTEXT_NOT_DEFINED, 
							this.name, this.dataSourceContextName));
		}
		
		/** escape config **/
		this.url = null;
		// Credentials and factory name play no part in a dataSource connection and are cleared.
		this.username = null;
		this.password = null;
		this.factoryName = null;
	}
	
	private void validateFactory() {
		/** Validate factory **/
		this.factoryName = 
				this.validateAttr(this.factoryName, FACTORY_ATTR);
		
		FactoryInstanceConfig factoryConfig = 
				Factory.getInstanceConfig(this.factoryName);
		// The factory must already be registered in Factory when this connection is read;
		// otherwise FACTORY_NOT_DEFINED is thrown.
		if (factoryConfig == null) {
			throw new ConfigException(
					String.format(FACTORY_NOT_DEFINED,
							this.name, this.factoryName));
		}
		// The registered interface is compared by identity, so it must be exactly
		// DAODbConnectionFactory, not a subtype of it.
		if (factoryConfig.getInterface() != DAODbConnectionFactory.class) {
			throw new ConfigException(
					String.format(INVALID_FACTORY,
							this.name, this.factoryName));
		}
		
		/** escape config **/
		this.url = null;
		// Connection details for the other methods are cleared; only factoryName is used later by
		// _getFactory.
		this.username = null;
		this.password = null;
		this.dataSourceUrl = null;
		this.dataSourceContextName = null;
	}
	
	/**
	 * Synchronized on this config, so lookups by different threads run one after another.
	 */
	private synchronized DataSource _getDataSource() 
			throws DAOException {
		System.out.println(String.format(
				"==========Connection '%s', "
				+ "Lookup DataSource '%s' in Context '%s'==========",
				this.name, this.dataSourceUrl, this.dataSourceContextName));
		
		Context context = SharedUtils.getContextManager()
				.getContext(this.dataSourceContextName);
		try {
			// The lookup result is cast to DataSource; a NamingException becomes a DAOException
			// naming the connection, url and context.
			this.dataSoruce = (DataSource)context.lookup(this.dataSourceUrl);
			System.out.println(String.format("==========Connection '%s',"
					+ " DataSource '%s' in Context '%s' Lookuped==========",
					this.name, this.dataSourceUrl, this.dataSourceContextName));
			
			return this.dataSoruce;
		} catch (NamingException ex) {
			throw new DAOException(String.format(DATA_SOURCE_NOT_DEFINED,
					this.name, this.dataSourceUrl, this.dataSourceContextName));
		}
	}
	
	private synchronized DAODbConnectionFactory _getFactory() 
			throws DAOException {
		try {
			System.out.println(String.format("==========Connection '%s',"
					+ " Initializing DAODbConnectionFactory '%s'==========",
				this.name, this.factoryName));
			
			// Any exception from Factory.getInstance or the cast becomes a
			// FACTORY_NOT_INSTANTIATED DAOException, and the field stays null.
			this.factory =(DAODbConnectionFactory) 
					Factory.getInstance(this.factoryName);
			
			System.out.println(String.format("==========Connection '%s',"
					+ " DAODbConnectionFactory '%s' Initialized==========",
				this.name, this.factoryName));
			
			return this.factory;
		} catch (Exception ex) {
			throw new DAOException(String.format(
					FACTORY_NOT_INSTANTIATED, this.name, this.factoryName));
		}
	}
}
