/*
 * Records and queries a per-user access log of business objects held in GN_SEC_ACCESS_LOG, using
 * the connection and helpers inherited from DAODbObject. add writes one row per access attempt,
 * flagged as denied or not. The two read methods look at only the rows that were not denied for
 * one user and group pair, and return object codes. getMostAccessed ranks the codes by how many
 * rows each has, and getLatestAccessed ranks them by their newest TIME. Every SQLException is
 * turned into a DAOException by getWrappedException, and the statement and result set are handed
 * to cleanDbResources in finally.
 */
package com.ellavel.sec.business.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.AccessLogDAO;
import com.ellavel.sec.business.entity.AccessLogEntry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class AccessLogDAOImpl extends DAODbObject implements AccessLogDAO
{

    /**
     *
     * @param entry
     * @throws DAOException
     */
    @Override
    public void add(AccessLogEntry entry) throws DAOException
    {
        Connection conn = getConnection();
        PreparedStatement ps = null;

        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO ");
            sBuilder.append(" GN_SEC_ACCESS_LOG(USER_CODE,GROUP_CODE,SESSION_ID,BSNOBJECT_CODE,DENIED,ID,TIME)");
            sBuilder.append(" VALUES(?,?,?,?,?,?,?)");
            ps = conn.prepareStatement(sBuilder.toString());

            // The user, group and object codes go through ps.setLong, so a null boxed Long here
            // throws NullPointerException before any SQL runs.
            ps.setLong(1, entry.getUserCode());
            ps.setLong(2, entry.getGroupCode());
            ps.setString(3, entry.getSessionId());
            ps.setLong(4, entry.getBsnObjectCode());
            ps.setBoolean(5, entry.isDenied());
            // The row id and timestamp are made in Java, not by the database, so the values
            // written are known without reading the row back.
            String id = SharedUtils.generateUniqueId();
            ps.setString(6, id);
            Timestamp time = SharedUtils.getTimestamp();
            ps.setTimestamp(7, time);
            ps.executeUpdate();
            // The entry gets its id and time only after executeUpdate returns, so an entry whose
            // insert fails keeps its old values.
            entry.setId(id);
            entry.setTime(time);
        } catch (SQLException ex) {
            throw getWrappedException(ex);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     *
     * @param userCode
     * @param groupCode
     * @param size
     * @return
     * @throws DAOException
     */
    @Override
    public List<Long> getMostAccessed(Long userCode, Long groupCode, int size) throws DAOException
    {
        Connection conn = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Long> list = new ArrayList<>();

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT TOP ");
            // The row limit is an int joined straight into the SQL text rather than bound, so size
            // 5 gives "SELECT TOP 5 BSNOBJECT_CODE,...".
            sBuilder.append(size);
            sBuilder.append(" BSNOBJECT_CODE,COUNT(*) AS cnt");
            sBuilder.append(" FROM GN_SEC_ACCESS_LOG");
            // DENIED=0 leaves out refused attempts, so only successful accesses count toward the
            // ranking.
            sBuilder.append(" WHERE USER_CODE=? AND GROUP_CODE=? AND DENIED=0");
            sBuilder.append(" GROUP BY BSNOBJECT_CODE ORDER BY cnt DESC"); //Create the select command such that we take the most frequent (top) access
            ps = conn.prepareStatement(sBuilder.toString());

            // Unboxing a null userCode or groupCode here throws NullPointerException.
            ps.setLong(1, userCode);
            ps.setLong(2, groupCode);
            rs = ps.executeQuery();

            while (rs.next()) {
                // Only column 1, the object code, is kept. The count is used for ordering and then
                // dropped, so the list runs from most to least used.
                list.add(rs.getLong(1));
            }
        } catch (SQLException ex) {
            throw getWrappedException(ex);
        } finally {
            cleanDbResources(rs, ps);
        }

        return list;
    }

    /**
     *
     * @param userCode
     * @param groupCode
     * @param size
     * @return
     * @throws DAOException
     */
    @Override
    public List<Long> getLatestAccessed(Long userCode, Long groupCode, int size) throws DAOException
    {
        Connection conn = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Long> list = new ArrayList<>();

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT TOP ");
            sBuilder.append(size);
            // MAX(TIME) gives one row per object, carrying its latest successful access, so
            // objects opened many times are not repeated.
            sBuilder.append(" BSNOBJECT_CODE,MAX(TIME) AS latestTime");
            sBuilder.append(" FROM GN_SEC_ACCESS_LOG");
            sBuilder.append(" WHERE USER_CODE=? AND GROUP_CODE=? AND DENIED=0");
            sBuilder.append(" GROUP BY BSNOBJECT_CODE ORDER BY latestTime DESC");
            ps = conn.prepareStatement(sBuilder.toString());

            ps.setLong(1, userCode);
            ps.setLong(2, groupCode);
            rs = ps.executeQuery();

            while (rs.next()) {
                list.add(rs.getLong(1));
            }
        } catch (SQLException ex) {
            throw getWrappedException(ex);
        } finally {
            cleanDbResources(rs, ps);
        }

        return list;
    }
}
