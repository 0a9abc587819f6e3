/*
 * Static helpers for loading configuration. They split lists of config file names, open config
 * streams, check classes for the factory, and validate state holder names. They also turn
 * command-line arguments into a map whose values override parameters from a factory instance
 * config. Plain file paths are resolved through the ConfigContext stored by setConfigContext,
 * which is shared by every caller in the process.
 */
package com.ellavel.common.config;

import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.factory.config.FactoryInstanceConfig;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.common.stateholder.StateHolder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class ConfigUtils {
	private static final char SEP = ',';

	private static final String STATE_HOLDER_REQUIRED = "State holder required";
	private static final String STATE_HOLDER_NOT_DEFINED = "State holder '%s' not defined";
	private static final String INVALID_STATE_HOLDER = "Invalid state holder '%s'";

	/**
	 * Shared, static resolver used by getStream for paths that carry no "res:" or "url:" prefix.
	 */
	private static ConfigContext _configContext;

	private ConfigUtils() {
	}

	public static void setConfigContext(ConfigContext configContext) {
		_configContext = configContext;
	}

	public static ConfigContext getConfigContext() {
		return _configContext;
	}

	/**
	 * Uses the commons-lang split, so adjacent commas yield no empty entries: "a.xml,,b.xml" gives
	 * ["a.xml", "b.xml"].
	 */
	public static String[] getConfigFiles(String configString) {
		return StringUtils.split(configString, SEP);
	}

	private static final String RES_PATH = "res:";
	private static final String URL_PATH = "url:";
	private static final String CANNOT_GET_STREAM = "Cannot get configuration stream for '%s'";

	/**
	 * A "res:" prefix reads a classpath resource, a "url:" prefix reads a URL, and anything else
	 * is resolved as a file through the config context. Any failure, including a missing resource,
	 * is rethrown as a ConfigException naming the requested file.
	 */
	public static InputStream getStream(String configFile)
			throws ConfigException {
		try {
			if (configFile.startsWith(RES_PATH)) {
				return SharedUtils.getResourceStream(configFile.replace(
						RES_PATH, ""));
			} else if (configFile.startsWith(URL_PATH)) {
				return SharedUtils.getUrlStream(configFile
						.replace(URL_PATH, ""));
			} else {
				return SharedUtils.getFileStream(_configContext
						.getRealPath(configFile));
			}

		} catch (Exception e) {
			throw new ConfigException(String.format(CANNOT_GET_STREAM,
					configFile), e);
		}
	}

	/**
	 * Accepts null and ignores a failing close, so it can sit in a finally block without masking
	 * the original exception.
	 */
	public static void closeStream(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				stream = null;
			}
		}
	}

	/**
	 * Accepts only concrete, non-array, non-primitive classes. A null parent accepts any such
	 * class; otherwise cls must be the parent or one of its subtypes.
	 */
	public static boolean isValidClass(Class<?> cls, Class<?> parentClass) {
		if (cls.isPrimitive() || cls.isArray()
				|| cls.isInterface()
				|| Modifier.isAbstract(cls.getModifiers())) {
			return false;
		}
		return (parentClass == null) || parentClass.isAssignableFrom(cls);
	}

	/**
	 * Same rule as isValidClass, but requires cls to be an interface.
	 */
	public static boolean isValidInterface(Class<?> cls, Class<?> parentClass) {
		if (cls.isPrimitive() || cls.isArray()
				|| !cls.isInterface()) {
			return false;
		}
		return (parentClass == null) || parentClass.isAssignableFrom(cls);
	}

	public static boolean isInstantiatibleClass(Class<?> cls) {
		return !cls.isPrimitive() && !cls.isArray() && !cls.isInterface()
				&& !Modifier.isAbstract(cls.getModifiers());
	}

	public static void logError(String message) {
		System.out.println(message);
	}

	public static void logError(String message, Exception e) {
		System.out.println(message);
		e.printStackTrace();
	}

	/**
	 * Returns the trimmed name. The factory entry's interface must be exactly StateHolder; a
	 * sub-interface is rejected.
	 */
	public static String validateStateHolder(String stateHolderName) {
		stateHolderName = StringUtils.trimToNull(stateHolderName);
		if (stateHolderName == null) {
			throw new ConfigException(STATE_HOLDER_REQUIRED);
		}
		FactoryInstanceConfig stateHolderConfig = Factory
				.getInstanceConfig(stateHolderName);
		if (stateHolderConfig == null) {
			throw new ConfigException(String.format(STATE_HOLDER_NOT_DEFINED,
					stateHolderName));
		}
		if (stateHolderConfig.getInterface() != StateHolder.class) {
			throw new ConfigException(String.format(INVALID_STATE_HOLDER,
					stateHolderName));
		}
		return stateHolderName;
	}

	/**
	 * Each argument is split on '=' into name and value. The name is trimmed and the value is kept
	 * as is. Blank arguments and arguments without '=' are skipped. Because String.split drops
	 * trailing empty strings, "x=" is also skipped. A later argument with the same name overwrites
	 * an earlier one.
	 */
	public static Map<String, String> parseArgs(String[] args) {
		Map<String, String> argsMap = new HashMap<String, String>();
		for (int i = 0; i != args.length; i++) {
			String arg = args[i];
			System.out.println(String.format("Parsing argument: %s", arg));
			if (StringUtils.trimToNull(arg) != null) {
				String[] parts = arg.split("=");
				if (parts.length > 1) {
					String paramName = StringUtils.trimToNull(parts[0]);
					String paramValue = parts[1];
					if (parts.length > 2) {
						// the value itself contains '=', join the remaining parts back
						StringBuilder sb = new StringBuilder(paramValue);
						// Trace for "url=a=b": parts is [url, a, b], so the value becomes "a" +
						// "=" + "b", which is "a=b".
						int pi = 2;
						while (pi != parts.length) {
							sb.append("=").append(parts[pi++]);
						}
						paramValue = sb.toString();
					}
					argsMap.put(paramName, paramValue);
				}
			}
		}
		return argsMap;
	}

	/**
	 * A command-line value takes precedence; the instance config is consulted only when the
	 * argument map has no entry for the name.
	 */
	public static String getParam(Map<String, String> argsMap,
			FactoryInstanceConfig config, String paramName) {
		String paramValue = argsMap.get(paramName);
		if (paramValue == null) {
			return config.getParam(paramName);
		} else {
			return paramValue;
		}
	}

	/**
	 * Blank values count as missing and yield defaultValue.
	 */
	public static String getNullableParam(Map<String, String> argsMap,
			FactoryInstanceConfig config, String paramName, String defaultValue) {
		String paramValue = StringUtils.trimToNull(getParam(argsMap, config,
				paramName));
		if (paramValue == null) {
			return defaultValue;
		} else {
			return paramValue;
		}
	}

	public static String getRequiredParam(Map<String, String> argsMap,
			FactoryInstanceConfig config, String paramName) {
		String paramValue = StringUtils.trimToNull(getParam(argsMap, config,
				paramName));
		if (paramValue == null) {
			throw new ConfigException(String.format("Paramater '%s' required.",
					paramName));
		}
		return paramValue;
	}

	/**
	 * The value must be present and non-blank. A value such as "12x" fails to parse and is
	 * reported through newInvalidParamValueException.
	 */
	public static Long getLongParam(Map<String, String> argsMap,
			FactoryInstanceConfig config, String paramName) {
		String paramValue = getRequiredParam(argsMap, config, paramName);
		Long val = null;
		try {
			val = Long.parseLong(paramValue);
		} catch (Exception e) {
			throw newInvalidParamValueException(paramName, paramValue);
		}
		return val;
	}

	public static ConfigException newInvalidParamValueException(
			String paramName, String paramValue) {
		return new ConfigException(String.format(
				"Invalid '%s' value for '%s' paramater", paramValue, paramName));
	}
	
	public static void logParam(String paramName, Object paramValue) {
		System.out.println(String.format("%s=%s", paramName, paramValue));
	}

}
