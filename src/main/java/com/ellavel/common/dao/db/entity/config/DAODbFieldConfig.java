/*
 * Describes how one result-set column fills one bean property: a configured name, the column
 * alias, a property type name and a property name. A static table maps accepted type names to a
 * Java type and to a routine that reads the column with the matching ResultSet getter and passes
 * the value to the bean's setter by reflection. validate resolves the type name against that
 * table. The owning entity then finds and stores the write method, after which setValue can be
 * called for each row.
 */
package com.ellavel.common.dao.db.entity.config;

import com.ellavel.common.exceptions.ConfigException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

@Root(name = "field")
public class DAODbFieldConfig
{
    /**
     * Pairs the Java type reported to the entity, used as the setter's parameter type, with the
     * routine that reads that type from a row. Primitive and wrapper entries share one routine but
     * carry different types.
     */
    private static class PropertyTypeInfo
    {
        private final Class<?> type;
        private final IPropertyTypeSetter setter;

        public PropertyTypeInfo(Class<?> type, IPropertyTypeSetter setter)
        {
            this.type = type;
            this.setter = setter;
        }

        public Class<?> getType()
        {
            return type;
        }

        public IPropertyTypeSetter getSetter()
        {
            return setter;
        }
    }

    /**
     * nullable tells the routine whether SQL NULL should reach the setter as null; the numeric and
     * boolean routines need it because their JDBC getters return 0 or false for NULL, while the
     * object getters already return null.
     */
    private interface IPropertyTypeSetter
    {
        public void set (boolean nullable, Method writeMethod, ResultSet rst, String alias, Object obj) 
            throws SQLException, IllegalAccessException, InvocationTargetException;
    }

    private static final String NAME_REQUIED = "DAO Db field name required";
    private static final String ALIAS_REQUIED = "DAO Db field '%s', alias required";
    /**
     * Each message is formatted with the field name, so the offending entry can be found in the
     * configuration.
     */
    private static final String PROPERTY_TYPE_REQUIED = "DAO Db field '%s', property type required";
    private static final String PROPERTY_TYPE_NOT_SUPPORTED = "DAO Db field '%s', property type class '%s' not supported";
    private static final String PROPERTY_NAME_REQUIED = "DAO Db field '%s', property name required";

    /**
     * Filled once by the static initializer and only read afterwards. Keys are exact and
     * case-sensitive, with three spellings per type: for example "long" resolves to long.class,
     * while "Long" and "java.lang.Long" resolve to Long.class.
     */
    private static final Map<String, PropertyTypeInfo> supportedTypes = new HashMap<String, PropertyTypeInfo>();

