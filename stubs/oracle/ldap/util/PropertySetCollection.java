/*
 * Stand-in for Oracle's directory utility library (oracle.ldap.util), which no registry serves:
 * written here from what this project calls, not from Oracle's code. It does the directory work
 * over JNDI (javax.naming.directory).
 */
package oracle.ldap.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries a read or a search gave back, in order.
 */
public class PropertySetCollection {

    private final List<PropertySet> sets = new ArrayList<PropertySet>();

    void add(PropertySet set) {
        sets.add(set);
    }

    public PropertySet getPropertySet(int index) {
        return sets.get(index);
    }

    public int size() {
        return sets.size();
    }

    /**
     * The values of the named attribute in the first entry that has it; null when none has it.
     */
    public String[] getPropertyValues(String name) throws UtilException {
        for (PropertySet set : sets) {
            Property property = set.getProperty(name);
            if (property != null) {
                return property.getValues();
            }
        }
        return null;
    }
}
