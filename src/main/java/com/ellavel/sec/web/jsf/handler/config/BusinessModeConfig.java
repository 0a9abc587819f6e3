package com.ellavel.sec.web.jsf.handler.config;

import com.ellavel.common.exceptions.ConfigException;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

/**
 * business mode config class.
 * 
 */
@Root
public class BusinessModeConfig {

	// -----------------------------------------------------------------------------------------------------
	// Private Constants
	// -----------------------------------------------------------------------------------------------------

	/**
	 * the name required message.
	 */
	private static final String NAME_REQUIRED = "Name required.";

	/**
	 * the bsnObject required message.
	 */
	private static final String BSN_OBJECT_REQUIRED = "Business mode '%s', bsnObject required.";

	/**
	 * the invalid bsnObject message.
	 */
	private static final String INVALID_BSN_OBJECT = "Business mode '%s', Invalid bsnObject '%s' value.";

	// -----------------------------------------------------------------------------------------------------
	// XML Elements
	// -----------------------------------------------------------------------------------------------------

	/**
	 * the name.
	 */
	@Attribute(name = "name", required = false)
	private String name;

	/**
	 * the bsnObject as string.
	 */
	@Attribute(name = "bsnObject", required = false)
	private String bsnObjectString;

	// -----------------------------------------------------------------------------------------------------
	// Internal Values
	// -----------------------------------------------------------------------------------------------------

	/**
	 * the bsnObject code value.
	 */
	private Long bsnObjectCode;

	// -----------------------------------------------------------------------------------------------------
	// Getters
	// -----------------------------------------------------------------------------------------------------

	/**
	 * getter method for property name.
	 * 
	 * @return - property value.
	 */
	public String getName() {
		// Trimmed and never null once validate has run; JSFPageConfig keys its business modes map
		// by this value.
		return name;
	}

	/**
	 * getter method for property bsnObjectCode.
	 * 
	 * @return - property value.
	 */
	public Long getBsnObjectCode() {
		// Null until validate parses the bsnObject attribute; after that it is always set.
		return bsnObjectCode;
	}

	// -----------------------------------------------------------------------------------------------------
	// Validate Methods
	// -----------------------------------------------------------------------------------------------------

	/**
	 * validate method.
	 */
	@Validate
	private void validate() {

		// Name is checked first so the bsnObject error messages can quote it.
		validateName();

		validateBsnObject();

	}

	/**
	 * validate name method.
	 */
	private void validateName() {

		// trim it
		name = StringUtils.trimToNull(name);

		// check if null
		if (name == null) {
			// A missing, empty or whitespace-only name all fail here, because trimToNull turns
			// each of them into null.
			throw new ConfigException(NAME_REQUIRED);
		}

	}

	/**
	 * validate bsnObject method.
	 */
	private void validateBsnObject() {

		// trim it
		bsnObjectString = StringUtils.trimToNull(bsnObjectString);

		// check if null
		if (bsnObjectString == null) {
			throw new ConfigException(String.format(BSN_OBJECT_REQUIRED, name));
		}

		// Long.parseLong accepts an optional sign but no decimals or spaces, so " 42 " works only
		// because it was trimmed to "42"; "4.2" or a value past the long range fails.
		try {
			// parse it
			bsnObjectCode = Long.parseLong(bsnObjectString);
		} catch (Exception e) {
			// The parse failure is kept as the cause.
			throw new ConfigException(String.format(INVALID_BSN_OBJECT, name, bsnObjectString), e);
		}

		// erase it
		bsnObjectString = null;

	}

}
