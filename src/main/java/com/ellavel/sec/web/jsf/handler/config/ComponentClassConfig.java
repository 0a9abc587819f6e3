package com.ellavel.sec.web.jsf.handler.config;

import com.ellavel.common.exceptions.ConfigException;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

/**
 * component class config class.
 *
 */
@Root
public class ComponentClassConfig {

	// -------------------------------------------------------------------------
	// Private Constants
	// -------------------------------------------------------------------------

	/**
	 * the message to be used in {@link ConfigException} when value required.
	 */
	private static final String VALUE_REQUIRED = "Component value Required";

	// -------------------------------------------------------------------------
	// XML Elements
	// -------------------------------------------------------------------------

	/**
	 * component value.
	 */
	@Attribute(name = "value", required = false)
	private String value;

	// -------------------------------------------------------------------------
	// Getters / Setters
	// -------------------------------------------------------------------------

	/**
	 * getter method for property value.
	 *
	 * @return - property value.
	 */
	public String getValue() {

		// Trimmed and never null once validate has run; JSFSecurityHandlerConfig uses it as a set
		// key.
		return this.value;

	}

	/**
	 * validate entity method.
	 */
	@Validate
	private void validate() {

		// trim it
		value = StringUtils.trimToNull(value);

		// check value existence
		if (value == null) {
			// Whitespace-only counts as missing, since trimToNull maps it to null.
			throw new ConfigException(VALUE_REQUIRED);
		}

	}

}
