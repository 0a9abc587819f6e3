/*
 * Reads and writes notification rows in MySQL. Each method takes a connection from getConnection,
 * builds SQL in a StringBuilder, binds parameters, and releases only the statement and result set
 * through cleanDbResources in finally. Selects list columns through
 * entityManager.appendEntitySelect under alias NTF and map rows back with fillDTOsList using that
 * same alias, so both calls must agree on it. For a given user, a notification is returned as
 * active when the current time lies in its window and it is either flagged for all users or linked
 * to that user in the notification-users table.
 */
package com.ellavel.sec.business.dao.mysql;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.NotificationDAO;
import com.ellavel.sec.business.entity.Notification;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

public class NotificationDAOImpl extends MySQLDAODbObject implements
        NotificationDAO {


    public <T extends Notification> List<T> getActiveNotificByUser(Class<T> dtoType,
                                                                  Long userCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder(" SELECT ");

            entityManager.appendEntitySelect(Notification.class, "NTF", sBuilder);

            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_NOTIFICATIONS NTF");
            sBuilder.append(" WHERE NTF.FROM_TIME <= ?");
            sBuilder.append(" AND NTF.TO_TIME>= ? ");
            // FOR_ALL = 1 matches a notification for every user; otherwise the user must have a
            // row for it in GN_SEC_NOTIFICATION_USERS.
            sBuilder.append(" AND ((NTF.FOR_ALL = 1) ");
            sBuilder.append(" OR (NTF.ID in ");
            sBuilder.append(" (select unt.NOTIFICATION_ID ");
            sBuilder.append(" from ");
            sBuilder.append(" GN_SEC_NOTIFICATION_USERS unt ");
            sBuilder.append(" where unt.USER_CODE=?)))");


            ps = connection.prepareStatement(sBuilder.toString());


            // One timestamp feeds both bounds, so FROM_TIME and TO_TIME are compared against the
            // same instant; with a window of 09:00 to 17:00, a read at exactly 17:00 still matches
            // because both comparisons are inclusive.
            Timestamp time = SharedUtils.getTimestamp();
            ps.setTimestamp(1, new Timestamp(time.getTime()));
            ps.setTimestamp(2, new Timestamp(time.getTime()));
            // Placeholder 3 is the user code used by the subquery; the first two are the time
            // bounds, in that order.
            setLong(ps, 3, userCode);

            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, Notification.class, "NTF", rs);
        } catch (SQLException e) {
            e.printStackTrace();
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    public <T extends Notification> List<T> getAll(Class<T> dtoType) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");

            entityManager.appendEntitySelect(Notification.class, "NTF", sBuilder);

            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_NOTIFICATIONS NTF");
            // Sorted by ID descending, so the highest id comes first in the returned list.
            sBuilder.append(" ORDER BY NTF.ID  desc ");


            // execute sql
            ps = connection.prepareStatement(sBuilder.toString());
            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, Notification.class, "NTF", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }


    }

    public Long getMaxId() throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT MAX(ID) ");

            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_NOTIFICATIONS ");

            // execute sql
            ps = connection.prepareStatement(sBuilder.toString());
            rs = ps.executeQuery();
            // An aggregate without GROUP BY returns one row even on an empty table; MAX is then
            // SQL NULL, which getLong reads as 0.
            if (rs.next())
                return rs.getLong(1);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
        // Reached only if no row came back, giving the same 0 as the empty-table case.
        return Long.valueOf(0);
    }


    public Notification add(Notification notification) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement cs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO ");
            sBuilder.append(" GN_SEC_NOTIFICATIONS ");
            sBuilder.append(" (");
            sBuilder.append(" TYPE, BRIEF_MSG, DETAILED_MSG, ");
            sBuilder.append(" FROM_TIME, TO_TIME, ");
            sBuilder.append(" COUNT_DOWN, ");
            // ID is written from the notification's code rather than generated by the insert, so
            // the code must be set before add is called.
            sBuilder.append(" FOR_ALL,ID " );
            sBuilder.append(" )");
            sBuilder.append(" VALUES");
            sBuilder.append(" ( ?,?,?,?,?,?,?,? )");

            cs = connection.prepareStatement(sBuilder.toString());
            setLong(cs, 1, notification.getType());
            cs.setString(2, notification.getBriefMsg());
            cs.setString(3, notification.getDetailedMsg());
            cs.setTimestamp(4, notification.getFromTime());
            cs.setTimestamp(5, notification.getToTime());
            // getCountDown, getForAll and getCode are unboxed, so each must be non-null or a
            // NullPointerException occurs before the insert runs.
            cs.setBoolean(6, notification.getCountDown().booleanValue());
            cs.setBoolean(7, notification.getForAll().booleanValue());
            cs.setLong(8, notification.getCode().longValue());
            cs.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, cs);
        }
        // Returns the same object that was passed in, unchanged by the insert.
        return notification;
    }


}
