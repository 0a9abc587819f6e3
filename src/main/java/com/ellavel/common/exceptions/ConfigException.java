package com.ellavel.common.exceptions;

/**
 * This exception represents an exception while resolving project configuration.
 * 
  */
public class ConfigException extends BaseRuntimeException {
    /**
     * This exception is unchecked, and its keys are fixed at construction. The defaults resolve to
     * BaseException.BDL_KEY and "Config", giving "BaseExceptions"/"Config".
     */
    private static final long serialVersionUID = 1L;
    
    /** The message key to get the exception message. */
    public static final String MSG_KEY = "Config";
    
    /** The default error message. */
    private static final String DEF_MSG = "A general error occured in the configuration";

    /**
     * Creates a new exception with default properties and message.
     * 
     */
    public ConfigException() {
        // This calls BaseRuntimeException(message, messageKey), which supplies the bundle key, so
        // passing MSG_KEY replaces only the message key.
        super(DEF_MSG, MSG_KEY);
    }

    /**
     * Creates a new exception with a message.
     * 
     * @param message
     *            the message
     */
    public ConfigException(String message) {
        super(message, MSG_KEY);
    }

    /**
     * Creates a new exception with a message and message key.
     * 
     * @param message
     *            the message
     * @param messageKey
     *            the message key
     */
    public ConfigException(String message, String messageKey) {
        // The message comes before the key, the opposite of Config2Exception(String messageKey,
        // String message). Both accept two Strings, so a swap compiles.
        super(message, messageKey);
    }

    /**
     * Creates a new exception with a message, bundle key, and message key.
     * 
     * @param message
     *            the message
     * @param bundleKey
     *            the bundle key
     * @param messageKey
     *            the message key
     */
    public ConfigException(String message, String bundleKey, String messageKey) {
        super(message, bundleKey, messageKey);
    }

    /**
     * Creates a new configuration exception with default message and default
     * message key.
     * 
     * @param e
     *            the caused exception
     */
    public ConfigException(Throwable e) {
        // Even with a cause, the message is DEF_MSG and is not taken from the cause.
        super(DEF_MSG, e, MSG_KEY);
    }

    /**
     * Creates a new configuration exception with default message and message
     * key.
     * 
     * @param e
     *            the caused exception
     * @param messageKey
     *            the message key
     */
    public ConfigException(Throwable e, String messageKey) {
        super(DEF_MSG, e, messageKey);
    }

    /**
     * Creates a new configuration exception with default message, bundle key,
     * and message key.
     * 
     * @param e
     *            the caused exception
     * @param bundleKey
     *            the bundle key
     * @param messageKey
     *            the message key
     */
    public ConfigException(Throwable e, String bundleKey, String messageKey) {
        // The supplied bundle key replaces the default, and no constant of this class is used.
        super(DEF_MSG, e, bundleKey, messageKey);
    }

    /**
     * Creates a new configuration exception with a message and a cause
     * exception.
     * 
     * @param message
     *            the exception message
     * @param e
     *            the caused exception
     */
    public ConfigException(String message, Throwable e) {
        super(message, e, MSG_KEY);
    }

    /**
     * Creates a new configuration exception with a message, cause exception,
     * and message key.
     * 
     * @param message
     *            the exception message
     * @param e
     *            the caused exception
     * @param messageKey
     *            the message key
     */
    public ConfigException(String message, Throwable e, String messageKey) {
        super(message, e, messageKey);
    }

    /**
     * Creates a new configuration exception with a message, cause exception,
     * bundle key, and message key.
     * 
     * @param message
     *            the exception message
     * @param e
     *            the caused exception
     * @param bundleKey
     *            the bundle key
     * @param messageKey
     *            the message key
     */
    public ConfigException(String message, Throwable e, String bundleKey,
            String messageKey) {
        super(message, e, bundleKey, messageKey);
    }
}
