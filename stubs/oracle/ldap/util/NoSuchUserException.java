/*
 * Stand-in for Oracle's directory utility library (oracle.ldap.util), which no registry serves:
 * written here from what this project calls, not from Oracle's code. It does the directory work
 * over JNDI (javax.naming.directory).
 */
package oracle.ldap.util;

/**
 * No user matches the lookup.
 */
public class NoSuchUserException extends UtilException {
    private static final long serialVersionUID = 1L;

    public NoSuchUserException(String message) {
        super(message);
    }
}
