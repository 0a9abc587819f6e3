/*
 * Records that a user is linked to a notification by inserting one row of user code and
 * notification id into GN_SEC_NOTIFICATION_USERS, using the connection, binding, exception
 * wrapping and cleanup helpers inherited from DAODbObject.
 */
package com.ellavel.sec.business.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.NotificationUserDAO;
import com.ellavel.sec.business.entity.NotificationUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class NotificationUserDAOImpl extends DAODbObject implements NotificationUserDAO {

    /**
     * Binds the user code first and the notification id second, matching the column order in the
     * INSERT; no generated key is read back.
     */
    @Override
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

            setLong(ps, 1, notificationUser.getUserCode());
            setLong(ps, 2, notificationUser.getNotificationID());

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // Only a statement is opened, so the result-set argument to cleanup is null.
            cleanDbResources(null, ps);
        }
    }
    }
