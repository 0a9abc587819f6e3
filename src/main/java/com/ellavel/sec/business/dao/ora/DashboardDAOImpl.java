/*
 * Serves a security dashboard in two ways: a snapshot of live sessions from
 * SSO_OWNER.SSO_SESSIONS, kept in GN_SEC_TEMP_ACTIVE_SSNS_DTLS under a process id, and direct
 * aggregate queries on login trials, access logs and user groups. initActiveSessionsProcess fills
 * the snapshot and returns the new id. getActiveMinisties, getActiveModules, getActiveGroups,
 * getActiveSessions and the two per-snapshot statistics methods read only rows carrying that id,
 * and clearActiveSessionsProcessInfo removes them, so callers run init first, pass its id along
 * and clear last. Each method takes the connection from getConnection, builds Oracle SQL in a
 * StringBuilder and binds values by position. It then hands the result set to entityManager to
 * fill a list of the requested KeyValueEntity or ActiveSessionInfo subtype, wraps failures through
 * getWrappedException and releases resources in finally.
 */
package com.ellavel.sec.business.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.DashboardDAO;
import com.ellavel.sec.business.dto.ActiveSessionsSearchDTO;
import com.ellavel.sec.business.entity.ActiveSessionInfo;
import com.ellavel.sec.business.entity.KeyValueEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * cleanDbResources only ever receives the result set and statement, never the connection, so no
 * method here closes the connection obtained from getConnection.
 */
public class DashboardDAOImpl extends DAODbObject implements DashboardDAO {

	// ministry code used for sessions that carry no MIN-ID attribute
	private final static Long DUMMY_MIN_CODE = 840920L;
	
