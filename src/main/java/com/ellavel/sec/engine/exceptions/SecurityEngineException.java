/*
 * Base engine exception that forwards every constructor to SecurityCoreException and fills in
 * defaults. A missing bundle becomes SecurityEngineExceptions, a missing message key becomes
 * General, and a missing message becomes DEF_MSG. Each subclass shown here passes a message and
 * its own key through the two-string constructor.
 */
package com.ellavel.sec.engine.exceptions;

import com.ellavel.sec.business.exceptions.SecurityCoreException;

public class SecurityEngineException extends SecurityCoreException {

	public static final String BDL_KEY = "SecurityEngineExceptions";

	public static final String DEF_MSG = "An error occured in the security engine layer";

	public SecurityEngineException() {
		super(DEF_MSG, BDL_KEY, "General");
	}

	public SecurityEngineException(Throwable e) {
		super(DEF_MSG, e, BDL_KEY, "General");
	}

	public SecurityEngineException(String message) {
		super(message, BDL_KEY, "General");
	}

	public SecurityEngineException(String message, Throwable e) {
		super(message, e, BDL_KEY, "General");
	}

	/**
	 * The second string is the message key, not the bundle, so the bundle stays
	 * SecurityEngineExceptions.
	 */
	public SecurityEngineException(String message, String messageKey) {
		super(message, BDL_KEY, messageKey);
	}

	/**
	 * With three strings the order is message, bundle key, message key, so this overload also
	 * replaces the bundle.
	 */
	public SecurityEngineException(String message, String bundleKey, String messageKey) {
		super(message, bundleKey, messageKey);
	}

	/**
	 * The message falls back to DEF_MSG while the cause and the key are kept.
	 */
	public SecurityEngineException(Throwable e, String messageKey) {
		super(DEF_MSG, e, BDL_KEY, messageKey);
	}

	public SecurityEngineException(Throwable e, String bundleKey, String messageKey) {
		super(DEF_MSG, e, bundleKey, messageKey);
	}

	public SecurityEngineException(String message, Throwable e, String messageKey) {
		super(message, e, BDL_KEY, messageKey);
	}

	public SecurityEngineException(String message, Throwable e, String bundleKey, String messageKey) {
		super(message, e, bundleKey, messageKey);
	}
}
