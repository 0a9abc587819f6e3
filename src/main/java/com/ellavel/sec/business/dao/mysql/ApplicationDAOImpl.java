/*
 * Reads and writes rows of GN_SEC_APPLICATIONS, using the MySQLDAODbObject base for connections,
 * parameter binding and the last-insert-id lookup. Queries build their column list through
 * entityManager.appendEntitySelect under the alias APP and map rows back with fillDTO or
 * fillDTOsList under that same alias, so the two aliases must stay equal. add stores a new row and
 * assigns its generated code. update rewrites every editable column of an existing row, found by
 * its code.
 */
package com.ellavel.sec.business.dao.mysql;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.ApplicationDAO;
import com.ellavel.sec.business.entity.Application;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ApplicationDAOImpl extends MySQLDAODbObject implements
		ApplicationDAO {

	/**
	 * Returns the mapped first row, or null when no application has that code; the object is built
	 * as dtoType, but the declared return type is Application.
	 */
	public <T extends Application> Application getByPK(Class<T> dtoType,
			Long applicationCode) throws DAOException {

		Connection connection = getConnection();
    	PreparedStatement ps = null;
    	ResultSet rs = null;

    	try {
    		StringBuilder sBuilder = new StringBuilder("SELECT ");
    		this.entityManager.appendEntitySelect(Application.class,
    				"APP", sBuilder);
    		sBuilder.append(" FROM");
    		sBuilder.append(" GN_SEC_APPLICATIONS APP");
    		sBuilder.append(" WHERE");
    		sBuilder.append(" APP.APPLICATION_CODE = ?");

    		String q = sBuilder.toString();
    		ps = connection.prepareStatement(q);
    		this.setLong(ps, 1, applicationCode);

    		rs = ps.executeQuery();

    		if (!rs.next()){
    			return null;
    		}

    		return this.entityManager.fillDTO(dtoType, Application.class,
    										"APP", rs);

    	} catch (SQLException e) {
    		throw getWrappedException(e);
    	} finally{
    		this.cleanDbResources(rs, ps);
    	}
	}

	/**
	 * No WHERE or ORDER BY is applied, so every application is returned in whatever order the
	 * database produces.
	 */
	public <T extends Application> List<T> getAll(Class<T> dtoType)
			throws DAOException {

		Connection connection = getConnection();
    	PreparedStatement ps = null;
    	ResultSet rs = null;

    	try {
    		StringBuilder sBuilder = new StringBuilder("SELECT ");
    		this.entityManager.appendEntitySelect(Application.class,
    				"APP", sBuilder);
    		sBuilder.append(" FROM");
    		sBuilder.append(" GN_SEC_APPLICATIONS APP");

    		String q = sBuilder.toString();
    		ps = connection.prepareStatement(q);

    		rs = ps.executeQuery();

    		return this.entityManager.fillDTOsList(dtoType, Application.class,
					"APP", rs);

    	} catch (SQLException e) {
    		throw this.getWrappedException(e);
    	} finally{
    		cleanDbResources(rs, ps);
    	}
	}

	public void add(Application application) throws DAOException {

		Connection connection = getConnection();
    	PreparedStatement ps = null;

    	try {
    		String q = "INSERT INTO GN_SEC_APPLICATIONS(APPLICATION_NAME,APPLICATION_ABRV,APPLICATION_OWNER, U_DEV) VALUES(?,?,?,?)";

    		ps = connection.prepareStatement(q);

    		ps.setString(1, application.getName());
        	ps.setString(2, application.getAbbreviation());
        	ps.setString(3, application.getOwner());
        	this.setLong(ps, 4, application.getUnderDevelopment());

        	ps.executeUpdate();
        	// The generated code is read back through getLastInsertId on the same connection after
        	// executeUpdate and stored on the passed object.
        	application.setCode(
        			this.getLastInsertId(connection));

    	} catch (SQLException e) {
    		throw this.getWrappedException(e);
    	} finally{
    		this.cleanDbResources(null, ps);
    	}
	}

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

    		String q = sBuilder.toString();
    		ps = connection.prepareStatement(q);

    		ps.setString(1, application.getName());
        	ps.setString(2, application.getAbbreviation());
        	ps.setString(3, application.getOwner());
        	this.setLong(ps, 4, application.getUnderDevelopment());
        	// The code binds the WHERE clause. The update count is not checked, so an unknown code
        	// changes no row and raises no error.
        	this.setLong(ps, 5, application.getCode());

        	ps.executeUpdate();

    	} catch (SQLException e) {
    		throw this.getWrappedException(e);
    	} finally{
    		this.cleanDbResources(null, ps);
    	}

	}

}
