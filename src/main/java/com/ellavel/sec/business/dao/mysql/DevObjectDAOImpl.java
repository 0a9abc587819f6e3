/*
 * Reads and inserts rows of GN_SEC_MODULE_OBJECTS and turns them into whatever DevObject subclass
 * the caller asks for. Most reads build a SELECT whose column list entityManager writes under a
 * table alias, bind the values, and let entityManager map rows back under that same alias.
 * Single-row lookups read only the first row and return null when there is none, and the name and
 * URL lookups share getFirst. getObjectsTreeInParentObject runs a stored procedure keyed by a
 * process id before it joins that procedure's table. getByModuleCodesOnly reads a fixed column
 * subset by position.
 */
package com.ellavel.sec.business.dao.mysql;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.DevObjectDAO;
import com.ellavel.sec.business.entity.DevObject;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * MySQL implementation of {@link DevObjectDAO}.
 */
public class DevObjectDAOImpl extends MySQLDAODbObject implements DevObjectDAO {

    /*
     * (non-Javadoc)
     * 
     * @see com.ellavel.sec.business.dao.DevObjectDAO#getByPK(java.lang.Class,
     * java.lang.Long)
     */
    @Override
    public <D extends DevObject> DevObject getByPK(Class<D> dtoType, Long devObjectCode) throws DAOException {
        // getConnection comes from the base class, and the connection is not passed to
        // cleanDbResources here; only the statement and result set opened in this method are.
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // parameters > code
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            // Writes the DevObject column list under alias MO, and fillDTO below reads the row
            // with the same class and alias, so change the two together.
            entityManager.appendEntitySelect(DevObject.class, "MO", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(" WHERE");
            sBuilder.append(" MO.MODOBJECT_CODE=?");
            ps = connection.prepareStatement(sBuilder.toString());
            // Binds the primary key, and the match is on MODOBJECT_CODE alone, so at most the
            // first matching row is read.
            setLong(ps, 1, devObjectCode);
            rs = ps.executeQuery();
            // An empty result yields null rather than an exception, so callers must check for it.
            if (!rs.next())
                return null;
            return entityManager.fillDTO(dtoType, DevObject.class, "MO", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // Runs on normal return, on the null return and after a failure alike, whenever the
            // try block was entered.
            cleanDbResources(rs, ps);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellavel.sec.business.dao.DevObjectDAO#getByUrl(java.lang.Class,
     * java.lang.String, java.lang.Long)
     */
    @Override
    public <D extends DevObject> DevObject getByUrl(Class<D> dtoType, String devObjectURL, Long moduleCode)
            throws DAOException {
        // The URL is compared with MODOBJECT_NAME; only pages (type 1) with FIRST_PARENT 0 qualify.
        return getFirst(dtoType, "MO.MODOBJTYPE_CODE=1 AND MO.MODOBJECT_NAME=? AND MO.FIRST_PARENT=0 AND MO.APPMODULE_CODE=?",
                devObjectURL, moduleCode);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellavel.sec.business.dao.DevObjectDAO#getByName(java.lang.Class,
     * java.lang.String, java.lang.Long)
     */
    @Override
    public <D extends DevObject> DevObject getByName(Class<D> dtoType, String devObjectName, Long moduleCode)
            throws DAOException {
        // Matches on name and module only, without the page-type and FIRST_PARENT filters of
        // getByUrl, so an object of any type can be returned.
        return getFirst(dtoType, "MO.MODOBJECT_NAME=? AND MO.APPMODULE_CODE=?", devObjectName, moduleCode);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellavel.sec.business.dao.DevObjectDAO#getByNameAndParent(java.
     * lang.Class, java.lang.String, java.lang.Long, java.lang.Long,
     * java.lang.Long)
     */
    @Override
    public <D extends DevObject> DevObject getByNameAndParent(Class<D> dtoType, String devObjectName, Long devObjectCode,
            Long moduleCode, Long modObjTypeCode) throws DAOException {
        // Plain equality on PARENT_MODOBJECT: objects with no parent never match.
        return getFirst(dtoType, "MO.MODOBJECT_NAME=? AND MO.PARENT_MODOBJECT=? AND MO.APPMODULE_CODE=? AND MO.MODOBJTYPE_CODE=?",
                devObjectName, devObjectCode, moduleCode, modObjTypeCode);
    }

    /**
     * The first object meeting the condition, its placeholders bound to values in order; null when
     * none does. No ORDER BY fixes which row comes first.
     */
    private <D extends DevObject> DevObject getFirst(Class<D> dtoType, String condition, Object... values)
            throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(DevObject.class, "MO", sBuilder);
            // The condition is appended as raw SQL, so its ? placeholders must line up in count
            // and order with the values passed in.
            sBuilder.append(" FROM GN_SEC_MODULE_OBJECTS MO WHERE ").append(condition);
            ps = connection.prepareStatement(sBuilder.toString());
            // setObject lets the driver pick the SQL type from each value's Java type; for example
            // getByName binds a String to parameter 1 and a Long to parameter 2.
            for (int i = 0; i < values.length; i++)
                ps.setObject(i + 1, values[i]);
            rs = ps.executeQuery();
            if (!rs.next())
                return null;
            return entityManager.fillDTO(dtoType, DevObject.class, "MO", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellavel.sec.business.dao.DevObjectDAO#getByModule(java.lang.
     * Class, java.lang.Long)
     */
    @Override
    public <T extends DevObject> List<T> getByModule(Class<T> dtoType, Long moduleCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // parameters > code
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(DevObject.class, "MO", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(" WHERE");
            sBuilder.append(" MO.APPMODULE_CODE=?");
            ps = connection.prepareStatement(sBuilder.toString());
            // Every object of the module is returned, whatever its type, level or parent.
            setLong(ps, 1, moduleCode);
            rs = ps.executeQuery();
            return entityManager.fillDTOsList(dtoType, DevObject.class, "MO", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellavel.sec.business.dao.DevObjectDAO#getParentObjectsInMdule(
     * java.lang.Class, java.lang.Long)
     */
    @Override
    public <T extends DevObject> List<T> getParentObjectsInMdule(Class<T> dtoType, Long moduleCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // parameters > code
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(DevObject.class, "MO", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(" WHERE");
            sBuilder.append(" MO.APPMODULE_CODE=?");
            sBuilder.append(" AND");
            // Only objects with no parent row qualify, that is the top level of the module's tree;
            // FIRST_PARENT plays no part here.
            sBuilder.append(" MO.PARENT_MODOBJECT IS NULL");
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, moduleCode);
            rs = ps.executeQuery();
            return entityManager.fillDTOsList(dtoType, DevObject.class, "MO", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellavel.sec.business.dao.DevObjectDAO#
     * getObjectsTreeInParentObject(java.lang.Class, java.lang.Long)
     */
    @Override
    public <T extends DevObject> List<T> getObjectsTreeInParentObject(Class<T> dtoType, Long parentObjectCode)
            throws DAOException {
        // P1-1:[pid,varchar,input] > Unique process id given to this fetching
        // Procedure.
        // P1-2:[code,bigint,input] > Parent level of entrance to the tree
        // hierarchy.
        // Procedure 1,1: gn_sec_daos__devobject__get_objects_tree__prepare
        final Connection connection = getConnection();
        String pid = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // pid is obtained on this connection before anything else, because both the procedure
            // call and the following select are keyed on it; it stays null if this step throws,
            // and that null reaches terminateProcess in finally.
            pid = initializeProcess(connection);
            // * Get values
            CallableStatement cs = null;
            try {
                // The procedure must finish before the select below, since the select reads the
                // rows left in gn_sec_daos__devobject__get_objects_tree__dev_obj_tree for this
                // pid.
                final String q = "CALL gn_sec_daos__devobject__get_objects_tree__prepare(?,?)";
                cs = connection.prepareCall(q);
                cs.setString(1, pid);
                setLong(cs, 2, parentObjectCode);
                cs.execute();
            } finally {
                // The callable statement is cleaned up in its own finally before the select is
                // prepared, so a failing call still reaches cleanup and the outer finally deals
                // only with ps and rs.
                cleanDbResources(null, cs);
                cs = null;
            }
            // * Fetch result
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(DevObject.class, "o", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS o");
            sBuilder.append(" JOIN");
            sBuilder.append(" gn_sec_daos__devobject__get_objects_tree__dev_obj_tree t");
            // Putting pid in the join condition limits the tree table to this process's rows, and
            // each matching MODOBJECT_CODE then pulls its full object row.
            sBuilder.append(" ON pid=? AND o.MODOBJECT_CODE=t.MODOBJECT_CODE");
            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, pid);
            rs = ps.executeQuery();
            return entityManager.fillDTOsList(dtoType, DevObject.class, "o", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // The process is ended before the statement cleanup and also when the fetch fails; pid
            // is null here if initializeProcess itself failed.
            terminateProcess(connection, pid);
            cleanDbResources(rs, ps);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ellavel.sec.business.dao.DevObjectDAO#add(com.ellavel.sec.business
     * .entity.DevObject)
     */
    @Override
    public void add(DevObject devObject) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            // Eleven columns in a fixed order that the bindings below follow, with the entity's id
            // written to MODOBJECT_NAME and its default business name to MODOBJECT_PROMPT;
            // MODOBJECT_CODE is left for the database to generate.
            String q = "INSERT INTO GN_SEC_MODULE_OBJECTS(MODOBJECT_NAME,MODOBJECT_PROMPT,DATABASE_OBJECT,MODOBJECT_PAGE,LEAF_FLAG,TREE_LEVEL,FIRST_PARENT,U_DEV,MODOBJTYPE_CODE,APPMODULE_CODE,PARENT_MODOBJECT) VALUES(?,?,?,?,?,?,?,?,?,?,?)";
            ps = connection.prepareStatement(q);
            ps.setString(1, devObject.getId());
            ps.setString(2, devObject.getDefaultBsnName());
            ps.setString(3, devObject.getDbObjectCode());
            ps.setString(4, devObject.getPage());
            setLong(ps, 5, devObject.getLeaf());
            setLong(ps, 6, devObject.getTreeLevel());
            setLong(ps, 7, devObject.getFirstParentCode());
            setLong(ps, 8, devObject.getUnderDevelopment());
            setLong(ps, 9, devObject.getObjectTypeCode());
            setLong(ps, 10, devObject.getModuleCode());
            setLong(ps, 11, devObject.getParentCode());
            ps.executeUpdate();
            // The generated key is read on the same connection straight after the insert and
            // stored back into the caller's object, which is how the caller learns the new code.
            devObject.setCode(getLastInsertId(connection));
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellavel.sec.business.dao.DevObjectDAO#getByModuleCodesOnly(java.
     * lang.Class, java.lang.Long)
     */
    @Override
    public <T extends DevObject> List<T> getByModuleCodesOnly(Class<T> dtoType, Long moduleCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // parameters > code
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            // These seven columns are read back by position in fillDevObjectList, so their order
            // must match indexes 1 to 7 there; name, prompt, database object and page are not
            // fetched and are not set by this method.
            sBuilder.append(" MO.MODOBJECT_CODE,");
            sBuilder.append(" MO.LEAF_FLAG,");
            sBuilder.append(" MO.TREE_LEVEL,");
            sBuilder.append(" MO.FIRST_PARENT,");
            sBuilder.append(" MO.MODOBJTYPE_CODE,");
            sBuilder.append(" MO.APPMODULE_CODE,");
            sBuilder.append(" MO.PARENT_MODOBJECT");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(" WHERE");
            sBuilder.append(" MO.APPMODULE_CODE=?");
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, moduleCode);
            rs = ps.executeQuery();
            return fillDevObjectList(dtoType, rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Filling {@link DevObject} list resultset.
     *
     * @param <T> the generic type
     * @param dtoType the dto type
     * @param rs the rs
     * @return the array list
     * @throws SQLException the sQL exception
     */
    private <T extends DevObject> List<T> fillDevObjectList(Class<T> dtoType, ResultSet rs) throws SQLException {
        List<T> doList = new ArrayList<T>();
        // A null result set gives an empty list rather than an exception.
        if (rs != null) {
            T devObject = null;
            while (rs.next()) {
                try {
                    // A fresh instance per row through dtoType's no-argument constructor, so each
                    // list element is a separate object.
                    devObject = dtoType.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // getLong returns 0 for SQL NULL, so a NULL in columns 1 to 6 becomes 0 in the
                // object.
                devObject.setCode(rs.getLong(1));
                devObject.setLeaf(rs.getLong(2));
                devObject.setTreeLevel(rs.getLong(3));
                devObject.setFirstParentCode(rs.getLong(4));
                devObject.setObjectTypeCode(rs.getLong(5));
                devObject.setModuleCode(rs.getLong(6));
                // The parent is tested with getObject first so that a top-level row keeps a null
                // parent instead of 0; for example PARENT_MODOBJECT NULL gives parentCode null,
                // while 42 gives 42L.
                devObject.setParentCode(rs.getObject(7) != null ? rs.getLong(7) : null);
                doList.add(devObject);
            }
        }
        return doList;
    }
}
