/*
 * Records and queries rows of GN_SEC_ACCESS_LOG over the connection supplied by the DAODbObject
 * base. add inserts one entry with a generated id and timestamp and copies both back onto the
 * entry. getMostAccessed and getLatestAccessed rank the business object codes a user reached
 * within a group, skip denied accesses, and return at most count codes. Each method wraps
 * SQLException through getWrappedException and passes its statement and result set to
 * cleanDbResources in finally, without closing the connection itself.
 */
package com.ellavel.sec.business.dao.mysql;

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

public class AccessLogDAOImpl extends DAODbObject implements
		AccessLogDAO {

	public void add(AccessLogEntry entry) throws DAOException {

		Connection connection = getConnection();
    	PreparedStatement ps = null;

    	try {

    		StringBuilder sBuilder = new StringBuilder("INSERT INTO ");
    		sBuilder.append(" GN_SEC_ACCESS_LOG" +
    						"(USER_CODE,GROUP_CODE,SESSION_ID," +
    						"BSNOBJECT_CODE,DENIED,ID,TIME)");
    		sBuilder.append(" VALUES(?,?,?,?,?,?,?)");

    		String q = sBuilder.toString();
    		ps = connection.prepareStatement(q);

    		ps.setLong(1, entry.getUserCode());
        	ps.setLong(2, entry.getGroupCode());
        	ps.setString(3,entry.getSessionId());
        	ps.setLong(4, entry.getBsnObjectCode());
        	ps.setBoolean(5, entry.isDenied());

        	// The id and timestamp are produced here rather than by the database, so the entry can
        	// carry them afterwards without a second query.
        	String id = SharedUtils.generateUniqueId();
        	ps.setString(6, id);
        	Timestamp time = SharedUtils.getTimestamp();
        	ps.setTimestamp(7, time);

        	ps.executeUpdate();
        	// The entry is changed only after executeUpdate returns, so a failed insert leaves its
        	// id and time as they were.
        	entry.setId(id);
        	entry.setTime(time);

    	} catch (SQLException e) {
    		throw this.getWrappedException(e);
    	} finally{
    		this.cleanDbResources(null, ps);
    	}
	}

	/**
	 * userCode and groupCode are unboxed by setLong, so both must be non-null. Example: permitted
	 * accesses to objects 5, 5, 7, 5, 9, 7 with count 2 group to 5 (3) and 7 (2) and return [5,
	 * 7]. Ties have no defined order, and no matching rows give an empty list.
	 */
	public List<Long> getMostAccessed(Long userCode, Long groupCode, int count) throws DAOException {

		Connection connection = getConnection();
    	PreparedStatement ps = null;
    	ResultSet rs = null;

    	List<Long> list = new ArrayList<Long>();

    	try {

    		StringBuilder sBuilder = new StringBuilder("SELECT");
    		sBuilder.append(" BSNOBJECT_CODE,COUNT(*) AS cnt");
    		sBuilder.append(" FROM GN_SEC_ACCESS_LOG");
    		sBuilder.append(" WHERE USER_CODE=? AND GROUP_CODE=? AND DENIED=0");
    		sBuilder.append(" GROUP BY BSNOBJECT_CODE ORDER BY cnt DESC");
    		// The row limit is bound as the third parameter.
    		sBuilder.append(" LIMIT ?");

    		String q = sBuilder.toString();
    		ps = connection.prepareStatement(q);

    		ps.setLong(1, userCode);
        	ps.setLong(2, groupCode);
        	ps.setInt(3, count);

        	rs = ps.executeQuery();

        	while (rs.next()){
        		list.add(rs.getLong(1));
        	}

    	} catch (SQLException e) {
    		throw this.getWrappedException(e);
    	} finally{
    		this.cleanDbResources(rs, ps);
    	}

    	return list;
	}

	/**
	 * Ranks objects by their most recent permitted access. If object 5 was reached at 10:00 and
	 * 12:00 and object 7 at 11:00, the result is [5, 7]. userCode and groupCode must be non-null
	 * because they are unboxed.
	 */
	public List<Long> getLatestAccessed(Long userCode, Long groupCode, int count)	throws DAOException {

		Connection connection = getConnection();
    	PreparedStatement ps = null;
    	ResultSet rs = null;

    	List<Long> list = new ArrayList<Long>();

    	try {

    		StringBuilder sBuilder = new StringBuilder("SELECT");
    		sBuilder.append(" BSNOBJECT_CODE,MAX(TIME) AS latestTime");
    		sBuilder.append(" FROM GN_SEC_ACCESS_LOG");
    		sBuilder.append(" WHERE USER_CODE=? AND GROUP_CODE=? AND DENIED=0");
    		sBuilder.append(" GROUP BY BSNOBJECT_CODE ORDER BY latestTime DESC");
    		sBuilder.append(" LIMIT ?");

    		String q = sBuilder.toString();
    		ps = connection.prepareStatement(q);

    		ps.setLong(1, userCode);
        	ps.setLong(2, groupCode);
        	ps.setInt(3, count);

        	rs = ps.executeQuery();

        	while (rs.next()){
        		list.add(rs.getLong(1));
        	}

    	} catch (SQLException e) {
    		throw this.getWrappedException(e);
    	} finally{
    		this.cleanDbResources(rs, ps);
    	}

    	return list;
	}
}