	/**
	 * Deletes snapshot rows in one of two modes, chosen inside the SQL by whether processId is
	 * null. It catches every Exception, not just SQLException, so runtime failures also pass
	 * through getWrappedException.
	 */
	@Override
	public void clearActiveSessionsProcessInfo(String processId)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		try {
			//if no process is provided then clear rows older than 2 hours,
			//otherwise clear the rows of the given process.
			StringBuilder clearBuilder = new StringBuilder(
					"DELETE FROM SECR_OWNER.GN_SEC_TEMP_ACTIVE_SSNS_DTLS");
			clearBuilder.append(" WHERE");
			// The processId is bound to all three markers. A null id deletes by age only and a
			// non-null id deletes by PID only, so the two modes never mix. Age is tested on the
			// whole elapsed time since creation.
			clearBuilder.append(" (? IS NULL AND (creation_time < systimestamp - INTERVAL '2' HOUR) )");
			clearBuilder.append(" OR");
			// Example: processId "P1" makes the first group false because its marker is not null,
			// and the second group deletes rows with PID = 'P1'. With null, NULL IS NOT NULL is
			// false, so only the two-hour age test applies.
			clearBuilder.append(" (? IS NOT NULL AND PID = ?)");

			// Writes the SQL text, without bound values, to standard output on every call; each
			// other method does the same with its own prefix.
			System.out.println("clearActiveSessionsProcess:" + clearBuilder.toString());
			ps = connection.prepareStatement(clearBuilder.toString());
			//set parameters
			ps.setString(1, processId);
			// Markers 1 to 3 are filled in the order the clauses were appended, so reordering the
			// appended text means moving these calls too.
			ps.setString(2, processId);
			ps.setString(3, processId);
			// The deleted row count is not read; deleting nothing, as for an unknown id, is not an
			// error.
			ps.executeUpdate();
		} catch (Exception e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Inserts one snapshot row per qualifying session, request and log combination in a single
	 * INSERT ... SELECT and returns the new id. If no session qualifies, the id is still returned
	 * and every reader using it gets an empty list. Only SQLException is wrapped here.
	 */
	@Override
	public String initActiveSessionsProcess() throws DAOException {
		//load all active sessions info into a temp table then use it to return different required data.
		Connection connection = getConnection();
		PreparedStatement ps = null;
		// Generated before the try so it can be returned after the statement is released; it is
		// the only key tying the readers and the clear call to this snapshot.
		String processId = SharedUtils.generateUniqueId();
		try {
			StringBuilder sBuilder = new StringBuilder(
					"INSERT INTO ");
			sBuilder.append(" SECR_OWNER.GN_SEC_TEMP_ACTIVE_SSNS_DTLS(PID,CREATION_TIME,SSN_ID,USER_NAME,IP_ADDRESS,MACHINE_NAME,MIN_CODE,GROUP_CODE,APPMODULE_CODE,LOGIN_TIME,BSNOBJECT_CODE,ACCESS_TIME)");
			// The two markers give every inserted row the same PID and CREATION_TIME. That time
			// comes from SharedUtils.getTimestamp, while the age test in
			// clearActiveSessionsProcessInfo compares against the database's systimestamp.
			sBuilder.append(" SELECT ?, ?,");
			sBuilder.append(" ssn.ssn_id  SSN_ID ,");
			sBuilder.append(" ssn.user_name USER_NAME, ");
			// Each attribute is read by a scalar subquery, so a missing attribute yields null,
			// while two rows with the same name for one session make Oracle fail the whole INSERT.
			sBuilder.append(" (SELECT ssnatt.attr_value FROM SSO_OWNER.SSO_SESSION_ATTRS ssnatt WHERE ssn.ssn_id = ssnatt.ssn_id AND ssnatt.attr_name = 'L-H-IP') IP_ADDRESS,");
			sBuilder.append(" (SELECT ssnatt.attr_value FROM SSO_OWNER.SSO_SESSION_ATTRS ssnatt WHERE ssn.ssn_id = ssnatt.ssn_id AND ssnatt.attr_name = 'L-H-NAME') MACHINE_NAME,");
			sBuilder.append(" NVL((SELECT ssnatt.attr_value FROM SSO_OWNER.SSO_SESSION_ATTRS ssnatt WHERE ssn.ssn_id = ssnatt.ssn_id AND ssnatt.attr_name = 'MIN-ID')," );
			// The constant is concatenated into the SQL text rather than bound, and replaces a
			// missing MIN-ID in the row. Readers filtering by ministry can pass this same code to
			// select those sessions.
			sBuilder.append(DUMMY_MIN_CODE);
			sBuilder.append(" ) MIN_CODE,");
			sBuilder.append(" logg.group_code GROUP_CODE,");
			sBuilder.append(" modobj.appmodule_code APPMODULE_CODE,");
			sBuilder.append(" ssn.login_time LOGIN_TIME,");
			sBuilder.append(" logg.bsnobject_code BSNOBJECT_CODE,");
			sBuilder.append(" logg.time ACCESS_TIME ");
			sBuilder.append(" FROM SSO_OWNER.SSO_SESSIONS ssn, SSO_OWNER.SSO_REQUESTS req, SECR_OWNER.GN_SEC_ACCESS_LOG logg, SECR_OWNER.GN_SEC_BSN_OBJECTS bsnobj, SECR_OWNER.GN_SEC_MODULE_OBJECTS modobj");
			// A session counts as active only when it has no actual expiry time and its planned
			// expiry lies after the database clock.
			sBuilder.append(" WHERE ssn.actual_expiry_time is null ");
			sBuilder.append(" AND ssn.planned_expiry_time > sysdate ");
			sBuilder.append(" AND ssn.ssn_id = req.ssn_id");
			// Keeps only the newest request for each session and client pair, so one session can
			// yield several rows, one per client; requests tied on the newest creation time all
			// survive.
			sBuilder.append(" AND req.creation_time = (SELECT MAX (req1.creation_time) FROM SSO_OWNER.SSO_REQUESTS req1 WHERE req.ssn_id = req1.ssn_id AND req.clnt_id = req1.clnt_id)");
			// Inner joins drop sessions that have no request, or whose client session has no
			// access-log row, so such sessions never reach the snapshot.
			sBuilder.append(" AND req.clnt_ssn_id = logg.session_id");
			// Only the latest access-log row per logged session is kept, which supplies the last
			// screen and access time stored in the row.
			sBuilder.append(" AND logg.time = (SELECT MAX (logg1.time) FROM SECR_OWNER.GN_SEC_ACCESS_LOG logg1 WHERE logg.session_id = logg1.session_id)");
			// The business object is resolved through its module object to the code stored as
			// APPMODULE_CODE; a business object without that mapping also drops the row.
			sBuilder.append(" AND logg.bsnobject_code = bsnobj.bsnobject_code");
			sBuilder.append(" AND bsnobj.modobject_code = modobj.modobject_code");

			System.out.println("initActiveSessionsProcess:" + sBuilder.toString());
			ps = connection.prepareStatement(sBuilder.toString());
			//set parameters
			ps.setString(1, processId);
			ps.setTimestamp(2, SharedUtils.getTimestamp());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
		return processId;
	}
	/**
	 * Lists each distinct ministry code in the snapshot with its name; EXTRA_LONG_DATA is selected
	 * as null so the rows carry every KeyValueEntity column. The LEFT JOIN keeps codes missing
	 * from the ministries table, including the fallback constant when it has no ministry row, and
	 * labels them with the fixed fallback text.
	 */
	@Override
	public <T extends KeyValueEntity> List<T> getActiveMinisties(String processId, Class<T> dtoType)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder(
					"SELECT * FROM (SELECT distinct");
			sBuilder.append(" actvssn.min_code KEY, null EXTRA_LONG_DATA,");
			sBuilder.append(" NVL(mnst.min_name,'جهات استشارية') VALUE");
			sBuilder.append(" FROM");
			sBuilder.append(" SECR_OWNER.GN_SEC_TEMP_ACTIVE_SSNS_DTLS actvssn LEFT JOIN CSNL_OWNER.NL_ORG_MINISTRIES mnst");
			sBuilder.append(" ON actvssn.min_code = mnst.min_code");
			sBuilder.append(" WHERE actvssn.pid = ?");
			// Sorting happens in the inline view and the outer SELECT * returns rows in that
			// order; the statistics methods reuse this shape and apply ROWNUM to the already
			// sorted rows.
			sBuilder.append(" ORDER BY VALUE )");

			System.out.println("getActiveMinisties:" + sBuilder.toString());
			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, processId);
			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, KeyValueEntity.class, null, rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}
	/**
	 * Reads module names for codes present in the snapshot. The IN filter yields each module row
	 * once, however many sessions use it, so no DISTINCT is needed. Snapshot codes absent from the
	 * module table are not listed.
	 */
	@Override
	public <T extends KeyValueEntity> List<T> getActiveModules(String processId, Class<T> dtoType)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder(
					"SELECT * FROM (SELECT ");
			sBuilder.append(" appmod.appmodule_code KEY, null EXTRA_LONG_DATA,");
			sBuilder.append(" appmod.appmodule_name VALUE");
			sBuilder.append(" FROM");
			sBuilder.append(" SECR_OWNER.GN_SEC_APPLICATION_MODULES appmod");
			sBuilder.append(" WHERE");
			sBuilder.append(" appmod.appmodule_code IN (SELECT actvssn.appmodule_code FROM SECR_OWNER.GN_SEC_TEMP_ACTIVE_SSNS_DTLS actvssn WHERE actvssn.pid = ?)");
			sBuilder.append(" ORDER BY VALUE )");

