/*
 * Reads and writes rows of GN_SEC_NOTIFICATIONS: one query returns a user's currently active
 * notifications, another lists every row by descending ID, and there is a plain insert and a
 * MAX(ID) lookup. The query results are mapped by entityManager under alias NTF into the caller's
 * requested Notification subtype. add takes the row ID from the notification's code rather than
 * generating one, and getMaxId reports the highest ID stored.
 */
package com.ellavel.sec.business.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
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

public class NotificationDAOImpl extends DAODbObject implements NotificationDAO {


    /**
     * get all active notification to current user.
     */
    @Override
    public <T extends Notification> List<T> getActiveNotificByUser(Class<T> notificationObjectType, Long userCode)
            throws DAOException {

        // The same alias string is used for the appended column list, the FROM clause, the WHERE
        // conditions and fillDTOsList, so those four uses always agree.
        final String ALIAS_CODE = "NTF";

        Connection oConnection = getConnection();
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;

        try {
            StringBuilder sBuilder = new StringBuilder(" SELECT ");

            super.entityManager.appendEntitySelect(Notification.class, ALIAS_CODE, sBuilder);

            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_NOTIFICATIONS " + ALIAS_CODE);

            // A row whose FROM_TIME is NULL fails this comparison and is never returned as active.
            sBuilder.append(" WHERE " + ALIAS_CODE + ".FROM_TIME <= ?");
            // A notification stops being active one minute before TO_TIME. Example: with TO_TIME
            // 10:30 it is returned only while now is at or before 10:29. A null TO_TIME never
            // expires.
            sBuilder.append(" AND (" + ALIAS_CODE + ".TO_TIME - interval '1' minute >= ? ");
            sBuilder.append(" OR " + ALIAS_CODE + ".TO_TIME IS NULL ) ");
            sBuilder.append(" AND ((" + ALIAS_CODE + ".FOR_ALL = 1) ");//for_all=1 selects notifications for all users
            // Notifications not flagged for all users are returned only when a
            // GN_SEC_NOTIFICATION_USERS row links them to this user.
            sBuilder.append(" OR (" + ALIAS_CODE + ".ID in ");
            sBuilder.append(" (select unt.NOTIFICATION_ID ");
            sBuilder.append(" from ");
            sBuilder.append(" GN_SEC_NOTIFICATION_USERS unt ");
            sBuilder.append(" where unt.USER_CODE=?)))");

            oPreparedStatement = oConnection.prepareStatement(sBuilder.toString());

            // The counter binds in placeholder order: the FROM_TIME instant, then the TO_TIME
            // instant, then the user code for the subquery.
            int i = 1;
            java.sql.Timestamp time = SharedUtils.getTimestamp();
            // Both comparisons use the same captured instant, so FROM_TIME and TO_TIME are checked
            // against one consistent "now".
            oPreparedStatement.setTimestamp(i++, new java.sql.Timestamp(time.getTime()));
            oPreparedStatement.setTimestamp(i++, new java.sql.Timestamp(time.getTime()));
            setLong(oPreparedStatement, i++, userCode);

            oResultSet = oPreparedStatement.executeQuery();
            return super.entityManager.fillDTOsList(notificationObjectType, Notification.class, ALIAS_CODE, oResultSet);
        } catch (SQLException oEx) {
            oEx.printStackTrace();
            throw getWrappedException(oEx);
        } catch (Throwable oEx) {
            System.out.println("error happened:>>>>");
            oEx.printStackTrace();
            throw new RuntimeException(oEx);
        } finally {
            cleanDbResources(oResultSet, oPreparedStatement);
        }
    }

    /**
     * Returns every notification with no time-window or audience filter, so expired notifications
     * and notifications for single users are included.
     */
    @Override
    public <T extends Notification> List<T> getAll(Class<T> notificationObjectType) throws DAOException {

        final String ALIAS_CODE = "NTF";

        Connection oConnection = getConnection();
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");

            super.entityManager.appendEntitySelect(Notification.class, ALIAS_CODE, sBuilder);

            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_NOTIFICATIONS " + ALIAS_CODE);
            // Highest ID first, so the most recently numbered notifications lead the list.
            sBuilder.append(" ORDER BY " + ALIAS_CODE + ".ID  desc ");

            oPreparedStatement = oConnection.prepareStatement(sBuilder.toString());
            oResultSet = oPreparedStatement.executeQuery();

            return super.entityManager.fillDTOsList(notificationObjectType, Notification.class, ALIAS_CODE, oResultSet);

        } catch (SQLException oEx) {
            throw getWrappedException(oEx);
        } finally {
            cleanDbResources(oResultSet, oPreparedStatement);
        }
    }

    /**
     * Inserts one notification with the ID the caller supplies and returns the same object.
     */
    @Override
    public Notification add(Notification notification) throws DAOException {


        Connection oConnection = getConnection();
        PreparedStatement oCallableStatement = null;
        try {
            StringBuilder sBuilder = new StringBuilder("");
            sBuilder.append(" INSERT INTO ");
            sBuilder.append(" GN_SEC_NOTIFICATIONS ");
            sBuilder.append(" (");
            sBuilder.append(" TYPE, BRIEF_MSG, DETAILED_MSG, ");
            sBuilder.append(" FROM_TIME, TO_TIME, ");
            sBuilder.append(" COUNT_DOWN, ");
            sBuilder.append(" FOR_ALL,ID ");
            sBuilder.append(" )");
            sBuilder.append(" VALUES");
            sBuilder.append(" ( ?,?,?,?,?,?,?,? )");

            System.out.println(sBuilder.toString());

            oCallableStatement = oConnection.prepareCall(sBuilder.toString());

            //binding query parameters
            int i = 1;
            // Binding order follows the column list: TYPE, BRIEF_MSG, DETAILED_MSG, FROM_TIME,
            // TO_TIME, COUNT_DOWN, FOR_ALL, and ID last.
            setLong(oCallableStatement, i++, notification.getType());
            oCallableStatement.setString(i++, notification.getBriefMsg());
            oCallableStatement.setString(i++, notification.getDetailedMsg());
            oCallableStatement.setTimestamp(i++, notification.getFromTime());
            oCallableStatement.setTimestamp(i++, notification.getToTime());
            oCallableStatement.setBoolean(i++, notification.getCountDown());
            oCallableStatement.setBoolean(i++, notification.getForAll());
            // ID is not generated here. It is bound from getCode(), so the caller must set a
            // unique code before adding. The same object is returned unchanged.
            oCallableStatement.setLong(i++, notification.getCode());

            oCallableStatement.executeUpdate();
        } catch (SQLException oEx) {
            throw getWrappedException(oEx);
        } finally {
            cleanDbResources(null, oCallableStatement);
        }

        return notification;
    }

    /**
     * Returns the highest stored notification ID.
     */
    @Override
    public Long getMaxId() throws DAOException {

        Connection oConnection = getConnection();
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT MAX(ID) ");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_NOTIFICATIONS ");

            oPreparedStatement = oConnection.prepareStatement(sBuilder.toString());

            oResultSet = oPreparedStatement.executeQuery();
            if (oResultSet.next()) {
                // MAX(ID) on an empty table returns one NULL row, which getLong reads as 0. An
                // empty table therefore yields 0.
                return oResultSet.getLong(1);
            }
        } catch (SQLException oEx) {
            throw getWrappedException(oEx);
        } finally {
            cleanDbResources(oResultSet, oPreparedStatement);
        }

        // Reached only when the query returns no row at all; like the NULL case above, it yields
        // 0.
        return (long) 0;
    }
}
