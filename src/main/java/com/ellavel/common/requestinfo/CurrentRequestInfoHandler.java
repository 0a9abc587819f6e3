package com.ellavel.common.requestinfo;

import com.ellavel.common.factory.Factory;

/**
 * Static access to details of the current request through one implementation taken from Factory.
 * Each value is null when not found.
 */
public abstract class CurrentRequestInfoHandler {
	private static Boolean defined;

	private static CurrentRequestInfoHandler instance;

	/**
	 * @return true if defined
	 */
	public static boolean isDefined() {
		// The lookup result is cached after the first call, so later config changes are not seen.
		if (defined == null) {
			defined = (Factory
					.getInstanceConfig(CurrentRequestInfoHandler.class) != null);
		}
		return defined;
	}

	/**
	 * @return the instance
	 */
	public static CurrentRequestInfoHandler getInstance() {
		// Fetched lazily and cached. The static getters below all go through this; isDefined tells
		// whether an implementation is configured.
		if (instance == null) {
			instance = (CurrentRequestInfoHandler) Factory
					.getImplInstance(CurrentRequestInfoHandler.class);
		}
		return instance;
	}

	/**
	 * @return the current session id
	 */
	public static String getSessionId() {
		return getInstance().getCurrentSessionId();
	}

	/**
	 * @return the current screen
	 */
	public static String getScreen() {
		return getInstance().getCurrentScreen();
	}

	/**
	 * @return the current IP
	 */
	public static String getIP() {
		return getInstance().getCurrentIP();
	}

	/**
	 * @return the current request id
	 */
	public static String getRequestId() {
		return getInstance().getCurrentRequestId();
	}

	/**
	 * @return Current session id if found, otherwise null
	 */
	public abstract String getCurrentSessionId();

	/**
	 * @return Current screen if found, otherwise null
	 */
	public abstract String getCurrentScreen();

	/**
	 * @return Current IP if found, otherwise null
	 */
	public abstract String getCurrentIP();

	/**
	 * @return Current request id if found, otherwise null
	 */
	public abstract String getCurrentRequestId();

}
