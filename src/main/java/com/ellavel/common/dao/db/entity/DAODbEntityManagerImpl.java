/*
 * Reads the entity mapping from the XML file named in its factory config when initialize runs, and
 * keeps it as the only state. Each later call looks up the entity class in that mapping and works
 * from its fields. The append methods write "column label" pairs or bare column names into a
 * caller's StringBuilder. The fill methods read those same labels or names back from a ResultSet
 * into new DTO instances. initialize must run first; after terminate the mapping is null and every
 * other method throws NullPointerException.
 */
package com.ellavel.common.dao.db.entity;

import com.ellavel.common.config.ConfigUtils;
import com.ellavel.common.dao.db.entity.config.DAODbEntityConfig;
import com.ellavel.common.dao.db.entity.config.DAODbEntityManagerConfig;
import com.ellavel.common.dao.db.entity.config.DAODbFieldConfig;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.factory.config.FactoryInstanceConfig;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class DAODbEntityManagerImpl 
		implements DAODbEntityManager {
	private static final String CONFIG_ERR =
			"An error occured in the Db entity manager configuration";
	private static final String CLASS_NOT_INSTANTIATED =
			"Db entity manager, Class '%s' couldn't be instantiated ";
	/**
	 * Builds the prefixed label "alias_field", the same form the table-alias select writes, e.g.
	 * "u" and "id" give "u_id".
	 */
	private static final String FIELD_FORMAT = "%s_%s";
	
	private DAODbEntityManagerConfig config;
	
	@Override
	public void initialize(FactoryInstanceConfig factoryInstanceConfig) {
		System.out.println("==========Initializing DAODbEntityManager==========");
		
		// The stream is closed in the finally block whether the read succeeds or throws.
		InputStream configStream = 
				ConfigUtils.getStream(factoryInstanceConfig.getConfigFile());
		try {
			Serializer serializer = new Persister();
			this.config = serializer.read(
					DAODbEntityManagerConfig.class, configStream);
		} catch (Exception ex) {
			throw new ConfigException(CONFIG_ERR, ex);
		} finally {
			ConfigUtils.closeStream(configStream);
		}
		
		// Also rejects a null read result, so config is non-null once initialize returns.
		if (this.config == null) {
			throw new ConfigException(CONFIG_ERR);
		}
		
		System.out.println("==========DAODbEntityManager Initialized==========");
	}

	@Override
	public void appendEntitySelect(Class<?> entityType, StringBuilder sbuilder) {
		this.appendEntitySelect(entityType, null, sbuilder);
	}

	@Override
	public void appendEntitySelect(Class<?> entityType,
			String tableAlias, StringBuilder sbuilder) {
		// The entity class must be in the mapping; for an unknown class get returns null and the
		// next line throws NullPointerException.
		DAODbEntityConfig entity = config.getEntitiesMap().get(entityType);
		Map<String, DAODbFieldConfig> fieldsMap = entity.getFieldsMap();
		
		// With no fields nothing is written, so the comma removal below cannot delete a character
		// the caller appended.
		if (fieldsMap.size() == 0) {
			return ;
		}
		
		tableAlias = StringUtils.trimToNull(tableAlias);
		if (tableAlias == null) {
			// A field named "user_id" with alias "id" gives "user_id id,"; with table alias "u" it
			// gives "u.user_id u_id,".
			final String SELECT_FIELD_FORMAT = "%s %s,";
			for (DAODbFieldConfig field : fieldsMap.values()) {
				sbuilder.append(String.format(SELECT_FIELD_FORMAT, field.getName(), field.getAlias()));
			}
		} else {
			final String SELECT_FIELD_FORMAT = "%s.%s %s_%s,";
			for (DAODbFieldConfig field : fieldsMap.values()) {
				sbuilder.append(String.format(SELECT_FIELD_FORMAT,
						tableAlias, field.getName(), tableAlias, field.getAlias()));
			}
		}
		
		// Removes the comma after the last column; columns appear in the order fieldsMap.values()
		// returns them.
		sbuilder.deleteCharAt(sbuilder.length() - 1);
	}

	@Override
	public void appendEntitySelectWithoutAlias(Class<?> entityType,
			StringBuilder sbuilder) {
		this.appendEntitySelectWithoutAlias(entityType, null, sbuilder);
	}

	@Override
	public void appendEntitySelectWithoutAlias(Class<?> entityType,
			String tableAlias, StringBuilder sbuilder) {
		DAODbEntityConfig entity = config.getEntitiesMap().get(entityType);
		Map<String, DAODbFieldConfig> fieldsMap = entity.getFieldsMap();
		
		if (fieldsMap.size() == 0) {
			return ;
		}
		
		tableAlias = StringUtils.trimToNull(tableAlias);
		if (tableAlias == null) {
			// Bare column names with no label; these pair with the WithoutAlias fill methods,
			// which read by field name.
			final String SELECT_FIELD_FORMAT = "%s,";
			for (DAODbFieldConfig field : fieldsMap.values()) {
				sbuilder.append(String.format(SELECT_FIELD_FORMAT, field.getName()));
			}
		} else {
			final String SELECT_FIELD_FORMAT = "%s.%s,";
			for (DAODbFieldConfig field : fieldsMap.values()) {
				sbuilder.append(String.format(SELECT_FIELD_FORMAT,
						tableAlias, field.getName()));
			}
		}
		
		sbuilder.deleteCharAt(sbuilder.length() - 1);
	}

	@Override
	public <T, Y extends T> T fillDTO(Class<Y> dtoType, 
			Class<T> entityType, ResultSet rs) 
				throws DAOException {
		return this.fillDTO(dtoType, entityType, null, rs);
	}

	@Override
	public <T, Y extends T> T fillDTO(Class<Y> dtoType, 
			Class<T> entityType, String tableAlias, ResultSet rs)
				throws DAOException {
		DAODbEntityConfig entity = config.getEntitiesMap().get(entityType);
		Map<String, DAODbFieldConfig> fieldsMap = entity.getFieldsMap();
		Y beanInstance = null;
		
		try {
			// Needs an accessible no-argument constructor; any failure becomes a DAOException
			// naming the DTO class.
			beanInstance = dtoType.newInstance();
		} catch (Exception ex) {
			throw new DAOException(
					String.format(CLASS_NOT_INSTANTIATED, dtoType.getName()));
		}
		
		// A blank alias such as "  " is treated like null, so labels are read without a prefix.
		tableAlias = StringUtils.trimToNull(tableAlias);
		if (tableAlias == null) {
			// Does not move the cursor: the caller must already have rs on a row, for example
			// after rs.next() returned true.
			for (DAODbFieldConfig field : fieldsMap.values()) {
				try {
					// Reads the column labelled with the field's alias, matching what
					// appendEntitySelect writes without a table alias; any exception from setValue
					// becomes a DAOException.
					field.setValue(rs, field.getAlias(), beanInstance);
				} catch (Exception ex) {
					throw new DAOException(ex);
				}
			}
		} else {
			for (DAODbFieldConfig field : fieldsMap.values()) {
				String alias = String.format(FIELD_FORMAT, tableAlias, field.getAlias());
				try {
					field.setValue(rs, alias, beanInstance);
				} catch (Exception ex) {
					throw new DAOException(ex);
				}
			}
		}
		
		// Y extends T, so the filled DTO is returned as the entity type.
		return (T)beanInstance;
	}

	@Override
	public <T, Y extends T> T fillDTOWithoutAlias(Class<Y> dtoType, 
			Class<T> entityType, ResultSet rs)
				throws DAOException {
		DAODbEntityConfig entity = config.getEntitiesMap().get(entityType);
		Map<String, DAODbFieldConfig> fieldsMap = entity.getFieldsMap();
		Y beanInstance = null;
		
		try {
			beanInstance = dtoType.newInstance();
		} catch (Exception ex) {
			throw new DAOException(
					String.format(CLASS_NOT_INSTANTIATED, dtoType.getName()));
		}
		
		for (DAODbFieldConfig field : fieldsMap.values()) {
			try {
				// Reads by column name, matching appendEntitySelectWithoutAlias with no table
				// alias.
				field.setValue(rs, field.getName(), beanInstance);
			} catch (Exception ex) {
				throw new DAOException(ex);
			}
		}
		
		return (T)beanInstance;
	}

	@Override
	public <T, Y extends T> List<Y> fillDTOsList(Class<Y> dtoType,
			Class<T> entityType, ResultSet rs) throws DAOException {
		return this.fillDTOsList(dtoType, entityType, null, rs);
	}

	@Override
	public <T, Y extends T> List<Y> fillDTOsList(Class<Y> dtoType,
			Class<T> entityType, String tableAlias, ResultSet rs)
					throws DAOException {
		DAODbEntityConfig entity = config.getEntitiesMap().get(entityType);
		Map<String, DAODbFieldConfig> fieldsMap = entity.getFieldsMap();
		// Rows are read from the current cursor position until next() returns false; with no rows
		// left the list is empty.
		List<Y> beansInstances = new ArrayList<>();
		
		tableAlias = StringUtils.trimToNull(tableAlias);
		
		if (tableAlias == null) {
			while (this.resultSetNext(rs)) {
				Y beanInstance = null;
				
				try {
					beanInstance = dtoType.newInstance();
				} catch (Exception ex) {
					throw new DAOException(
							String.format(CLASS_NOT_INSTANTIATED, dtoType.getName()));
				}
				
				for (DAODbFieldConfig field : fieldsMap.values()) {
					try {
						field.setValue(rs, field.getAlias(), beanInstance);
					} catch (Exception ex) {
						throw new DAOException(ex);
					}
				}
				
				// Each row gets its own new instance, so the list never holds the same object
				// twice.
				beansInstances.add(beanInstance);
			}
		} else {
			while (this.resultSetNext(rs)) {
				Y beanInstance = null;
				
				try {
					beanInstance = dtoType.newInstance();
				} catch (Exception ex) {
					throw new DAOException(
							String.format(CLASS_NOT_INSTANTIATED, dtoType.getName()));
				}
				
				for (DAODbFieldConfig field : fieldsMap.values()) {
					String alias = String.format(FIELD_FORMAT, tableAlias, field.getAlias());
					try {
						field.setValue(rs, alias, beanInstance);
					} catch (Exception ex) {
						throw new DAOException(ex);
					}
				}
				
				beansInstances.add(beanInstance);
			}
		}
		
		return beansInstances;
	}
	
	@Override
	public <T, Y extends T> List<Y> fillDTOsListWithoutAlias(Class<Y> dtoType,
			Class<T> entityType, ResultSet rs) throws DAOException {
		DAODbEntityConfig entity = config.getEntitiesMap().get(entityType);
		Map<String, DAODbFieldConfig> fieldsMap = entity.getFieldsMap();
		List<Y> beansInstances = new ArrayList<>();
		
		// Same row walk as fillDTOsList, but reading each column by field name instead of alias.
		while (this.resultSetNext(rs)) {
			Y beanInstance = null;
			
			try {
				beanInstance = dtoType.newInstance();
			} catch (Exception ex) {
				throw new DAOException(
						String.format(CLASS_NOT_INSTANTIATED, dtoType.getName()));
			}
			
			for (DAODbFieldConfig field : fieldsMap.values()) {
				try {
					field.setValue(rs, field.getName(), beanInstance);
				} catch (Exception ex) {
					throw new DAOException(ex);
				}
			}
			
			beansInstances.add(beanInstance);
		}
		
		return beansInstances;
	}

	@Override
	public void terminate() {
		// The null check makes a repeated terminate call do nothing.
		if (this.config != null) {
			this.config.terminate();
			this.config = null;
		}
	}
	
	/**
	 * Wraps the SQLException from next() in a DAOException so the list loops throw only
	 * DAOException.
	 */
	private boolean resultSetNext(ResultSet rs) throws DAOException {
		try {
			return rs.next();
		} catch (SQLException ex) {
			throw new DAOException(ex);
		}
	}
}
