/*
 * Stand-in for Oracle's directory utility library (oracle.ldap.util), which no registry serves:
 * written here from what this project calls, not from Oracle's code. It does the directory work
 * over JNDI (javax.naming.directory).
 */
package oracle.ldap.util;

import java.nio.charset.StandardCharsets;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;

/**
 * One attribute of an entry read from the directory.
 */
public class Property {

    private final Attribute attribute;

    Property(Attribute attribute) {
        this.attribute = attribute;
    }

    /**
     * Binary values (JNDI returns userPassword as byte[]) are given back as UTF-8 text.
     */
    public Object getValue(int index) throws UtilException {
        try {
            Object value = attribute.get(index);
            return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value;
        } catch (NamingException e) {
            throw Util.wrap(e);
        }
    }

    String[] getValues() throws UtilException {
        String[] values = new String[attribute.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(getValue(i));
        }
        return values;
    }
}
