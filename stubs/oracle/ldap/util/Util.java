/*
 * Stand-in for Oracle's directory utility library (oracle.ldap.util), which no registry serves:
 * written here from what this project calls, not from Oracle's code. It does the directory work
 * over JNDI (javax.naming.directory).
 */
package oracle.ldap.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

/**
 * How an entry is named (by DN or by a search filter), group membership, and the reads and
 * searches the other classes share.
 */
public class Util {

    public static final int IDTYPE_DN = 1;
    public static final int IDTYPE_FILTER = 2;

    private static final String GROUPS_WITH_MEMBER = "(&(objectClass=groupOfUniqueNames)(uniqueMember={0}))";

    private Util() {
    }

    /**
     * The groups (under the user's realm) that list the user in uniqueMember; with nested, also
     * the groups that list those groups, and so on.
     */
    public static PropertySetCollection getGroupMembership(DirContext ctx, User user, String[] attrs, boolean nested) throws UtilException {
        PropertySetCollection groups = new PropertySetCollection();
        Set<LdapName> seen = new HashSet<LdapName>();
        Deque<String> members = new ArrayDeque<String>();
        members.add(user.getDN(ctx));
        while (!members.isEmpty()) {
            PropertySetCollection found = search(ctx, user.getGroupsContainer(), GROUPS_WITH_MEMBER, members.poll(), attrs);
            for (int i = 0; i < found.size(); i++) {
                PropertySet group = found.getPropertySet(i);
                if (seen.add(toName(group.getDN()))) {
                    groups.add(group);
                    if (nested) {
                        members.add(group.getDN());
                    }
                }
            }
        }
        return groups;
    }

    static UtilException wrap(NamingException e) {
        if (e instanceof CommunicationException || e instanceof ServiceUnavailableException) {
            return new CommunicationErrorException(e.toString(), e);
        }
        return new UtilException(e.toString(), e);
    }

    static LdapName toName(String dn) throws UtilException {
        try {
            return new LdapName(dn);
        } catch (NamingException e) {
            throw wrap(e);
        }
    }

    /**
     * Reads one entry; attrs null reads all its attributes. A missing entry fails.
     */
    static PropertySetCollection read(DirContext ctx, String dn, String[] attrs) throws UtilException {
        PropertySetCollection sets = new PropertySetCollection();
        try {
            sets.add(new PropertySet(dn, ctx.getAttributes(dn, attrs)));
        } catch (NamingException e) {
            throw wrap(e);
        }
        return sets;
    }

    /**
     * Searches the subtree under base; filterArg, when given, fills {0} in the filter.
     */
    static PropertySetCollection search(DirContext ctx, String base, String filter, String filterArg, String[] attrs) throws UtilException {
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controls.setReturningAttributes(attrs);
        PropertySetCollection sets = new PropertySetCollection();
        try {
            NamingEnumeration<SearchResult> results = ctx.search(base, filter, filterArg == null ? null : new Object[]{filterArg}, controls);
            while (results.hasMore()) {
                SearchResult result = results.next();
                sets.add(new PropertySet(result.getNameInNamespace(), result.getAttributes()));
            }
        } catch (NamingException e) {
            throw wrap(e);
        }
        return sets;
    }
}
