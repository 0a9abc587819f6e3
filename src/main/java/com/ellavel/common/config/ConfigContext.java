/*
 * Maps a virtual configuration path to a real file-system path.
 */
package com.ellavel.common.config;

public interface ConfigContext {
	String getRealPath(String configVirtualPath);
}
