/*
 * Collects the configured entity mappings into a read-only map keyed by each entity's loaded
 * class, built when Simple XML runs the validate hook. terminate passes down to each entity and
 * then drops the map.
 */
package com.ellavel.common.dao.db.entity.config;

import com.ellavel.common.exceptions.ConfigException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

@Root(name = "entityManager")
public class DAODbEntityManagerConfig
{
    private static final String ENTITY_ALREADY_EXISTS = "DAO Db entity '%s' already exists";
    
    @ElementList(name = "entities", entry = "entity", required = false)
    private List<DAODbEntityConfig> entitiesList;
    
    private Map<Class<?>, DAODbEntityConfig> entitiesMap;

    public Map<Class<?>, DAODbEntityConfig> getEntitiesMap()
    {
        return entitiesMap;
    }

    public void terminate()
    {
        for (DAODbEntityConfig entity : entitiesMap.values())
            entity.terminate();

        entitiesMap = null;
    }    

    @Validate
    private void validate()
    {
        validateEntitiesList();
    }

    private void validateEntitiesList()
    {
        // Relies on each entity having already resolved its type in its own validation, since
        // getType is read for every entry.
        entitiesMap = new HashMap<Class<?>, DAODbEntityConfig>();

        if (entitiesList != null && entitiesList.size() != 0)
        {
            for (DAODbEntityConfig entity : entitiesList)
            {
                Class<?> entityType = entity.getType();

                // Duplicates are detected by Class identity, so two entries whose type names load
                // the same class are rejected.
                if (entitiesMap.containsKey(entityType))
                    throw new ConfigException(String.format (ENTITY_ALREADY_EXISTS, entityType.getName()));

                entitiesMap.put(entityType, entity);
            }
        }
        
        // An absent or empty list yields an empty, read-only map.
        entitiesMap = Collections.unmodifiableMap(entitiesMap);
        entitiesList = null;
    }
}
