/*
 * Reads and writes rows of GN_SEC_DEV_OT_PROPERTIES, the properties attached to an object type:
 * listing by type, lookup by code, insert, update and delete. Reads use entityManager to write the
 * column list and to map rows under one table alias. Writes bind each value in the column order of
 * their SQL text. Each query gives its statement and result set to cleanDbResources in finally and
 * rethrows SQLException through getWrappedException.
 */
package com.ellavel.sec.business.dao.mysql;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.DevObjectTypePropertyDAO;
import com.ellavel.sec.business.entity.DevObjectType;
import com.ellavel.sec.business.entity.DevObjectTypeProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * This Class is the implementation of all needed to retrieve data about
 * {@link DevObjectTypeProperty} entity.
 * 
 */
public class DevObjectTypePropertyDAOImpl extends MySQLDAODbObject implements DevObjectTypePropertyDAO {

    /*
     * (non-Javadoc)
     * 
     * @see com.ellavel.sec.business.dao.DevObjectTypePropertyDAO#
     * getByObjectType(java.lang.Class,
     * com.ellavel.sec.business.entity.DevObjectType)
     */
    @Override
    public <T extends DevObjectTypeProperty> List<T> getByObjectType(Class<T> dtoType, DevObjectType devObjectType)
            throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            // Alias DOTP is used again by fillDTOsList below, so both calls must name it alike.
            entityManager.appendEntitySelect(DevObjectTypeProperty.class, "DOTP", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_DEV_OT_PROPERTIES DOTP");
            sBuilder.append(" WHERE");
            sBuilder.append(" DOTP.MODOBJTYPE_CODE = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            // Only the type's code is used, so devObjectType must be non-null; every property of
            // that type is returned, in no fixed order.
            setLong(ps, 1, devObjectType.getCode());
            rs = ps.executeQuery();
            return entityManager.fillDTOsList(dtoType, DevObjectTypeProperty.class, "DOTP", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellavel.sec.business.dao.DevObjectTypePropertyDAO#getByPK(java.
     * lang.Class, java.lang.Long)
     */
    @Override
    public <T extends DevObjectTypeProperty> DevObjectTypeProperty getByPK(Class<T> dtoType, Long objectTypePropertyCode)
            throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            // Alias DT pairs with the fillDTO call below.
            entityManager.appendEntitySelect(DevObjectTypeProperty.class, "DT", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_DEV_OT_PROPERTIES DT");
            sBuilder.append(" WHERE");
            sBuilder.append(" DT.DEVTYPEPROPERTY_CODE = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, objectTypePropertyCode);
            rs = ps.executeQuery();
            // No row for the code gives null, and only the first row is read.
            if (!rs.next())
                return null;
            return entityManager.fillDTO(dtoType, DevObjectTypeProperty.class, "DT", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ellavel.sec.business.dao.DevObjectTypePropertyDAO#add(com.ellavel.
     * sec.business.entity.DevObjectTypeProperty)
     */
    @Override
    public void add(DevObjectTypeProperty devObjectTypeProperty) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            // DEVTYPEPROPERTY_CODE is left for the database to generate; the five bindings follow
            // the listed columns, with the granted and revoked defaults bound as strings and
            // GUI_PROP as a number.
            final String q = "INSERT INTO GN_SEC_DEV_OT_PROPERTIES(DEVTYPEPROPERTY_NAME,MODOBJTYPE_CODE,GRANTEDDEFAULT_VALUE,RVKDDEFAULT_VALUE,GUI_PROP) VALUES(?,?,?,?,?)";
            ps = connection.prepareStatement(q);
            ps.setString(1, devObjectTypeProperty.getName());
            setLong(ps, 2, devObjectTypeProperty.getObjectTypeCode());
            ps.setString(3, devObjectTypeProperty.getGrantedDefaultValue());
            ps.setString(4, devObjectTypeProperty.getRevokedDefaultValue());
            setLong(ps, 5, devObjectTypeProperty.getGuiProperty());
            ps.executeUpdate();
            // Read on this connection right after the insert, then stored in the passed object so
            // the caller has the new code.
            devObjectTypeProperty.setCode(getLastInsertId(connection));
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
     * com.ellavel.sec.business.dao.DevObjectTypePropertyDAO#update(com.ellavel
     * .sec.business.entity.DevObjectTypeProperty)
     */
    @Override
    public void update(DevObjectTypeProperty devObjectTypeProperty) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("UPDATE ");
            sBuilder.append(" GN_SEC_DEV_OT_PROPERTIES ");
            sBuilder.append(" SET");
            // Name, both default values and GUI_PROP are rewritten; MODOBJTYPE_CODE is not in the
            // SET list, so an update never moves a property to another type.
            sBuilder.append(" DEVTYPEPROPERTY_NAME = ?,");
            sBuilder.append(" GRANTEDDEFAULT_VALUE = ?,");
            sBuilder.append(" RVKDDEFAULT_VALUE = ?,");
            sBuilder.append(" GUI_PROP = ?");
            sBuilder.append(" WHERE");
            sBuilder.append(" DEVTYPEPROPERTY_CODE = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, devObjectTypeProperty.getName());
            ps.setString(2, devObjectTypeProperty.getGrantedDefaultValue());
            ps.setString(3, devObjectTypeProperty.getRevokedDefaultValue());
            setLong(ps, 4, devObjectTypeProperty.getGuiProperty());
            // The code is bound last because its placeholder sits in the WHERE clause, after the
            // four SET placeholders.
            setLong(ps, 5, devObjectTypeProperty.getCode());
            // A missing code matches no row, leaves the table unchanged and is not reported.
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
     * com.ellavel.sec.business.dao.DevObjectTypePropertyDAO#delete(java.lang
     * .Long)
     */
    @Override
    public void delete(Long objectTypePropertyCode) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            // Deletes by primary key, using MySQL's aliased DELETE form.
            final StringBuilder sBuilder = new StringBuilder("DELETE X FROM GN_SEC_DEV_OT_PROPERTIES X");
            sBuilder.append(" WHERE");
            sBuilder.append(" DEVTYPEPROPERTY_CODE = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, objectTypePropertyCode);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }
}
