/*
 * Inserts user-to-notification links into GN_SEC_NOTIFICATION_USERS, binding the two codes
 * positionally and rethrowing any SQLException as a DAOException.
 */
package com.ellavel.sec.business.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.NotificationUserDAO;
import com.ellavel.sec.business.entity.NotificationUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class NotificationUserDAOImpl extends DAODbObject implements NotificationUserDAO {

    /**
     * Adds one user-notification row. The user code binds to the first placeholder and the
     * notification id to the second, matching the column list order. Only the statement is
     * released afterwards, and the connection stays open.
     */
    @Override
    public void add(NotificationUser notificationUser) throws DAOException {


        Connection oConnection = getConnection();
        PreparedStatement oPreparedStatement = null;
        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" GN_SEC_NOTIFICATION_USERS ");
            sBuilder.append(" (");
            sBuilder.append(" USER_CODE, NOTIFICATION_ID");

            sBuilder.append(" )");
            sBuilder.append(" VALUES");
            sBuilder.append(" ( ?,? )");

            oPreparedStatement = oConnection.prepareStatement(sBuilder.toString());

            int i = 1;
            setLong(oPreparedStatement, i++, notificationUser.getUserCode());
            setLong(oPreparedStatement, i++, notificationUser.getNotificationID());
            oPreparedStatement.executeUpdate();
        } catch (SQLException oEx) {
            throw getWrappedException(oEx);
        } finally {
            cleanDbResources(null, oPreparedStatement);
        }
    }

}
