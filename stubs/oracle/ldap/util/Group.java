/*
 * Stand-in for Oracle's directory utility library (oracle.ldap.util), which no registry serves:
 * written here from what this project calls, not from Oracle's code. It does the directory work
 * over JNDI (javax.naming.directory).
 */
package oracle.ldap.util;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;

/**
 * A group entry (groupOfUniqueNames), named by its DN; its members are listed in uniqueMember.
 */
public class Group extends Entry {

    public Group(int idType, String id) {
        super(id);
    }

    /**
     * With nested, membership through member groups counts too.
     */
    public boolean isMember(DirContext ctx, User user, boolean nested) throws UtilException {
        PropertySetCollection groups = Util.getGroupMembership(ctx, user, Subscriber.NO_ATTRIBUTES, nested);
        for (int i = 0; i < groups.size(); i++) {
            if (Util.toName(groups.getPropertySet(i).getDN()).equals(Util.toName(dn))) {
                return true;
            }
        }
        return false;
    }

    public void addUniquemember(DirContext ctx, String memberDN) throws UtilException {
        ModPropertySet changes = new ModPropertySet();
        changes.addProperty(5, new BasicAttribute("uniqueMember", memberDN));
        setProperties(ctx, changes);
    }
}
