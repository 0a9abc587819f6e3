package com.ellavel.common.exceptions;

/**
 * This exception represents the most base generic exception while
 * initializing. It has to be the parent of all initialization errors.
 */
public class InitializationException extends BaseRuntimeException {
    /**
     * This exception is unchecked, and its keys are fixed at construction. The defaults are
     * BaseException.BDL_KEY with "Init", and DAOInitializationException inherits this MSG_KEY.
     */
    private static final long serialVersionUID = 1L;
    
    /** The message key to get the exception message. */
    public static final String MSG_KEY = "Init";
    
   
    /**
     * This default is private, so subclasses cannot read it; DAOInitializationException declares
     * its own default text.
     */
    private static final String DEF_MSG = "An general initialization error occured";

    /** Creates a new exception without message. */
    public InitializationException() {
        // This goes through BaseRuntimeException(message, messageKey), which fills in the bundle
        // key.
        super(DEF_MSG, MSG_KEY);
    }

    /**
     * Creates a new exception with a message.
     * 
     * @param message
     *            the exception message
     */
    public InitializationException(String message) {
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
    public InitializationException(String message, String messageKey) {
        // The message comes first and the key second, the opposite of Initialization2Exception.
        // Swapped Strings still compile.
        super(message, messageKey);
    }

    /**
     * Creates a new exception with a message, bundle key and message key.
     * 
     * @param message
     *            the message
     * @param bundleKey
     *            the bundle key
     * @param messageKey
     *            the message key
     */
    public InitializationException(String message, String bundleKey, String messageKey) {
        super(message, bundleKey, messageKey);
    }

    /**
     * Creates a new exception with a default message and default message key.
     * 
     * @param e
     *            the cause exception
     */
    public InitializationException(Throwable e) {
        // The message is DEF_MSG even when a cause is given, and the cause's text is reachable
        // only through getCause().
        super(DEF_MSG, e, MSG_KEY);
    }

    /**
     * Creates a new exception with a default message and message key.
     * 
     * @param e
     *            the cause exception
     * @param messageKey
     *            the message key
     */
    public InitializationException(Throwable e, String messageKey) {
        super(DEF_MSG, e, messageKey);
    }

    /**
     * Creates a new exception with default message, message key and bundle key.
     * 
     * @param e
     *            the cause exception
     * @param bundleKey
     *            the bundle key
     * @param messageKey
     *            the message key
     */
    public InitializationException(Throwable e, String bundleKey, String messageKey) {
        super(DEF_MSG, e, bundleKey, messageKey);
    }

    /**
     * Creates a new exception with a message and cause exception.
     * 
     * @param message
     *            the exception message
     * @param e
     *            the caused exception
     */
    public InitializationException(String message, Throwable e) {
        super(message, e, MSG_KEY);
    }

    /**
     * Creates a new exception with a message, message key and cause exception.
     * 
     * @param message
     *            the exception message
     * @param e
     *            the caused exception
     * @param messageKey
     *            the message key
     */
    public InitializationException(String message, Throwable e, String messageKey) {
        super(message, e, messageKey);
    }

    /**
     * Creates a new exception with a message, bundle key, message key and cause
     * exception.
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
    public InitializationException(String message, Throwable e, String bundleKey,
            String messageKey) {
        super(message, e, bundleKey, messageKey);
    }
}
