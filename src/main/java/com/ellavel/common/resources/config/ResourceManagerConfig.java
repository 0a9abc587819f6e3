/*
 * Root of the resource-manager XML. Simple fills in the attributes and bundle list, then validate
 * normalizes the state holder name, requires a default locale and indexes the bundles by key into
 * a read-only map. The state holder is created through Factory on first request and reused after
 * that. terminate releases each bundle's cache and drops the map.
 */
package com.ellavel.common.resources.config;

import com.ellavel.common.config.ConfigUtils;
import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.exceptions.InitializationException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.stateholder.StateHolder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

@Root(name = "resourceManager")
public class ResourceManagerConfig {

	private static final String DEFAULT_LOCALE_REQUIRED = "Resource manager, default locale required";

	private static final String BUNDLE_ALREADY_EXISTS = "Resource manager, bundle '%s' already exists";
	
	private static final String STATE_HOLDER_NOT_INSTANTIATED = "State holder '%s' couldn't be instantiated";

	@Attribute(name = "stateHolder", required = false)
	private String stateHolderName;

	@Attribute(name = "defaultLocale", required = false)
	private String defaultLocaleName;

	private Locale defaultLocale;

	public Locale getDefaultLocale() {
		return defaultLocale;
	}

	@ElementList(name = "bundles", entry = "bundle", required = false)
	private List<ResourceBundleConfig> bundlesList;

	public Map<String, ResourceBundleConfig> getBundlesMap() {
		return bundlesMap;
	}

	public ResourceBundleConfig getBundle(String bundleKey) {
		return bundlesMap.get(bundleKey);
	}

	private Map<String, ResourceBundleConfig> bundlesMap;
	
	private StateHolder stateHolder;
	
	/**
	 * Resolves on first call and caches the result in stateHolder. A Factory failure surfaces as
	 * InitializationException naming the configured holder.
	 */
	public StateHolder getStateHolder() throws InitializationException {
		if (stateHolder == null)
			return _getStateHolder();
		else
			return stateHolder;
	}

	public void terminate() {

		for (ResourceBundleConfig resource : bundlesMap.values()) {
			resource.terminate();
		}

		// After this, getBundle and getBundlesMap have no map to read, so the config cannot serve
		// lookups again.
		bundlesMap = null;
	}

	@Validate
	private void validate() {

		stateHolderName = ConfigUtils.validateStateHolder(stateHolderName);

		defaultLocaleName = StringUtils.trimToNull(defaultLocaleName);

		if (defaultLocaleName == null)
			throw new ConfigException(DEFAULT_LOCALE_REQUIRED);

		// The trimmed name is used only as the language, so "en" gives Locale("en") with no
		// country, and "en_US" is not split into parts.
		defaultLocale = new Locale(defaultLocaleName);

		validateBundlesList();
	}

	private void validateBundlesList() {

		bundlesMap = new HashMap<String, ResourceBundleConfig>();

		// With no bundles element the map stays empty and every getBundle returns null.
		if (bundlesList != null && bundlesList.size() != 0) {

			for (ResourceBundleConfig resource : bundlesList) {

				String bundleKey = resource.getKey();

				// A repeated key fails the whole configuration instead of letting a later bundle
				// replace an earlier one.
				if (bundlesMap.containsKey(bundleKey))
					throw new ConfigException(
							String.format(BUNDLE_ALREADY_EXISTS, bundleKey));

				bundlesMap.put(bundleKey, resource);
			}
		}

		// Prohibit future changes to the map ..
		bundlesMap = Collections.unmodifiableMap(bundlesMap);

		// Release used memory ..
		bundlesList = null;
	}
	
	private synchronized StateHolder _getStateHolder() throws InitializationException {
		try {
			return stateHolder = (StateHolder) Factory.getInstance(stateHolderName);
		} catch (Exception e) {
			throw new InitializationException(String.format(STATE_HOLDER_NOT_INSTANTIATED, stateHolderName), e);
		}		
	}
}
