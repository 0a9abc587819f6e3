/*
 * Root of the naming-context XML: a required defaultFactory and a list of context entries. After
 * parsing, validate turns the list into an unmodifiable map keyed by context name, giving each
 * entry the default factory when it has none, and then drops the list and the default factory. The
 * manager looks contexts up through this map and terminates them through terminate.
 */
package com.ellavel.common.namingcontext.config;

import com.ellavel.common.exceptions.ConfigException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

/**
 * Naming context manager configuration
 */
@Root(name = "namingContextManager")
public class NamingContextManagerConfig {
	private static final String DEFAULT_FACTORY_REQUIED = "Naming context manager, default factory required";
	private static final String CONTEXT_ALREADY_EXISTS = "Naming context manager, context '%s' already exists";

	@Attribute(name = "defaultFactory", required = false)
	private String defaultFactory;

	@ElementList(name = "contexts", entry = "context", required = false)
	private List<NamingContextConfig> contextsList;

	/**
	 * Null until validate runs, and null again after terminate.
	 */
	private Map<String, NamingContextConfig> contextsMap;

	/**
	 * @return the contextsMap
	 */
	public Map<String, NamingContextConfig> getContextsMap() {
		return contextsMap;
	}

	/**
	 * @param contextName
	 *            the context name
	 * @return the context
	 */
	public NamingContextConfig getContext(String contextName) {
		// Returns null for an unknown name.
		return contextsMap.get(contextName);
	}

	public void terminate() {
		for (NamingContextConfig context : contextsMap.values()) {
			context.terminate();
		}
		contextsMap = null;
	}

	@Validate
	private void validate() {
		defaultFactory = StringUtils.trimToNull(defaultFactory);
		if (defaultFactory == null) {
			throw new ConfigException(DEFAULT_FACTORY_REQUIED);
		}
		validateContextsList();
	}

	private void validateContextsList() {
		// An absent or empty list still yields an empty map, so lookups after validation find an
		// empty map rather than null.
		contextsMap = new HashMap<String, NamingContextConfig>();
		if ((contextsList != null) && (contextsList.size() != 0)) {
			for (NamingContextConfig context : contextsList) {
				String contextName = context.getName();
				// Names are compared exactly, so "main" and "Main" may coexist, while a repeated
				// name fails the whole load.
				if (contextsMap.containsKey(contextName)) {
					throw new ConfigException(String.format(
							CONTEXT_ALREADY_EXISTS, contextName));
				}
				context.setFactory(defaultFactory);
				contextsMap.put(contextName, context);
			}
		}
		contextsMap = Collections.unmodifiableMap(contextsMap);

		contextsList = null;
		defaultFactory = null;
	}
}
