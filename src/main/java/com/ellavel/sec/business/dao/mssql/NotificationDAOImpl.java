/*
 * Reads and writes the GN_SEC_NOTIFICATIONS table over JDBC, using the connection from
 * getConnection and the inherited entityManager to build select lists and map rows to DTOs. Each
 * method builds its SQL in a StringBuilder, binds parameters by position, executes, and releases
 * in finally only the statement and result set it opened. Any SQLException is rethrown as a
 * DAOException through getWrappedException. add stores whatever ID the caller set, while getMaxId
 * reports the highest ID currently stored.
 */
package com.ellavel.sec.business.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.NotificationDAO;
import com.ellavel.sec.business.entity.Notification;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * Data access for GN_SEC_NOTIFICATIONS.
 */
public class NotificationDAOImpl extends DAODbObject implements NotificationDAO {


    /**
     * Returns notifications active right now that are either for all users or linked to the user
     * in GN_SEC_NOTIFICATION_USERS. Both time bounds are inclusive. Returns null, not an empty
     * list, when nothing matches.
     */
    @Override
    public <T extends Notification> List<T> getActiveNotificByUser(Class<T> dtoType, Long userCode) throws DAOException {


        Connection connection = getConnection();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            StringBuilder sBuilder = new StringBuilder(" SELECT ");

            // This writes Notification's column list under the alias NTF. The fillDTOsList call
            // below must use the same alias so each column maps back to its field.
            entityManager.appendEntitySelect(Notification.class, "NTF", sBuilder);

            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_NOTIFICATIONS NTF");
            sBuilder.append(" WHERE NTF.FROM_TIME <= ?");
            sBuilder.append(" AND NTF.TO_TIME>= ? ");
            // Rows with FOR_ALL = 1 match for any user. Other rows match only when the subquery
            // finds a link for the user bound at placeholder 3. For example, a row with FOR_ALL 0
            // and no link rows is never returned.
            sBuilder.append(" AND ((NTF.FOR_ALL = 1) ");
            sBuilder.append(" OR (NTF.ID in ");
            sBuilder.append(" (select unt.NOTIFICATION_ID ");
            sBuilder.append(" from ");
            sBuilder.append(" GN_SEC_NOTIFICATION_USERS unt ");
            sBuilder.append(" where unt.USER_CODE=?)))");
              


            // Placeholders 1 and 2 are the time bounds and placeholder 3 is the user code, in the
            // order they appear in the text.
            ps = connection.prepareStatement(sBuilder.toString());
            // One timestamp is bound to both bounds so the window is checked against a single
            // instant.
            Timestamp time = SharedUtils.getTimestamp();
            ps.setTimestamp(1, new java.sql.Timestamp(time.getTime()));
            ps.setTimestamp(2, new java.sql.Timestamp(time.getTime()));
            setLong(ps, 3, userCode);
            
            

            rs = ps.executeQuery();

            return  entityManager.fillDTOsList(dtoType, Notification.class, "NTF", rs);


        } catch (SQLException e) {
            // Only this method prints the stack trace before wrapping. The other methods only wrap
            // the exception.
            e.printStackTrace();  
            throw getWrappedException(e);
        } finally {
            // The connection is not passed in, so it is not closed here.
            cleanDbResources(rs, ps);
        }
    }


    /**
     * Returns every notification, highest ID first.
     */
    @Override
    public <T extends Notification> List<T> getAll(Class<T> dtoType) throws DAOException {


        Connection connection = getConnection();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            StringBuilder sBuilder = new StringBuilder("SELECT ");

            entityManager.appendEntitySelect(Notification.class, "NTF", sBuilder);

            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_NOTIFICATIONS NTF");
            sBuilder.append(" ORDER BY NTF.ID  desc ");


            ps = connection.prepareStatement(sBuilder.toString());

            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, Notification.class, "NTF", rs);
          
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }


    /**
     * The ID is not generated here: the caller must set the code before calling, and a null code
     * fails on unboxing at cs.setLong. Returns the same object it was given.
     */
    @Override
    public Notification add(Notification notification) throws DAOException {
        Connection connection = getConnection();
        CallableStatement cs = null;
        try {
            // The INSERT sits inside a BEGIN ... END block and is sent through prepareCall. Its
            // eight placeholders follow the column list, with ID last at 8.
            StringBuilder sBuilder = new StringBuilder("BEGIN");

            sBuilder.append(" INSERT INTO ");
            sBuilder.append(" GN_SEC_NOTIFICATIONS ");
            sBuilder.append(" (");
            sBuilder.append(" TYPE, BRIEF_MSG, DETAILED_MSG, ");
            sBuilder.append(" FROM_TIME, TO_TIME, ");
            sBuilder.append(" COUNT_DOWN, ");
            sBuilder.append(" FOR_ALL,ID ");
            sBuilder.append(" )");
            sBuilder.append(" VALUES");
            sBuilder.append(" ( ?,?,?,?,?,?,?,? );");
            sBuilder.append(" END;");

            cs = connection.prepareCall(sBuilder.toString());

            setLong(cs, 1, notification.getType());
            cs.setString(2, notification.getBriefMsg());
            cs.setString(3, notification.getDetailedMsg());
            cs.setTimestamp(4, notification.getFromTime());
            cs.setTimestamp(5, notification.getToTime());
            cs.setBoolean(6, notification.getCountDown());
            // FOR_ALL is the flag that getActiveNotificByUser compares with 1 to show a
            // notification to every user without per-user links.
            cs.setBoolean(7, notification.getForAll());
            cs.setLong(8, notification.getCode());

            cs.execute();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // null is passed because this method opens no result set.
            cleanDbResources(null, cs);
        }
        return notification;
    }


    /**
     * Returns the highest ID in the table. An empty table still yields one NULL row, which getLong
     * returns as 0.
     */
    @Override
    public Long getMaxId() throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // No alias or entity select is needed, because only the single aggregate column is
            // read, by index 1.
            StringBuilder sBuilder = new StringBuilder("SELECT MAX(ID) ");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_NOTIFICATIONS");


            ps = connection.prepareStatement(sBuilder.toString());

            rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getLong(1);
            }

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
        // MAX always produces one row, so this fallback is reached only if no row arrives.
        return 0l;
    }
}