    static
    {
        // Each routine below follows one pattern: read with the typed getter and, for the boolean
        // and numeric types, replace the value with null on wasNull when nullable.
        IPropertyTypeSetter ps = new IPropertyTypeSetter()
        {
            @Override
            public void set(boolean nullable, Method writeMethod, ResultSet rst, String alias, Object obj) 
                throws SQLException, IllegalAccessException, InvocationTargetException
            {
                // getBoolean yields false for SQL NULL, so wasNull must be checked right after
                // this read, before another column is read from rst.
                Object value = rst.getBoolean(alias);
                if (nullable && rst.wasNull())
                    value = null;
                // invoke unboxes value for a primitive parameter, where null would be refused,
                // which is why primitive properties are read with nullable false.
                writeMethod.invoke(obj, value);
            }
        };

        // The primitive and wrapper entries share ps, so they differ only in type and hence in
        // whether setValue treats the property as nullable.
        PropertyTypeInfo info = new PropertyTypeInfo(boolean.class, ps);
        supportedTypes.put("boolean", info);
        info = new PropertyTypeInfo(Boolean.class, ps);
        supportedTypes.put("Boolean", info);
        supportedTypes.put("java.lang.Boolean", info);

        ps = new IPropertyTypeSetter()
        {
            @Override
            public void set(boolean nullable, Method writeMethod, ResultSet rst, String alias, Object obj) 
                throws SQLException, IllegalAccessException, InvocationTargetException
            {
                Object value = rst.getByte(alias);
                if (nullable && rst.wasNull())
                    value = null;
                writeMethod.invoke(obj, value);
            }
        };

        info = new PropertyTypeInfo(byte.class, ps);
        supportedTypes.put("byte", info);
        info = new PropertyTypeInfo(Byte.class, ps);
        supportedTypes.put("Byte", info);
        supportedTypes.put("java.lang.Byte", info);

        ps = new IPropertyTypeSetter()
        {
            @Override
            public void set(boolean nullable, Method writeMethod, ResultSet rst, String alias, Object obj) 
                throws SQLException, IllegalAccessException, InvocationTargetException
            {
                Object value = rst.getShort(alias);
                if (nullable && rst.wasNull())
                    value = null;
                writeMethod.invoke(obj, value);
            }
        };

        info = new PropertyTypeInfo(short.class, ps);
        supportedTypes.put("short", info);
        info = new PropertyTypeInfo(Short.class, ps);
        supportedTypes.put("Short", info);
        supportedTypes.put("java.lang.Short", info);

        ps = new IPropertyTypeSetter()
        {
            @Override
            public void set(boolean nullable, Method writeMethod, ResultSet rst, String alias, Object obj) 
                throws SQLException, IllegalAccessException, InvocationTargetException
            {
                Object value = rst.getInt(alias);
                if (nullable && rst.wasNull())
                    value = null;
                writeMethod.invoke(obj, value);
            }
        };

        info = new PropertyTypeInfo(int.class, ps);
        supportedTypes.put("int", info);
        info = new PropertyTypeInfo(Integer.class, ps);
        supportedTypes.put("Integer", info);
        supportedTypes.put("java.lang.Integer", info);

        ps = new IPropertyTypeSetter()
        {
            @Override
            public void set(boolean nullable, Method writeMethod, ResultSet rst, String alias, Object obj) 
                throws SQLException, IllegalAccessException, InvocationTargetException
            {
                Object value = rst.getLong(alias);
                if (nullable && rst.wasNull())
                    value = null;
                writeMethod.invoke(obj, value);
            }
        };

        info = new PropertyTypeInfo(long.class, ps);
        supportedTypes.put("long", info);
        info = new PropertyTypeInfo(Long.class, ps);
        supportedTypes.put("Long", info);
        supportedTypes.put("java.lang.Long", info);

        ps = new IPropertyTypeSetter()
        {
            @Override
            public void set(boolean nullable, Method writeMethod, ResultSet rst, String alias, Object obj) 
                throws SQLException, IllegalAccessException, InvocationTargetException
            {
                Object value = rst.getFloat(alias);
                if (nullable && rst.wasNull())
                    value = null;
                writeMethod.invoke(obj, value);
            }
        };

        info = new PropertyTypeInfo(float.class, ps);
        supportedTypes.put("float", info);
        info = new PropertyTypeInfo(Float.class, ps);
        supportedTypes.put("Float", info);
        supportedTypes.put("java.lang.Float", info);

        ps = new IPropertyTypeSetter()
        {
            @Override
            public void set(boolean nullable, Method writeMethod, ResultSet rst, String alias, Object obj) 
                throws SQLException, IllegalAccessException, InvocationTargetException
            {
                Object value = rst.getDouble(alias);
                if (nullable && rst.wasNull())
                    value = null;
                writeMethod.invoke(obj, value);
            }
        };

        info = new PropertyTypeInfo(double.class, ps);
        supportedTypes.put("double", info);
        info = new PropertyTypeInfo(Double.class, ps);
        supportedTypes.put("Double", info);
        supportedTypes.put("java.lang.Double", info);

        ps = new IPropertyTypeSetter()
        {
            @Override
            public void set(boolean nullable, Method writeMethod, ResultSet rst, String alias, Object obj) 
                throws SQLException, IllegalAccessException, InvocationTargetException
            {
                // getString already returns null for SQL NULL, so nullable is not consulted here
                // or in the remaining object-typed routines.
                Object value = rst.getString(alias);
                writeMethod.invoke(obj, value);
            }
        };

        info = new PropertyTypeInfo(String.class, ps);
        // Besides the class names, String also accepts the lowercase key "string".
        supportedTypes.put("string", info);
        supportedTypes.put("String", info);
        supportedTypes.put("java.lang.String", info);

        ps = new IPropertyTypeSetter()
        {
            @Override
            public void set(boolean nullable, Method writeMethod, ResultSet rst, String alias, Object obj) 
                throws SQLException, IllegalAccessException, InvocationTargetException
            {
                Object value = rst.getBigDecimal(alias);
                writeMethod.invoke(obj, value);
            }
        };

        info = new PropertyTypeInfo(BigDecimal.class, ps);
        supportedTypes.put("decimal", info);
        supportedTypes.put("BigDecimal", info);
        supportedTypes.put("java.math.BigDecimal", info);

        ps = new IPropertyTypeSetter()
        {
            @Override
            public void set(boolean nullable, Method writeMethod, ResultSet rst, String alias, Object obj) 
                throws SQLException, IllegalAccessException, InvocationTargetException
            {
                 Object value = rst.getDate(alias);
                writeMethod.invoke(obj, value);
            }
        };

        // All three Date keys mean java.sql.Date, so a bean whose setter takes java.util.Date will
        // not pass the entity's exact-type setter lookup.
        info = new PropertyTypeInfo(Date.class, ps);
        supportedTypes.put("date", info);
        supportedTypes.put("Date", info);
        supportedTypes.put("java.sql.Date", info);

        ps = new IPropertyTypeSetter()
        {
            @Override
            public void set(boolean nullable, Method writeMethod, ResultSet rst, String alias, Object obj) 
                throws SQLException, IllegalAccessException, InvocationTargetException
            {
                Object value = rst.getTime(alias);
                writeMethod.invoke(obj, value);
            }
        };

        info = new PropertyTypeInfo(Time.class, ps);
        supportedTypes.put("time", info);
        supportedTypes.put("Time", info);
        supportedTypes.put("java.sql.Time", info);

        ps = new IPropertyTypeSetter()
        {
            @Override
            public void set(boolean nullable, Method writeMethod, ResultSet rst, String alias, Object obj) 
                throws SQLException, IllegalAccessException, InvocationTargetException
            {
                Object value = rst.getTimestamp(alias);
                writeMethod.invoke(obj, value);
            }
        };

        info = new PropertyTypeInfo(Timestamp.class, ps);
        supportedTypes.put("timestamp", info);
        supportedTypes.put("Timestamp", info);
        supportedTypes.put("java.sql.Timestamp", info);

        ps = new IPropertyTypeSetter()
        {
            @Override
            public void set(boolean nullable, Method writeMethod, ResultSet rst, String alias, Object obj) 
                throws SQLException, IllegalAccessException, InvocationTargetException
            {
                Object value = rst.getURL(alias);
                writeMethod.invoke(obj, value);
            }
        };

        info = new PropertyTypeInfo(URL.class, ps);
        supportedTypes.put("url", info);
        supportedTypes.put("URL", info);
        supportedTypes.put("java.net.URL", info);
    }

