/*
 * Reads GN_SEC_DEV_TECH rows, either one by its technology code or all of them, and maps each one
 * to the caller's DevTechnology subclass through entityManager under alias TECH. The statement and
 * result set go to cleanDbResources in finally, and SQLException is rethrown through
 * getWrappedException.
 */
package com.ellavel.sec.business.dao.mysql;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.DevTechnologyDAO;
import com.ellavel.sec.business.entity.DevTechnology;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * This Class is the implementation of all needed to retrieve data about
 * {@link DevTechnology} entity.
 * 
 */
public class DevTechnologyDAOImpl extends MySQLDAODbObject implements DevTechnologyDAO {

    /**
     * Single lookup in which the column list and the mapping both use alias TECH; only the first
     * row is read, and an unknown code gives null.
     */
    @Override
    public <T extends DevTechnology> DevTechnology getByPK(Class<T> dtoType, Long devTechnologyCode)
            throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(DevTechnology.class, "TECH", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_DEV_TECH TECH");
            sBuilder.append(" WHERE");
            sBuilder.append(" TECH.TECHNOLOGY_CODE = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, devTechnologyCode);
            rs = ps.executeQuery();
            if (!rs.next())
                return null;
            return entityManager.fillDTO(dtoType, DevTechnology.class, "TECH", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    @Override
    public <T extends DevTechnology> List<T> getAll(Class<T> dtoType) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(DevTechnology.class, "TECH", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_DEV_TECH TECH");
            // There is no WHERE clause and no ORDER BY, so every technology is returned, in
            // whatever order the database yields.
            ps = connection.prepareStatement(sBuilder.toString());
            rs = ps.executeQuery();
            return entityManager.fillDTOsList(dtoType, DevTechnology.class, "TECH", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }
}
