package com.ellavel.common.dao.exceptions;

import com.ellavel.common.exceptions.BaseException;

/**
 * This exception represents any exception encountered in the data access layer.
 * 
 */
public class DAOException extends BaseException {
    /**
     * This is a checked exception, so callers must declare or catch it. The bundle key here
     * replaces the base bundle; the message key is inherited.
     */
    private static final long serialVersionUID = 1L;
    
    /** The bundle key to get the exception message. */
    public static final String BDL_KEY = "DAOExceptions";
    
    /** The exception default message. */
    public static final String DEF_MSG = "An error occured in the data access layer";

    /**
     * Creates a new exception.
     * 
     */
    public DAOException() {
        // MSG_KEY is not declared in this class, so it resolves to BaseException.MSG_KEY
        // ("General"). The defaults are therefore "DAOExceptions"/"General".
        this(DEF_MSG, BDL_KEY, MSG_KEY);
    }

    /**
     * Creates a new exception with a message.
     * 
     * @param message
     *            the exception message
     */
    public DAOException(String message) {
        super(message, BDL_KEY, MSG_KEY);
    }

    /**
     * Creates a new exception with a message and message key.
     * 
     * @param message
     *            the message
     * @param messageKey
     *            the message key
     */
    public DAOException(String message, String messageKey) {
        // The message comes first, then the key, as in BaseException; the Base2 classes take the
        // key first.
        super(message, BDL_KEY, messageKey);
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
    public DAOException(String message, String bundleKey, String messageKey) {
        super(message, bundleKey, messageKey);
    }

    /**
     * Creates a new exception with default message.
     * 
     * @param e
     *            the cause exception
     */
    public DAOException(Throwable e) {
        // The message is always DEF_MSG and is not taken from the cause, so the cause's text is
        // reachable only through getCause().
        super(DEF_MSG, e, BDL_KEY, MSG_KEY);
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
    public DAOException(Throwable e, String messageKey) {
        super(DEF_MSG, e, BDL_KEY, messageKey);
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
    public DAOException(Throwable e, String bundleKey, String messageKey) {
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
    public DAOException(String message, Throwable e) {
        super(message, e, BDL_KEY, MSG_KEY);
    }

    /**
     * Creates a new exception with message, cause exception, and
     * message key.
     * 
     * @param message
     *            the exception message
     * @param e
     *            the cause exception
     * @param messageKey
     *            the message key
     */
    public DAOException(String message, Throwable e, String messageKey) {
        super(message, e, BDL_KEY, messageKey);
    }

    /**
     * Creates a new exception with message, cause exception,
     * bundle key, and message key.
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
    public DAOException(String message, Throwable e, String bundleKey,
            String messageKey) {
        // Every constructor ends in a BaseException constructor that stores both keys as given,
        // null included.
        super(message, e, bundleKey, messageKey);
    }
}
