/*
 * Reads and writes application rows in GN_SEC_APPLICATIONS. The two read methods let entityManager
 * build the column list for Application under the alias APP, then map rows into whatever
 * Application subtype the caller passes as dtoType. The write methods bind each column by hand.
 * add runs an anonymous PL/SQL block so the database-assigned APPLICATION_CODE comes back through
 * an output parameter and is stored on the passed object. update then uses that code as its key.
 */
package com.ellavel.sec.business.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.ApplicationDAO;
import com.ellavel.sec.business.entity.Application;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ApplicationDAOImpl extends DAODbObject implements ApplicationDAO {

	/**
	 * Returns null when no row has the given code; otherwise only the first row is mapped into a
	 * dtoType instance.
	 */
	public <T extends Application> Application getByPK(Class<T> dtoType,Long applicationCode) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			// The alias "APP" passed here must match the alias in the FROM clause and the one
			// given to fillDTO, since both the select list and the mapping name columns through
			// it.
			entityManager.appendEntitySelect(Application.class,"APP",sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_APPLICATIONS APP");
			sBuilder.append(" WHERE");
			sBuilder.append(" APP.APPLICATION_CODE = ?");
			ps = connection.prepareStatement(sBuilder.toString());			
			setLong(ps, 1, applicationCode);
			rs = ps.executeQuery();
			if (!rs.next())
				return null;
			return entityManager.fillDTO(dtoType,Application.class,"APP",rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}
	
	/**
	 * There is no WHERE clause, so every row is mapped; with no ORDER BY, list order is whatever
	 * the database returns.
	 */
	public <T extends Application> List<T> getAll(Class<T> dtoType) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(Application.class,"APP",sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_APPLICATIONS APP");
			ps = connection.prepareStatement(sBuilder.toString());
			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType,Application.class,"APP",rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	public void add(Application application) throws DAOException {
		Connection connection = getConnection();
		CallableStatement cs = null;
		try {

			// The insert sits inside BEGIN ... END so RETURNING ... INTO can fill the fifth
			// placeholder as an output parameter; APPLICATION_CODE is not among the inserted
			// columns, so its value comes from the database.
			StringBuilder sBuilder = new StringBuilder("BEGIN");
			sBuilder.append(" INSERT INTO ");
			sBuilder.append(" GN_SEC_APPLICATIONS");
			sBuilder.append(" (");
			sBuilder.append(" APPLICATION_NAME, APPLICATION_ABRV,");
			sBuilder.append(" APPLICATION_OWNER, U_DEV");
			sBuilder.append(" )");
			sBuilder.append(" VALUES");
			sBuilder.append(" ( ?,?,?,? )");
			sBuilder.append(" RETURNING");
			sBuilder.append(" APPLICATION_CODE INTO ?;");
			sBuilder.append(" END;");

			cs = connection.prepareCall(sBuilder.toString());
			cs.setString(1,application.getName());
			cs.setString(2,application.getAbbreviation());
			cs.setString(3,application.getOwner());
			setLong(cs, 4, application.getUnderDevelopment());
			// The output is registered as NUMERIC and read back with getLong once the block has
			// run.
			cs.registerOutParameter(5, java.sql.Types.NUMERIC);

			cs.executeUpdate();
			// The generated code is written to the object only after execution succeeds; on an
			// SQLException the object's code is left unchanged.
			application.setCode(cs.getLong(5));
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, cs);
		}
	}

	/**
	 * All four editable columns are rewritten from the object, and the row is picked by getCode,
	 * which add fills in. The update count is not checked, so an unknown code changes nothing and
	 * raises nothing here.
	 */
	public void update(Application application) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		try {

			StringBuilder sBuilder = new StringBuilder("UPDATE ");
			sBuilder.append(" GN_SEC_APPLICATIONS ");
			sBuilder.append(" SET");
			sBuilder.append(" APPLICATION_NAME = ?, APPLICATION_ABRV = ?, ");
			sBuilder.append(" APPLICATION_OWNER = ?, U_DEV = ?");
			sBuilder.append(" WHERE");
			sBuilder.append(" APPLICATION_CODE = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1,application.getName());
			ps.setString(2,application.getAbbreviation());
			ps.setString(3,application.getOwner());
			setLong(ps, 4, application.getUnderDevelopment());
			setLong(ps, 5, application.getCode());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

}
