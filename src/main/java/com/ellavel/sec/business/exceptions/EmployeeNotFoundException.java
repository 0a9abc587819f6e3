/*
 * Security-core exception whose message key is "EmployeeNotExists", which does not match the class
 * name.
 */
package com.ellavel.sec.business.exceptions;

public class EmployeeNotFoundException extends SecurityCoreException {
    private static final long serialVersionUID = 1L;

    public static final String MSG_KEY = "EmployeeNotExists";

    public EmployeeNotFoundException(String message) {
        super(message, MSG_KEY);
    }
}
