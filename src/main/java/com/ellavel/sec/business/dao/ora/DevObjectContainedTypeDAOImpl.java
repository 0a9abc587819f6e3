/*
 * Reads and edits the parent-to-child links between object types, which are kept as plain pairs of
 * type codes in GN_SEC_DEV_OBJ_TYP_HIERARCHY. When full type rows are wanted, the link table is
 * joined to GN_SEC_MOD_OBJ_TYPES. Each method takes a connection from the inherited getConnection,
 * builds its SQL in a StringBuilder and binds values through the inherited setLong. It then either
 * maps rows with the shared entityManager or runs an update. SQLExceptions are rethrown as
 * whatever getWrappedException returns, and the statement and any result set go to
 * cleanDbResources in a finally block on success and failure alike.
 */
package com.ellavel.sec.business.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.DevObjectContainedTypeDAO;
import com.ellavel.sec.business.entity.DevObjectContainedType;
import com.ellavel.sec.business.entity.DevObjectType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class DevObjectContainedTypeDAOImpl extends DAODbObject implements DevObjectContainedTypeDAO
{
    /**
     * Returns the types linked as children of devObjectType. devObjectType must be non-null,
     * because its code is read before binding.
     */
    @Override
    public <T extends DevObjectType> List<T> getByObjectType(Class<T> dtoType, DevObjectType devObjectType) throws DAOException
    {
        Connection connection;
        PreparedStatement ps = null;
        ResultSet rs = null;

        connection = getConnection();

        try
        {
            StringBuilder sBuilder;

            sBuilder = new StringBuilder("SELECT ");
            // The column list comes from the DevObjectType mapping under alias MOT, so
            // fillDTOsList below must be given the same alias to read the columns back.
            entityManager.appendEntitySelect(DevObjectType.class, "MOT", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_DEV_OBJ_TYP_HIERARCHY DOCT, GN_SEC_MOD_OBJ_TYPES MOT");
            sBuilder.append(" WHERE");
            sBuilder.append(" DOCT.PARENT_MODOBJTYPE = ?");
            sBuilder.append(" AND");
            sBuilder.append(" DOCT.CHILD_MODOBJTYPE = MOT.MODOBJTYPE_CODE");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, devObjectType.getCode());

            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, DevObjectType.class, "MOT", rs);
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
     * Returns every type that is not a child of devObjectType, including devObjectType itself
     * unless it is linked to itself. For example, if type 5 has children 7 and 9, calling with 5
     * returns all types except 7 and 9.
     */
    @Override
    public <T extends DevObjectType> List<T> getNotLinkedTypes(Class<T> dtoType, DevObjectType devObjectType) throws DAOException
    {
        Connection connection;
        PreparedStatement ps = null;
        ResultSet rs = null;

        connection = getConnection();

        try
        {
            StringBuilder sBuilder;

            sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(DevObjectType.class, "MOT", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MOD_OBJ_TYPES MOT");
            sBuilder.append(" LEFT JOIN");
            sBuilder.append(" GN_SEC_DEV_OBJ_TYP_HIERARCHY DOCT");
            sBuilder.append(" ON");
            sBuilder.append(" DOCT.CHILD_MODOBJTYPE = MOT.MODOBJTYPE_CODE");
            sBuilder.append(" AND");
            // The parent filter sits in the ON clause rather than WHERE so that the left join only
            // matches this parent's links. Moved to WHERE, it would contradict the IS NULL test
            // below and the query would return nothing.
            sBuilder.append(" DOCT.PARENT_MODOBJTYPE = ?");
            sBuilder.append(" WHERE");
            // Types with no matching link get NULL in every DOCT column, so only types not yet
            // linked to the parent survive.
            sBuilder.append(" DOCT.PARENT_MODOBJTYPE IS NULL");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, devObjectType.getCode());

            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, DevObjectType.class, "MOT", rs);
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
     * Looks up one link row by its DEVTYPEPROPERTY_CODE and returns null when none exists. If
     * several rows matched, only the first would be mapped.
     */
    @Override
    public <T extends DevObjectContainedType> DevObjectContainedType getByPK(Class<T> dtoType, Long objectTypePropertyCode) throws DAOException
    {
        Connection connection;
        PreparedStatement ps = null;
        ResultSet rs = null;

        connection = getConnection();

        try
        {
            StringBuilder sBuilder;

            sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(DevObjectContainedType.class, "DT", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_DEV_OBJ_TYP_HIERARCHY DT");
            sBuilder.append(" WHERE");
            sBuilder.append(" DT.DEVTYPEPROPERTY_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, objectTypePropertyCode);

            rs = ps.executeQuery();

            if (!rs.next())
            {
                return null;
            }

            // fillDTO reads the current row, which is why the rs.next() check above must come
            // first.
            return (DevObjectContainedType) entityManager.fillDTO(dtoType, DevObjectContainedType.class, "DT", rs);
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
     * Records devObjectContainedType as a child of parentObjectCode. Only the type's code is
     * stored.
     */
    @Override
    public void add(DevObjectType devObjectContainedType, Long parentObjectCode) throws DAOException
    {
        Connection connection;

        PreparedStatement ps = null;

        connection = getConnection();

        try
        {

            StringBuilder sBuilder;

            sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" GN_SEC_DEV_OBJ_TYP_HIERARCHY ");
            sBuilder.append(" (");
            sBuilder.append(" PARENT_MODOBJTYPE, CHILD_MODOBJTYPE");
            sBuilder.append(" )");
            sBuilder.append(" VALUES");
            sBuilder.append(" ( ?,? )");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, parentObjectCode);
            setLong(ps, 2, devObjectContainedType.getCode());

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

    /**
     * Removes the link between parentObjectCode and its child objectTypeCode. The parameters
     * arrive child first but are bound parent first to match the WHERE clause. A missing link
     * simply deletes no rows.
     */
    @Override
    public void delete(Long objectTypeCode, Long parentObjectCode) throws DAOException
    {
        Connection connection;
        PreparedStatement ps = null;

        connection = getConnection();

        try
        {
            StringBuilder sBuilder;

            sBuilder = new StringBuilder("DELETE ");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_DEV_OBJ_TYP_HIERARCHY DT");
            sBuilder.append(" WHERE");
            sBuilder.append(" DT.PARENT_MODOBJTYPE = ?");
            sBuilder.append(" AND");
            sBuilder.append(" DT.CHILD_MODOBJTYPE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, parentObjectCode);
            setLong(ps, 2, objectTypeCode);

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
