/*
 * Loads device technologies from GN_SEC_DEV_TECH, either one row by TECHNOLOGY_CODE or the whole
 * table, mapped into a caller-chosen subclass of DevTechnology. Both methods follow the same
 * pattern: entityManager appends the TECH-aliased column list and later maps rows under that
 * alias. SQLExceptions are wrapped as DAOExceptions, and the statement and result set are released
 * in finally.
 */
package com.ellavel.sec.business.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.DevTechnologyDAO;
import com.ellavel.sec.business.entity.DevTechnology;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class DevTechnologyDAOImpl extends DAODbObject implements DevTechnologyDAO {

	@Override
	public <T extends DevTechnology> DevTechnology getByPK(Class<T> dtoType, 
																Long devTechnologyCode)
			throws DAOException {
		
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			
			StringBuilder sBuilder = new StringBuilder( "SELECT ");
			
			entityManager.appendEntitySelect(DevTechnology.class, "TECH", sBuilder);
			
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_DEV_TECH TECH");
			sBuilder.append(" WHERE");
			sBuilder.append(" TECH.TECHNOLOGY_CODE = ?");
			
			ps = connection.prepareStatement(sBuilder.toString());
			
			setLong(ps, 1, devTechnologyCode);
			
			rs = ps.executeQuery();
			
			// A code with no matching row returns null instead of throwing.
			if ( !rs.next() ) return null;
			
			return (DevTechnology) entityManager.fillDTO( dtoType, DevTechnology.class, "TECH", rs );
		} 
		catch (SQLException e) 
		{
			throw getWrappedException(e);
		} 
		finally
		{
			// Runs whether a row was mapped, null was returned or an exception was thrown,
			// releasing the result set and statement.
			cleanDbResources(rs, ps);
		}
	}

	@Override
	public <T extends DevTechnology> List<T> getAll(Class<T> dtoType) 
		throws DAOException 
	{
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			
			entityManager.appendEntitySelect(DevTechnology.class, "TECH", sBuilder);
			
			// There is no WHERE clause or ORDER BY, so every row is returned in whatever order the
			// database yields.
			sBuilder.append(" FROM GN_SEC_DEV_TECH TECH");
			
			ps = connection.prepareStatement(sBuilder.toString());
			
			rs = ps.executeQuery();
			
			return entityManager.fillDTOsList(dtoType, DevTechnology.class, "TECH", rs);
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
}
