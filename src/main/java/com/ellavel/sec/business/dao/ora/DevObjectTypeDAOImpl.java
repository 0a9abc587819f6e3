/*
 * Reads and writes rows of GN_SEC_MOD_OBJ_TYPES for DevObjectType entities over JDBC. Two queries
 * map rows into a DTO class the caller chooses, through the inherited entityManager, while add,
 * update and delete each act on one object or code. Every method takes the connection from
 * getConnection, builds its SQL in a StringBuilder and binds parameters by position. It hands its
 * statement (and result set, for queries) to cleanDbResources in a finally block, and rethrows
 * whatever getWrappedException returns for a caught SQLException.
 */
package com.ellavel.sec.business.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.DevObjectTypeDAO;
import com.ellavel.sec.business.entity.DevObjectType;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

public class DevObjectTypeDAOImpl
        extends DAODbObject
        implements DevObjectTypeDAO {

    @Override
    @SuppressWarnings("unchecked")
    public <T extends DevObjectType> List<T> getByTechnology(Class<T> dtoType, Long devTechnologyCode)
            throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            // The alias MOT given here also names the table in the FROM clause and is passed again
            // to fillDTOsList, so all three uses must be changed together.
            entityManager.appendEntitySelect(DevObjectType.class, "MOT", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MOD_OBJ_TYPES MOT");
            sBuilder.append(" WHERE");
            sBuilder.append(" MOT.TECHNOLOGY_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, devTechnologyCode);
            rs = ps.executeQuery();
            // Java evaluates the return expression before the finally block runs, so the list is
            // fully built from rs before rs and ps reach cleanDbResources.
            return entityManager.fillDTOsList(dtoType, DevObjectType.class, "MOT", rs);
        }
        catch(SQLException e) {
            throw getWrappedException(e);
        }
        finally {
            cleanDbResources(rs, ps);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends DevObjectType> DevObjectType getByPK(Class<T> dtoType, Long objectTypeCode)
            throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(DevObjectType.class, "DT", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MOD_OBJ_TYPES DT");
            sBuilder.append(" WHERE");
            sBuilder.append(" DT.MODOBJTYPE_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, objectTypeCode);
            rs = ps.executeQuery();
            // Only the first row is mapped; any further rows with the same code would be ignored.
            if (!rs.next())
                return null;
            return (DevObjectType)entityManager.fillDTO(dtoType, DevObjectType.class, "DT", rs);
        }
        catch(SQLException e) {
            throw getWrappedException(e);
        }
        finally {
            cleanDbResources(rs, ps);
        }
    }

    @Override
    public void add(DevObjectType devObjectType)
            throws DAOException {
        Connection connection = getConnection();
        CallableStatement cs = null;

        try {
            // The INSERT is wrapped in an anonymous PL/SQL block so that RETURNING ... INTO can
            // pass the MODOBJTYPE_CODE the database assigns back through a bind variable, which is
            // why prepareCall and a CallableStatement are used here.
            StringBuilder sBuilder = new StringBuilder("BEGIN");
            sBuilder.append(" INSERT INTO");
            sBuilder.append(" GN_SEC_MOD_OBJ_TYPES");
            sBuilder.append(" (");
            sBuilder.append(" MODOBJTYPE_NAME, ROOT, TECHNOLOGY_CODE"); // 3
            sBuilder.append(" )");
            sBuilder.append(" VALUES");
            sBuilder.append(" ( ?,?,? )");
            sBuilder.append(" RETURNING");
            sBuilder.append(" MODOBJTYPE_CODE INTO ?;");
            sBuilder.append(" END;");

            cs = connection.prepareCall(sBuilder.toString());

            cs.setString(1, devObjectType.getName());
            setLong(cs, 2, devObjectType.getRoot());
            setLong(cs, 3, devObjectType.getTechnologyCode());

            // Index 4 is the placeholder after RETURNING, following the three input values; adding
            // a column to the INSERT shifts this index and the getLong call below.
            cs.registerOutParameter(4, Types.NUMERIC);

            cs.executeUpdate();

            // The assigned code is written back onto the caller's object, so after add the same
            // instance can be used for update or delete; JDBC getLong yields 0 for an SQL NULL.
            devObjectType.setCode(cs.getLong(4));
        }
        catch (SQLException e) {
            throw getWrappedException(e);
        }
        finally {
            cleanDbResources(null, cs);
        }
    }


    @Override
    public void update(DevObjectType devObjectType)
            throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;

        try {
            // Only the name changes; ROOT and TECHNOLOGY_CODE keep their inserted values. The row
            // count from executeUpdate is not checked, so a code that matches no row changes
            // nothing and raises no error.
            StringBuilder sBuilder = new StringBuilder("UPDATE ");
            sBuilder.append(" GN_SEC_MOD_OBJ_TYPES ");
            sBuilder.append(" SET");
            sBuilder.append(" MODOBJTYPE_NAME = ?");
            sBuilder.append(" WHERE");
            sBuilder.append(" MODOBJTYPE_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            ps.setString(1, devObjectType.getName());

            setLong(ps, 2, devObjectType.getCode());

            ps.executeUpdate();
        }
        catch(SQLException e) {
            throw getWrappedException(e);
        }
        finally {
            cleanDbResources(null, ps);
        }
    }

    @Override
    public void delete(Long devObjectTypeCode)
            throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;

        try {
            // Removes the rows whose MODOBJTYPE_CODE equals the given code; when none match,
            // nothing is deleted and no error is raised.
            StringBuilder sBuilder = new StringBuilder("DELETE ");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MOD_OBJ_TYPES DT");
            sBuilder.append(" WHERE");
            sBuilder.append(" DT.MODOBJTYPE_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, devObjectTypeCode);

            ps.executeUpdate();
        }
        catch(SQLException e) {
            throw getWrappedException(e);
        }
        finally {
            cleanDbResources(null, ps);
        }
    }

}
