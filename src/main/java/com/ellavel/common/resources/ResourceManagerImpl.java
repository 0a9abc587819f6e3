/*
 * Reads the resource-manager XML through Simple's Persister in initialize, then answers each
 * lookup by finding the bundle config for a key and asking it for a ResourceBundle in the current
 * locale. The current locale is kept in the state holder supplied by the config, under a fixed
 * key. On first read it falls back to the configured default. initialize must run before any other
 * method, because config and stateHolder stay null until then. Failed lookups return a marker
 * string instead of throwing.
 */
package com.ellavel.common.resources;

import com.ellavel.common.config.ConfigUtils;
import com.ellavel.common.exceptions.BaseException;
import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.exceptions.InitializationException;
import com.ellavel.common.factory.config.FactoryInstanceConfig;
import com.ellavel.common.resources.config.ResourceBundleConfig;
import com.ellavel.common.resources.config.ResourceManagerConfig;
import com.ellavel.common.stateholder.StateHolder;

import java.io.InputStream;
import java.util.Locale;
import java.util.ResourceBundle;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ResourceManagerImpl implements ResourceManager {

	private static final String CONFIG_ERR = "An error occured in the resource manager configuration";

	/**
	 * Filled with the bundle key and then the string key, so a failed lookup of bundle "messages",
	 * key "title" returns MISS:messages.title:MISS.
	 */
	private static final String MISSING_RESOURCE = "MISS:%s.%s:MISS";

	private static final String LOCALE_KEY = "com.ellavel.common.resources.locale";

	private ResourceManagerConfig config;

	private StateHolder stateHolder;

	@Override
	public void initialize(FactoryInstanceConfig factoryInstanceConfig)
			throws ConfigException, InitializationException {
		System.out.println("==========Initializing ResourceManager==========");

		InputStream stream = ConfigUtils.getStream(factoryInstanceConfig
				.getConfigFile());

		try {
			Serializer serializer = new Persister();
			config = serializer.read(ResourceManagerConfig.class, stream);
		} catch (Exception e) {
			throw new ConfigException(CONFIG_ERR, e);
		} finally {
			ConfigUtils.closeStream(stream);
		}

		if (config == null)
			throw new ConfigException(CONFIG_ERR);

		stateHolder = config.getStateHolder();

		System.out.println("==========ResourceManager Initialized==========");
	}

	
	@Override
	public void setLocale(Locale locale) {
		stateHolder.set(LOCALE_KEY, locale);
	}

	@Override
	public Locale getLocale() {
		
		Locale locale = (Locale) stateHolder.get(LOCALE_KEY);
		
		// The default is written back, so later reads in the same state find it without consulting
		// the config.
		if (locale == null) {
			locale = config.getDefaultLocale();
			this.setLocale(locale);
		}
		
		return locale;
	}

	public String getString(String key) {
		// Splits at the last dot: "app.errors.notFound" gives bundle "app.errors" and key
		// "notFound". With no dot, pos is -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		int pos = key.lastIndexOf(".");
		return getString(key.substring(0, pos), key.substring(pos + 1));
	}

	public String getString(BaseException e) {
		return getString(e.getBundleKey(), e.getMessageKey());
	}

	public String getString(String bundleKey, String stringKey) {

		ResourceBundleConfig bundleConfig = config.getBundle(bundleKey);

		if (bundleConfig != null) {

			try {

				// A missing bundle file or key raises MissingResourceException here. It is printed
				// and the code falls through to the marker.
				ResourceBundle bundle = bundleConfig.getInstance(getLocale());

				return bundle.getString(stringKey);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return String.format(MISSING_RESOURCE, bundleKey, stringKey);
	}

	@Override
	public void terminate() {

		if (config != null) {
			config.terminate();
			config = null;
		}
	}

}
