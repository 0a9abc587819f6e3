/*
 * Contract for building SQL column lists for an entity class and for turning ResultSet rows into
 * DTO objects of that entity. It extends FactoryInstance, so the implementation is created through
 * the factory, which calls initialize and terminate on it.
 */
package com.ellavel.common.dao.db.entity;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.factory.FactoryInstance;

import java.sql.ResultSet;
import java.util.List;

public interface DAODbEntityManager 
		extends FactoryInstance {
	/**
	 * Appends a comma-separated column list to sbuilder; the table-alias overload prefixes the
	 * columns and the labels with that alias.
	 */
	public void appendEntitySelect(
			Class<?> entityType, StringBuilder sbuilder);
	
	public void appendEntitySelect(
			Class<?> entityType, String tableAlias, StringBuilder sbuilder);
	
	public void appendEntitySelectWithoutAlias(
			Class<?> entityType, StringBuilder sbuilder);
	
	public void appendEntitySelectWithoutAlias(
			Class<?> entityType, String tableAlias, StringBuilder sbuilder);
	
	/**
	 * Y extends T lets a DTO subclass be filled with the entity's configured fields; fillDTO reads
	 * only the current row of rs.
	 */
	public <T, Y extends T> T fillDTO(Class<Y> dtoType,
			Class<T> entityType, ResultSet rs)
			throws DAOException;
	
	public <T, Y extends T> T fillDTO(Class<Y> dtoType,
			Class<T> entityType, String tableAlias, ResultSet rs)
			throws DAOException;
	
	public <T, Y extends T> T fillDTOWithoutAlias(Class<Y> dtoType,
			Class<T> entityType, ResultSet rs)
			throws DAOException;
	
	/**
	 * These overloads walk rs forward and return one new DTO for each row read.
	 */
	public <T, Y extends T> List<Y> fillDTOsList(Class<Y> dtoType,
			Class<T> entityType, ResultSet rs)
			throws DAOException;
	
	public <T, Y extends T> List<Y> fillDTOsList(Class<Y> dtoType,
			Class<T> entityType, String tableAlias, ResultSet rs)
					throws DAOException;
	
	public <T, Y extends T> List<Y> fillDTOsListWithoutAlias(Class<Y> dtoType,
			Class<T> entityType, ResultSet rs)
					throws DAOException;
}
