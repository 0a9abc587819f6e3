/*
 * Records access-log rows tying a user, group, session and business object together, and reads
 * back the business-object codes that a user in a group reached most often or most recently. add
 * generates the row's ID and time itself and copies them into the entry once the insert returns.
 * The two read methods share one filter on user, group and non-denied rows, and differ only in the
 * aggregate that ranks each object. Every method takes its connection from the inherited
 * getConnection and passes its statement to cleanDbResources in a finally block, so that runs on
 * success and on failure alike.
 */
package com.ellavel.sec.business.dao.ora;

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

public class AccessLogDAOImpl extends DAODbObject implements AccessLogDAO {

	public void add(AccessLogEntry entry) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		try {
			StringBuilder sBuilder = new StringBuilder("INSERT INTO ");
			sBuilder.append(" GN_SEC_ACCESS_LOG(USER_CODE,GROUP_CODE,SESSION_ID,BSNOBJECT_CODE,DENIED,ID,TIME)");
			sBuilder.append(" VALUES(?,?,?,?,?,?,?)");
			ps = connection.prepareStatement(sBuilder.toString());
			ps.setLong(1, entry.getUserCode());
			ps.setLong(2, entry.getGroupCode());
			ps.setString(3, entry.getSessionId());
			ps.setLong(4, entry.getBsnObjectCode());
			ps.setBoolean(5, entry.isDenied());
			// ID and timestamp are made here, not read from the entry, so any ID or time the
			// caller already set is ignored for the insert.
			String id = SharedUtils.generateUniqueId();
			ps.setString(6, id);
			Timestamp time = SharedUtils.getTimestamp();
			ps.setTimestamp(7, time);
			ps.executeUpdate();
			// The entry is changed only after executeUpdate returns; if the insert throws, the
			// entry keeps its previous ID and time.
			entry.setId(id);
			entry.setTime(time);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	public List<Long> getMostAccessed(Long userCode, Long groupCode, int count) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Long> list = new ArrayList<Long>();
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT TOP ");
			// count is an int concatenated into the SQL text and sets the row limit; being an int,
			// only digits and possibly a minus sign reach the query.
			sBuilder.append(count);
			sBuilder.append(" BSNOBJECT_CODE,COUNT(*) AS cnt");
			sBuilder.append(" FROM GN_SEC_ACCESS_LOG");
			// DENIED=0 keeps only granted accesses, so three granted and two denied hits on object
			// 7 give it cnt 3.
			sBuilder.append(" WHERE USER_CODE=? AND GROUP_CODE=? AND DENIED=0");
			sBuilder.append(" GROUP BY BSNOBJECT_CODE ORDER BY cnt DESC");
			ps = connection.prepareStatement(sBuilder.toString());
			// setLong takes a primitive, so a null userCode or groupCode throws
			// NullPointerException on unboxing before the query runs.
			ps.setLong(1, userCode);
			ps.setLong(2, groupCode);
			rs = ps.executeQuery();
			while (rs.next()) {
				// Only the object code is kept; the count column is dropped, and list order
				// follows the ORDER BY.
				list.add(rs.getLong(1));
			}
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
		return list;
	}

	public List<Long> getLatestAccessed(Long userCode, Long groupCode, int count) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Long> list = new ArrayList<Long>();
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT TOP ");
			sBuilder.append(count);
			// Ranking is by each object's last access: object 5 hit at 10:00 and 12:00 and object
			// 9 hit at 11:00 yield [5, 9].
			sBuilder.append(" BSNOBJECT_CODE,MAX(TIME) AS latestTime");
			sBuilder.append(" FROM GN_SEC_ACCESS_LOG");
			sBuilder.append(" WHERE USER_CODE=? AND GROUP_CODE=? AND DENIED=0");
			sBuilder.append(" GROUP BY BSNOBJECT_CODE ORDER BY latestTime DESC");
			ps = connection.prepareStatement(sBuilder.toString());
			ps.setLong(1, userCode);
			ps.setLong(2, groupCode);
			rs = ps.executeQuery();
			while (rs.next()) {
				list.add(rs.getLong(1));
			}
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
		return list;
	}

}
