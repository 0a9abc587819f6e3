package com.ellavel.common.exceptions;

/**
 * This exception represents an exception while resolving project configuration.
 */
public class Config2Exception extends Base2RuntimeException {
    /**
     * BDL_KEY ("BaseExceptions") is inherited and MSG_KEY is replaced, so the defaults are
     * "BaseExceptions"/"Config". The inherited setters can still change either key.
     */
    private static final long serialVersionUID = 1L;
    
    /** The message key to get the exception message. */
    public static final String MSG_KEY = "Config";
    
    /** The default error message. */
    public static final String DEF_MSG = "A general error occured in the configuration";

    /**
     * Creates a new exception with default properties and message.
     */
    public Config2Exception() {
        // The arguments follow the parent's bundle key, message key, message order. MSG_KEY here
        // is this class's "Config", not the parent's "General".
        super(BDL_KEY, MSG_KEY, DEF_MSG);
    }

    /**
     * Creates a new exception with a message.
     * 
     * @param message
     *            the message
     */
    public Config2Exception(String message) {
        super(BDL_KEY, MSG_KEY, message);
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
    public Config2Exception(String message, Throwable e) {
        super(BDL_KEY, MSG_KEY, message, e);
    }

    /**
     * Creates a new exception with a regular message and message key.
     * 
     * @param messageKey
     *            the message key
     * @param message
     *            the message
     */
    public Config2Exception(String messageKey, String message) {
        // The key comes before the message, the reverse of ConfigException(String message, String
        // messageKey).
        super(BDL_KEY, messageKey, message);
    }

    /**
     * Creates a new exception with a message, message key and caused exception.
     * 
     * @param messageKey
     *            the message key
     * @param message
     *            the message
     * @param e
     *            the caused exception
     */
    public Config2Exception(String messageKey, String message, Throwable e) {
        super(BDL_KEY, messageKey, message, e);
    }

    /**
     * Creates a new exception with a regular message, bundle key and message
     * key.
     * 
     * @param bundleKey
     *            the bundle key
     * @param messageKey
     *            the message key
     * @param message
     *            the message
     */
    public Config2Exception(String bundleKey, String messageKey, String message) {
        super(bundleKey, messageKey, message);
    }

    /**
     * Creates a new exception with a message, bundle key, message key and
     * caused exception.
     * 
     * @param bundleKey
     *            the bundle key
     * @param messageKey
     *            the message key
     * @param message
     *            the message
     * @param e
     *            the caused exception
     */
    public Config2Exception(String bundleKey, String messageKey, String message,
            Throwable e) {
        super(bundleKey, messageKey, message, e);
    }

}
