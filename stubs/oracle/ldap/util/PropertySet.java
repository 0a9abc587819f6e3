/*
 * Stand-in for Oracle's directory utility library (oracle.ldap.util), which no registry serves:
 * written here from what this project calls, not from Oracle's code. It does the directory work
 * over JNDI (javax.naming.directory).
 */
package oracle.ldap.util;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

/**
 * The attributes read from one entry, with the entry's DN.
 */
public class PropertySet {

    private final String dn;
    private final Attributes attributes;

    PropertySet(String dn, Attributes attributes) {
        this.dn = dn;
        this.attributes = attributes;
    }

    public String getDN() {
        return dn;
    }

    /**
     * The name is matched ignoring case; null when the entry has no such attribute.
     */
    public Property getProperty(String name) {
        Attribute attribute = attributes.get(name);
        return attribute == null ? null : new Property(attribute);
    }

    public int size() {
        return attributes.size();
    }
}
