/*
 * Stand-in for Oracle's directory utility library (oracle.ldap.util), which no registry serves:
 * written here from what this project calls, not from Oracle's code. It does the directory work
 * over JNDI (javax.naming.directory).
 */
package oracle.ldap.util;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

/**
 * Changes to an entry's attributes. The change types are the ones the callers pass: 5 adds
 * values, 6 deletes them, 7 replaces the attribute (a null value leaves it with no values).
 */
public class ModPropertySet {

    private static final int ADD = 5;
    private static final int DELETE = 6;
    private static final int REPLACE = 7;

    private final List<ModificationItem> items = new ArrayList<ModificationItem>();

    public void addProperty(int changeType, String name, String value) {
        addProperty(changeType, value == null ? new BasicAttribute(name) : new BasicAttribute(name, value));
    }

    public void addProperty(int changeType, Attribute attribute) {
        int operation;
        switch (changeType) {
            case ADD:
                operation = DirContext.ADD_ATTRIBUTE;
                break;
            case DELETE:
                operation = DirContext.REMOVE_ATTRIBUTE;
                break;
            case REPLACE:
                operation = DirContext.REPLACE_ATTRIBUTE;
                break;
            default:
                throw new IllegalArgumentException("unknown change type " + changeType);
        }
        items.add(new ModificationItem(operation, attribute));
    }

    void applyTo(DirContext ctx, String dn) throws UtilException {
        try {
            ctx.modifyAttributes(dn, items.toArray(new ModificationItem[0]));
        } catch (NamingException e) {
            throw Util.wrap(e);
        }
    }

    /**
     * The added and replaced attributes, merged by name, for a new entry.
     */
    Attributes toAttributes() throws UtilException {
        Attributes attributes = new BasicAttributes(true);
        try {
            for (ModificationItem item : items) {
                Attribute attribute = item.getAttribute();
                if (item.getModificationOp() == DirContext.REMOVE_ATTRIBUTE) {
                    continue;
                }
                Attribute merged = attributes.get(attribute.getID());
                if (merged == null) {
                    attributes.put((Attribute) attribute.clone());
                } else {
                    for (int i = 0; i < attribute.size(); i++) {
                        merged.add(attribute.get(i));
                    }
                }
            }
        } catch (NamingException e) {
            throw Util.wrap(e);
        }
        return attributes;
    }
}
