/*
 * Reads and changes per-user revocations of group grants, over MySQL through JDBC. A row in
 * GN_SEC_USER_RVKD_FUNCTIONS withdraws one row of GN_SEC_GROUP_GRANTED_FUNCTIONS from one user.
 * The query methods find a user's effective grants with a LEFT JOIN anti-join: they keep grants
 * that have no revocation row for that user. The delete and add methods work at application,
 * module or business-object level. Several of them first call a stored "prepare" procedure with a
 * pid from initializeProcess, then join pid-tagged work tables, and always call terminateProcess
 * in finally. Each method builds its SQL in a StringBuilder, binds placeholders in text order, and
 * wraps SQLException through getWrappedException.
 */
package com.ellavel.sec.business.dao.mysql;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.UserRevokedFunctionDAO;
import com.ellavel.sec.business.dto.reports.UserRulesGroupSearchDTO;
import com.ellavel.sec.business.entity.Application;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.GroupFunction;
import com.ellavel.sec.business.entity.Module;
import com.ellavel.sec.business.entity.UserRevokedFunction;
import com.ellavel.sec.business.entity.UserRevokedFunctionPK;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Every method takes its connection from getConnection and hands only statements and result sets
 * to cleanDbResources; no method here closes the connection itself, so a caller can run several of
 * these calls on one connection.
 */
