/*
 * Root of the security-core exceptions: each constructor forwards a message, an optional cause, a
 * bundle key and a message key to BaseException. Values a constructor leaves out are filled with
 * DEF_MSG, BDL_KEY and the message key "General". Subclasses set their own key through the
 * (message, messageKey) constructor.
 */
package com.ellavel.sec.business.exceptions;

import com.ellavel.common.exceptions.BaseException;

public class SecurityCoreException extends BaseException {
    private static final long serialVersionUID = 1L;

    /**
     * Bundle key used by every constructor that does not take one as an argument.
     */
    public static final String BDL_KEY = "SecurityCoreExceptions";
    public static final String DEF_MSG = "An error occured in the security core layer";

    public SecurityCoreException() {
        super(SecurityCoreException.DEF_MSG, SecurityCoreException.BDL_KEY, "General");
    }

    public SecurityCoreException(String message) {
        super(message, SecurityCoreException.BDL_KEY, "General");
    }

    public SecurityCoreException(String message, String messageKey) {
        super(message, SecurityCoreException.BDL_KEY, messageKey);
    }

    /**
     * With three strings the order is message, bundleKey, messageKey; with two strings they are
     * message and messageKey.
     */
    public SecurityCoreException(String message, String bundleKey, String messageKey) {
        super(message, bundleKey, messageKey);
    }

    /**
     * Only the cause is given, so the message falls back to DEF_MSG and the message key to
     * "General".
     */
    public SecurityCoreException(Throwable e) {
        super(SecurityCoreException.DEF_MSG, e, SecurityCoreException.BDL_KEY, "General");
    }

    public SecurityCoreException(Throwable e, String messageKey) {
        super(SecurityCoreException.DEF_MSG, e, SecurityCoreException.BDL_KEY, messageKey);
    }

    public SecurityCoreException(Throwable e, String bundleKey, String messageKey) {
        super(SecurityCoreException.DEF_MSG, e, bundleKey, messageKey);
    }

    public SecurityCoreException(String message, Throwable e) {
        super(message, e, SecurityCoreException.BDL_KEY, "General");
    }

    public SecurityCoreException(String message, Throwable e, String messageKey) {
        super(message, e, SecurityCoreException.BDL_KEY, messageKey);
    }

    public SecurityCoreException(String message, Throwable e, String bundleKey, String messageKey) {
        super(message, e, bundleKey, messageKey);
    }
}
