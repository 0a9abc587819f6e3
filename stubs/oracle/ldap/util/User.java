/*
 * Stand-in for Oracle's directory utility library (oracle.ldap.util), which no registry serves:
 * written here from what this project calls, not from Oracle's code. It does the directory work
 * over JNDI (javax.naming.directory).
 */
package oracle.ldap.util;

import javax.naming.directory.DirContext;

/**
 * A user entry, named by its DN, in a realm (the subscriber) whose cn=Groups holds its groups.
 */
public class User extends Entry {

    private final String realm;

    /**
     * Both names are DNs here. With validate, the entry must exist.
     */
    public User(DirContext ctx, int idType, String id, int realmIdType, String realm, boolean validate) throws UtilException {
        super(id);
        this.realm = realm;
        if (validate) {
            Util.read(ctx, id, Subscriber.NO_ATTRIBUTES);
        }
    }

    public String getDN(DirContext ctx) {
        return dn;
    }

    String getGroupsContainer() {
        return Subscriber.GROUPS + realm;
    }
}
