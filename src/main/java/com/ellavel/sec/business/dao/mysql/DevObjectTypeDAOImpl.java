/*
 * Maintains rows of GN_SEC_MOD_OBJ_TYPES: lookup by technology or by code, insert, rename and
 * delete. Reads let entityManager write the column list and map rows under one table alias, while
 * writes bind values in the order of their SQL text. Each query hands its statement and result set
 * to cleanDbResources in finally and rethrows SQLException through getWrappedException.
 */
package com.ellavel.sec.business.dao.mysql;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.DevObjectTypeDAO;
import com.ellavel.sec.business.entity.DevObjectType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * This Class is the implementation of all needed to retrieve data about
 * {@link DevObjectType} entity.
 * 
 */
public class DevObjectTypeDAOImpl extends MySQLDAODbObject implements DevObjectTypeDAO {

    /*
     * (non-Javadoc)
     * 
     * @see com.ellavel.sec.business.dao.DevObjectTypeDAO#getByTechnology(java.
     * lang.Class, java.lang.Long)
     */
    @Override
    public <T extends DevObjectType> List<T> getByTechnology(Class<T> dtoType, Long devTechnologyCode)
            throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            // Column list under alias MOT, matched by the fillDTOsList call below; every type of
            // the given technology is returned, with no order imposed.
            entityManager.appendEntitySelect(DevObjectType.class, "MOT", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MOD_OBJ_TYPES MOT");
            sBuilder.append(" WHERE");
            sBuilder.append(" MOT.TECHNOLOGY_CODE = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, devTechnologyCode);
            rs = ps.executeQuery();
            return entityManager.fillDTOsList(dtoType, DevObjectType.class, "MOT", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellavel.sec.business.dao.DevObjectTypeDAO#getByPK(java.lang.
     * Class, java.lang.Long)
     */
    @Override
    public <T extends DevObjectType> DevObjectType getByPK(Class<T> dtoType, Long objectTypeCode) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            // Alias DT here pairs with the fillDTO call below; only the first row is mapped, and
            // an unknown code yields null.
            entityManager.appendEntitySelect(DevObjectType.class, "DT", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MOD_OBJ_TYPES DT");
            sBuilder.append(" WHERE");
            sBuilder.append(" DT.MODOBJTYPE_CODE = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, objectTypeCode);
            rs = ps.executeQuery();
            if (!rs.next())
                return null;
            return entityManager.fillDTO(dtoType, DevObjectType.class, "DT", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellavel.sec.business.dao.DevObjectTypeDAO#add(com.ellavel.sec.
     * business.entity.DevObjectType)
     */
    @Override
    public void add(DevObjectType devObjectType) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            // MODOBJTYPE_CODE is not inserted, so the database assigns it and getLastInsertId
            // reads it back on this same connection right after the insert.
            final String q = "INSERT INTO GN_SEC_MOD_OBJ_TYPES(MODOBJTYPE_NAME,ROOT,TECHNOLOGY_CODE) VALUES(?,?,?)";
            ps = connection.prepareStatement(q);
            ps.setString(1, devObjectType.getName());
            setLong(ps, 2, devObjectType.getRoot());
            setLong(ps, 3, devObjectType.getTechnologyCode());
            ps.executeUpdate();
            // Writing the key into the passed object lets the caller use it at once, for example
            // for a later update or delete.
            devObjectType.setCode(getLastInsertId(connection));
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ellavel.sec.business.dao.DevObjectTypeDAO#update(com.ellavel.sec.
     * business.entity.DevObjectType)
     */
    @Override
    public void update(DevObjectType devObjectType) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("UPDATE ");
            sBuilder.append(" GN_SEC_MOD_OBJ_TYPES ");
            sBuilder.append(" SET");
            // Only the name changes; ROOT and TECHNOLOGY_CODE keep their stored values, whatever
            // the object holds.
            sBuilder.append(" MODOBJTYPE_NAME = ?");
            sBuilder.append(" WHERE");
            sBuilder.append(" MODOBJTYPE_CODE = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, devObjectType.getName());
            setLong(ps, 2, devObjectType.getCode());
            // The affected-row count is not checked, so a code with no row updates nothing and
            // returns normally.
            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ellavel.sec.business.dao.DevObjectTypeDAO#delete(java.lang.Long)
     */
    @Override
    public void delete(Long devObjectTypeCode) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            // MySQL's aliased DELETE form, removing the row with the given code.
            final StringBuilder sBuilder = new StringBuilder("DELETE X FROM GN_SEC_MOD_OBJ_TYPES X");
            sBuilder.append(" WHERE");
            sBuilder.append(" MODOBJTYPE_CODE = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, devObjectTypeCode);
            // As with update, a code that matches no row deletes nothing, and no error is raised
            // here.
            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }
}
