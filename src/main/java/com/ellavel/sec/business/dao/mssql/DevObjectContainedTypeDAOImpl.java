/*
 * Reads and writes the parent-child links between object types held in
 * GN_SEC_DEV_OBJ_TYP_HIERARCHY, where each row pairs a PARENT_MODOBJTYPE with a CHILD_MODOBJTYPE.
 * Each method takes a connection from the inherited base class, builds its SQL text in a
 * StringBuilder, binds values by position, runs the statement, and releases the result set and
 * statement in finally, rethrowing SQLException through getWrappedException. The two list queries
 * join to GN_SEC_MOD_OBJ_TYPES and map only the type columns under the MOT alias. The alias given
 * to appendEntitySelect and fillDTOsList must therefore match the one written in the FROM clause.
 */
package com.ellavel.sec.business.dao.mssql;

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

public class DevObjectContainedTypeDAOImpl extends DAODbObject implements DevObjectContainedTypeDAO {

    /**
     * Returns the types linked as children of devObjectType. The inner join keeps only hierarchy
     * rows whose parent is the given code and pairs each one with its child's type row, so only
     * MOT columns are selected and mapped. A type with no children gives an empty list. If the
     * table holds the same parent-child pair twice, that child is returned twice.
     */
    @Override
    public <T extends DevObjectType> List<T> getByObjectType(Class<T> dtoType, DevObjectType devObjectType) throws DAOException {

        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            this.entityManager.appendEntitySelect(DevObjectType.class, "MOT", sBuilder);

            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_DEV_OBJ_TYP_HIERARCHY DOCT, GN_SEC_MOD_OBJ_TYPES MOT");
            sBuilder.append(" WHERE");

            sBuilder.append(" DOCT.PARENT_MODOBJTYPE = ?");

            sBuilder.append(" AND");
            sBuilder.append(" DOCT.CHILD_MODOBJTYPE = MOT.MODOBJTYPE_CODE");

            ps = connection.prepareStatement(sBuilder.toString());

            // Only the code of devObjectType is read, so a DTO that carries just its code is
            // enough here.
            this.setLong(ps, 1, devObjectType.getCode());

            rs = ps.executeQuery();

            return this.entityManager.fillDTOsList(dtoType, DevObjectType.class, "MOT", rs);
            
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
    }

    /**
     * Returns every type that is not yet a child of devObjectType, as an anti-join: the left join
     * keeps all types, and the IS NULL test keeps those that found no link row for this parent.
     * For example, with types 1, 2, 3 and 5 and a single link (parent 5, child 2), asking for
     * parent 5 gives 1, 3 and 5. The parent itself is included unless it is linked to itself.
     */
    @Override
    public <T extends DevObjectType> List<T> getNotLinkedTypes(Class<T> dtoType, DevObjectType devObjectType) throws DAOException {

        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            this.entityManager.appendEntitySelect(DevObjectType.class, "MOT", sBuilder);

            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MOD_OBJ_TYPES MOT");
            sBuilder.append(" LEFT JOIN");
            sBuilder.append(" GN_SEC_DEV_OBJ_TYP_HIERARCHY DOCT");
            sBuilder.append(" ON");
            sBuilder.append(" DOCT.CHILD_MODOBJTYPE = MOT.MODOBJTYPE_CODE");
            sBuilder.append(" AND");
            // The parent filter sits in the ON clause rather than in WHERE. In WHERE it would drop
            // the null-extended rows, and the IS NULL test below would then match nothing.
            sBuilder.append(" DOCT.PARENT_MODOBJTYPE = ?");
            sBuilder.append(" WHERE");
            sBuilder.append(" DOCT.PARENT_MODOBJTYPE IS NULL");

            ps = connection.prepareStatement(sBuilder.toString());

            this.setLong(ps, 1, devObjectType.getCode());

            rs = ps.executeQuery();

            return this.entityManager.fillDTOsList(dtoType, DevObjectType.class, "MOT", rs);
            
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
    }

    /**
     * Looks up one hierarchy row by DEVTYPEPROPERTY_CODE and maps it under the DT alias. It
     * returns null when no row matches, and it maps only the first row if several do.
     */
    @Override
    public <T extends DevObjectContainedType> DevObjectContainedType getByPK(Class<T> dtoType, Long objectTypePropertyCode) throws DAOException {

        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            this.entityManager.appendEntitySelect(DevObjectContainedType.class, "DT", sBuilder);

            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_DEV_OBJ_TYP_HIERARCHY DT");
            sBuilder.append(" WHERE");
            sBuilder.append(" DT.DEVTYPEPROPERTY_CODE = ?");



            ps = connection.prepareStatement(sBuilder.toString());

            this.setLong(ps, 1, objectTypePropertyCode);

            rs = ps.executeQuery();

            if (!rs.next()) {
                return null;
            }
            return (DevObjectContainedType) this.entityManager.fillDTO(dtoType, DevObjectContainedType.class, "DT", rs);
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
    }

    /**
     * Inserts one link row. The parent code is bound to the first placeholder and the child type's
     * code to the second, following the order of the column list.
     */
    @Override
    public void add(DevObjectType devObjectContainedType, Long parentObjectCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;

        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" GN_SEC_DEV_OBJ_TYP_HIERARCHY ");
            sBuilder.append(" (");
            
            sBuilder.append(" PARENT_MODOBJTYPE, CHILD_MODOBJTYPE");
            
            sBuilder.append(" )");
            sBuilder.append(" VALUES");
            sBuilder.append(" ( ?,? )");

            ps = connection.prepareStatement(sBuilder.toString());
            
            this.setLong(ps, 1, parentObjectCode);
            this.setLong(ps, 2, devObjectContainedType.getCode());
            
            ps.executeUpdate();
            
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }

    /**
     * Removes the link between a parent type and a child type. The arguments are bound in the
     * reverse of their signature order, parentObjectCode first, so that they line up with
     * PARENT_MODOBJTYPE and CHILD_MODOBJTYPE. Deleting a pair that does not exist changes no rows
     * and raises nothing, because the update count is not checked.
     */
    @Override
    public void delete(Long objectTypeCode, Long parentObjectCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;

        try {
            // SQL Server's dialect accepts DELETE without FROM.
            StringBuilder sBuilder = new StringBuilder("DELETE GN_SEC_DEV_OBJ_TYP_HIERARCHY");
            sBuilder.append(" WHERE");
            sBuilder.append(" PARENT_MODOBJTYPE = ?");
            sBuilder.append(" AND CHILD_MODOBJTYPE = ?");
            

            ps = connection.prepareStatement(sBuilder.toString());
            this.setLong(ps, 1, parentObjectCode);
            this.setLong(ps, 2, objectTypeCode);
            
            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }
}
