/*
 * Manages per-process id rows and builds SQL shared by the DAO classes in this package.
 * initializeProcess inserts a newly generated id into the pid table and returns it, and
 * terminateProcess deletes that row, so the two are used as a pair with the same id.
 * getLastInsertId and groupTree give subclasses an auto-increment reader and a recursive subquery.
 */
package com.ellavel.sec.business.dao.mysql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MySQLDAODbObject extends DAODbObject {
    private static final String INS_PID =
        "INSERT INTO gn_sec_daos__pids(pid) values(?)";
    private static final String DEL_PID =
        "DELETE FROM gn_sec_daos__pids WHERE pid = ?";

    /**
     * The id is returned only after the insert succeeds; a failed insert is rethrown wrapped, so
     * no id escapes without its row.
     */
    protected String initializeProcess(Connection con) throws DAOException {
        PreparedStatement ps = null;


        try {
            ps = con.prepareStatement(INS_PID);

            String pid = SharedUtils.generateUniqueId();
            ps.setString(1, pid);
            ps.executeUpdate();

            return pid;
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }


    }

    /**
     * A null pid is skipped, and SQL errors are printed rather than thrown, so this cleanup step
     * never raises to its caller.
     */
    protected void terminateProcess(Connection con, String pid) {
        if (pid != null) {
            PreparedStatement ps = null;

            try {
                ps = con.prepareStatement(DEL_PID);
                ps.setString(1, pid);
                ps.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                cleanDbResources(null, ps);
            }
        }
    }

    /**
     * Get Last ID (Incrementer)
     */
    protected long getLastInsertId(Connection con) throws DAOException {


        PreparedStatement ps = null;
        ResultSet rs = null;


        try {
            // MySQL keeps LAST_INSERT_ID per connection, so con must be the same connection that
            // ran the insert, or the value belongs to another statement.
            ps = con.prepareStatement("SELECT LAST_INSERT_ID()");


            rs = ps.executeQuery();
            rs.next();

            return rs.getLong(1);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }


    }

    /**
     * Subquery text for the codes of the groups matching startCondition (its own placeholders
     * come first) and of all their descendants, e.g. "... GROUP_CODE IN (" + groupTree("GROUP_CODE = ?") + ")".
     */
    protected static String groupTree(String startCondition) {
        // Example: with start group A, children B and C, and D under B, the anchor yields A and
        // each recursive pass adds the next level, giving A, B, C, D.
        return "WITH RECURSIVE gt AS (SELECT GROUP_CODE FROM GN_SEC_GROUPS WHERE " + startCondition
                + " UNION ALL SELECT g.GROUP_CODE FROM GN_SEC_GROUPS g JOIN gt ON g.PARENT_GROUP = gt.GROUP_CODE)"
                + " SELECT GROUP_CODE FROM gt";
    }
}
