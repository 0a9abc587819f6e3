/*
 * Stand-in for Oracle's directory utility library (oracle.ldap.util), which no registry serves:
 * written here from what this project calls, not from Oracle's code. It does the directory work
 * over JNDI (javax.naming.directory).
 */
package oracle.ldap.util;

import javax.naming.directory.DirContext;

/**
 * A directory entry named by its DN: the reads and changes that users and groups share.
 */
abstract class Entry {

    protected final String dn;

    Entry(String dn) {
        this.dn = dn;
    }

    /**
     * attrs null reads all the entry's attributes.
     */
    public PropertySetCollection getProperties(DirContext ctx, String[] attrs) throws UtilException {
        return Util.read(ctx, dn, attrs);
    }

    public void setProperties(DirContext ctx, ModPropertySet changes) throws UtilException {
        changes.applyTo(ctx, dn);
    }
}
