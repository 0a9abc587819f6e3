package com.ellavel.common.exceptions;

/**
 * The most base common exception.
 */
public class BaseException extends Exception {
    /**
     * This is the checked root. Every constructor ends in one of two constructors, which store
     * both keys unchanged; null keys stay null.
     */
    private static final long serialVersionUID = 1L;
    
    /** The bundle key to get the exception message. */
    public static final String BDL_KEY = "BaseExceptions";
    
    /** The message key to get the exception message. */
    public static final String MSG_KEY = "General";
    
    /** The default error message. */
    private static final String DEF_MSG = "A general error occured.";
    
    /** The String containing the name of the bundle key. */
    private final String bundleKey;
    
    /** The String containing the name of message key. */
    private final String messageKey;

    /**
     * Creates a new exception with default properties and message.
     * 
     */
    public BaseException() {
        this(DEF_MSG, BDL_KEY, MSG_KEY);
    }

    /**
     * Creates a new exception with default properties and a message.
     * 
     * @param message
     *            the exception message
     */
    public BaseException(String message) {
        this(message, BDL_KEY, MSG_KEY);
    }

    /**
     * Create a new exception with default properties, a specific message key
     * and a message.
     * 
     * @param message
     *            the message
     * @param messageKey
     *            the message key
     */
    public BaseException(String message, String messageKey) {
        // new BaseException("x", null) does not compile, because null fits both this constructor
        // and BaseException(String, Throwable). A cast on the null chooses one.
        this(message, BDL_KEY, messageKey);
    }

    /**
     * Creates a new exception with a message, specific bundle key and message
     * key.
     * 
     * @param message
     *            the exception message
     * @param bundleKey
     *            the bundle key
     * @param messageKey
     *            the message key
     */
    public BaseException(String message, String bundleKey, String messageKey) {
        // No cause is set here, so initCause may still be called once later.
        super(message);
        this.bundleKey = bundleKey;
        this.messageKey = messageKey;
    }

    /**
     * Creates a new exception with default message and keys.
     * 
     * @param e
     *            the cause exception
     */
    public BaseException(Throwable e) {
        // Unlike Exception(Throwable), the message is DEF_MSG and not the cause's toString(). The
        // cause's text appears only through getCause().
        this(DEF_MSG, e, BDL_KEY, MSG_KEY);
    }

    /**
     * Creates a new exception with default message, specific message key and
     * cause exception.
     * 
     * @param e
     *            the cause exception
     * @param messageKey
     *            the message key
     */
    public BaseException(Throwable e, String messageKey) {
        this(DEF_MSG, e, BDL_KEY, messageKey);
    }

    /**
     * Creates a new exception with default message, specific bundle key,
     * message key and cause exception.
     * 
     * @param e
     *            the cause exception
     * @param bundleKey
     *            the bundle key
     * @param messageKey
     *            the message key
     */
    public BaseException(Throwable e, String bundleKey, String messageKey) {
        this(DEF_MSG, e, bundleKey, messageKey);
    }

    /**
     * Creates a new exception with a message and a cause exception.
     * 
     * @param message
     *            the exception message
     * @param e
     *            the cause exception
     */
    public BaseException(String message, Throwable e) {
        this(message, e, BDL_KEY, MSG_KEY);
    }

    /**
     * Creates a new exception with a message, cause exception, and message key.
     * 
     * @param message
     *            the exception message
     * @param e
     *            the cause exception
     * @param messageKey
     *            the message key
     */
    public BaseException(String message, Throwable e, String messageKey) {
        this(message, e, BDL_KEY, messageKey);
    }

    /**
     * Creates a new exception with a message, cause exception, bundle key, and
     * message key.
     * 
     * @param message
     *            the exception message
     * @param e
     *            the cause exception
     * @param bundleKey
     *            the bundle key
     * @param messageKey
     *            the message key
     */
    public BaseException(String message, Throwable e, String bundleKey,
            String messageKey) {
        // The cause is fixed here, so a later initCause call throws IllegalStateException.
        super(message, e);
        this.bundleKey = bundleKey;
        this.messageKey = messageKey;
    }

    /**
     * Gets the bundle key.
     * 
     * @return the bundle key
     */
    public String getBundleKey() {
        // The result is null if a constructor was given null. Base2Exception overrides this method
        // to allow a later replacement.
        return bundleKey;
    }

    /**
     * Gets the message key.
     * 
     * @return the message key
     */
    public String getMessageKey() {
        return messageKey;
    }
}