			System.out.println("getActiveModules:" + sBuilder.toString());
			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, processId);
			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, KeyValueEntity.class, null, rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Returns groups seen in the snapshot, optionally narrowed to one ministry. Example:
	 * ministryCode null makes (? IS NULL OR ...) true for every row, while ministryCode 7 keeps
	 * only groups of rows whose min_code is 7.
	 */
	@Override
	public <T extends KeyValueEntity> List<T> getActiveGroups(String processId,
			Long ministryCode, Class<T> dtoType) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder(
					"SELECT * FROM (SELECT ");
			sBuilder.append(" grp.group_code KEY, null EXTRA_LONG_DATA,");
			sBuilder.append(" grp.group_name VALUE");
			sBuilder.append(" FROM");
			sBuilder.append(" SECR_OWNER.GN_SEC_GROUPS grp");
			sBuilder.append(" WHERE");
			sBuilder.append(" grp.group_code IN (SELECT actvssn.group_code FROM SECR_OWNER.GN_SEC_TEMP_ACTIVE_SSNS_DTLS actvssn WHERE actvssn.pid = ? AND (? IS NULL OR actvssn.min_code=?))");
			sBuilder.append(" ORDER BY VALUE )");

			System.out.println("getActiveGroups:" + sBuilder.toString());
			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, processId);
			// The same ministry code is bound twice, once for the null test and once for the
			// comparison, since each marker takes its own value.
			setLong(ps, 2, ministryCode);
			setLong(ps, 3, ministryCode);
			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, KeyValueEntity.class, null, rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Returns distinct session rows of one snapshot, narrowed by three optional filters in
	 * searchDTO. The outer select list is generated by appendEntitySelect for alias ACTVSSNI, and
	 * fillDTOsList at the end is given that same alias.
	 */
	@Override
	public <T extends ActiveSessionInfo> List<T> getActiveSessions(
			ActiveSessionsSearchDTO searchDTO, Class<T> dtoType) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder(
					"SELECT ");
			entityManager.appendEntitySelect(ActiveSessionInfo.class, "ACTVSSNI", sBuilder);
			sBuilder.append(" FROM (SELECT distinct");
			sBuilder.append(" actvssn.ssn_id  SESSION_ID,");
			sBuilder.append(" actvssn.user_name USER_NAME,");
			sBuilder.append(" NVL(( select mnst.min_name from CSNL_OWNER.nl_org_ministries mnst where mnst.min_code = actvssn.min_code),'جهات استشارية')  MINISTRY_NAME,");
			sBuilder.append(" grp.group_name GROUP_NAME,");
			sBuilder.append(" actvssn.login_time LOGIN_TIME,");
			sBuilder.append(" actvssn.ip_address IP_ADDRESS,");
			sBuilder.append(" actvssn.machine_name MACHINE_NAME,");
			sBuilder.append(" appmod.appmodule_name MODULE_NAME,");
			sBuilder.append(" bsnobj.bsnobject_name LAST_ACCESSED_SCREEN,");
			sBuilder.append(" actvssn.access_time LAST_ACCESS_TIME ");
			sBuilder.append(" FROM");
			// Inner joins to modules, groups and business objects drop snapshot rows whose codes
			// have no match there. The ministry name instead falls back to the fixed label.
			sBuilder.append(" SECR_OWNER.GN_SEC_TEMP_ACTIVE_SSNS_DTLS actvssn, SECR_OWNER.GN_SEC_APPLICATION_MODULES appmod, SECR_OWNER.GN_SEC_GROUPS grp, SECR_OWNER.GN_SEC_BSN_OBJECTS bsnobj");
			sBuilder.append(" WHERE");
			sBuilder.append(" actvssn.pid = ?");
			sBuilder.append(" AND appmod.appmodule_code = actvssn.appmodule_code");
			sBuilder.append(" AND grp.group_code = actvssn.group_code");
			sBuilder.append(" AND bsnobj.bsnobject_code = actvssn.bsnobject_code");
			// Each filter is skipped when its value is null. Example: ministry 3, module null and
			// group 12 keep rows with min_code 3 and group_code 12, from any module.
			sBuilder.append(" AND (? IS NULL OR actvssn.min_code=?)");
			sBuilder.append(" AND (? IS NULL OR actvssn.appmodule_code=?)");
			sBuilder.append(" AND (? IS NULL OR actvssn.group_code=?)");
			// Within one user the most recent access comes first; the remaining keys only break
			// ties.
			sBuilder.append(" ORDER BY USER_NAME, LAST_ACCESS_TIME desc, MINISTRY_NAME, GROUP_NAME, MODULE_NAME, LAST_ACCESSED_SCREEN");
			sBuilder.append(") ACTVSSNI");

			System.out.println("getActiveSessions:" + sBuilder.toString());
			ps = connection.prepareStatement(sBuilder.toString());
			// searchDTO must not be null. The process id fills marker 1, and each filter value
			// fills two consecutive markers: ministry 2-3, module 4-5, group 6-7.
			ps.setString(1, searchDTO.getProcessId());
			setLong(ps, 2, searchDTO.getMinistryCode());
			setLong(ps, 3, searchDTO.getMinistryCode());
			setLong(ps, 4, searchDTO.getAppModuleCode());
			setLong(ps, 5, searchDTO.getAppModuleCode());
			setLong(ps, 6, searchDTO.getGroupCode());
			setLong(ps, 7, searchDTO.getGroupCode());
			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, ActiveSessionInfo.class, "ACTVSSNI", rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Counts snapshot rows per ministry. COUNT(*) OVER gives every row its ministry's total, and
	 * DISTINCT collapses rows sharing code, total and name into one. Rows are counted, not
	 * sessions, so a session with rows for two clients adds two. Example: three rows with min_code
	 * 5 yield one row with KEY 5 and EXTRA_LONG_DATA 3.
	 */
	@Override
	public <T extends KeyValueEntity> List<T> getActiveMinistriesStatistics(String processId, Class<T> dtoType)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder(
					"SELECT * FROM (SELECT distinct");
			sBuilder.append(" actvssn.min_code KEY, COUNT(*) OVER (PARTITION BY actvssn.min_code) EXTRA_LONG_DATA,");
			sBuilder.append(" NVL( (select mnst.min_name from CSNL_OWNER.nl_org_ministries mnst where mnst.min_code = actvssn.min_code),'جهات استشارية') VALUE" );
			sBuilder.append(" FROM");
			sBuilder.append(" SECR_OWNER.GN_SEC_TEMP_ACTIVE_SSNS_DTLS actvssn");
			sBuilder.append(" WHERE");
			sBuilder.append(" actvssn.pid = ?");
			// Sorting is by name, not by count, so ROWNUM keeps the ten alphabetically first
			// ministries rather than the ten busiest.
			sBuilder.append(" ORDER BY VALUE ) WHERE ROWNUM <= 10");
			

			System.out.println("getActiveMinistriesStatistics:" + sBuilder.toString());
			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, processId);
			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, KeyValueEntity.class, null, rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Uses the same per-code counting as getActiveMinistriesStatistics, partitioned on the
	 * snapshot's module code instead.
	 */
	@Override
	public <T extends KeyValueEntity> List<T> getActiveModulesStatistics(String processId, Class<T> dtoType)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder(
					"SELECT * FROM (SELECT distinct");
			sBuilder.append(" actvssn.appmodule_code KEY, COUNT(*) OVER (PARTITION BY actvssn.appmodule_code) EXTRA_LONG_DATA,");
			// The name comes from a scalar subquery, so a code missing from the module table gives
			// a null VALUE, which Oracle sorts after all names in ascending order.
			sBuilder.append(" (select appmod.appmodule_name from SECR_OWNER.GN_SEC_APPLICATION_MODULES appmod where appmod.appmodule_code = actvssn.appmodule_code) VALUE" );
			sBuilder.append(" FROM");
			sBuilder.append(" SECR_OWNER.GN_SEC_TEMP_ACTIVE_SSNS_DTLS actvssn");
			sBuilder.append(" WHERE");
			sBuilder.append(" actvssn.pid = ?");
			// As with ministries, the ten kept rows are the first by module name, whatever their
			// counts.
			sBuilder.append(" ORDER BY VALUE ) WHERE ROWNUM <= 10");
		

			System.out.println("getActiveModulesStatistics:" + sBuilder.toString());
			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, processId);
			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, KeyValueEntity.class, null, rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Counts failed login trials, those with an inv_rsn_id, per hour bucket over the last day,
	 * independent of any snapshot. Each hour number in SSO_HOURS_4_QUERIES becomes one row, and
	 * hours without failures get 0 through the outer join and NVL.
	 */
	@Override
	public <T extends KeyValueEntity> List<T> getLoginFailedTrialsStatistics(Class<T> dtoType) throws DAOException{
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder(
					"SELECT * FROM (SELECT ");
			// VALUE labels a bucket with the day and hour reached by stepping back H-1 hours from
			// now, so H = 1 is the current hour and H = 3 two hours earlier. KEY is that day read
			// as a DDMMYYYY number, so it identifies the day, not the hour, and TO_NUMBER drops a
			// leading zero of the day.
			sBuilder.append(" TO_CHAR(sysdate-(H4Q.H-1)/24,'DY HH am') VALUE, to_number(TO_CHAR(sysdate-(H4Q.H-1)/24,'DDMMYYYY')) KEY," );
			sBuilder.append(" nvl(H.CNT,0) EXTRA_LONG_DATA");
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_OWNER.SSO_HOURS_4_QUERIES H4Q");
			sBuilder.append(" left outer join");
			sBuilder.append(" (");
			// Converting both times to DATE makes their difference a number of days, and times 24
			// with ceil gives the bucket. Example: a trial 90 minutes ago gives 1.5 hours and
			// bucket 2, one 20 minutes ago bucket 1, and one in the current second bucket 0.
			sBuilder.append(" SELECT  ceil((TO_DATE(TO_CHAR(sysdate, 'YYYYMMDDHH24MISS'),'YYYYMMDDHH24MISS')-TO_DATE(TO_CHAR(trl.time, 'YYYYMMDDHH24MISS'),'YYYYMMDDHH24MISS'))*24) H, count(*) cnt" );
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_OWNER.SSO_LGN_TRIALS trl");
			sBuilder.append(" WHERE");
			sBuilder.append(" trl.inv_rsn_id is not null" );
			// Trials whose bucket exceeds 24 fall outside the window and are excluded before
			// grouping.
			sBuilder.append(" AND ceil((TO_DATE(TO_CHAR(sysdate, 'YYYYMMDDHH24MISS'),'YYYYMMDDHH24MISS')-TO_DATE(TO_CHAR(trl.time, 'YYYYMMDDHH24MISS'),'YYYYMMDDHH24MISS'))*24)<=24" );
			sBuilder.append(" group by ceil((TO_DATE(TO_CHAR(sysdate, 'YYYYMMDDHH24MISS'),'YYYYMMDDHH24MISS')-TO_DATE(TO_CHAR(trl.time, 'YYYYMMDDHH24MISS'),'YYYYMMDDHH24MISS'))*24)" );
			sBuilder.append(" ) H" );
			sBuilder.append(" ON H4Q.H=H.H");
			sBuilder.append(" ORDER BY H4Q.H");		
			// Ordering by H before ROWNUM keeps the ten smallest hour numbers in the table, which
			// are the most recent hours.
			sBuilder.append(" ) WHERE ROWNUM <= 10");		

			System.out.println("getLoginFailedTrialsStatistics:" + sBuilder.toString());
			ps = connection.prepareStatement(sBuilder.toString());
			rs = ps.executeQuery();
			return entityManager.fillDTOsListWithoutAlias(dtoType, KeyValueEntity.class, rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}
	
	/**
	 * Ranks user and group pairs by their number of access-log rows, without a snapshot. COUNT(*)
	 * OVER gives each log row its pair's total, and every other selected column depends only on
	 * the pair, so rows of one pair become identical and DISTINCT keeps one. A user in several
	 * groups can appear several times in the ten.
	 */
	@Override
	public <T extends ActiveSessionInfo> List<T> getTop10MostActiveUsersInfo(Class<T> dtoType)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder(
					"SELECT * FROM (SELECT distinct");
			sBuilder.append(" COUNT(*) OVER (PARTITION BY logg.user_code,logg.group_code) USER_COUNT ,");
			// Columns this query does not compute are selected as null so each row carries the
			// same column names as the session rows.
			sBuilder.append(" null SESSION_ID, null GROUP_NAME, null LOGIN_TIME,null IP_ADDRESS, null MACHINE_NAME, null MODULE_NAME,");
			sBuilder.append(" ( select users.user_name from SECR_OWNER.GN_SEC_USERS users where users.user_code = logg.user_code) USER_NAME,");
			// The ministry comes from the group's work center. A group without one, or whose
			// ministry code has no ministries row, gets the fixed fallback label.
			sBuilder.append(" NVL(( select mnst.min_name from CSNL_OWNER.nl_org_ministries mnst where mnst.min_code = (select gwc.min_code from SECR_OWNER.GN_SEC_GROUP_WORK_CENTERS gwc where gwc.group_code = logg.group_code)),'جهات استشارية')  MINISTRY_NAME,");
			// The last screen is the business object logged at the pair's latest access time; max
			// picks a single code when several log rows share that time.
			sBuilder.append(" ( select bsnobj.bsnobject_name from SECR_OWNER.GN_SEC_BSN_OBJECTS bsnobj where bsnobj.bsnobject_code = (select max(logg2.bsnobject_code) from SECR_OWNER.GN_SEC_ACCESS_LOG logg2 where logg.user_code = logg2.user_code AND logg.group_code = logg2.group_code ");
			sBuilder.append(" AND logg2.time= (select max (logg1.time) from SECR_OWNER.GN_SEC_ACCESS_LOG logg1 where logg.user_code = logg1.user_code AND logg.group_code = logg1.group_code))) LAST_ACCESSED_SCREEN,");
			// Unlike the screen, the last access time is taken over all of the user's groups.
			// Example: a user last active in group G2 shows that G2 time on the G1 row too.
			sBuilder.append(" ( select max (logg1.time) from SECR_OWNER.GN_SEC_ACCESS_LOG logg1 where logg.user_code = logg1.user_code) LAST_ACCESS_TIME");
			sBuilder.append(" FROM");
			sBuilder.append(" SECR_OWNER.GN_SEC_ACCESS_LOG logg");
			// Highest counts come first, with names breaking ties, and then ROWNUM keeps ten rows.
			sBuilder.append(" ORDER BY USER_COUNT desc, USER_NAME asc )");
			sBuilder.append(" WHERE ROWNUM <= 10");

			System.out.println("getTop10MostActiveUsersInfo:" + sBuilder.toString());
			ps = connection.prepareStatement(sBuilder.toString());
			rs = ps.executeQuery();
			return entityManager.fillDTOsListWithoutAlias(dtoType, ActiveSessionInfo.class, rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}
	/**
	 * Uses the same pairs and columns as getTop10MostActiveUsersInfo, ordered by ascending count.
	 * Rows come from the access log, so only pairs with at least one logged access can appear, and
	 * users who never accessed anything are not listed.
	 */
	@Override
	public <T extends ActiveSessionInfo> List<T> getTop10LeastActiveUsersInfo(Class<T> dtoType)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder(
					"SELECT * FROM (SELECT distinct");
			sBuilder.append(" COUNT(*) OVER (PARTITION BY logg.user_code,logg.group_code) USER_COUNT ,");
			sBuilder.append(" null SESSION_ID, null GROUP_NAME, null LOGIN_TIME,null IP_ADDRESS, null MACHINE_NAME, null MODULE_NAME,");
			sBuilder.append(" ( select users.user_name from SECR_OWNER.GN_SEC_USERS users where users.user_code = logg.user_code) USER_NAME,");
			sBuilder.append(" NVL(( select mnst.min_name from CSNL_OWNER.nl_org_ministries mnst where mnst.min_code = (select gwc.min_code from SECR_OWNER.GN_SEC_GROUP_WORK_CENTERS gwc where gwc.group_code = logg.group_code)),'جهات استشارية')  MINISTRY_NAME,");
			sBuilder.append(" ( select bsnobj.bsnobject_name from SECR_OWNER.GN_SEC_BSN_OBJECTS bsnobj where bsnobj.bsnobject_code = (select logg2.bsnobject_code from SECR_OWNER.GN_SEC_ACCESS_LOG logg2 where logg.user_code = logg2.user_code AND logg.group_code = logg2.group_code AND logg2.time= (select max (logg1.time) from SECR_OWNER.GN_SEC_ACCESS_LOG logg1 where logg.user_code = logg1.user_code AND logg.group_code = logg1.group_code))) LAST_ACCESSED_SCREEN,");
			sBuilder.append(" ( select max (logg1.time) from SECR_OWNER.GN_SEC_ACCESS_LOG logg1 where logg.user_code = logg1.user_code) LAST_ACCESS_TIME");
			sBuilder.append(" FROM");
			sBuilder.append(" SECR_OWNER.GN_SEC_ACCESS_LOG logg");
			sBuilder.append(" ORDER BY USER_COUNT asc, USER_NAME asc )");
			sBuilder.append(" WHERE ROWNUM <= 10");
			
			System.out.println("getTop10LeastActiveUsersInfo:" + sBuilder.toString());
			ps = connection.prepareStatement(sBuilder.toString());
			rs = ps.executeQuery();
			return entityManager.fillDTOsListWithoutAlias(dtoType, ActiveSessionInfo.class, rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Counts user-group memberships that have an actual expiry date or a passed valid-until date,
	 * per ministry of the group's work center, and returns ten rows ordered by ministry name.
	 */
	@Override
	public <T extends KeyValueEntity> List<T> getMinistriesLockedUsersStatistics(Class<T> dtoType)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder(
					"SELECT * FROM (SELECT distinct");
			// KEY is null, so entries are told apart by label only. Groups with no work center
			// share the null partition and one fallback-labelled row, while a ministry code
			// missing from the ministries table forms its own partition with the same label.
			// Memberships are counted, so a user locked in two groups of one ministry adds two.
			sBuilder.append(" COUNT(*) OVER (PARTITION BY (select gwc.min_code from SECR_OWNER.GN_SEC_GROUP_WORK_CENTERS gwc where gwc.group_code = grps.group_code)) EXTRA_LONG_DATA, null KEY,");
			sBuilder.append(" NVL(( select mnst.min_name from CSNL_OWNER.nl_org_ministries mnst where mnst.min_code = (select gwc.min_code from SECR_OWNER.GN_SEC_GROUP_WORK_CENTERS gwc where gwc.group_code = grps.group_code)),'جهات استشارية') VALUE");
			sBuilder.append(" FROM");
			sBuilder.append(" SECR_OWNER.GN_SEC_USER_GROUPS grps");
			sBuilder.append(" WHERE");
			// The two conditions are joined by OR with nothing else in the WHERE, so either one
			// alone selects the membership.
			sBuilder.append(" grps.actual_expiry_date is not null ");
			sBuilder.append(" or grps.valid_until_date < sysdate");
			sBuilder.append(" ORDER BY VALUE ) WHERE ROWNUM <= 10");

			System.out.println("getMinistriesLockedUsersStatistics:" + sBuilder.toString());
			ps = connection.prepareStatement(sBuilder.toString());
			rs = ps.executeQuery();
			return entityManager.fillDTOsListWithoutAlias(dtoType, KeyValueEntity.class, rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

}
