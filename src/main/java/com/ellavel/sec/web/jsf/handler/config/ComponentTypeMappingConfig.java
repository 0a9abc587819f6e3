package com.ellavel.sec.web.jsf.handler.config;

import com.ellavel.common.exceptions.ConfigException;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

/**
 * component type mapping config class.
 *
 */
@Root
public class ComponentTypeMappingConfig {

	// -------------------------------------------------------------------------
	// Private Constants
	// -------------------------------------------------------------------------

	/**
	 * the message to be used in {@link ConfigException} when component type
	 * name required.
	 */
	private static final String TYPE_NAME_REQUIRED = "Component type name required.";

	/**
	 * the message to be used in {@link ConfigException} when type code
	 * required.
	 */
	private static final String TYPE_CODE_REQUIRED = "Component type '%s', code required.";

	/**
	 * the message to be used in {@link ConfigException} when type code is
	 * Invalid.
	 */
	private static final String INVALID_TYPE_CODE = "Component type '%s', Invalid code '%s'.";

	// -------------------------------------------------------------------------
	// XML Elements
	// -------------------------------------------------------------------------

	/**
	 * component type name.
	 */
	@Attribute(name = "typeName", required = false)
	private String typeName;

	/**
	 * component type code as string.
	 */
	@Attribute(name = "typeCode", required = true)
	private String typeCodeString;

	// -------------------------------------------------------------------------
	// Internal Values
	// -------------------------------------------------------------------------

	/**
	 * the component type code value.
	 */
	private Long typeCode;

	// -------------------------------------------------------------------------
	// Getters / Setters
	// -------------------------------------------------------------------------

	/**
	 * getter method for property typeName.
	 *
	 * @return - property value.
	 */
	public String getTypeName() {

		// Trimmed and never null after validate; the handler config rejects repeats of this name.
		return this.typeName;

	}

	/**
	 * getter method for property typeCode.
	 *
	 * @return - property value.
	 */
	public Long getTypeCode() {

		// Null until validate parses typeCode.
		return this.typeCode;

	}

	/**
	 * validate entity method.
	 */
	@Validate
	private void validate() {

		// trim it
		typeName = StringUtils.trimToNull(typeName);

		// check name existence
		if (typeName == null) {
			// Name is checked first so the code errors can quote it.
			throw new ConfigException(TYPE_NAME_REQUIRED);
		}

		// trim it
		typeCodeString = StringUtils.trimToNull(typeCodeString);

		// check code existence
		if (typeCodeString == null) {
			// The attribute is marked required, so Simple rejects its absence before validate
			// runs; this still catches an empty or whitespace-only value.
			throw new ConfigException(String.format(TYPE_CODE_REQUIRED, typeName));
		}

		// Trimming first lets " 7 " parse as 7; a sign is accepted, but decimals and out-of-range
		// values are not.
		try {

			// parse it
			typeCode = Long.parseLong(typeCodeString);

		} catch (Exception e) {

			// Keeps the parse failure as the cause.
			throw new ConfigException(String.format(INVALID_TYPE_CODE, typeName, typeCodeString), e);

		}

		// null it
		typeCodeString = null;

	}

}
