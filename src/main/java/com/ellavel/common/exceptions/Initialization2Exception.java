package com.ellavel.common.exceptions;

/**
 * This exception represents the most base generic exception while
 * initializing. It has to be the parent of all initialization errors.
 */
public class Initialization2Exception extends Base2RuntimeException {
    /**
     * This follows the same layout as Config2Exception, with message key "Init". The defaults are
     * "BaseExceptions"/"Init", and the inherited setters can replace either key.
     */
    private static final long serialVersionUID = 1L;
    
    /** The message key to get the exception message. */
    public static final String MSG_KEY = "Init";
    /**
     * Unlike the private default in InitializationException, this one is public, so other classes
     * can refer to it.
     */
    public static final String DEF_MSG = "An general initialization error occured";

    /** Creates a new exception without message. */
    public Initialization2Exception() {
        super(BDL_KEY, MSG_KEY, DEF_MSG);
    }

    /**
     * Creates a new exception with a message.
     * 
     * @param message
     *            the exception message
     */
    public Initialization2Exception(String message) {
        super(BDL_KEY, MSG_KEY, message);
    }

    /**
     * Creates a new exception with a message and cause exception.
     * 
     * @param message
     *            the exception message
     * @param e
     *            the caused exception
     */
    public Initialization2Exception(String message, Throwable e) {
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
    public Initialization2Exception(String messageKey, String message) {
        // The key comes before the message, the reverse of InitializationException(String message,
        // String messageKey). Two Strings in either order compile.
        super(BDL_KEY, messageKey, message);
    }

    /**
     * Creates a new exception with a regular message, message key, and cause
     * exception.
     * 
     * @param messageKey
     *            the message key
     * @param message
     *            the message
     * @param e
     *            the caused exception
     */
    public Initialization2Exception(String messageKey, String message,
            Throwable e) {
        super(BDL_KEY, messageKey, message, e);
    }

    /**
     * Creates a new exception with a regular message, message key and bundle
     * key.
     * 
     * @param bundleKey
     *            the bundle key
     * @param messageKey
     *            the message key
     * @param message
     *            the message
     */
    public Initialization2Exception(String bundleKey, String messageKey,
            String message) {
        super(bundleKey, messageKey, message);
    }

    /**
     * Creates a new exception with a regular message, bundle key, message key
     * and cause exception.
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
    public Initialization2Exception(String bundleKey, String messageKey,
            String message, Throwable e) {
        super(bundleKey, messageKey, message, e);
    }
}
