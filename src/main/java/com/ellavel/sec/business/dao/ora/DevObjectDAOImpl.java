/*
 * Loads and inserts objects of GN_SEC_MODULE_OBJECTS, which form a tree per module through
 * PARENT_MODOBJECT and carry a type code, leaf flag, tree level and first-parent code. Lookups
 * return one mapped object or null, list queries return every matching row, and one Oracle
 * hierarchical query walks a subtree. Most reads let the inherited entityManager build the column
 * list and map rows under alias MO. getByModuleCodesOnly instead selects a fixed seven-column list
 * and maps it by position in fillDevObjectList. Insertion runs an anonymous PL/SQL block so that
 * the database-generated code is written back onto the passed object.
 */
package com.ellavel.sec.business.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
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

import oracle.jdbc.OracleTypes;

public class DevObjectDAOImpl extends DAODbObject implements DevObjectDAO
{
    /**
     * Fetches one object by MODOBJECT_CODE, returning null when no row matches.
     */
    @Override
    public <D extends DevObject> DevObject getByPK(Class<D> dtoType, Long devObjectCode) throws DAOException
    {
        Connection connection;

        PreparedStatement ps = null;
        ResultSet rs = null;

        connection = getConnection();

        try
        {

            StringBuilder sBuilder;

            sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(DevObject.class, "MO", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(" WHERE");
            sBuilder.append(" MO.MODOBJECT_CODE=?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, devObjectCode);

            rs = ps.executeQuery();
            // Without this check fillDTO would read before the first row. The early return makes a
            // missing object a null result rather than an exception.
            if (!rs.next())
            {
                return null;
            }

            return (DevObject) entityManager.fillDTO(dtoType, DevObject.class, "MO", rs);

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

    /**
     * Finds an object by exact MODOBJECT_NAME within one module. If several objects in the module
     * share the name, only the first row returned is mapped.
     */
    @Override
    public <D extends DevObject> DevObject getByName(Class<D> dtoType, String devObjectName, Long moduleCode) throws DAOException
    {
        Connection connection;

        PreparedStatement ps = null;
        ResultSet rs = null;

        connection = getConnection();

        try
        {

            StringBuilder sBuilder;

            sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(DevObject.class, "MO", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(" WHERE");
            sBuilder.append(" MO.MODOBJECT_NAME=? And MO.APPMODULE_CODE=? ");

            ps = connection.prepareStatement(sBuilder.toString());

            ps.setString(1, devObjectName);

            setLong(ps, 2, moduleCode);
            rs = ps.executeQuery();
            if (!rs.next())
            {
                return null;
            }

            return (DevObject) entityManager.fillDTO(dtoType, DevObject.class, "MO", rs);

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
    /**
     * Narrows the name lookup to one parent and one object type as well as the module, returning
     * null when nothing matches.
     */
    @Override
    public <D extends DevObject> DevObject getByNameAndParent(Class<D> dtoType, String devObjectName,Long devObjectCode, Long moduleCode, Long modObjTypeCode)
            throws DAOException {
        Connection connection;

        PreparedStatement ps = null;
        ResultSet rs = null;

        connection = getConnection();

        try
        {

            StringBuilder sBuilder;

            sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(DevObject.class, "MO", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(" WHERE");
            // An equality test never matches a NULL PARENT_MODOBJECT, so top-level objects cannot
            // be found here. getParentObjectsInMdule selects those with IS NULL instead.
            sBuilder.append(" MO.MODOBJECT_NAME=? and Mo.PARENT_MODOBJECT=?  And MO.APPMODULE_CODE=?"
            		+ " and MO.MODOBJTYPE_CODE=? ");

            ps = connection.prepareStatement(sBuilder.toString());

            ps.setString(1, devObjectName);

            setLong(ps, 2, devObjectCode);
            setLong(ps, 3, moduleCode);
            setLong(ps, 4, modObjTypeCode);
            
            rs = ps.executeQuery();
            if (!rs.next())
            {
                return null;
            }

            return (DevObject) entityManager.fillDTO(dtoType, DevObject.class, "MO", rs);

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
    /**
     * Despite its parameter name, devObjectURL is compared with MODOBJECT_NAME. The match is
     * restricted to rows with type code 1 and FIRST_PARENT equal to 0 in the given module, and the
     * method returns null when nothing matches.
     */
    @Override
    public <D extends DevObject> DevObject getByUrl(Class<D> dtoType, String devObjectURL, Long moduleCode) throws DAOException
    {
        Connection connection;
        PreparedStatement ps = null;
        ResultSet rs = null;

        connection = getConnection();

        try
        {

            StringBuilder sBuilder;

            sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(DevObject.class, "MO", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(" WHERE MO.MODOBJTYPE_CODE=1 ");
            sBuilder.append(" and MO.MODOBJECT_NAME=? and Mo.FIRST_PARENT=0  And MO.APPMODULE_CODE=?");

            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, devObjectURL);
            setLong(ps, 2, moduleCode);
            rs = ps.executeQuery();
            if (!rs.next())
            {
                return null;
            }
            return (DevObject) entityManager.fillDTO(dtoType, DevObject.class, "MO", rs);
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

    /**
     * Returns every object in the module at any depth. The order is not fixed, because the query
     * has no ORDER BY.
     */
    @Override
    public <T extends DevObject> List<T> getByModule(Class<T> dtoType, Long moduleCode) throws DAOException
    {
        Connection connection;
        PreparedStatement ps = null;
        ResultSet rs = null;

        connection = getConnection();

        try
        {

            StringBuilder sBuilder;

            sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(DevObject.class, "MO", sBuilder);

            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(" WHERE");
            sBuilder.append(" MO.APPMODULE_CODE=?");
            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, moduleCode);

            rs = ps.executeQuery();
            return entityManager.fillDTOsList(dtoType, DevObject.class, "MO", rs);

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

    /**
     * Returns only the module's roots, that is objects whose parent column is NULL.
     */
    @Override
    public <T extends DevObject> List<T> getParentObjectsInMdule(Class<T> dtoType, Long moduleCode) throws DAOException
    {
        Connection connection;
        PreparedStatement ps = null;
        ResultSet rs = null;

        connection = getConnection();

        try
        {

            StringBuilder sBuilder;

            sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(DevObject.class, "MO", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(" WHERE");
            sBuilder.append(" MO.APPMODULE_CODE=?");
            sBuilder.append(" AND");
            sBuilder.append(" MO.PARENT_MODOBJECT IS NULL");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, moduleCode);
            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, DevObject.class, "MO", rs);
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

    /**
     * Returns the object parentObjectCode together with all its descendants at every depth.
     * Without an ORDER BY, Oracle returns them in hierarchical order, each parent before its
     * children. An unknown code yields no rows.
     */
    @Override
    public <T extends DevObject> List<T> getObjectsTreeInParentObject(Class<T> dtoType, Long parentObjectCode) throws DAOException
    {
        Connection connection;

        PreparedStatement ps = null;
        ResultSet rs = null;

        connection = getConnection();

        try
        {

            StringBuilder sBuilder;

            sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(DevObject.class, "MO", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(" START WITH");
            sBuilder.append(" MO.MODOBJECT_CODE=?");
            // PRIOR on MODOBJECT_CODE makes each returned row's code the parent to look for next,
            // so the walk goes down the tree. Putting PRIOR on PARENT_MODOBJECT instead would walk
            // up toward the root.
            sBuilder.append(" CONNECT BY PRIOR");
            sBuilder.append(" MO.MODOBJECT_CODE=MO.PARENT_MODOBJECT");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, parentObjectCode);

            rs = ps.executeQuery();
            return entityManager.fillDTOsList(dtoType, DevObject.class, "MO", rs);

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

    /**
     * Inserts devObject and then sets its code to the value the database generated, so callers can
     * use devObject.getCode() right after this returns.
     */
    @Override
    public void add(DevObject devObject) throws DAOException
    {
        Connection connection;

        CallableStatement cs = null;
        connection = getConnection();

        try
        {

            StringBuilder sBuilder;

            // Wrapping the INSERT in a PL/SQL block lets RETURNING INTO write the generated code
            // into a bind variable. The eleven ? in VALUES are inputs, and the twelfth ? receives
            // the new code.
            sBuilder = new StringBuilder("BEGIN");
            sBuilder.append(" INSERT INTO ");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS ");
            sBuilder.append(" (");
            sBuilder.append(" MODOBJECT_NAME, MODOBJECT_PROMPT, DATABASE_OBJECT, ");
            sBuilder.append(" MODOBJECT_PAGE, LEAF_FLAG, TREE_LEVEL, ");
            sBuilder.append(" FIRST_PARENT, U_DEV, MODOBJTYPE_CODE, ");
            sBuilder.append(" APPMODULE_CODE, PARENT_MODOBJECT");
            sBuilder.append(" )");
            sBuilder.append(" VALUES");
            sBuilder.append(" ( ?,?,?,?,?,?,?,?,?,?,? )");
            sBuilder.append(" RETURNING ");
            sBuilder.append(" MODOBJECT_CODE INTO ?; ");
            sBuilder.append(" END; ");

            cs = connection.prepareCall(sBuilder.toString());

            // Bind order must follow the column list above: MODOBJECT_NAME gets getId,
            // MODOBJECT_PROMPT gets getDefaultBsnName, and so on through PARENT_MODOBJECT at index
            // 11.
            cs.setString(1, devObject.getId());
            cs.setString(2, devObject.getDefaultBsnName());
            cs.setString(3, devObject.getDbObjectCode());
            cs.setString(4, devObject.getPage());
            setLong(cs, 5, devObject.getLeaf());
            setLong(cs, 6, devObject.getTreeLevel());
            setLong(cs, 7, devObject.getFirstParentCode());
            setLong(cs, 8, devObject.getUnderDevelopment());
            setLong(cs, 9, devObject.getObjectTypeCode());
            setLong(cs, 10, devObject.getModuleCode());
            setLong(cs, 11, devObject.getParentCode());

            // Registering index 12 as an out parameter is what lets cs.getLong(12) read the
            // generated code once the block has run.
            cs.registerOutParameter(12, OracleTypes.NUMBER);

            cs.executeUpdate();
            
            devObject.setCode(cs.getLong(12));

        }
        catch (SQLException e)
        {
            throw getWrappedException(e);
        }
        finally
        {
            cleanDbResources(null, cs);
        }
    }

    /**
     * Loads only the code and hierarchy columns of each object in the module.
     */
    @Override
    public <T extends DevObject> List<T> getByModuleCodesOnly(Class<T> dtoType, Long moduleCode) throws DAOException
    {
        Connection connection;
        PreparedStatement ps = null;
        ResultSet rs = null;

        connection = getConnection();

        try
        {

            StringBuilder sBuilder;

            sBuilder = new StringBuilder("SELECT ");

            // These columns are listed in the exact order fillDevObjectList reads them by index.
            // Adding, removing or reordering one here needs the same change there.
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

    /**
     * Builds one DTO per row by column position, returning an empty list when rs is null or holds
     * no rows. dtoType needs an accessible no-argument constructor for newInstance.
     */
    private <T extends DevObject> List<T> fillDevObjectList(Class<T> dtoType, ResultSet rs) throws SQLException
    {
        List<T> doList = new ArrayList<T>();
        if (null != rs)
        {
            T devObject = null;
            while (rs.next())
            {
                try
                {
                    devObject = dtoType.newInstance();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // getLong returns 0 for SQL NULL, so a NULL in any of columns 1 to 6 arrives on
                // the object as 0.
                devObject.setCode(rs.getLong(1));

                devObject.setLeaf(rs.getLong(2));
                devObject.setTreeLevel(rs.getLong(3));
                devObject.setFirstParentCode(rs.getLong(4));
                devObject.setObjectTypeCode(rs.getLong(5));

                devObject.setModuleCode(rs.getLong(6));

                // The parent column is tested with getObject first so that a root object keeps a
                // null parent code instead of the 0 that getLong would give.
                devObject.setParentCode(rs.getObject(7) != null ? rs.getLong(7) : null);

                doList.add(devObject);

            }
        }

        return doList;
    }
}
