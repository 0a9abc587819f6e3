/*
 * Reads and writes application rows in GN_SEC_APPLICATIONS on SQL Server. The two read methods
 * build their column list with entityManager.appendEntitySelect under the alias "APP". They then
 * map rows into the caller's requested subclass with fillDTO or fillDTOsList, using the same
 * alias. add inserts a row and fills in the identity value that the database generated, and update
 * rewrites the editable columns by code. SQL errors are wrapped into DAOException, and the
 * statement and any result set are released in finally.
 */
package com.ellavel.sec.business.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.ApplicationDAO;
import com.ellavel.sec.business.entity.Application;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ApplicationDAOImpl extends DAODbObject implements ApplicationDAO
{

    /**
     *
     * @param <T>
     * @param dtoCls
     * @param lCode
     * @return
     * @throws DAOException
     */
    @Override
    public <T extends Application> Application getByPK(Class<T> dtoCls, Long lCode) throws DAOException
    {
        Connection conn = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            // The alias passed here must match the one given to fillDTO below, because the columns
            // are selected and read back under that prefix.
            entityManager.appendEntitySelect(Application.class, "APP", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_APPLICATIONS APP");
            sBuilder.append(" WHERE");
            sBuilder.append(" APP.APPLICATION_CODE = ?");
            ps = conn.prepareStatement(sBuilder.toString());
            setLong(ps, 1, lCode);

            rs = ps.executeQuery();

            // An unknown code gives null instead of an exception, so callers must check for null.
            if (!rs.next()) {
                return null;
            }

            // Only the first row is mapped; APPLICATION_CODE is the lookup key, so at most one row
            // is expected.
            return entityManager.fillDTO(dtoCls, Application.class, "APP", rs);
        } catch (SQLException ex) {
            throw getWrappedException(ex);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     *
     * @param <T>
     * @param dtoCls
     * @return
     * @throws DAOException
     */
    @Override
    public <T extends Application> List<T> getAll(Class<T> dtoCls) throws DAOException
    {
        Connection conn = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Application.class, "APP", sBuilder);
            sBuilder.append(" FROM");
            // There is no WHERE or ORDER BY clause, so every application comes back, in whatever
            // order the database returns them.
            sBuilder.append(" GN_SEC_APPLICATIONS APP");

            ps = conn.prepareStatement(sBuilder.toString());

            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoCls, Application.class, "APP", rs);
        } catch (SQLException ex) {
            throw getWrappedException(ex);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     *
     * @param application
     * @throws DAOException
     */
    @Override
    public void add(Application application) throws DAOException
    {
        Connection conn = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO ");
            sBuilder.append(" GN_SEC_APPLICATIONS");
            sBuilder.append(" (");
            sBuilder.append(" APPLICATION_NAME, APPLICATION_ABRV,");
            sBuilder.append(" APPLICATION_OWNER, U_DEV");
            sBuilder.append(" )");
            sBuilder.append(" VALUES");
            sBuilder.append(" ( ?,?,?,? )");
            // A second statement runs in the same batch. SCOPE_IDENTITY() returns the identity
            // value generated by the INSERT just above in this scope, which gives the new
            // APPLICATION_CODE.
            sBuilder.append(";SELECT SCOPE_IDENTITY()");

            ps = conn.prepareStatement(sBuilder.toString());

            ps.setString(1, application.getName());
            ps.setString(2, application.getAbbreviation());
            ps.setString(3, application.getOwner());
            setLong(ps, 4, application.getUnderDevelopment());

            // The first result of the batch is the INSERT's update count. getMoreResults moves on
            // to the SELECT, whose single row holds the new key.
            ps.execute();
            ps.getMoreResults();
            rs = ps.getResultSet();
            rs.next();
            // The generated code is written back onto the passed object, so after add the caller's
            // instance carries its new primary key.
            application.setCode(rs.getLong(1));

        } catch (SQLException ex) {
            throw getWrappedException(ex);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     *
     * @param application
     * @throws DAOException
     */
    @Override
    public void update(Application application) throws DAOException
    {
        Connection conn = getConnection();
        PreparedStatement ps = null;

        try {
            StringBuilder sBuilder = new StringBuilder("UPDATE ");
            sBuilder.append(" GN_SEC_APPLICATIONS ");
            sBuilder.append(" SET");
            sBuilder.append(" APPLICATION_NAME = ?, APPLICATION_ABRV = ?, ");
            sBuilder.append(" APPLICATION_OWNER = ?, U_DEV = ?");
            sBuilder.append(" WHERE");
            sBuilder.append(" APPLICATION_CODE = ?");

            ps = conn.prepareStatement(sBuilder.toString());

            ps.setString(1, application.getName());
            ps.setString(2, application.getAbbreviation());
            ps.setString(3, application.getOwner());
            setLong(ps, 4, application.getUnderDevelopment());
            // The row is matched only by code and the update count is ignored, so a code with no
            // row changes nothing and raises no error.
            setLong(ps, 5, application.getCode());

            ps.executeUpdate();
        } catch (SQLException ex) {
            throw getWrappedException(ex);
        } finally {
            cleanDbResources(null, ps);
        }
    }
}
