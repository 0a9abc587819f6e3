/*
 * Reads and writes object type rows in GN_SEC_MOD_OBJ_TYPES, each keyed by MODOBJTYPE_CODE and
 * tied to a technology through TECHNOLOGY_CODE. Reads map columns through the inherited
 * entityManager under an alias that must match the one in their FROM clause: MOT for the
 * per-technology list and DT for the single lookup. add inserts a row and reads back, in the same
 * batch, the identity value that becomes the type's code. update and delete address a row by that
 * code. Every method binds by position, wraps SQLException through getWrappedException and
 * releases its resources in finally.
 */
package com.ellavel.sec.business.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.DevObjectTypeDAO;
import com.ellavel.sec.business.entity.DevObjectType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class DevObjectTypeDAOImpl extends DAODbObject implements DevObjectTypeDAO {

    /**
     * Returns all types belonging to the given technology. An unknown or unused technology code
     * gives an empty list.
     */
    @Override
    public <T extends DevObjectType> List<T> getByTechnology(Class<T> dtoType, Long devTechnologyCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            this.entityManager.appendEntitySelect(DevObjectType.class, "MOT", sBuilder);
            
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MOD_OBJ_TYPES MOT");
            sBuilder.append(" WHERE");
            sBuilder.append(" MOT.TECHNOLOGY_CODE = ?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            this.setLong(ps, 1, devTechnologyCode);
            rs = ps.executeQuery();
            
            return this.entityManager.fillDTOsList(dtoType, DevObjectType.class, "MOT", rs);
            
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
    }

    /**
     * Fetches one type by MODOBJTYPE_CODE. It returns null when no row matches, otherwise the
     * first row mapped under DT.
     */
    @Override
    public <T extends DevObjectType> DevObjectType getByPK(Class<T> dtoType, Long objectTypeCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            this.entityManager.appendEntitySelect(DevObjectType.class, "DT", sBuilder);

            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MOD_OBJ_TYPES DT");
            sBuilder.append(" WHERE");
            sBuilder.append(" DT.MODOBJTYPE_CODE = ?");



            ps = connection.prepareStatement(sBuilder.toString());

            this.setLong(ps, 1, objectTypeCode);

            rs = ps.executeQuery();

            if (!rs.next()) {
                return null;
            }
            return (DevObjectType) this.entityManager.fillDTO(dtoType, DevObjectType.class, "DT", rs);
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
    }

    /**
     * Inserts a type with its name, root value and technology code. It then sets the identity
     * value generated for the row as the code of the devObjectType passed in, so that instance can
     * be used for update or delete afterwards.
     */
    @Override
    public void add(DevObjectType devObjectType) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" GN_SEC_MOD_OBJ_TYPES");
            sBuilder.append(" (");
            
            sBuilder.append(" MODOBJTYPE_NAME, ROOT, TECHNOLOGY_CODE");
            
            sBuilder.append(" )");
            sBuilder.append(" VALUES");
            sBuilder.append(" ( ?,?,? )");
            
            // The appended SELECT returns the identity value created by this INSERT in the current
            // scope, as a second result of the same batch.
            sBuilder.append(";SELECT SCOPE_IDENTITY()");

            ps = connection.prepareStatement(sBuilder.toString());
            
            ps.setString(1,devObjectType.getName());
            this.setLong(ps,2,devObjectType.getRoot());            
            this.setLong(ps,3,devObjectType.getTechnologyCode());
            
            // execute yields the insert's update count first. getMoreResults moves on to the
            // SELECT's result set, whose single row carries the new code.
            ps.execute();
            ps.getMoreResults();
            
            rs = ps.getResultSet();
            rs.next();
            
            devObjectType.setCode(rs.getLong(1));
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
    }

    /**
     * Changes only MODOBJTYPE_NAME for the row whose code matches devObjectType.getCode(). Root
     * and technology are left as stored. A code that matches no row changes nothing and raises no
     * error.
     */
    @Override
    public void update(DevObjectType devObjectType) throws DAOException {

        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder("UPDATE ");
            sBuilder.append(" GN_SEC_MOD_OBJ_TYPES ");
            sBuilder.append(" SET");
            
            sBuilder.append(" MODOBJTYPE_NAME = ?");
            
            sBuilder.append(" WHERE");
            sBuilder.append(" MODOBJTYPE_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            
            ps.setString(1, devObjectType.getName());
            this.setLong(ps,2, devObjectType.getCode());
            
            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }

    /**
     * Deletes the type row with the given code. The statement touches only GN_SEC_MOD_OBJ_TYPES;
     * link rows in GN_SEC_DEV_OBJ_TYP_HIERARCHY that name this type are not removed by it.
     */
    @Override
    public void delete(Long devObjectTypeCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder("DELETE GN_SEC_MOD_OBJ_TYPES");
            sBuilder.append(" WHERE");
            sBuilder.append(" MODOBJTYPE_CODE = ?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            
            this.setLong(ps, 1, devObjectTypeCode);
            
            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }
}
