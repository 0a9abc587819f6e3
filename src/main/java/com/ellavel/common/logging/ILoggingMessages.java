/*
 * Marker texts for log lines written when a method starts and ends.
 */
package com.ellavel.common.logging;

public interface ILoggingMessages {
	static final String METHOD_START = "STARTED";
	static final String METHOD_END = "END";
}
