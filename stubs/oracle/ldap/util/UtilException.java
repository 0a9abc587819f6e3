/*
 * Stand-in for Oracle's directory utility library (oracle.ldap.util), which no registry serves:
 * written here from what this project calls, not from Oracle's code. It does the directory work
 * over JNDI (javax.naming.directory).
 */
package oracle.ldap.util;

/**
 * A failed directory operation.
 */
public class UtilException extends Exception {
    private static final long serialVersionUID = 1L;

    public UtilException(String message) {
        super(message);
    }

    public UtilException(String message, Throwable cause) {
        super(message, cause);
    }
}
