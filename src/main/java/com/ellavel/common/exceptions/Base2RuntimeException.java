package com.ellavel.common.exceptions;

/**
 * The most base common runtime exception.
 */
public class Base2RuntimeException extends BaseRuntimeException {
    /**
     * This is the unchecked counterpart of Base2Exception, and its keys can also be replaced by
     * setters after construction.
     */
    private static final long serialVersionUID = 1L;
    
    /** The bundle key to get the exception message. */
    public static final String BDL_KEY = "BaseExceptions";
    
    /** The message key to get the exception message. */
    public static final String MSG_KEY = "General";
    
    /** The default error message. */
    public static final String DEF_MSG = "A general runtime error occured.";
    
    /** The String containing the name of the bundle key. */
    private String bundleKey;
    
    /** The String containing the name of message key. */
    private String messageKey;

    /**
     * Creates a new exception with default properties and message.
     * 
     */
    public Base2RuntimeException() {
        // BaseRuntimeException declares no key constants, so this class declares its own. Their
        // values equal BaseException.BDL_KEY and MSG_KEY.
        super(DEF_MSG, BDL_KEY, MSG_KEY);
    }

    /**
     * Creates a new exception with a message.
     * 
     * @param message
     *            the message
     */
    public Base2RuntimeException(String message) {
        super(message, BDL_KEY, MSG_KEY);
    }

    /**
     * Creates a new exception with a message and caused exception.
     * 
     * @param message
     *            the message
     * @param e
     *            the caused exception
     */
    public Base2RuntimeException(String message, Throwable e) {
        super(message, e, BDL_KEY, MSG_KEY);
    }

    /**
     * Creates a new exception with a regular message and message key.
     * 
     * @param messageKey
     *            the message key
     * @param message
     *            the message
     */
    public Base2RuntimeException(String messageKey, String message) {
        // The key comes before the message, the reverse of BaseRuntimeException(String message,
        // String messageKey). Swapped String arguments compile without error.
        super(message, BDL_KEY, messageKey);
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
    public Base2RuntimeException(String messageKey, String message, Throwable e) {
        super(message, e, BDL_KEY, messageKey);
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
    public Base2RuntimeException(String bundleKey, String messageKey, String message) {
        // The parameters arrive as bundle key, message key, message and are passed on as message,
        // bundle key, message key.
        super(message, bundleKey, messageKey);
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
    public Base2RuntimeException(String bundleKey, String messageKey, String message,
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
        // A null field means no override, so the key stored by the constructor is returned.
        // Setting null undoes an earlier override.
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
        // The same fallback rule applies as in getBundleKey.
        return this.messageKey == null ? super.getMessageKey() : this.messageKey;
    }

}
