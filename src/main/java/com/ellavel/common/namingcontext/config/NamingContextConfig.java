/*
 * Holds one named naming context read from XML attributes, checks it after parsing, and creates
 * its Context lazily, once. Simple XML fills the five attribute fields and then calls validate,
 * which trims them, rejects a missing or reserved name and requires url, username and password.
 * The owning manager config then supplies a factory through setFactory if none was given.
 * getInstance builds the Context on first use from the four settings and caches it in
 * singletonInstance for later calls.
 */
package com.ellavel.common.namingcontext.config;

import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.exceptions.InitializationException;
import com.ellavel.common.namingcontext.NamingContextManager;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.core.Validate;

/**
 * Naming context configuration
 */
public class NamingContextConfig {
	private static final String NAME_REQUIED = "Naming context name required";
	private static final String DEFAULT_NAME_RESERVED = "Naming context name '%s' is reserved";
	private static final String ATTR_REQUIED = "Naming context '%s', '%s' required";
	private static final String CONTEXT_NOT_INSTANTIATED = "Naming context '%s' couldn't be instantiated";

	private static final String NAME_ATTR = "name";
	private static final String FACTORY_ATTR = "factory";
	private static final String URL_ATTR = "url";
	private static final String USERNAME_ATTR = "username";
	private static final String PASSWORD_ATTR = "password";

	/**
	 * All attributes are optional for the parser so that validate can report missing ones with the
	 * context name in the message.
	 */
	@Attribute(name = NAME_ATTR, required = false)
	private String name;

	@Attribute(name = FACTORY_ATTR, required = false)
	private String factory;

	@Attribute(name = URL_ATTR, required = false)
	private String url;

	@Attribute(name = USERNAME_ATTR, required = false)
	private String username;

	@Attribute(name = PASSWORD_ATTR, required = false)
	private String password;

	/**
	 * Volatile so the unsynchronized check in getInstance sees a Context fully published by
	 * _getInstance.
	 */
	private volatile Context singletonInstance;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param defaultFactory
	 *            the default factory
	 */
	void setFactory(String defaultFactory) {
		// A factory given in the XML wins; a blank one was trimmed to null by validate and so also
		// takes the default.
		if (factory == null) {
			this.factory = defaultFactory;
		}
	}

	/**
	 * @return the instance
	 */
	public Context getInstance() {
		// Fast path without locking; the synchronized method checks again, so two threads racing
		// here still create only one Context.
		if (singletonInstance == null) {
			return _getInstance();
		}
		return singletonInstance;
	}

	void terminate() {
		name = null;
		factory = null;
		url = null;
		username = null;
		password = null;

		singletonInstance = null;
	}

	@Validate
	private void validate() {
		name = StringUtils.trimToNull(name);
		if (name == null) {
			throw new ConfigException(NAME_REQUIED);
		}
		// Any letter case of the reserved name is rejected, e.g. "Default".
		if (name.equalsIgnoreCase(NamingContextManager.DEFAULT_CONTEXT)) {
			throw new ConfigException(String.format(DEFAULT_NAME_RESERVED,
					NamingContextManager.DEFAULT_CONTEXT));
		}

		factory = StringUtils.trimToNull(factory);

		url = validateAttr(url, URL_ATTR);
		username = validateAttr(username, USERNAME_ATTR);
		password = validateAttr(password, PASSWORD_ATTR);
	}

	private String validateAttr(String attrValue, String attrName) {
		// A value of only spaces trims to null and fails, e.g. "  " for url reports that url is
		// required for this context.
		attrValue = StringUtils.trimToNull(attrValue);
		if (attrValue == null) {
			throw new ConfigException(String.format(ATTR_REQUIED, name,
					attrName));
		}
		return attrValue;
	}

	private synchronized Context _getInstance() throws ConfigException,
			InitializationException {
		if (singletonInstance != null) {
			return singletonInstance;
		}
		try {
			System.out.println(String.format("==========Initializing NamingContext '%s'=========="
					, name));
			// Hashtable refuses null values, so all four settings must be present; validate and
			// setFactory set them before first use.
			Hashtable<String, Object> env = new Hashtable<String, Object>();
			env.put(Context.INITIAL_CONTEXT_FACTORY, factory);
			env.put(Context.PROVIDER_URL, url);
			env.put(Context.SECURITY_PRINCIPAL, username);
			env.put(Context.SECURITY_CREDENTIALS, password);

			singletonInstance = new InitialContext(env);
			System.out.println(String.format("==========NamingContext '%s' Initialized==========", name));
			return singletonInstance;
		} catch (NamingException e) {
			throw new InitializationException(
					String.format(CONTEXT_NOT_INSTANTIATED, name), e);
		}
	}
}
