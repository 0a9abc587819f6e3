/*
 * Describes one error XML entry, whose code attribute lists one or more comma-separated error
 * codes that all share one messageKey. The Simple framework calls validate after reading, which
 * parses and checks both values.
 */
package com.ellavel.common.dao.db.config;

import com.ellavel.common.exceptions.ConfigException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

@Root
public class DAODbErrorConfig {
	private static final String CODES_REQUIRED = "Db Error codes required";
	private static final String MESSAGE_KEY_REQUIRED = "Db Error '%s', message key required";

	@Attribute(name = "code", required = false)
	private String codeString;
	@Attribute(name = "messageKey", required = false)
	private String messageKey;

	private Set<String> codes;

	public Set<String> getCodes() {
		return this.codes;
	}

	public String getMessageKey() {
		return this.messageKey;
	}

	@Validate
	private void validate() {
		this.codeString = StringUtils.trimToNull(this.codeString);
		if (this.codeString == null) {
			throw new ConfigException(CODES_REQUIRED);
		}
		// Blank pieces are skipped, so " 1062, ,1205 " gives the set {1062, 1205}, and a code
		// repeated inside one entry collapses into a single set element.
		String[] codesArray = this.codeString.split(",");
		this.codes = new HashSet<String>(codesArray.length);
		for (int i = 0; i != codesArray.length; i++) {
			String code = codesArray[i];
			code = StringUtils.trimToNull(code);
			if (code != null){
				codes.add(code);
			}
		}
		if (this.codes.size() == 0) {
			throw new ConfigException(CODES_REQUIRED);
		}
		// The set is wrapped read-only so callers of getCodes cannot change it.
		this.codes = Collections.unmodifiableSet(this.codes);
		this.messageKey = StringUtils.trimToNull(this.messageKey);
		if (this.messageKey == null) {
			throw new ConfigException(String.format(MESSAGE_KEY_REQUIRED, this.codeString));
		}
	}
}
