/*
 * XML-bound name/value parameter read by the Simple XML framework. It is validated after binding,
 * and validateList turns a list of these parameters into a read-only map with unique names.
 */
package com.ellavel.common.config;

import com.ellavel.common.exceptions.ConfigException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

@Root
public class ParamConfig {
	private static final String NAME_REQUIRED = "Parameter name required";
	private static final String VALUE_REQUIRED = "Parameter '%s' value required";
	private static final String PARAM_NAME_ALREADY_EXISTS = "Parameter name '%s' already exists";

	@Attribute(name = "name", required = true)
	private String name;

	@Attribute(name = "value", required = true)
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Simple XML calls this after deserialization. The name is stored trimmed, so lookups use the
	 * trimmed form. An empty value is allowed; only an absent one is rejected.
	 */
	@Validate
	private void validate() {
		name = StringUtils.trimToNull(name);
		if (name == null) {
			throw new ConfigException(NAME_REQUIRED);
		}
		if (value == null) {
			throw new ConfigException(String.format(VALUE_REQUIRED, name));
		}
	}

	/**
	 * A null or empty list yields an empty read-only map. Names that are equal once trimmed count
	 * as duplicates and raise a ConfigException rather than overwriting.
	 */
	public static Map<String, String> validateList(
			List<ParamConfig> paramsList) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		if ((paramsList != null) && (paramsList.size() != 0)) {
			for (ParamConfig paramConfig : paramsList) {
				String paramName = paramConfig.getName();
				if (paramsMap.containsKey(paramName)) {
					throw new ConfigException(String.format(
							PARAM_NAME_ALREADY_EXISTS, paramName));
				}
				paramsMap.put(paramName, paramConfig.getValue());
			}
		}
		return Collections.unmodifiableMap(paramsMap);
	}

}
