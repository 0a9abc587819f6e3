package com.ellavel.common.exceptions;

/**
 * The most base common runtime exception.
 */
public class BaseRuntimeException extends RuntimeException {
    /**
     * This is the unchecked root. It declares no key constants and reuses BaseException.BDL_KEY
     * and MSG_KEY, so both hierarchies share the same default bundle and message key.
     */
    private static final long serialVersionUID = 1L;
    
    /** The default error message. */
    private static final String DEF_MSG = "A general runtime error occured.";
    
    /** The String containing the name of the bundle key. */
    private final String bundleKey;
    
    /** The String containing the name of message key. */
    private final String messageKey;

    /**
     * Creates a new exception with default properties and message.
     * 
     */
    public BaseRuntimeException() {
        // DEF_MSG is private, so subclasses cannot refer to it and declare their own default text.
        this(DEF_MSG, BaseException.BDL_KEY, BaseException.MSG_KEY);
    }

    /**
     * Creates a new exception with a message.
     * 
     * @param message
     *            the message
     */
    public BaseRuntimeException(String message) {
        this(message, BaseException.BDL_KEY, BaseException.MSG_KEY);
    }

    /**
     * Creates a new exception with a regular message and message key.
     * 
     * @param message
     *            the message
     * @param messageKey
     *            the message key
     */
    public BaseRuntimeException(String message, String messageKey) {
        // A literal null as the second argument is ambiguous with BaseRuntimeException(String,
        // Throwable) and does not compile without a cast.
        this(message, BaseException.BDL_KEY, messageKey);
    }

    /**
     * Creates a new exception with a regular message, bundle key and message
     * key.
     * 
     * @param message
     *            the message
     * @param bundleKey
     *            the bundle key
     * @param messageKey
     *            the message key
     */
    public BaseRuntimeException(String message, String bundleKey, String messageKey) {
        // No cause is set, so initCause can still be called once later.
        super(message);
        this.bundleKey = bundleKey;
        this.messageKey = messageKey;
    }

    /**
     * Creates a new exception with a default message and caused exception.
     * 
     * @param e
     *            the caused exception
     */
    public BaseRuntimeException(Throwable e) {
        // The message is DEF_MSG rather than the cause's toString(), so the cause's text is
        // reachable only through getCause().
        this(DEF_MSG, e, BaseException.BDL_KEY, BaseException.MSG_KEY);
    }

    /**
     * Creates a new exception with default message, message key and caused
     * exception.
     * 
     * @param e
     *            the caused exception
     * @param messageKey
     *            the message key
     */
    public BaseRuntimeException(Throwable e, String messageKey) {
        this(DEF_MSG, e, BaseException.BDL_KEY, messageKey);
    }

    /**
     * Creates a new exception with default message, message key, bundle key and
     * caused exception.
     * 
     * @param e
     *            the caused exception
     * @param bundleKey
     *            the bundle key
     * @param messageKey
     *            the message key
     */
    public BaseRuntimeException(Throwable e, String bundleKey, String messageKey) {
        this(DEF_MSG, e, bundleKey, messageKey);
    }

    /**
     * Creates a new exception with a message and caused exception.
     * 
     * @param message
     *            the message
     * @param e
     *            the caused exception
     */
    public BaseRuntimeException(String message, Throwable e) {
        this(message, e, BaseException.BDL_KEY, BaseException.MSG_KEY);
    }

    /**
     * Creates a new exception with a message, message key and caused exception.
     * 
     * @param message
     *            the message
     * @param e
     *            the caused exception
     * @param messageKey
     *            the message key
     */
    public BaseRuntimeException(String message, Throwable e, String messageKey) {
        this(message, e, BaseException.BDL_KEY, messageKey);
    }

    /**
     * Creates a new exception with a message, bundle key, message key and
     * caused exception.
     * 
     * @param message
     *            the message
     * @param e
     *            the caused exception
     * @param bundleKey
     *            the bundle key
     * @param messageKey
     *            the message key
     */
    public BaseRuntimeException(String message, Throwable e, String bundleKey,
            String messageKey) {
        // The cause is fixed here, and a later initCause call throws IllegalStateException. The
        // keys are stored as given, null included.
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
