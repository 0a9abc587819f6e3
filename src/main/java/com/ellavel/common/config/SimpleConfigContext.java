/*
 * Resolves config paths against a base folder, by default the current folder, using backslash
 * separators.
 */
package com.ellavel.common.config;

import com.ellavel.common.shared.SharedUtils;

public class SimpleConfigContext implements ConfigContext {

	private final String baseFolder;
	
	public SimpleConfigContext() {
		baseFolder = SharedUtils.getCurrentFolder();
	}
	
	public SimpleConfigContext(String baseFolder) {
		this.baseFolder = baseFolder;
	}
		
	@Override
	public String getRealPath(String configVirtualPath) {
		// For example, "/conf/app.xml" becomes "\conf\app.xml" and then baseFolder +
		// "\conf\app.xml". A path that does not start with a separator is returned with its
		// slashes converted but without the base folder.
		configVirtualPath = configVirtualPath.replace('/', '\\');
		if (configVirtualPath.startsWith("\\")) {
			configVirtualPath = baseFolder + configVirtualPath;
		}
		return configVirtualPath;
	}
	
}
