/*
 * Describes one bundle: a key and a base name, read from XML attributes and checked by validate
 * after deserialization. Each Locale's ResourceBundle is loaded once on demand through the shared
 * class loader, then cached.
 */
package com.ellavel.common.resources.config;

import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.shared.SharedUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.core.Validate;

public class ResourceBundleConfig {

	private static final String KEY_REQUIRED = "Resource Bundle key required";

	private static final String PATH_REQUIRED = "Resource Bundle '%s', path required";

	@Attribute(name = "key", required = false)
	private String key;

	public String getKey() {
		return key;
	}

	@Attribute(name = "path", required = false)
	private String path;

	private Map<Locale, ResourceBundle> instances;

	/**
	 * Synchronized because concurrent lookups read and write the same HashMap. If getBundle
	 * throws, nothing is cached and the next call tries again.
	 */
	public synchronized ResourceBundle getInstance(Locale locale) throws MissingResourceException {

		ResourceBundle instance = instances.get(locale);

		if (instance != null) {
			return instance;
		}

		instance = ResourceBundle.getBundle(path, locale,
				SharedUtils.getClassLoader());

		// We cache the new instance
		instances.put(locale, instance);

		return instance;
	}

	void terminate() {

		key = null;

		path = null;

		if (instances != null) {

			instances.clear();

			instances = null;
		}
	}

	@Validate
	private void validate() {

		key = StringUtils.trimToNull(key);

		if (key == null)
			throw new ConfigException(KEY_REQUIRED);

		path = StringUtils.trimToNull(path);

		if (path == null)
			throw new ConfigException(String.format(PATH_REQUIRED, key));

		// The cache exists only after validation and is set to null again by terminate, so
		// getInstance needs an object between those two points.
		instances = new HashMap<Locale, ResourceBundle>();
	}

}
