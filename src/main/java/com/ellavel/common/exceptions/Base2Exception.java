package com.ellavel.common.exceptions;

/**
 * The most base common exception.
 */
public class Base2Exception extends BaseException {
    /**
     * Unlike BaseException, the keys can be replaced after construction through the setters. The
     * getters prefer a set value and fall back to the value given to the constructor.
     */
    private static final long serialVersionUID = 1L;
    
    /** The default error message. */
    public static final String DEF_MSG = "A general error occured.";
    
    /** The String containing the name of the bundle key. */
    private String bundleKey;
    
    /** The String containing the name of message key. */
    private String messageKey;

    /**
     * Creates a new exception with default properties and message.
     * 
     */
    public Base2Exception() {
        // These literals equal BaseException.BDL_KEY and MSG_KEY, so the defaults match the base
        // class.
        super(DEF_MSG, "BaseExceptions", "General");
    }

    /**
     * Creates a new exception with default properties and a message.
     * 
     * @param message
     *            the exception message
     */
    public Base2Exception(String message) {
        super(message, "BaseExceptions", "General");
    }

    /**
     * Creates a new exception with default properties, a message and a cause
     * exception.
     * 
     * @param message
     *            the exception message
     * @param e
     *            the cause exception
     */
    public Base2Exception(String message, Throwable e) {
        super(message, e, "BaseExceptions", "General");
    }

    /**
     * Create a new exception with default properties, a specific message key
     * and a message.
     * 
     * @param messageKey
     *            the message key
     * @param message
     *            the message
     */
    public Base2Exception(String messageKey, String message) {
        // The key comes before the message here, the reverse of BaseException(String message,
        // String messageKey). Both take two Strings, so swapped arguments still compile.
        super(message, "BaseExceptions", messageKey);
    }

    /**
     * Creates a new exception with default properties, a specific message key,
     * a message and a cause message
     * 
     * @param messageKey
     *            the message key
     * @param message
     *            the message
     * @param e
     *            the cause exception
     */
    public Base2Exception(String messageKey, String message, Throwable e) {
        super(message, e, "BaseExceptions", messageKey);
    }

    /**
     * Creates a new exception with a message, specific bundle key and message
     * key.
     * 
     * @param bundleKey
     *            the bundle key
     * @param messageKey
     *            the message key
     * @param message
     *            the exception message
     */
    public Base2Exception(String bundleKey, String messageKey, String message) {
        // The order is bundle key, message key, message; the message is last, unlike in
        // BaseException.
        super(message, bundleKey, messageKey);
    }

    /**
     * Creates a new exception with a message, bundle key, message key and a
     * cause exception.
     * 
     * @param bundleKey
     *            the bundle key
     * @param messageKey
     *            the message key
     * @param message
     *            the exception message
     * @param e
     *            the cause exception
     */
    public Base2Exception(String bundleKey, String messageKey, String message,
            Throwable e) {
        super(message, e, bundleKey, messageKey);
    }
    
    
    /**
     * Sets the bundle key.
     * @param bundleKey - The bundle key to set.
     */
    public void setBundleKey(String bundleKey) {
        this.bundleKey = bundleKey;
    }
    
    /**
     * Get the bundle key.
     * @return  Returns the bundle key as a String type.
     */
    @Override
    public String getBundleKey() {
        // This field shadows the final one in BaseException and starts as null. The constructor
        // value is reported until a setter is called, and setting null restores it.
        return this.bundleKey == null ? super.getBundleKey() : this.bundleKey;
    }
    
    /**
     * Sets the message key.
     * @param messageKey - The message key to set.
     */
    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }
    
    /**
     * Get the message key.
     * @return  Returns the message key as a String type.
     */
    @Override
    public String getMessageKey() {
        // The same fallback applies: null means use the message key given to the constructor.
        return this.messageKey == null ? super.getMessageKey() : this.messageKey;
    }
    
}
