/*
 * Reads and writes rows of GN_SEC_DEV_OT_PROPERTIES, the properties attached to a device object
 * type, over JDBC against SQL Server. Each method takes the connection from DAODbObject, builds
 * its SQL in a StringBuilder, binds values by position, and turns any SQLException into a
 * DAOException through getWrappedException. The read methods let entityManager append the column
 * list and map rows into the caller's DTO class. In finally only the statement and result set go
 * to cleanDbResources, and the connection itself is left to the base class.
 */
package com.ellavel.sec.business.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.DevObjectTypePropertyDAO;
import com.ellavel.sec.business.entity.DevObjectType;
import com.ellavel.sec.business.entity.DevObjectTypeProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class DevObjectTypePropertyDAOImpl extends DAODbObject implements DevObjectTypePropertyDAO {

	@Override
	public <T extends DevObjectTypeProperty> List<T> getByObjectType(Class<T> dtoType, 
																		DevObjectType devObjectType)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			
			StringBuilder sBuilder = new StringBuilder( "SELECT ");
			
			// The alias given here must match the one later passed to fillDTOsList, since both
			// refer to the same DOTP-qualified columns.
			entityManager.appendEntitySelect(DevObjectTypeProperty.class, "DOTP", sBuilder);
			
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_DEV_OT_PROPERTIES DOTP");
			sBuilder.append(" WHERE");
			sBuilder.append(" DOTP.MODOBJTYPE_CODE = ?");
			
			ps = connection.prepareStatement(sBuilder.toString());
			
			// Filters on the owning type's code, so a type with code 7 yields every property row
			// whose MODOBJTYPE_CODE is 7.
			setLong(ps, 1, devObjectType.getCode());
			
			rs = ps.executeQuery();
			
			return entityManager.fillDTOsList(dtoType, DevObjectTypeProperty.class, "DOTP", rs);
		} 
		catch (SQLException e) 
		{
			throw getWrappedException(e);
		} 
		finally 
		{
			cleanDbResources(rs, ps);
		}
	}

	@Override
	public <T extends DevObjectTypeProperty> DevObjectTypeProperty getByPK(Class<T> dtoType,
			Long objectTypePropertyCode) 
		throws DAOException 
	{
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			
			StringBuilder sBuilder = new StringBuilder( "SELECT ");
			
			entityManager.appendEntitySelect(DevObjectTypeProperty.class, "DT", sBuilder);
			
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_DEV_OT_PROPERTIES DT");
			sBuilder.append(" WHERE");
			sBuilder.append(" DT.DEVTYPEPROPERTY_CODE = ?");
			
			ps = connection.prepareStatement(sBuilder.toString());
			
			setLong(ps, 1, objectTypePropertyCode);
			
			rs = ps.executeQuery();
			
			// An unknown code gives null rather than an exception, and if the key matched several
			// rows only the first would be mapped.
			if ( !rs.next() ) return null;
			
			return (DevObjectTypeProperty) entityManager.fillDTO( dtoType, DevObjectTypeProperty.class, "DT", rs );
		} 
		catch (SQLException e) 
		{
			throw getWrappedException(e);
		} 
		finally
		{
			cleanDbResources(rs, ps);
		}
	}

	@Override
	public void add(DevObjectTypeProperty devObjectTypeProperty) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			
			StringBuilder sBuilder = new StringBuilder( "INSERT INTO");
			
			sBuilder.append(" GN_SEC_DEV_OT_PROPERTIES");
			
			sBuilder.append(" (");
			sBuilder.append(" DEVTYPEPROPERTY_NAME, MODOBJTYPE_CODE,");
			sBuilder.append(" GRANTEDDEFAULT_VALUE, RVKDDEFAULT_VALUE,");
			sBuilder.append(" GUI_PROP");
			sBuilder.append(" )");
			
			sBuilder.append(" VALUES");
			
			sBuilder.append(" ( ?,?,?,?,? )");
			// The second statement in the same batch returns the identity value SQL Server
			// generated for the insert in this scope.
			sBuilder.append(";SELECT SCOPE_IDENTITY()");
			
			ps = connection.prepareStatement(sBuilder.toString());
			
			
			ps.setString( 1, devObjectTypeProperty.getName() );
			setLong( ps, 2, devObjectTypeProperty.getObjectTypeCode() );
			ps.setString( 3, devObjectTypeProperty.getGrantedDefaultValue() );
			ps.setString( 4, devObjectTypeProperty.getRevokedDefaultValue() );
			setLong( ps, 5, devObjectTypeProperty.getGuiProperty() );
			
			// The first result of the batch is the insert's update count, and getMoreResults
			// advances to the SELECT SCOPE_IDENTITY() result set read below.
			ps.execute();
			
			ps.getMoreResults();
			
			rs = ps.getResultSet();
			rs.next();
			// Writes the generated key back into the passed entity, so callers can use it after
			// add returns.
			devObjectTypeProperty.setCode( rs.getLong(1) );
		} 
		catch (SQLException e) 
		{
			throw getWrappedException(e);
		} 
		finally 
		{
			cleanDbResources(rs, ps);
		}
	}

	@Override
	public void update(DevObjectTypeProperty devObjectTypeProperty) 
		throws DAOException 
	{
		Connection connection = getConnection();
		PreparedStatement ps = null;
		try {
			
			StringBuilder sBuilder = new StringBuilder( "UPDATE ");
			
			sBuilder.append(" GN_SEC_DEV_OT_PROPERTIES ");
			// MODOBJTYPE_CODE is not in the SET list, so an update cannot move a property to
			// another object type.
			sBuilder.append(" SET");
			sBuilder.append(" DEVTYPEPROPERTY_NAME = ?,");
			sBuilder.append(" GRANTEDDEFAULT_VALUE = ?,");
			sBuilder.append(" RVKDDEFAULT_VALUE = ?,");
			sBuilder.append(" GUI_PROP = ?");
			
			sBuilder.append(" WHERE");
			sBuilder.append(" DEVTYPEPROPERTY_CODE = ?");
			
			ps = connection.prepareStatement(sBuilder.toString());
			
			ps.setString( 1, devObjectTypeProperty.getName() );
			
			ps.setString( 2, devObjectTypeProperty.getGrantedDefaultValue() );
			ps.setString( 3, devObjectTypeProperty.getRevokedDefaultValue() );
			setLong( ps, 4, devObjectTypeProperty.getGuiProperty() );
			
			// The code is bound last because its placeholder sits in the WHERE clause, after the
			// four SET values.
			setLong( ps, 5, devObjectTypeProperty.getCode() );			
			
			ps.executeUpdate();
		} 
		catch (SQLException e) 
		{
			throw getWrappedException(e);
		} 
		finally 
		{
			cleanDbResources(null, ps);
		}
	}

	@Override
	public void delete(Long objectTypePropertyCode) throws DAOException 
	{
		Connection connection = getConnection();
		PreparedStatement ps = null;
		
		try {
			// T-SQL allows DELETE without FROM, and a code that matches no row deletes nothing and
			// raises no error.
			StringBuilder sBuilder = new StringBuilder("DELETE GN_SEC_DEV_OT_PROPERTIES");
			sBuilder.append(" WHERE");
			sBuilder.append(" DEVTYPEPROPERTY_CODE = ?");
			ps = connection.prepareStatement(sBuilder.toString());
			setLong(ps, 1, objectTypePropertyCode);
			ps.executeUpdate();
		} 
		catch (SQLException e) 
		{
			throw getWrappedException(e);
		} 
		finally 
		{
			cleanDbResources(null, ps);
		}
	}
}