public class UserRevokedFunctionDAOImpl
		extends
		MySQLDAODbObject
		implements UserRevokedFunctionDAO {

	/**
	 * Lists the applications that groupCode has a grant row for and that are not revoked for
	 * userCode, optionally narrowed by an application name pattern.
	 */
	@Override
	public <T extends Application> List<T> getGrantedApplications(
			Class<T> dtoType, Long groupCode, Long userCode, String appName)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(Application.class, "APP", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GGAPP");
			// LEFT JOIN
			sBuilder.append(" LEFT JOIN");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URAPP");
			sBuilder.append(" ON");
			// The user condition sits in the ON clause so that grants with no revocation row for
			// this user still appear with NULL URAPP columns; moved to WHERE, it would clash with
			// the IS NULL test and the query would return no rows.
			sBuilder.append(" GGAPP.GROUP_CODE = URAPP.GRPFUNCTIONGROUP_CODE");
			sBuilder.append(" AND GGAPP.GRPFUNCTION_SERIAL = URAPP.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND URAPP.USER_CODE = ?");
			// JOIN
			sBuilder.append(" JOIN");
			sBuilder.append(" GN_SEC_APPLICATIONS APP");
			sBuilder.append(" ON GGAPP.APPLICATION_CODE = APP.APPLICATION_CODE");
			// Where
			sBuilder.append(" WHERE GGAPP.GROUP_CODE = ? AND URAPP.GRPFUNCTION_SERIAL IS NULL");
			sBuilder.append(" AND");
			// Both placeholders receive the same appName. A null value makes the first test true
			// and drops the filter. Otherwise LIKE applies, so "Sal%" matches names starting with
			// Sal, and a value without wildcards behaves as an exact match.
			sBuilder.append(" (? IS NULL OR APP.APPLICATION_NAME LIKE ?)");

			ps = connection.prepareStatement(sBuilder.toString());

			// Placeholders are numbered by their position in the text, so the user code of the ON
			// clause is 1 and the group code of the WHERE clause is 2.
			setLong(ps, 1, userCode);
			setLong(ps, 2, groupCode);
			ps.setString(3, appName);
			ps.setString(4, appName);
			rs = ps.executeQuery();
			// Columns appended under alias APP by appendEntitySelect are read back under the same
			// alias, so both calls must use the same alias string.
			return entityManager.fillDTOsList(dtoType, Application.class, "APP",
					rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Deletes, for every user, the revocations on object-level grants in appCode held by any group
	 * that the prepare procedure lists for myGroupCode.
	 */
	@Override
	public void deleteRevokedObjectsInApplication(Long myGroupCode, Long appCode)
			throws DAOException {
		Connection connection = getConnection();
		String pid = null;
		PreparedStatement ps = null;
		try {
			// The pid tags this call's rows in the work tables. If initializeProcess throws, pid
			// stays null and terminateProcess in finally still receives it.
			pid = initializeProcess(connection);
			
			{// Init
				CallableStatement cs = null;
				// The procedure gets the pid and the group code, and the DELETE below reads its
				// group_tree table filtered by that same pid. The call must therefore finish
				// first, on the same connection.
				final String q = "CALL gn_sec_daos__usr_r_fnc__del_r_objs_in_app__prepare(?,?)";
				try {
					cs = connection.prepareCall(q);
					cs.setString(1, pid);
					setLong(cs, 2, myGroupCode);
					cs.execute();
				} finally {
					// The callable statement is released inside its own finally, so it is closed
					// even if execute fails and before the main statement is prepared.
					cleanDbResources(null, cs);
					cs = null;
				}
			}// Init
			
			StringBuilder sBuilder = new StringBuilder("DELETE RF");
			
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS RF");
			// from
			sBuilder.append(",GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
			sBuilder.append(",GN_SEC_BSN_OBJECTS BO");
			sBuilder.append(",GN_SEC_MODULE_OBJECTS MO");
			sBuilder.append(",GN_SEC_APPLICATION_MODULES AM");
			// The work table joins like an ordinary table. No user condition appears anywhere, so
			// matching revocations of all users are removed.
			sBuilder.append(",gn_sec_daos__usr_r_fnc__del_r_objs_in_app__group_tree GRP");

			// WHERE
			sBuilder.append(" WHERE");
			sBuilder.append(" AM.APPLICATION_CODE=?");
			sBuilder.append(" AND MO.APPMODULE_CODE = AM.APPMODULE_CODE");
			// Only module objects without a parent count, so business objects reached through
			// nested module objects are left untouched.
			sBuilder.append(" AND MO.PARENT_MODOBJECT IS NULL");
			sBuilder.append(" AND BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");
			// Object-level grants are the grant rows whose BSNOBJECT_GRANTEDFORM points at a
			// business object.
			sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM IS NOT NULL");
			sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM = BO.BSNOBJECT_CODE");
			sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
			sBuilder.append(" AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE");
			// Without this pid filter, group rows written by other calls that are running at the
			// same time would widen the delete.
			sBuilder.append(" AND GRP.pid=?");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, appCode);
			ps.setString(2, pid);

			// The update count is discarded, so deleting zero rows completes silently.
			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			terminateProcess(connection, pid);
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Same flow as the object variant above, but it clears revocations on module-level grants of
	 * every module in appCode, for all users and every group the prepare procedure lists.
	 */
	@Override
	public void deleteRevokedModulesInApplication(Long myGroupCode, Long appCode)
			throws DAOException {
		Connection connection = getConnection();
		String pid = null;
		PreparedStatement ps = null;
		try {
			pid = initializeProcess(connection);
			
			{// Init
				CallableStatement cs = null;
				// This procedure has its own work table name, and the FROM clause below must name
				// the table that belongs to this procedure.
				final String q = "CALL gn_sec_daos__usr_r_fnc__del_r_mods_in_app__prepare(?,?)";
				try {
					cs = connection.prepareCall(q);
					cs.setString(1, pid);
					setLong(cs, 2, myGroupCode);
					cs.execute();
				} finally {
					cleanDbResources(null, cs);
					cs = null;
				}
			}// Init
			
			StringBuilder sBuilder = new StringBuilder("DELETE RF");
			// FROM
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS RF");
			sBuilder.append(",GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
			sBuilder.append(",GN_SEC_APPLICATION_MODULES AM");
			sBuilder.append(",gn_sec_daos__usr_r_fnc__del_r_mods_in_app__group_tree GRP");

			// WHERE
			sBuilder.append(" WHERE");
			sBuilder.append(" AM.APPLICATION_CODE=?");
			// Module-level grants are the rows carrying an APPMODULE_CODE; each one is tied to the
			// application through GN_SEC_APPLICATION_MODULES.
			sBuilder.append(" AND GF.APPMODULE_CODE IS NOT NULL");
			sBuilder.append(" AND GF.APPMODULE_CODE = AM.APPMODULE_CODE");
			sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
			sBuilder.append(" AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE");
			sBuilder.append(" AND GRP.pid=?");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, appCode);
			ps.setString(2, pid);

			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			terminateProcess(connection, pid);
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Clears revocations on application-level grants of appCode, across the group tree built for
	 * myGroupCode. It does this for one user, or for all users when userCode is null.
	 */
	@Override
	public void deleteRevokedApplication(Long myGroupCode, Long userCode,
			Long appCode) throws DAOException {
		Connection connection = getConnection();
		String pid = null;
		PreparedStatement ps = null;
		try {
			pid = initializeProcess(connection);
			
			{// Init
				CallableStatement cs = null;
				final String q = "CALL gn_sec_daos__usr_r_fnc__del_r_app__prepare(?,?)";
				try {
					cs = connection.prepareCall(q);
					cs.setString(1, pid);
					setLong(cs, 2, myGroupCode);
					cs.execute();
				} finally {
					cleanDbResources(null, cs);
					cs = null;
				}
			}// Init
			
			StringBuilder sBuilder = new StringBuilder("DELETE RF");
			// FROM
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS RF");
			sBuilder.append(",GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
			sBuilder.append(",gn_sec_daos__usr_r_fnc__del_r_app__group_tree GRP");

			// WHERE
			sBuilder.append(" WHERE");
			// Application-level grants are chosen directly by their APPLICATION_CODE column, so no
			// module or object tables are needed.
			sBuilder.append(" GF.APPLICATION_CODE IS NOT NULL");
			sBuilder.append(" AND GF.APPLICATION_CODE =?");
			sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
			sBuilder.append(" AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE");
			// This is the optional user filter: a null value in the first placeholder makes the
			// test true for every row.
			sBuilder.append(" AND (? IS NULL OR RF.USER_CODE =?)");
			sBuilder.append(" AND GRP.pid=?");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, appCode);
			
			// A non-null userCode is bound twice through setLong. A null one is bound as SQL NULL
			// through setObject, so revocations of every user in the tree are deleted.
			if (userCode != null) {
				setLong(ps, 2, userCode);
				setLong(ps, 3, userCode);
			} else {
				ps.setObject(2, userCode);
				ps.setObject(3, userCode);
			}
			// The pid takes the fourth placeholder because it is the last "?" in the statement
			// text.
			ps.setString(4, pid);

			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			terminateProcess(connection, pid);
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Lists the modules of appCode that groupCode has module-level grants for and that are not
	 * revoked for userCode. It uses the same LEFT JOIN anti-join as getGrantedApplications.
	 */
	@Override
	public <T extends Module> List<T> getGrantedModulesInApplication(
			Class<T> dtoType, Long myGroupCode, Long userCode, Long appCode)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(Module.class, "APPM", sBuilder);

			sBuilder.append(" FROM ");

			// GRPGF
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
			// LEFT JOIN
			sBuilder.append(" LEFT JOIN");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
			sBuilder.append(" ON");
			sBuilder.append(" GRPGF.GROUP_CODE = URF.GRPFUNCTIONGROUP_CODE");
			sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = URF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND URF.USER_CODE = ?");
			// JOIN
			sBuilder.append(" JOIN");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
			// The inner join on APPMODULE_CODE drops application-level and object-level grant
			// rows, whose module code does not match any module.
			sBuilder.append(" ON GRPGF.APPMODULE_CODE = APPM.APPMODULE_CODE");
			// Where
			sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");
			sBuilder.append(" AND APPM.APPLICATION_CODE = ?");
			sBuilder.append(" AND URF.GRPFUNCTION_SERIAL IS NULL");

			ps = connection.prepareStatement(sBuilder.toString());

			// The binding order follows the text: user (ON clause), group, then application.
			setLong(ps, 1, userCode);
			setLong(ps, 2, myGroupCode);
			setLong(ps, 3, appCode);
			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, Module.class, "APPM", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Like getGrantedModulesInApplication, but it keeps one level of the module tree, chosen by
	 * parentCode through FIRST_PARENT.
	 */
	@Override
	public <T extends Module> List<T> getGrantedModulesLevelInApplication(
			Class<T> dtoType, Long myGroupCode, Long userCode, Long appCode,
			Long parentCode) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(Module.class, "APPM", sBuilder);

			sBuilder.append(" FROM ");

			// GRPGF
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
			// LEFT JOIN
			sBuilder.append(" LEFT JOIN");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
			sBuilder.append(" ON");
			sBuilder.append(" GRPGF.GROUP_CODE = URF.GRPFUNCTIONGROUP_CODE");
			sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = URF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND URF.USER_CODE = ?");
			// JOIN
			sBuilder.append(" JOIN");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
			sBuilder.append(" ON GRPGF.APPMODULE_CODE = APPM.APPMODULE_CODE");
			// Where
			sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");
			sBuilder.append(" AND APPM.APPLICATION_CODE = ?");
			// With parentCode null, IFNULL compares FIRST_PARENT with the module's own code.
			// Module 7 with FIRST_PARENT 7 is returned, while module 9 with FIRST_PARENT 7 is
			// returned only when parentCode is 7. Rows whose FIRST_PARENT is NULL never match.
			sBuilder.append(" AND APPM.FIRST_PARENT = IFNULL(?, APPM.APPMODULE_CODE)");
			sBuilder.append(" AND URF.GRPFUNCTION_SERIAL IS NULL");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, userCode);
			setLong(ps, 2, myGroupCode);
			setLong(ps, 3, appCode);
			// This is the only placeholder that may legitimately carry null to change the query's
			// meaning.
			setLong(ps, 4, parentCode);
			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, Module.class, "APPM", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Lists the top-level business objects of module modCode that groupCode has object-level
	 * grants for and that are not revoked for userCode.
	 */
	@Override
	public <T extends BsnObject> List<T> getGrantedObjectsInModule(
			Class<T> dtoType, Long myGroupCode, Long userCode, Long modCode)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(BsnObject.class, "BSNO", sBuilder);

			sBuilder.append(" FROM ");

			// GRPGF
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
			// LEFT JOIN
			sBuilder.append(" LEFT JOIN");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
			sBuilder.append(" ON");
			sBuilder.append(" GRPGF.GROUP_CODE = URF.GRPFUNCTIONGROUP_CODE");
			sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = URF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND URF.USER_CODE = ?");
			// JOIN
			sBuilder.append(" JOIN");
			sBuilder.append(" GN_SEC_BSN_OBJECTS BSNO");
			// The chain grant, then business object, then module object links a grant to its
			// module; a grant without a business object drops out at this inner join.
			sBuilder.append(" ON GRPGF.BSNOBJECT_GRANTEDFORM = BSNO.BSNOBJECT_CODE");
			// JOIN
			sBuilder.append(" JOIN");
			sBuilder.append(" GN_SEC_MODULE_OBJECTS MODO");
			sBuilder.append(" ON BSNO.MODOBJECT_CODE = MODO.MODOBJECT_CODE");
			// Where
			sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");
			sBuilder.append(" AND MODO.APPMODULE_CODE = ?");
			// Only objects without a parent business object are listed, so child objects need
			// their own query.
			sBuilder.append(" AND BSNO.PARENT_BSNOBJECT IS NULL");
			sBuilder.append(" AND URF.GRPFUNCTION_SERIAL IS NULL");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, userCode);
			setLong(ps, 2, myGroupCode);
			setLong(ps, 3, modCode);
			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, BsnObject.class, "BSNO",
					rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Clears revocations on top-level object grants across a module tree and a group tree, both
	 * built by one prepare call. It does this for one user, or for all users when userCode is
	 * null.
	 */
	@Override
	public void deleteRevokedObjectsInModuleTree(Long groupCode,
			Long userCode, Long moduleCode) throws DAOException {
		Connection connection = getConnection();
		String pid = null;
		PreparedStatement ps = null;
		try {
			pid = initializeProcess(connection);
			
			{// Init
				CallableStatement cs = null;
				// Unlike the other prepare calls, this one takes both the group and the module,
				// and it fills two work tables under the same pid.
				final String q = "CALL gn_sec_daos__usr_r_fnc_del_r_objs_mod_tree__prepare(?,?,?)";
				try {
					cs = connection.prepareCall(q);
					cs.setString(1, pid);
					setLong(cs, 2, groupCode);
					setLong(cs, 3, moduleCode);
					cs.execute();
				} finally {
					cleanDbResources(null, cs);
					cs = null;
				}
			}// Init
			
			StringBuilder sBuilder = new StringBuilder("DELETE RF");
			
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS RF");
			// from
			sBuilder.append(",GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
			sBuilder.append(",GN_SEC_BSN_OBJECTS BO");
			sBuilder.append(",GN_SEC_MODULE_OBJECTS MO");
			// The module tree stands in for GN_SEC_APPLICATION_MODULES, so objects in every module
			// of the tree qualify, not just those of moduleCode.
			sBuilder.append(",gn_sec_daos__usr_r_fnc_del_r_objs_mod_tree__mod_tree AM");
			sBuilder.append(",gn_sec_daos__usr_r_fnc_del_r_objs_mod_tree__group_tree GRP");

			// WHERE
			sBuilder.append(" WHERE");
			sBuilder.append(" MO.APPMODULE_CODE = AM.APPMODULE_CODE");
			sBuilder.append(" AND MO.PARENT_MODOBJECT IS NULL");
			sBuilder.append(" AND BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");
			sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM IS NOT NULL");
			sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM = BO.BSNOBJECT_CODE");
			sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
			sBuilder.append(" AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE");
			// USER_CODE
			sBuilder.append(" AND (? IS NULL OR RF.USER_CODE =?)");
			// Both work tables are filtered by the pid; if one filter were left out, rows from
			// other runs in that table would join too.
			sBuilder.append(" AND AM.pid=? AND GRP.pid=?");
			
			ps = connection.prepareStatement(sBuilder.toString());

			// The null handling matches deleteRevokedApplication: binding SQL NULL twice turns the
			// user filter off.
			if (userCode != null) {
				setLong(ps, 1, userCode);
				setLong(ps, 2, userCode);
			} else {
				ps.setObject(1, userCode);
				ps.setObject(2, userCode);
			}

			ps.setString(3, pid);
			ps.setString(4, pid);
			
			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			terminateProcess(connection, pid);
			cleanDbResources(null, ps);
		}
	}
	
	/**
	 * Clears revocations on module-level grants of every module in the tree built from moduleCode,
	 * for the groups in the tree built from groupCode, optionally limited to one user.
	 */
	@Override
	public void deleteRevokedModuleTree(Long groupCode, Long userCode,
			Long moduleCode) throws DAOException {
		Connection connection = getConnection();
		String pid = null;
		PreparedStatement ps = null;

		try {
			pid = initializeProcess(connection);

			{// Init
				CallableStatement cs = null;
				final String q = "CALL gn_sec_daos__usr_r_fnc_del_r_mod_tree__prepare(?,?,?)";
				try {
					cs = connection.prepareCall(q);
					cs.setString(1, pid);
					setLong(cs, 2, groupCode);
					setLong(cs, 3, moduleCode);
					cs.execute();
				} finally {
					cleanDbResources(null, cs);
					cs = null;
				}
			}// Init

			StringBuilder sBuilder = new StringBuilder("DELETE RF");
			// FROM
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS RF");
			sBuilder.append(",GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
			sBuilder.append(",gn_sec_daos__usr_r_fnc_del_r_mod_tree__mod_tree AM");
			sBuilder.append(",gn_sec_daos__usr_r_fnc_del_r_mod_tree__group_tree GRP");

			// WHERE
			sBuilder.append(" WHERE");
			sBuilder.append(" GF.APPMODULE_CODE IS NOT NULL");// Module Only
			sBuilder.append(" AND GF.APPMODULE_CODE = AM.APPMODULE_CODE");
			sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
			sBuilder.append(" AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE");
			sBuilder.append(" AND (? IS NULL OR RF.USER_CODE =?)");
			// The same pid goes into placeholders 3 and 4 so that both work tables are read only
			// for this call.
			sBuilder.append(" AND AM.pid=? AND GRP.pid=?");

			ps = connection.prepareStatement(sBuilder.toString());
			if (userCode != null) {
				setLong(ps, 1, userCode);
				setLong(ps, 2, userCode);
			} else {
				ps.setObject(1, userCode);
				ps.setObject(2, userCode);
			}
			ps.setString(3, pid);
			ps.setString(4, pid);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			terminateProcess(connection, pid);
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Deletes all revocations of one user, limited to one grant-owning group when groupCode is not
	 * null.
	 */
	@Override
	public void deleteUserRevokedFunctions(Long groupCode, Long userCode)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		try {
			StringBuilder sBuilder = new StringBuilder(
					"DELETE X FROM GN_SEC_USER_RVKD_FUNCTIONS X");
			sBuilder.append(" WHERE");
			// With groupCode null, both placeholders are SQL NULL and the user's revocations under
			// every group are removed.
			sBuilder.append(" (? IS NULL OR GRPFUNCTIONGROUP_CODE =?)");
			sBuilder.append(" AND USER_CODE = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			if (groupCode != null) {
				setLong(ps, 1, groupCode);
				setLong(ps, 2, groupCode);
			} else {
				ps.setObject(1, groupCode);
				ps.setObject(2, groupCode);
			}
			// No null handling is done here; if userCode were bound as SQL NULL, USER_CODE = NULL
			// would be unknown for every row and nothing would be deleted.
			setLong(ps, 3, userCode);
			ps.executeUpdate();

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Inserts one revocation row. The assigner columns record the group and user who made the
	 * revocation.
	 */
	@Override
	public void add(UserRevokedFunction userRevokedFunction)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		try {
			StringBuilder sBuilder = new StringBuilder("INSERT INTO ");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS");
			sBuilder.append(" (");
			sBuilder.append(" USER_CODE,");
			sBuilder.append(" USERGRPGROUP_CODE,");
			sBuilder.append(" GRPFUNCTION_SERIAL,");
			sBuilder.append(" GRPFUNCTIONGROUP_CODE,");
			sBuilder.append(" ASSIGNER_GROUP,");
			sBuilder.append(" ASSIGNER_USER");
			sBuilder.append(" )");
			sBuilder.append(" VALUES");
			sBuilder.append(" (");
			sBuilder.append(" ?, ?, ?, ?, ?, ?");
			sBuilder.append(" ) ");

			ps = connection.prepareStatement(sBuilder.toString());

			// The binding order must follow the column list above: user, user group, function
			// serial, function group, assigner group, assigner user.
			setLong(ps, 1, userRevokedFunction.getUserCode());
			setLong(ps, 2, userRevokedFunction.getUserGroupCode());
			setLong(ps, 3, userRevokedFunction.getFunctionSerial());
			setLong(ps, 4, userRevokedFunction.getFunctionGroupCode());
			setLong(ps, 5, userRevokedFunction.getAssignerGroupCode());
			setLong(ps, 6, userRevokedFunction.getAssignerUserCode());

			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Deletes the single revocation matching all four key columns; no match leaves the table
	 * unchanged without error.
	 */
	@Override
	public void delete(UserRevokedFunctionPK userRevokedFunctionPK)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		try {
			StringBuilder sBuilder = new StringBuilder(
					"DELETE X FROM GN_SEC_USER_RVKD_FUNCTIONS X");
			sBuilder.append(" WHERE");
			sBuilder.append(" USER_CODE = ?");
			sBuilder.append(" AND USERGRPGROUP_CODE = ?");
			sBuilder.append(" AND GRPFUNCTION_SERIAL = ?");
			sBuilder.append(" AND GRPFUNCTIONGROUP_CODE = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			// The key values are read from the PK object's fields directly, in the same order as
			// the WHERE clause.
			setLong(ps, 1, userRevokedFunctionPK.userCode);
			setLong(ps, 2, userRevokedFunctionPK.userGroupCode);
			setLong(ps, 3, userRevokedFunctionPK.functionSerial);
			setLong(ps, 4, userRevokedFunctionPK.functionGroupCode);

			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Deletes, for all users, revocations on grants of groups in the tree built for groupCode,
	 * narrowed by whichever of appCode, modCode and objCode are not null.
	 */
	@Override
	public void deleteFunctionForUsersInGroupTree(Long groupCode,
			Long appCode, Long modCode, Long objCode) throws DAOException {
		Connection connection = getConnection();
		String pid = null;
		PreparedStatement ps = null;

		try {

			pid = initializeProcess(connection);
			
			{// Init
				CallableStatement cs = null;
				final String q = "CALL gn_sec_daos__usr_r_fnc__del_r_fncs__prepare(?,?)";
				try {
					cs = connection.prepareCall(q);
					cs.setString(1, pid);
					setLong(cs, 2, groupCode);
					cs.execute();
				} finally {
					cleanDbResources(null, cs);
					cs = null;
				}
			}// Init
			
			StringBuilder sBuilder = new StringBuilder("DELETE RF");
			// FROM
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS RF");
			sBuilder.append(",GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
			sBuilder.append(",gn_sec_daos__usr_r_fnc__del_r_fncs__group_tree GRP");

			// WHERE
			sBuilder.append(" WHERE");
			// Each null code disables its own filter. For example, appCode 5 with modCode and
			// objCode null deletes revocations on application-level grants of application 5 only,
			// and with all three null it deletes every revocation on the tree's grants.
			sBuilder.append(" (? IS NULL OR GF.APPLICATION_CODE =?)");
			sBuilder.append(" AND (? IS NULL OR GF.APPMODULE_CODE =?)");
			sBuilder.append(" AND (? IS NULL OR GF.BSNOBJECT_GRANTEDFORM =?)");
			sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
			sBuilder.append(" AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE");
			sBuilder.append(" AND GRP.pid=?");

			ps = connection.prepareStatement(sBuilder.toString());

			// Each optional code uses two placeholders, so the codes occupy pairs 1–2, 3–4 and
			// 5–6, and the pid takes 7.
			if (appCode != null) {
				setLong(ps, 1, appCode);
				setLong(ps, 2, appCode);
			} else {
				ps.setObject(1, appCode);
				ps.setObject(2, appCode);
			}

			if (modCode != null) {
				setLong(ps, 3, modCode);
				setLong(ps, 4, modCode);
			} else {
				ps.setObject(3, modCode);
				ps.setObject(4, modCode);
			}

			if (objCode != null) {
				setLong(ps, 5, objCode);
				setLong(ps, 6, objCode);
			} else {
				ps.setObject(5, objCode);
				ps.setObject(6, objCode);
			}

			ps.setString(7, pid);

			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			terminateProcess(connection, pid);
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Returns a grant of groupCode that is revoked for userCode, within the optional application,
	 * module and object scope, or null when there is none.
	 */
	@Override
	public <T extends GroupFunction> GroupFunction get(
			Class<T> dtoType, Long groupCode, Long userCode, Long appCode,
			Long moduleCode, Long objCode) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(GroupFunction.class, "GRPGF", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF,");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
			sBuilder.append(" WHERE");
			sBuilder.append(" GRPGF.GROUP_CODE = ?");
			// This is a plain inner join with the revocation table, so unlike the listing queries
			// it yields only revoked grants.
			sBuilder.append(" AND URF.USER_CODE = ?");
			sBuilder.append(" AND URF.GRPFUNCTION_SERIAL = GRPGF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND URF.GRPFUNCTIONGROUP_CODE = GRPGF.GROUP_CODE");
			sBuilder.append(" AND (? IS NULL OR GRPGF.APPLICATION_CODE = ?)");
			sBuilder.append(" AND (? IS NULL OR GRPGF.APPMODULE_CODE = ?)");
			sBuilder.append(" AND (? IS NULL OR GRPGF.BSNOBJECT_GRANTEDFORM = ?)");
			
			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, groupCode);
			setLong(ps, 2, userCode);
			// Each scope code is bound to both halves of its "? IS NULL OR" test, so a code passed
			// as null removes that condition.
			setLong(ps, 3, appCode);
			setLong(ps, 4, appCode);
			setLong(ps, 5, moduleCode);
			setLong(ps, 6, moduleCode);
			setLong(ps, 7, objCode);
			setLong(ps, 8, objCode);

			rs = ps.executeQuery();
			// Only the first row is mapped; if several revoked grants match the scope, the rest
			// are ignored and which one comes first is not defined.
			if (!rs.next())
				return null;
			return entityManager.fillDTO(dtoType, GroupFunction.class, "GRPGF", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Copies to userCode the revocations that tmpUserCode has on module-level grants of appCode
	 * under tmpGroupCode. The copies are made against groupCode's own grants of the same modules,
	 * with the tmp group and user recorded as assigner.
	 */
	@Override
	public void addRevokedModulesInApplication(Long groupCode,
			Long userCode, Long tmpGroupCode, Long tmpUserCode, Long appCode)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;

		try {
			StringBuilder sBuilder = new StringBuilder("INSERT INTO");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS");
			sBuilder.append(" (");
			sBuilder.append(" USER_CODE, USERGRPGROUP_CODE, GRPFUNCTION_SERIAL,");
			sBuilder.append(" GRPFUNCTIONGROUP_CODE, ASSIGNER_GROUP, ASSIGNER_USER");
			sBuilder.append(" )");
			// select
			sBuilder.append(" SELECT");
			// Only GRPFUNCTION_SERIAL comes from the selected grant; the user code, both group
			// codes and the assigner columns are fixed values taken from the placeholders.
			sBuilder.append(" ?, ?, GF.GRPFUNCTION_SERIAL, ?, ?, ?");
			// Select From ------------
			sBuilder.append(" FROM ");
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
			// Select Where
			sBuilder.append(" WHERE GF.GROUP_CODE = ?");
			sBuilder.append(" AND GF.APPMODULE_CODE IN");
			sBuilder.append(" ( ");
			// Sub Select ---------------
			// From
			sBuilder.append(" SELECT GF.APPMODULE_CODE");
			sBuilder.append(" FROM");

			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS RF,");
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF,");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES AM,");
			sBuilder.append(" GN_SEC_GROUPS GRP");
			// Sub Select Where
			sBuilder.append(" WHERE");
			sBuilder.append(" GRP.GROUP_CODE = ?");
			sBuilder.append(" AND AM.APPLICATION_CODE= ?");
			sBuilder.append(" AND GF.APPMODULE_CODE IS NOT NULL");
			sBuilder.append(" AND GF.APPMODULE_CODE = AM.APPMODULE_CODE");
			sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
			sBuilder.append(" AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE");
			sBuilder.append(" AND RF.USER_CODE = ?");
			sBuilder.append(" ) ");

			ps = connection.prepareStatement(sBuilder.toString());

			// Mapping: 1 user, 2 and 3 groupCode for both group columns, 4 and 5 the assigner
			// pair, 6 the outer grant group, then 7 tmpGroupCode, 8 appCode and 9 tmpUserCode for
			// the subquery.
			setLong(ps, 1, userCode);
			setLong(ps, 2, groupCode);
			setLong(ps, 3, groupCode);
			setLong(ps, 4, tmpGroupCode);
			setLong(ps, 5, tmpUserCode);
			setLong(ps, 6, groupCode);
			setLong(ps, 7, tmpGroupCode);
			setLong(ps, 8, appCode);
			setLong(ps, 9, tmpUserCode);

			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Does the same copy as addRevokedModulesInApplication, but for object-level grants on
	 * business objects under top-level module objects of appCode.
	 */
	@Override
	public void addRevokedObjectsInApplication(Long groupCode, Long userCode,
			Long tmpGroupCode, Long tmpUserCode, Long appCode)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;

		try {
			StringBuilder sBuilder = new StringBuilder("INSERT INTO");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS");
			sBuilder.append(" (");
			sBuilder.append(" USER_CODE, USERGRPGROUP_CODE, GRPFUNCTION_SERIAL,");
			sBuilder.append(" GRPFUNCTIONGROUP_CODE, ASSIGNER_GROUP, ASSIGNER_USER");
			sBuilder.append(" )");
			// select
			sBuilder.append(" SELECT");
			sBuilder.append(" ?, ?, GF.GRPFUNCTION_SERIAL, ?, ?, ?");
			// Select From ------------
			sBuilder.append(" FROM GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
			// Select Where
			sBuilder.append(" WHERE GF.GROUP_CODE = ? ");
			sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM IN");
			sBuilder.append(" ( ");
			// Sub Select ---------------
			// From
			sBuilder.append(" SELECT GF.BSNOBJECT_GRANTEDFORM");
			sBuilder.append(" FROM ");

			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS RF,");
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF,");
			sBuilder.append(" GN_SEC_BSN_OBJECTS BO,");
			sBuilder.append(" GN_SEC_MODULE_OBJECTS MO,");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES AM,");
			sBuilder.append(" GN_SEC_GROUPS GRP");
			// Sub Select Where
			sBuilder.append(" WHERE");
			sBuilder.append(" GRP.GROUP_CODE = ?");
			sBuilder.append(" AND AM.APPLICATION_CODE= ?");
			sBuilder.append(" AND MO.APPMODULE_CODE = AM.APPMODULE_CODE");
			// Like the delete methods, it only considers module objects without a parent, so
			// copying and clearing cover the same set of objects.
			sBuilder.append(" AND MO.PARENT_MODOBJECT IS NULL");
			sBuilder.append(" AND BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");
			sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM IS NOT NULL");
			sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM = BO.BSNOBJECT_CODE");
			sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
			sBuilder.append(" AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE");
			sBuilder.append(" AND RF.USER_CODE = ?");
			sBuilder.append(" ) ");

			ps = connection.prepareStatement(sBuilder.toString());

			// The placeholder mapping is identical to addRevokedModulesInApplication: subquery
			// values 7 to 9 are tmpGroupCode, appCode and tmpUserCode.
			setLong(ps, 1, userCode);
			setLong(ps, 2, groupCode);
			setLong(ps, 3, groupCode);
			setLong(ps, 4, tmpGroupCode);
			setLong(ps, 5, tmpUserCode);
			setLong(ps, 6, groupCode);
			setLong(ps, 7, tmpGroupCode);
			setLong(ps, 8, appCode);
			setLong(ps, 9, tmpUserCode);

			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Unlike the two-argument overload, this one uses no work tables. It clears only userCode's
	 * revocations on groupCode's own module-level grants in appCode.
	 */
	@Override
	public void deleteRevokedModulesInApplication(Long groupCode,
			Long userCode, Long appCode) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;

		try {
			StringBuilder sBuilder = new StringBuilder("DELETE RF");
			// FROM
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS RF,");
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF,");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES AM,");
			sBuilder.append(" GN_SEC_GROUPS GRP");
			// WHERE
			sBuilder.append(" WHERE");
			// GN_SEC_GROUPS is joined only to pin the grant's group to groupCode; a code with no
			// row in that table deletes nothing.
			sBuilder.append(" GRP.GROUP_CODE = ?");
			sBuilder.append(" AND AM.APPLICATION_CODE= ?");
			sBuilder.append(" AND GF.APPMODULE_CODE IS NOT NULL");// Module Only
			sBuilder.append(" AND GF.APPMODULE_CODE = AM.APPMODULE_CODE");
			sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
			sBuilder.append(" AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE");
			sBuilder.append(" AND RF.USER_CODE = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			setLong(ps, 1, groupCode);
			setLong(ps, 2, appCode);
			setLong(ps, 3, userCode);

			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	/**
	 * This is the single-group, single-user counterpart of the two-argument overload, for
	 * object-level grants under top-level module objects of appCode.
	 */
	@Override
	public void deleteRevokedObjectsInApplication(Long groupCode,
			Long userCode, Long appCode) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;

		try {
			StringBuilder sBuilder = new StringBuilder("DELETE RF");
			// FROM
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS RF,");
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF,");
			sBuilder.append(" GN_SEC_BSN_OBJECTS BO,");
			sBuilder.append(" GN_SEC_MODULE_OBJECTS MO,");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES AM,");
			sBuilder.append(" GN_SEC_GROUPS GRP");
			// WHERE
			sBuilder.append(" WHERE");
			sBuilder.append(" GRP.GROUP_CODE = ?");
			sBuilder.append(" AND AM.APPLICATION_CODE= ?");
			sBuilder.append(" AND MO.APPMODULE_CODE = AM.APPMODULE_CODE");
			sBuilder.append(" AND MO.PARENT_MODOBJECT IS NULL");
			sBuilder.append(" AND BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");
			sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM IS NOT NULL");
			sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM = BO.BSNOBJECT_CODE");
			sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
			sBuilder.append(" AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE");
			sBuilder.append(" AND RF.USER_CODE = ?");

			// The binding order follows the WHERE clause: group, application, user.
			ps = connection.prepareStatement(sBuilder.toString());
			setLong(ps, 1, groupCode);
			setLong(ps, 2, appCode);
			setLong(ps, 3, userCode);

			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Copies to userCode the revocations tmpUserCode has on tmpGroupCode's grants for top-level
	 * business objects of moduleCode, recreating them against groupCode's grants on the same
	 * objects.
	 */
	@Override
	public void addRevokedObjectsInModule(Long groupCode, Long userCode,
			Long tmpGroupCode, Long tmpUserCode, Long moduleCode)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;

		try {
			StringBuilder sBuilder = new StringBuilder("INSERT INTO");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS");
			sBuilder.append(" (");
			sBuilder.append(" USER_CODE, USERGRPGROUP_CODE, GRPFUNCTION_SERIAL,");
			sBuilder.append(" GRPFUNCTIONGROUP_CODE, ASSIGNER_GROUP, ASSIGNER_USER");
			sBuilder.append(" )");
			// select
			sBuilder.append(" SELECT");
			sBuilder.append(" ?, ?, GF.GRPFUNCTION_SERIAL, ?, ?, ?");
			// Select From ------------
			sBuilder.append(" FROM GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
			// Select Where
			sBuilder.append(" WHERE GF.GROUP_CODE = ?");
			sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM IN");
			sBuilder.append(" ( ");
			// Sub Select ---------------
			// From
			sBuilder.append(" SELECT GRPGF.BSNOBJECT_GRANTEDFORM");
			sBuilder.append(" FROM ");

			sBuilder.append(" GN_SEC_MODULE_OBJECTS MODO,");
			sBuilder.append(" GN_SEC_BSN_OBJECTS BSNO,");
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF,");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
			// Sub Select Where
			sBuilder.append(" WHERE");
			sBuilder.append(" GRPGF.BSNOBJECT_GRANTEDFORM = BSNO.BSNOBJECT_CODE");
			sBuilder.append(" AND BSNO.MODOBJECT_CODE = MODO.MODOBJECT_CODE");
			
			// In this subquery the module placeholder comes before the group, so moduleCode is
			// bound at 7 and tmpGroupCode at 8, unlike the application variants.
			sBuilder.append(" AND MODO.APPMODULE_CODE = ?");
			sBuilder.append(" AND GRPGF.GROUP_CODE= ?");
			sBuilder.append(" AND BSNO.PARENT_BSNOBJECT IS NULL");
			sBuilder.append(" AND URF.USER_CODE = ?");
			sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = URF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND URF.GRPFUNCTIONGROUP_CODE = GRPGF.GROUP_CODE");
			sBuilder.append(" ) ");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, userCode);
			setLong(ps, 2, groupCode);
			setLong(ps, 3, groupCode);
			setLong(ps, 4, tmpGroupCode);
			setLong(ps, 5, tmpUserCode);
			setLong(ps, 6, groupCode);
			setLong(ps, 7, moduleCode);
			setLong(ps, 8, tmpGroupCode);
			setLong(ps, 9, tmpUserCode);

			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Deletes userCode's revocations on groupCode's grants for top-level business objects of
	 * moduleCode. These are the same predicates the subquery of addRevokedObjectsInModule uses to
	 * select objects.
	 */
	@Override
	public void deleteRevokedObjectsInModule(Long groupCode, Long userCode,
			Long moduleCode) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;

		try {
			// Only rows of URF are deleted; the joined module, object and grant tables are only
			// read.
			StringBuilder sBuilder = new StringBuilder("DELETE URF");
			// FROM
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_MODULE_OBJECTS MODO,");
			sBuilder.append(" GN_SEC_BSN_OBJECTS BSNO,");
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF,");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
			// WHERE
			sBuilder.append(" WHERE");
			sBuilder.append(" GRPGF.BSNOBJECT_GRANTEDFORM = BSNO.BSNOBJECT_CODE");
			sBuilder.append(" AND BSNO.MODOBJECT_CODE = MODO.MODOBJECT_CODE");
			sBuilder.append(" AND MODO.APPMODULE_CODE = ?");
			sBuilder.append(" AND GRPGF.GROUP_CODE= ?");
			sBuilder.append(" AND BSNO.PARENT_BSNOBJECT IS NULL");
			sBuilder.append(" AND URF.USER_CODE = ?");
			sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = URF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND URF.GRPFUNCTIONGROUP_CODE = GRPGF.GROUP_CODE");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, moduleCode);
			setLong(ps, 2, groupCode);
			setLong(ps, 3, userCode);
			

			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	/**
	 * This is the inverse of the granted listings: it returns the business objects under top-level
	 * module objects of appCode whose groupCode grant is revoked for userCode.
	 */
	@Override
	public <T extends BsnObject> List<T> getRevokedObjectsInApplication(
			Class<T> dtoType, Long groupCode, Long userCode, Long appCode)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(BsnObject.class, "BO", sBuilder);

			sBuilder.append(" FROM ");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS RF,");
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF,");
			sBuilder.append(" GN_SEC_BSN_OBJECTS BO,");
			sBuilder.append(" GN_SEC_MODULE_OBJECTS MO,");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES AM,");
			sBuilder.append(" GN_SEC_GROUPS GRP");
			// Where
			sBuilder.append(" WHERE");
			sBuilder.append(" GRP.GROUP_CODE = ?");
			sBuilder.append(" AND AM.APPLICATION_CODE= ?");
			sBuilder.append(" AND MO.APPMODULE_CODE = AM.APPMODULE_CODE");
			sBuilder.append(" AND MO.PARENT_MODOBJECT IS NULL");
			sBuilder.append(" AND BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");
			sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM IS NOT NULL");
			sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM = BO.BSNOBJECT_CODE");
			sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
			sBuilder.append(" AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE");
			sBuilder.append(" AND RF.USER_CODE = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, groupCode);
			setLong(ps, 2, appCode);
			setLong(ps, 3, userCode);

			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, BsnObject.class, "BO",
					rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Clears userCode's revocations on groupCode's module-level grants for every module in the
	 * tree that the prepare procedure builds from moduleCode.
	 */
	@Override
	public void deleteRevokedSubModulesInModule(Long myGroupCode,
			Long userCode, Long moduleCode) throws DAOException {
		Connection connection = getConnection();
		String pid = null;
		PreparedStatement ps = null;

		try {
			pid = initializeProcess(connection);

			{// Init
				CallableStatement cs = null;
				// This prepare call receives only the module code, so the group is limited by the
				// GN_SEC_GROUPS join rather than by a group tree.
				final String q = "CALL gn_sec_daos__usr_r_fnc_del_r_smods__prepare(?,?)";
				try {
					cs = connection.prepareCall(q);
					cs.setString(1, pid);
					setLong(cs, 2, moduleCode);
					cs.execute();
				} finally {
					cleanDbResources(null, cs);
					cs = null;
				}
			}// Init

			StringBuilder sBuilder = new StringBuilder("DELETE URF");
			// FROM
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
			sBuilder.append(",GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
			sBuilder.append(",gn_sec_daos__usr_r_fnc_del_r_smods__mod_tree AM");
			sBuilder.append(",GN_SEC_GROUPS GRP");

			// WHERE
			sBuilder.append(" WHERE");
			sBuilder.append(" GRP.GROUP_CODE = ?");
			sBuilder.append(" AND GF.APPMODULE_CODE IS NOT NULL");// Module Only
			sBuilder.append(" AND GF.APPMODULE_CODE = AM.APPMODULE_CODE");
			sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
			sBuilder.append(" AND GF.GRPFUNCTION_SERIAL = URF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND GF.GROUP_CODE = URF.GRPFUNCTIONGROUP_CODE");
			sBuilder.append(" AND URF.USER_CODE = ?");
			// The module tree rows are filtered by the pid, so modules prepared for other calls
			// are not deleted here.
			sBuilder.append(" AND AM.pid = ?");
			
			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, myGroupCode);
			setLong(ps, 2, userCode);
			ps.setString(3, pid);

			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			terminateProcess(connection, pid);
			cleanDbResources(null, ps);
		}

	}

	/**
	 * Lists the modules in the parent tree that the prepare procedure builds for modCode, where
	 * groupCode holds a module grant that is not revoked for userCode.
	 */
	@Override
	public <T extends Module> List<T> getGrantedParentsForModule(
			Class<T> dtoType, Long myGroupCode, Long userCode, Long modCode)
			throws DAOException {
		Connection connection = getConnection();
		String pid = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			pid = initializeProcess(connection);

			{// Init
				CallableStatement cs = null;
				final String q = "CALL gn_sec_daos__usr_r_fnc__get_g_parents_tree__prepare(?,?)";
				try {
					cs = connection.prepareCall(q);
					cs.setString(1, pid);
					setLong(cs, 2, modCode);
					cs.execute();
				} finally {
					cleanDbResources(null, cs);
					cs = null;
				}
			}// Init

			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(Module.class, "APPM", sBuilder);

			sBuilder.append(" FROM");

			// GRPFUNCTION
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
			// LEFT JOIN
			sBuilder.append(" LEFT JOIN");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
			sBuilder.append(" ON");
			sBuilder.append(" GRPGF.GROUP_CODE = URF.GRPFUNCTIONGROUP_CODE");
			sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = URF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND URF.USER_CODE = ?");

			// JOIN(Module)
			sBuilder.append(" JOIN");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
			sBuilder.append(" ON GRPGF.APPMODULE_CODE = APPM.APPMODULE_CODE");

			// JOIN(Parents Result)
			sBuilder.append(" JOIN");
			sBuilder.append(" gn_sec_daos__usr_r_fnc__get_g_parents_tree__mod_tree t");
			// The pid test sits in the ON clause of an inner join, where it filters the same as in
			// WHERE; it must stay bound as placeholder 2 because it comes second in the text.
			sBuilder.append(" ON t.pid=? AND t.APPMODULE_CODE = APPM.APPMODULE_CODE");

			// Where
			sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");
			sBuilder.append(" AND URF.GRPFUNCTION_SERIAL IS NULL");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, userCode);
			ps.setString(2, pid);
			setLong(ps, 3, myGroupCode);

			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, Module.class, "APPM", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			// The result list is built before finally runs, so terminating the process and closing
			// rs here do not affect the returned rows.
			terminateProcess(connection, pid);
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Returns one page of the modules the user still holds in the search's application, with an
	 * optional sort column and a page position taken from the DTO.
	 */
	@Override
	public List<Module> getModulesForUser(
			UserRulesGroupSearchDTO userRulesGroupSearchDTO)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelectWithoutAlias(Module.class,
					"APPM", sBuilder);

			sBuilder.append(" FROM ");

			// GRPGF
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
			// LEFT JOIN
			sBuilder.append(" LEFT JOIN");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
			sBuilder.append(" ON");
			sBuilder.append(" GRPGF.GROUP_CODE = URF.GRPFUNCTIONGROUP_CODE");
			sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = URF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND URF.USER_CODE = ?");
			// JOIN
			sBuilder.append(" JOIN");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
			sBuilder.append(" ON GRPGF.APPMODULE_CODE = APPM.APPMODULE_CODE");
			// Where
			sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");
			sBuilder.append(" AND APPM.APPLICATION_CODE = ?");
			sBuilder.append(" AND URF.GRPFUNCTION_SERIAL IS NULL");
			// order by; the sort column is concatenated, so only plain identifiers are accepted
			sBuilder.append(" ORDER BY ");
			// "\\w+" accepts only letters, digits and underscore. "APPMODULE_NAME" is used as
			// given, while "NAME DESC" or null fall back to APPMODULE_CODE ascending, ignoring
			// isSortAscending.
			if (userRulesGroupSearchDTO.getSortColumn() == null
					|| !userRulesGroupSearchDTO.getSortColumn().matches("\\w+")) {
				sBuilder.append("APPM.APPMODULE_CODE");
			} else {
				sBuilder.append("APPM."
						+ userRulesGroupSearchDTO.getSortColumn());
				if (!userRulesGroupSearchDTO.isSortAscending()) {
					sBuilder.append(" DESC");
				}
			}

			sBuilder.append(" LIMIT ?,?");
			
			ps = connection.prepareStatement(sBuilder.toString());

			setInt(ps, 1, userRulesGroupSearchDTO.getUserCode());
			setLong(ps, 2, userRulesGroupSearchDTO.getGroupCode());
			setInt(ps, 3, userRulesGroupSearchDTO.getApplicationCode());
			// startIndex is treated as 1-based: startIndex 21 with rowCount 10 gives LIMIT 20,10,
			// which returns rows 21 to 30.
			setLong(ps, 4, userRulesGroupSearchDTO.getStartIndex() - 1L);
			setInt(ps, 5, userRulesGroupSearchDTO.getRowCount());
			rs = ps.executeQuery();
			// Columns were selected without aliases, so the row mapping also uses the no-alias
			// variant.
			return entityManager.fillDTOsListWithoutAlias(
					Module.class, Module.class, rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Counts the rows that getModulesForUser pages over; the joins and filters must stay identical
	 * for page counts to match.
	 */
	@Override
	public int getModulesCountForUser(
			UserRulesGroupSearchDTO userRulesGroupSearchDTO)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder(" SELECT ");
			sBuilder.append(" COUNT(*)");

			sBuilder.append(" FROM ");

			// GRPGF
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
			// LEFT JOIN
			sBuilder.append(" LEFT JOIN");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
			sBuilder.append(" ON");
			sBuilder.append(" GRPGF.GROUP_CODE = URF.GRPFUNCTIONGROUP_CODE");
			sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = URF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND URF.USER_CODE = ?");
			// JOIN
			sBuilder.append(" JOIN");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
			sBuilder.append(" ON GRPGF.APPMODULE_CODE = APPM.APPMODULE_CODE");
			// Where
			sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");
			sBuilder.append(" AND APPM.APPLICATION_CODE = ?");
			sBuilder.append(" AND URF.GRPFUNCTION_SERIAL IS NULL");
			
			ps = connection.prepareStatement(sBuilder.toString());

			setInt(ps, 1, userRulesGroupSearchDTO.getUserCode());
			setLong(ps, 2, userRulesGroupSearchDTO.getGroupCode());
			setInt(ps, 3, userRulesGroupSearchDTO.getApplicationCode());
			rs = ps.executeQuery();
			// COUNT(*) returns one row even when nothing matches, giving 0; the empty-result check
			// only covers a missing row.
			if (!rs.next())
				return 0;
			return rs.getInt(1);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * This is the business-object counterpart of getModulesForUser: one page of top-level objects
	 * in the search's module that remain granted to the user.
	 */
	@Override
	public List<BsnObject> getObjectsForUser(
			UserRulesGroupSearchDTO userRulesGroupSearchDTO)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelectWithoutAlias(BsnObject.class,
					"BSNO", sBuilder);

			sBuilder.append(" FROM ");

			// GRPGF
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
			// LEFT JOIN
			sBuilder.append(" LEFT JOIN");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
			sBuilder.append(" ON");
			sBuilder.append(" GRPGF.GROUP_CODE = URF.GRPFUNCTIONGROUP_CODE");
			sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = URF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND URF.USER_CODE = ?");
			// JOIN
			sBuilder.append(" JOIN");
			sBuilder.append(" GN_SEC_BSN_OBJECTS BSNO");
			sBuilder.append(" ON GRPGF.BSNOBJECT_GRANTEDFORM = BSNO.BSNOBJECT_CODE");
			// JOIN
			sBuilder.append(" JOIN");
			sBuilder.append(" GN_SEC_MODULE_OBJECTS MODO");
			sBuilder.append(" ON BSNO.MODOBJECT_CODE = MODO.MODOBJECT_CODE");
			// Where
			sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");
			sBuilder.append(" AND MODO.APPMODULE_CODE = ?");
			sBuilder.append(" AND BSNO.PARENT_BSNOBJECT IS NULL");
			sBuilder.append(" AND URF.GRPFUNCTION_SERIAL IS NULL");
			// order by; the sort column is concatenated, so only plain identifiers are accepted
			sBuilder.append(" ORDER BY ");
			// The same identifier check applies: a column failing "\\w+" falls back to
			// BSNOBJECT_CODE ascending.
			if (userRulesGroupSearchDTO.getSortColumn() == null
					|| !userRulesGroupSearchDTO.getSortColumn().matches("\\w+")) {
				sBuilder.append("BSNO.BSNOBJECT_CODE");
			} else {
				sBuilder.append("BSNO."
						+ userRulesGroupSearchDTO.getSortColumn());
				if (!userRulesGroupSearchDTO.isSortAscending()) {
					sBuilder.append(" DESC");
				}
			}

			sBuilder.append(" LIMIT ?,?");

			ps = connection.prepareStatement(sBuilder.toString());
			setInt(ps, 1, userRulesGroupSearchDTO.getUserCode());
			setLong(ps, 2, userRulesGroupSearchDTO.getGroupCode());
			setInt(ps, 3, userRulesGroupSearchDTO.getModuleCode());
			// Paging is as in getModulesForUser: a 1-based startIndex becomes the zero-based LIMIT
			// offset.
			setLong(ps, 4, userRulesGroupSearchDTO.getStartIndex() - 1L);
			setInt(ps, 5, userRulesGroupSearchDTO.getRowCount());
			rs = ps.executeQuery();
			return entityManager.fillDTOsListWithoutAlias(
					BsnObject.class, BsnObject.class, rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Counts the rows that getObjectsForUser pages over, using the same joins and filters.
	 */
	@Override
	public int getObjectsCountForUser(
			UserRulesGroupSearchDTO userRulesGroupSearchDTO)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder(" SELECT ");
			sBuilder.append(" COUNT(*)");
			sBuilder.append(" FROM ");

			// GRPGF
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
			// LEFT JOIN
			sBuilder.append(" LEFT JOIN");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
			sBuilder.append(" ON");
			sBuilder.append(" GRPGF.GROUP_CODE = URF.GRPFUNCTIONGROUP_CODE");
			sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = URF.GRPFUNCTION_SERIAL");
			sBuilder.append(" AND URF.USER_CODE = ?");
			// JOIN
			sBuilder.append(" JOIN");
			sBuilder.append(" GN_SEC_BSN_OBJECTS BSNO");
			sBuilder.append(" ON GRPGF.BSNOBJECT_GRANTEDFORM = BSNO.BSNOBJECT_CODE");
			// JOIN
			sBuilder.append(" JOIN");
			sBuilder.append(" GN_SEC_MODULE_OBJECTS MODO");
			sBuilder.append(" ON BSNO.MODOBJECT_CODE = MODO.MODOBJECT_CODE");
			// Where
			sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");
			sBuilder.append(" AND MODO.APPMODULE_CODE = ?");
			sBuilder.append(" AND BSNO.PARENT_BSNOBJECT IS NULL");
			sBuilder.append(" AND URF.GRPFUNCTION_SERIAL IS NULL");

			ps = connection.prepareStatement(sBuilder.toString());
			setInt(ps, 1, userRulesGroupSearchDTO.getUserCode());
			setLong(ps, 2, userRulesGroupSearchDTO.getGroupCode());
			setInt(ps, 3, userRulesGroupSearchDTO.getModuleCode());
			rs = ps.executeQuery();
			if (!rs.next())
				return 0;
			return rs.getInt(1);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Lists the objects under objectCode (its whole sub tree) that groupCode has not revoked and
	 * whose own grant, if the group has one, is not revoked for the user.
	 */
	@Override
	public <T extends BsnObject> List<T> getGrantedSubObjectsInObjectForUSer(
			Class<T> dtoType, Long groupCode, Long objectCode, Long userCode)
			throws DAOException {
		Connection connection = getConnection();
		String pid = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The pid ties the object tree built by the prepare call to this query;
			// terminateProcess in finally releases it, even on failure.
			pid = initializeProcess(connection);

			{// Init
				CallableStatement cs = null;
				try {
					// The tree is built from objectCode alone, and group and user are applied
					// afterwards in the NOT EXISTS tests.
					cs = connection.prepareCall("CALL gn_sec_daos__usr_r_fnc__g_sobjs_in_obj__prepare(?,?)");
					cs.setString(1, pid);
					setLong(cs, 2, objectCode);
					cs.execute();
				} finally {
					cleanDbResources(null, cs);
				}
			}// Init

			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(BsnObject.class, "BSNO", sBuilder);
			sBuilder.append(" FROM GN_SEC_BSN_OBJECTS BSNO");
			sBuilder.append(" JOIN gn_sec_daos__usr_r_fnc__g_sobjs_in_obj__bsn_obj_tree t");
			// The inner join with the pid-filtered tree restricts the result to the objects the
			// prepare call listed for this run.
			sBuilder.append(" ON t.pid = ? AND BSNO.BSNOBJECT_CODE = t.BSNOBJECT_CODE");
			// revoked from the group
			sBuilder.append(" WHERE NOT EXISTS (SELECT 1 FROM GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
			// Here the grant table is matched on BSNOBJECT_RVKDOBJECT rather than
			// BSNOBJECT_GRANTEDFORM, so this test looks at group-level revocation rows.
			sBuilder.append(" WHERE GRPGF.GROUP_CODE = ? AND GRPGF.BSNOBJECT_RVKDOBJECT = BSNO.BSNOBJECT_CODE)");
			// revoked from the user
			sBuilder.append(" AND NOT EXISTS (SELECT 1 FROM GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
			sBuilder.append(" JOIN GN_SEC_USER_RVKD_FUNCTIONS URF");
			sBuilder.append(" ON URF.GRPFUNCTION_SERIAL = GRPGF.GRPFUNCTION_SERIAL AND URF.GRPFUNCTIONGROUP_CODE = GRPGF.GROUP_CODE");
			sBuilder.append(" WHERE GRPGF.GROUP_CODE = ? AND GRPGF.BSNOBJECT_GRANTEDFORM = BSNO.BSNOBJECT_CODE");
			sBuilder.append(" AND URF.USER_CODE = ?)");

			ps = connection.prepareStatement(sBuilder.toString());
			// Placeholders in text order: pid, group for the first NOT EXISTS, then group and user
			// for the second.
			ps.setString(1, pid);
			setLong(ps, 2, groupCode);
			setLong(ps, 3, groupCode);
			setLong(ps, 4, userCode);
			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, BsnObject.class, "BSNO", rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			terminateProcess(connection, pid);
			cleanDbResources(rs, ps);
		}
	}
}
