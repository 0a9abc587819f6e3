/*
 * Reads and writes business-object rows in GN_SEC_BSN_OBJECTS over JDBC, using the connection,
 * entityManager and helper methods inherited from DAODbObject. Each method builds its SQL in a
 * StringBuilder, binds values to placeholders, executes, and maps rows to the caller's requested
 * BsnObject subtype through entityManager, or through fillBsnObjectList for the narrow column
 * query. Every SQLException is rethrown as a DAOException by getWrappedException, and the finally
 * blocks hand the result set and statement to cleanDbResources; the connection itself is not
 * passed there. Two queries use Oracle's START WITH / CONNECT BY PRIOR to walk parent-child trees,
 * and add uses an anonymous PL/SQL block to read back the generated key.
 */
package com.ellavel.sec.business.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.BsnObjectDAO;
import com.ellavel.sec.business.entity.BsnObject;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * Title: 			BsnObjectDAOImpl
 * Description: 	BsnObjectDAOImpl
 * </pre>
 */
public class BsnObjectDAOImpl
        extends DAODbObject
        implements BsnObjectDAO {

    /**
     * Only the development object code is used as a filter; the business name is not applied.
     */
    @Override
    public <T extends BsnObject> BsnObject getByDevObjectAndBsnName(Class<T> dtoType, Long devObjectCode, String bsnName) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            // appendEntitySelect writes the BsnObject column list qualified with the alias "BSN";
            // that alias must match the one in the FROM clause and the one later passed to
            // fillDTO, or the columns will not resolve.
            entityManager.appendEntitySelect(
                    BsnObject.class, // DTO class
                    "BSN", // DTO alias
                    sBuilder
            );
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BSN");
            sBuilder.append(" WHERE");
            // Several rows can share a module object code, and the query has no ORDER BY, so which
            // matching row is read first is not fixed by this code.
            sBuilder.append(" BSN.MODOBJECT_CODE = ?  ");

            // create statement
            ps = connection.prepareStatement(
                    sBuilder.toString()
            );
            setLong(ps, 1, devObjectCode);

            // create resultset
            rs = ps.executeQuery();

            // fill the result
            if (!rs.next()) {
                // A missing match gives null rather than an exception, so callers must check the
                // result.
                return null;
            }
            // fillDTO maps the row that rs.next() has just positioned; any further matching rows
            // are left unread.
            return entityManager.fillDTO(
                    dtoType, // DTO class
                    BsnObject.class, // DTO class
                    "BSN", // DTO alias
                    rs // result set
            );
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * @param dtoType DTO Class to use as a return type
     * @param devObjectCode the development object's code
     * @return the list of DTOs retrieved from the database
     * @throws DAOException if any problem occurs
     */
    @Override
    public <T extends BsnObject> List<T> getByDevObject(Class<T> dtoType, Long devObjectCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(
                    BsnObject.class, // DTO class
                    "BO", // DTO alias
                    sBuilder
            );
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BO");
            sBuilder.append(" WHERE");
            // The subquery gathers the given module object's code together with the codes of all
            // its descendants, following PARENT_MODOBJECT links downward. For example, if 10 is
            // the parent of 11 and 11 is the parent of 12, passing 10 selects business objects
            // attached to 10, 11 or 12.
            sBuilder.append(" BO.MODOBJECT_CODE IN ");
            sBuilder.append(" (");
            sBuilder.append(" SELECT MO.MODOBJECT_CODE");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(" START WITH");
            sBuilder.append(" MO.MODOBJECT_CODE=?");
            sBuilder.append(" CONNECT BY PRIOR");
            sBuilder.append(" MO.MODOBJECT_CODE=MO.PARENT_MODOBJECT");
            sBuilder.append(" )");
            // create statement
            ps = connection.prepareStatement(sBuilder.toString());
            // The only placeholder is the START WITH root, so the whole subtree depends on this
            // single bound code.
            setLong(ps, 1, devObjectCode);
            // create resultset
            rs = ps.executeQuery();
            // fill the result
            return entityManager.fillDTOsList(dtoType, BsnObject.class, "BO", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * @param dtoType DTO Class to use as a return type
     * @param devObjectCode the development object's code
     * @return the list of DTOs retrieved from the database
     * @throws DAOException if any problem occurs
     */
    @Override
    public <T extends BsnObject> List<T> getParentObjectsInDevObject(Class<T> dtoType, Long devObjectCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(
                    BsnObject.class, // DTO class
                    "BO", // DTO alias
                    sBuilder
            );
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BO");
            sBuilder.append(" WHERE");
            // This matches only the given module object itself, with no descendant walk. It
            // therefore returns a subset of what getByDevObject returns for the same code, and
            // PARENT_BSNOBJECT is not filtered.
            sBuilder.append(" BO.MODOBJECT_CODE=?");

            // create statement
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, devObjectCode);
            // create resultset
            rs = ps.executeQuery();
            // fill the result
            return entityManager.fillDTOsList(dtoType, BsnObject.class, "BO", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * @param dtoType DTO Class to use as a return type
     * @param objectCode the business object's code
     * @return the DTO retrieved from the database
     * @throws DAOException if any problem occurs
     */
    @Override
    public <T extends BsnObject> BsnObject getByPK(Class<T> dtoType, Long objectCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(
                    BsnObject.class, // DTO class
                    "BSN", // DTO alias
                    sBuilder
            );
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BSN");
            sBuilder.append(" WHERE");
            // BSNOBJECT_CODE is the key that add reads back and update filters on, so at most one
            // row is expected here.
            sBuilder.append(" BSN.BSNOBJECT_CODE = ?");


            // create statement
            ps = connection.prepareStatement(
                    sBuilder.toString()
            );
            setLong(ps, 1, objectCode);
            // create resultset
            rs = ps.executeQuery();

            // fill the result
            if (!rs.next()) {
                // Returns null when no business object has this code.
                return null;
            }
            return entityManager.fillDTO(
                    dtoType, // DTO class
                    BsnObject.class, // DTO class
                    "BSN", // DTO alias
                    rs // result set
            );
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * @param bsnObject the business object to save
     * @throws DAOException if any problem occurs
     */
    @Override
    public void add(BsnObject bsnObject) throws DAOException {
        Connection connection = getConnection();
        CallableStatement cs = null;
        try {
            // The insert is wrapped in a BEGIN ... END block so that RETURNING ... INTO can pass
            // the new BSNOBJECT_CODE back through a bind variable. The code column is not in the
            // insert list, so its value comes from the database.
            StringBuilder sBuilder = new StringBuilder("BEGIN");

            sBuilder.append(" INSERT INTO");
            sBuilder.append(" GN_SEC_BSN_OBJECTS");
            sBuilder.append(" (");
            sBuilder.append(" BSNOBJECT_NAME, MODOBJECT_CODE, PARENT_BSNOBJECT");
            sBuilder.append(" )");
            sBuilder.append(" VALUES");
            sBuilder.append(" ( ?,?,? )");
            sBuilder.append(" RETURNING");
            sBuilder.append(" BSNOBJECT_CODE INTO ?;");

            sBuilder.append(" END;");

            // create statement
            cs = connection.prepareCall(sBuilder.toString());

            // set parameters
            cs.setString(1, bsnObject.getName());
            // Parameters are bound by position to the column list BSNOBJECT_NAME, MODOBJECT_CODE,
            // PARENT_BSNOBJECT, so reordering either side breaks the mapping.
            setLong(cs, 2, bsnObject.getDevObjectCode());
            setLong(cs, 3, bsnObject.getParentCode());
            // The out parameter has to be registered before execution. Afterwards cs.getLong(4)
            // writes the generated code back into the same bsnObject instance the caller passed
            // in.
            cs.registerOutParameter(4, Types.NUMERIC);

            // execute query
            cs.executeUpdate();
            // set the generated code
            bsnObject.setCode(
                    cs.getLong(4)
            );
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // No result set is opened here, so only the statement is handed over for cleanup.
            cleanDbResources(null, cs);
        }
    }

    /**
     * Joins a module's objects to their business objects and keeps only module objects whose
     * PARENT_MODOBJECT is null, so only top-level objects of the module are returned, sorted by
     * business name. Business objects under nested module objects are excluded.
     */
    @Override
    public <T extends BsnObject> List<T> getObjectsInModule(Class<T> dtoType, Long moduleCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(
                    BsnObject.class, // DTO class
                    "BSN", // DTO alias
                    sBuilder
            );
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO,");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BSN");
            sBuilder.append(" WHERE");
            sBuilder.append(" MO.APPMODULE_CODE = ?");
            sBuilder.append(" AND");
            sBuilder.append(" MO.MODOBJECT_CODE = BSN.MODOBJECT_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" MO.PARENT_MODOBJECT IS NULL");
            sBuilder.append(" ORDER BY BSN.BSNOBJECT_NAME");

            // create statement
            ps = connection.prepareStatement(
                    sBuilder.toString()
            );
            setLong(ps, 1, moduleCode);

            // create resultset
            rs = ps.executeQuery();

            // fill the result
            return entityManager.fillDTOsList(
                    dtoType, // DTO class
                    BsnObject.class, // DTO class
                    "BSN", // DTO alias
                    rs // result set
            );
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Returns the given business object itself plus every descendant reached through
     * PARENT_BSNOBJECT. For example, starting at 5 with children 6 and 7 and grandchild 8 (under
     * 6) yields 5, 6, 8, 7. Without an ORDER BY, Oracle returns the rows in hierarchical order,
     * each parent before its children. An unknown code gives an empty list.
     */
    @Override
    public <T extends BsnObject> List<T> getSubObjectsInObject(Class<T> dtoType, Long objectCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(
                    BsnObject.class, // DTO class
                    "BSN", // DTO alias
                    sBuilder
            );
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BSN");
            sBuilder.append(" START WITH");
            sBuilder.append(" BSN.BSNOBJECT_CODE = ?");
            sBuilder.append(" CONNECT BY PRIOR");
            sBuilder.append(" BSN.BSNOBJECT_CODE = BSN.PARENT_BSNOBJECT");
            // create statement
            ps = connection.prepareStatement(
                    sBuilder.toString()
            );
            setLong(ps, 1, objectCode);
            // create resultset
            rs = ps.executeQuery();
            // fill the result
            return entityManager.fillDTOsList(
                    dtoType, // DTO class
                    BsnObject.class, // DTO class
                    "BSN", // DTO alias
                    rs // result set
            );
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * @param bsnObject the business object to be modified
     * @throws DAOException if any database problem occurs
     */
    @Override
    public void update(BsnObject bsnObject) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            // Only BSNOBJECT_NAME is changed; the module object and parent links stay as they were
            // stored by add.
            StringBuilder sBuilder = new StringBuilder("UPDATE GN_SEC_BSN_OBJECTS");
            sBuilder.append(" SET");
            sBuilder.append(" BSNOBJECT_NAME = ?");
            sBuilder.append(" WHERE");
            sBuilder.append(" BSNOBJECT_CODE = ?");
            // create statement
            ps = connection.prepareStatement(
                    sBuilder.toString()
            );
            // set parameters
            ps.setString(1, bsnObject.getName());
            setLong(ps, 2, bsnObject.getCode());

            // execute query
            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }

    }

    /**
     * Uses the same subtree walk as getByDevObject but selects just three columns and maps them by
     * hand. The returned objects therefore carry only their code, module object code and parent
     * code; the name and other entity fields are left at whatever the no-arg constructor sets.
     */
    @Override
    public <T extends BsnObject> List<T> getByDevObjectCodesOnly(Class<T> dtoType, Long devObjectCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            // The column order here must match the positional reads in fillBsnObjectList: 1 is the
            // code, 2 the module object code, 3 the parent code.
            sBuilder.append(" BO.BSNOBJECT_CODE,");
            sBuilder.append(" BO.MODOBJECT_CODE,");
            sBuilder.append(" BO.PARENT_BSNOBJECT");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BO");
            sBuilder.append(" WHERE");
            sBuilder.append(" BO.MODOBJECT_CODE IN ");
            sBuilder.append(" (");
            sBuilder.append(" SELECT MO.MODOBJECT_CODE");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(" START WITH");
            sBuilder.append(" MO.MODOBJECT_CODE=?");
            sBuilder.append(" CONNECT BY PRIOR");
            sBuilder.append(" MO.MODOBJECT_CODE=MO.PARENT_MODOBJECT");
            sBuilder.append(" )");
            // create statement
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, devObjectCode);
            // create resultset
            rs = ps.executeQuery();
            // fill the result
            return fillBsnObjectList(dtoType, rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Creates one DTO per row through dtoType's no-arg constructor, so the requested subtype must
     * have an accessible one. Columns are read by position, not by name.
     */
    private <T extends BsnObject> List<T> fillBsnObjectList(Class<T> dtoType, ResultSet rs) throws SQLException {
        List<T> boList = new ArrayList<T>();
        // A null result set yields an empty list rather than null.
        if (rs != null) {
            while (rs.next()) {
                T bo = null;
                try {
                    bo = dtoType.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bo.setCode(rs.getLong(1));
                bo.setDevObjectCode(rs.getLong(2));
                // getLong returns 0 for SQL NULL, so getObject is checked first. This keeps the
                // parent code null for root business objects instead of turning it into 0.
                bo.setParentCode(rs.getObject(3) != null ? rs.getLong(3) : null);
                boList.add(bo);
            }

        }

        // The list keeps the row order the query returned and is empty when no rows matched.
        return boList;
    }
}
