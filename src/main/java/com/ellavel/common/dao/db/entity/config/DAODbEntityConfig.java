/*
 * Holds one XML-configured entity mapping: a Java class name plus its list of field mappings,
 * checked and resolved when Simple XML calls the validate hook after reading the element.
 * Validation loads the class, then pairs each field with a public setter on that class and indexes
 * the fields by name in a read-only map. Lookups read that map, and terminate clears it along with
 * each field.
 */
package com.ellavel.common.dao.db.entity.config;

import com.ellavel.common.config.ConfigUtils;
import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.shared.SharedUtils;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

@Root(name = "entity")
public class DAODbEntityConfig
{
    private static final String TYPE_REQUIRED = "DAO Db entity type required";
    private static final String TYPE_NOT_FOUND = "DAO Db entity type class '%s' not found";
    private static final String TYPE_NOT_VALID = "DAO Db entity type class '%s' not valid";

    private static final String FIELD_ALREADY_EXISTS = "DAO Db entity '%s', Db field '%s' already exists";
    private static final String PROPERTY_NOT_VALID = "DAO Db entity '%s', Db field '%s' property '%s' not valid";

    /**
     * Optional to the parser, so a missing type reaches validateType and fails there with this
     * class's own ConfigException message.
     */
    @Attribute(name = "type", required = false)
    private String typeName;

    @ElementList(name = "fields", entry = "field", required = false)
    private List<DAODbFieldConfig> fieldsList;

    private Class<?> typeClass;
    private Map<String, DAODbFieldConfig> fieldsMap;

    public Class<?> getType()
    {
        return typeClass;
    }

    public Map<String, DAODbFieldConfig> getFieldsMap()
    {
        return fieldsMap;
    }

    /**
     * Returns null for a name not in the map; the map itself is null before validation and after
     * terminate.
     */
    public DAODbFieldConfig getField(String fieldName)
    {
        return fieldsMap.get(fieldName);
    }

    void terminate()
    {
        for (DAODbFieldConfig field : fieldsMap.values())
            field.terminate();

        fieldsMap = null;
        typeClass = null;
    }

    @Validate
    private void validate()
    {
        // The type must be resolved first because the field loop looks setters up on typeClass.
        validateType();
        validateFieldsList();
    }

    private void validateType()
    {
        typeName = StringUtils.trimToNull(typeName);

        if (typeName == null)
            throw new ConfigException(TYPE_REQUIRED);

        try 
        {
            typeClass = SharedUtils.loadClass(typeName);
        }
        catch (ClassNotFoundException e) 
        {
            throw new ConfigException(String.format(TYPE_NOT_FOUND, typeName));
        }

        if (!ConfigUtils.isInstantiatibleClass(typeClass))
            throw new ConfigException(String.format(TYPE_NOT_VALID, typeName));

    }

    private void validateFieldsList()
    {
        fieldsMap = new HashMap<String, DAODbFieldConfig>();

        if (fieldsList != null && fieldsList.size() != 0)
        {
            for (DAODbFieldConfig field : fieldsList)
            {
                // Names are compared exactly as each field left them after its own trimming, so a
                // repeated name anywhere in the list aborts the whole entity.
                String fieldName = field.getName();

                if (fieldsMap.containsKey(fieldName))
                    throw new ConfigException(String.format(FIELD_ALREADY_EXISTS, typeName, fieldName));

                Class<?> propertyType = field.getPropertyType();
                String propertyName = field.getPropertyName();

                try
                {
                    // Looks for a public setter taking exactly the field's property type:
                    // propertyName "userId" with type "int" needs setUserId(int), and a
                    // setUserId(Integer) would not match.
                    Method writeMethod = typeClass.getMethod(String.format ("set%s", StringUtils.capitalize(propertyName)), propertyType);
                    field.setWriteMethod(writeMethod);
                }
                catch (NoSuchMethodException e) 
                {
                    throw new ConfigException(String.format (PROPERTY_NOT_VALID, typeName, fieldName, propertyName), e);
                }

                fieldsMap.put(fieldName, field);
            }
        }
        
        // Read-only from here; a missing or empty list leaves an empty map, and the parsed list is
        // dropped as no longer needed.
        fieldsMap = Collections.unmodifiableMap(fieldsMap);
        fieldsList = null;
    }
}
