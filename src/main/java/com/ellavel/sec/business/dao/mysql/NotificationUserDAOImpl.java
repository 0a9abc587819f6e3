/*
 * Links one user to one notification by inserting a row into GN_SEC_NOTIFICATION_USERS, the row
 * that the active-notification query in NotificationDAOImpl looks for when a notification is not
 * flagged for all users.
 */
package com.ellavel.sec.business.dao.mysql;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.NotificationUserDAO;
import com.ellavel.sec.business.entity.NotificationUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class NotificationUserDAOImpl extends MySQLDAODbObject implements
        NotificationUserDAO {


    /** @inheritDoc */
    public void add(NotificationUser notificationUser) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");

            sBuilder.append(" GN_SEC_NOTIFICATION_USERS ");
            sBuilder.append(" (");
            sBuilder.append(" USER_CODE, NOTIFICATION_ID");
            sBuilder.append(" )");
            sBuilder.append(" VALUES");
            sBuilder.append(" ( ?,? )");
            ps = connection.prepareStatement(sBuilder.toString());
            // Placeholder 1 is the user code and 2 the notification id, matching the column list
            // order.
            setLong(ps, 1, notificationUser.getUserCode());
            setLong(ps,2,notificationUser.getNotificationID());
            ps.executeUpdate();
        } catch (SQLException e) {

            throw getWrappedException(e);
        } finally {
            // Only the statement is released here; the connection from getConnection stays open.
            cleanDbResources(null, ps);        }    }

}
