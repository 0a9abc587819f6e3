/*
 * Stand-in for Oracle's directory utility library (oracle.ldap.util), which no registry serves:
 * written here from what this project calls, not from Oracle's code.
 */
package oracle.ldap.util;

/**
 * A user entry of the directory.
 */
public class User {
}
