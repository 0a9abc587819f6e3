/*
 * Root of the exception wrapper XML. It reads a list of error entries and, on validation, flattens
 * them into a read-only map from each error code to its message key. With no errors element the
 * map is empty and every lookup returns null.
 */
package com.ellavel.common.dao.db.config;

import com.ellavel.common.exceptions.ConfigException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

@Root(name = "exceptionWrapper")
public class DAODbExceptionWrapperConfig {
	private static final String ERROR_ALREADY_EXISTS = "Db exception wrapper, error '%s' already exists";

	@ElementList(name = "errors", entry = "error", required = false)
	private List<DAODbErrorConfig> errorsList;

	private Map<String, String> errorsMap;

	public Map<String, String> getErrorsMap() {
		return this.errorsMap;
	}

	public String getError(String errorCode) {
		return this.errorsMap.get(errorCode);
	}

	@Validate
	private void validate() {
		validateErrorsList();
	}

	private void validateErrorsList() {
		this.errorsMap = new HashMap<String, String>();
		if (this.errorsList != null && this.errorsList.size() != 0) {
			for (DAODbErrorConfig errorCode : this.errorsList) {
				Set<String> codes = errorCode.getCodes();
				for (String code : codes) {
					// A code may appear in only one entry across the whole file, and repeating it
					// in a second entry fails the configuration.
					if (this.errorsMap.containsKey(code)){
						throw new ConfigException(String.format(ERROR_ALREADY_EXISTS, code));
					}
					this.errorsMap.put(code, errorCode.getMessageKey());
				}
			}
		}

		this.errorsMap = Collections.unmodifiableMap(this.errorsMap);
		// The list is dropped once flattened, so only the map is kept.
		this.errorsList = null;
	}
}