    /**
     * All four attributes are optional to the parser; validate trims them and rejects any that end
     * up blank with its own message.
     */
    @Attribute(name = "name", required = false)
    private String name;
    
    @Attribute(name = "alias", required = false)
    private String alias;
    
    @Attribute(name = "propertyType", required = false)
    private String propertyTypeName;

    @Attribute(name = "propertyName", required = false)
    private String propertyName;

    /**
     * Set by validate from the static table and shared with every other field using a key that
     * maps to the same entry.
     */
    private PropertyTypeInfo info;
    /**
     * Set by the owning entity after it finds the bean's setter; setValue needs it, so a field is
     * usable only once its entity has validated.
     */
    private Method writeMethod;

    public String getName()
    {
        return name;
    }

    public String getAlias()
    {
        return alias;
    }

    /**
     * Reads info, so it only works after validate; the entity calls it during its own validation
     * to choose the setter's parameter type.
     */
    public Class<?> getPropertyType()
    {
        return info.getType();
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    public Method getWriteMethod()
    {
        return writeMethod;
    }

    void setWriteMethod(Method writeMethod)
    {
        this.writeMethod = writeMethod;
    }

    /**
     * Reads the column named by the alias parameter, not the configured alias field, from the
     * current row of rst and writes it into obj through writeMethod. Example: for a NULL column a
     * Long property is set to null, while a long property is set to 0.
     */
    public void setValue(ResultSet rst, String alias, Object obj) 
        throws SQLException, IllegalAccessException, InvocationTargetException
    {
         // primitive properties cannot hold null, so SQL NULL keeps the driver's default value
         info.getSetter().set(!info.getType().isPrimitive(), writeMethod, rst, alias, obj);
    }

    /**
     * Clears the configured strings and the type info, after which getPropertyType and setValue
     * can no longer be used.
     */
    void terminate()
    {
        info = null;
        propertyName = null;
        alias = null;
        name = null;
    }

    @Validate
    private void validate()
    {
        // Checks run in this order, so the first blank attribute found is the one reported.
        name = StringUtils.trimToNull(name);
       
        if (name == null)
            throw new ConfigException(NAME_REQUIED);

        alias = StringUtils.trimToNull(alias);
       
        if (alias == null)
            throw new ConfigException(String.format(ALIAS_REQUIED, name));

        propertyTypeName = StringUtils.trimToNull(propertyTypeName);
        if (propertyTypeName == null)
            throw new ConfigException(String.format(PROPERTY_TYPE_REQUIED, name));

        // Lookup is by exact key, so " Integer" is accepted only because of the trim above, while
        // "integer" is rejected.
        info = supportedTypes.get(propertyTypeName);
        if (info == null)
            throw new ConfigException(String.format(PROPERTY_TYPE_NOT_SUPPORTED, name, propertyTypeName));

        // The type name has served its purpose; only info is kept.
        propertyTypeName = null;

        // Only presence is checked here; whether a matching setter exists is decided by the
        // entity.
        propertyName = StringUtils.trimToNull(propertyName);
        if (propertyName == null)
            throw new ConfigException(String.format(PROPERTY_NAME_REQUIED, name));
    }
}
