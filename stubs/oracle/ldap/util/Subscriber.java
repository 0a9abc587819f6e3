/*
 * Stand-in for Oracle's directory utility library (oracle.ldap.util), which no registry serves:
 * written here from what this project calls, not from Oracle's code. It does the directory work
 * over JNDI (javax.naming.directory).
 */
package oracle.ldap.util;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.ldap.Rdn;

/**
 * A realm: its users are entries under cn=Users,&lt;realm&gt;, its groups entries under
 * cn=Groups,&lt;realm&gt; (nested by hierarchy).
 */
public class Subscriber {

    static final String USERS = "cn=Users,";
    static final String GROUPS = "cn=Groups,";
    static final String[] NO_ATTRIBUTES = new String[0];

    private static final String USER_CLASS = "(objectClass=person)";
    private static final String GROUP_CLASS = "(objectClass=groupOfUniqueNames)";
    private static final String[] DEFAULT_USER_CLASSES = {"top", "person", "organizationalPerson", "inetOrgPerson"};

    private final String realm;

    /**
     * The realm is named by its DN. With validate, its entry must exist.
     */
    public Subscriber(DirContext ctx, int idType, String id, boolean validate) throws UtilException {
        this.realm = id;
        if (validate) {
            Util.read(ctx, id, NO_ATTRIBUTES);
        }
    }

    /**
     * Adds the user cn=&lt;cn&gt;,cn=Users,&lt;realm&gt; with the added and replaced attributes of
     * the set; with defaultClasses, also the person object classes.
     */
    public User createUser(DirContext ctx, ModPropertySet attributes, boolean defaultClasses) throws UtilException {
        Attributes entry = attributes.toAttributes();
        try {
            if (defaultClasses) {
                Attribute classes = entry.get("objectClass");
                if (classes == null) {
                    classes = new BasicAttribute("objectClass");
                    entry.put(classes);
                }
                for (String objectClass : DEFAULT_USER_CLASSES) {
                    classes.add(objectClass);
                }
            }
            Attribute cn = entry.get("cn");
            if (cn == null) {
                throw new UtilException("a new user needs a cn");
            }
            String dn = "cn=" + Rdn.escapeValue(cn.get()) + "," + USERS + realm;
            ctx.createSubcontext(dn, entry).close();
            return new User(ctx, Util.IDTYPE_DN, dn, Util.IDTYPE_DN, realm, false);
        } catch (NamingException e) {
            throw Util.wrap(e);
        }
    }

    /**
     * A user by DN, which must exist, or the first user matching a filter.
     */
    public User getUser(DirContext ctx, int idType, String id, String[] attrs) throws UtilException {
        if (idType == Util.IDTYPE_FILTER) {
            User[] users = getUsers(ctx, idType, id, attrs, null);
            if (users.length == 0) {
                throw new NoSuchUserException("no user matches " + id);
            }
            return users[0];
        }
        Util.read(ctx, id, NO_ATTRIBUTES);
        return new User(ctx, idType, id, Util.IDTYPE_DN, realm, false);
    }

    /**
     * The last argument is null at every caller and not used.
     */
    public User getUser(DirContext ctx, int idType, String id, String[] attrs, String[] unused) throws UtilException {
        return getUser(ctx, idType, id, attrs);
    }

    /**
     * The users under cn=Users that match the filter. The last two arguments are null at every
     * caller and not used.
     */
    public User[] getUsers(DirContext ctx, int idType, String filter, String[] attrs, String[] unused) throws UtilException {
        PropertySetCollection found = Util.search(ctx, USERS + realm, "(&" + USER_CLASS + filter + ")", null, NO_ATTRIBUTES);
        User[] users = new User[found.size()];
        for (int i = 0; i < users.length; i++) {
            users[i] = new User(ctx, Util.IDTYPE_DN, found.getPropertySet(i).getDN(), Util.IDTYPE_DN, realm, false);
        }
        return users;
    }

    /**
     * The groups under cn=Groups, at any depth, that match the filter. The last two arguments
     * are null at every caller and not used.
     */
    public Group[] getGroups(DirContext ctx, int idType, String filter, String[] attrs, String[] unused) throws UtilException {
        PropertySetCollection found = Util.search(ctx, GROUPS + realm, "(&" + GROUP_CLASS + filter + ")", null, NO_ATTRIBUTES);
        Group[] groups = new Group[found.size()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new Group(Util.IDTYPE_DN, found.getPropertySet(i).getDN());
        }
        return groups;
    }

    /**
     * Any existing entry is accepted, so that the cn=Groups container serves as the parent of
     * the top-level groups.
     */
    public Group getGroup(DirContext ctx, int idType, String id, String[] attrs) throws UtilException {
        Util.read(ctx, id, NO_ATTRIBUTES);
        return new Group(idType, id);
    }

    public void deleteUser(DirContext ctx, User user) throws UtilException {
        try {
            ctx.destroySubcontext(user.getDN(ctx));
        } catch (NamingException e) {
            throw Util.wrap(e);
        }
    }
}
