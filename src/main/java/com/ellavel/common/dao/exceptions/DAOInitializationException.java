package com.ellavel.common.dao.exceptions;

import com.ellavel.common.exceptions.InitializationException;

/**
 * This exception represents an initialization exception in the data access
 * layer.
 * 
 */
public class DAOInitializationException extends InitializationException {

    /** The unique serial ID. */
    private static final long serialVersionUID = 1L;
    
    /** The exception default message. */
    public static final String DEF_MSG = "An initialization error occured in the data access layer";
    
    /**
     * Creates a new exception.
     * 
     */
    public DAOInitializationException() {
        // Unlike DAOException, this one is unchecked. BDL_KEY is qualified because no superclass
        // declares one. MSG_KEY resolves to InitializationException.MSG_KEY, so the defaults are
        // "DAOExceptions"/"Init".
        this(DEF_MSG, DAOException.BDL_KEY, MSG_KEY);
    }

    /**
     * Creates a new exception with a message.
     * 
     * @param message
     *            the exception message
     */
    public DAOInitializationException(String message) {
        super(message, DAOException.BDL_KEY, MSG_KEY);
    }
    
    /**
     * Creates a new exception with a message and message key.
     * 
     * @param message
     *            the message
     * @param messageKey
     *            the message key
     */
    public DAOInitializationException(String message, String messageKey) {
        // Only the message key is replaced; the bundle stays the data access bundle.
        super(message, DAOException.BDL_KEY, messageKey);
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
    public DAOInitializationException(String message, String bundleKey, String messageKey) {
        super(message, bundleKey, messageKey);
    }
    
    /**
     * Creates a new exception with default message.
     * 
     * @param e
     *            the cause exception
     */
    public DAOInitializationException(Throwable e) {
        // DEF_MSG is this class's own text, because the default in InitializationException is
        // private.
        super(DEF_MSG, e, DAOException.BDL_KEY, MSG_KEY);
    }

    /**
     * Creates a new exception with default message and message
     * key.
     * 
     * @param e
     *            the cause exception
     * @param messageKey
     *            the message key
     */
    public DAOInitializationException(Throwable e, String messageKey) {
        super(DEF_MSG, e, DAOException.BDL_KEY, messageKey);
    }

    /**
     * Creates a new exception with default message, bundle key,
     * and message key.
     * 
     * @param e
     *            the cause exception
     * @param bundleKey
     *            the bundle key
     * @param messageKey
     *            the message key
     */
    public DAOInitializationException(Throwable e, String bundleKey, String messageKey) {
        super(DEF_MSG, e, bundleKey, messageKey);
    }

    /**
     * Creates a new exception with a message and a cause
     * exception.
     * 
     * @param message
     *            the exception message
     * @param e
     *            the cause exception
     */
    public DAOInitializationException(String message, Throwable e) {
        super(message, e, DAOException.BDL_KEY, MSG_KEY);
    }

    /**
     * Creates a new exception with a message, cause exception,
     * and message key.
     * 
     * @param message
     *            the exception message
     * @param e
     *            the cause exception
     * @param messageKey
     *            the message key
     */
    public DAOInitializationException(String message, Throwable e, String messageKey) {
        super(message, e, DAOException.BDL_KEY, messageKey);
    }
    
    /**
     * Every value is supplied by the caller, so no constant of this class or DAOException is
     * applied.
     */
    public DAOInitializationException(String message, Throwable e, String bundleKey, String messageKey) {
        super(message, e, bundleKey, messageKey);
    }

    
}
