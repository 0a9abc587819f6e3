/*
 * Reads and writes rows of GN_SEC_APPLICATION_MODULES on MySQL, and reads active lock messages
 * from GN_SEC_MODULES_LOCKED. Each method takes a connection from getConnection and builds its
 * SQL, mostly with entityManager appending the Module column list under a table alias. It binds
 * parameters with setLong or setString, then either maps the rows into DTOs of the caller's class
 * or runs an update. A SQLException is rethrown as the result of getWrappedException, and the
 * statement and result set are released in finally by cleanDbResources; the connection is never
 * closed here. getParentsTree also needs a stored procedure to fill a working table, keyed by a
 * process id that is opened before the query and terminated after it.
 */
package com.ellavel.sec.business.dao.mysql;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.ModuleDAO;
import com.ellavel.sec.business.entity.Module;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every method shares the inherited entityManager and helper methods, and keeps no state of its
 * own between calls.
 */
public class ModuleDAOImpl extends MySQLDAODbObject implements ModuleDAO {

	/**
	 * Needs two steps in order: the procedure writes the tree rows for moduleCode under this
	 * call's pid, and only then can the SELECT join the module table to those rows. There is no
	 * ORDER BY, so the list comes in whatever order the join yields.
	 */
	@Override
	public <T extends Module> List<T> getParentsTree(final Class<T> dtoType, final Long moduleCode)
			throws DAOException
	{
		Connection connection = getConnection();
		String pid = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			// The pid marks this call's rows in the shared tree table. If initializeProcess
			// throws, pid stays null and the outer finally still passes it to terminateProcess.
			pid = this.initializeProcess(connection);
			CallableStatement cs = null;
			try {
				final String q = "CALL gn_sec_daos__module__get_parents_tree__prepare(?,?)";
				cs = connection.prepareCall(q);
				cs.setString(1, pid);
				this.setLong(cs, 2, moduleCode);
				cs.execute();

			} finally {
				// The callable statement is closed in its own finally, before the SELECT is
				// prepared, so it is released even when the procedure call fails.
				cleanDbResources(null, cs);
				cs = null;
			}

			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(Module.class, "m", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES m");
			sBuilder.append(" JOIN");
			sBuilder.append(" gn_sec_daos__module__get_parents_tree__mod_tree t");
			// With an inner join, the pid test in ON filters just as a WHERE would, so rows
			// written by other processes never match.
			sBuilder.append(" ON pid=? AND m.APPMODULE_CODE=t.APPMODULE_CODE");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, pid);
			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, Module.class, "m", rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			this.terminateProcess(connection, pid);
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Returns every module whose APPLICATION_CODE equals applicationCode. It builds the same query
	 * as getModulesInApplication and differs only in the alias.
	 */
	@Override
	public <T extends Module> List<T> getByApplication(final Class<T> dtoType, final Long applicationCode)
			throws DAOException
	{
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(Module.class, "AM", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES AM");
			sBuilder.append(" WHERE");
			sBuilder.append(" AM.APPLICATION_CODE=?");

			ps = connection.prepareStatement(sBuilder.toString());
			setLong(ps, 1, applicationCode);
			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, Module.class, "AM", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	@Override
	public <T extends Module> List<T> getModulesInApplication(final Class<T> dtoType, final Long applicationCode)
			throws DAOException
	{
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(Module.class, "APPM", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
			sBuilder.append(" WHERE");
			sBuilder.append(" APPM.APPLICATION_CODE = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			setLong(ps, 1, applicationCode);

			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, Module.class, "APPM", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * With a null firstParent, IFNULL turns the test into FIRST_PARENT = APPMODULE_CODE, which
	 * returns only the modules that are their own first parent. With firstParent 5, it returns the
	 * rows whose FIRST_PARENT is 5, and the extra clause drops module 5 itself.
	 */
	@Override
	public <T extends Module> List<T> getFirstLevelModulesInApplication(final Class<T> dtoType,
			final Long applicationCode, final Long firstParent) throws DAOException
	{
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(Module.class, "APPM", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
			sBuilder.append(" WHERE");
			sBuilder.append(" APPM.APPLICATION_CODE = ?");
			sBuilder.append(" AND APPM.FIRST_PARENT = IFNULL(?, APPM.APPMODULE_CODE)");
			// This clause is added only for a non-null parent, because with null every match has
			// FIRST_PARENT equal to its own code and the clause would remove them all.
			if (firstParent != null)
				sBuilder.append(" AND APPM.FIRST_PARENT <> APPM.APPMODULE_CODE");

			ps = connection.prepareStatement(sBuilder.toString());
			this.setLong(ps, 1, applicationCode);
			// Parameter 2 is bound in both cases, since the IFNULL placeholder is always part of
			// the SQL.
			this.setLong(ps, 2, firstParent);

			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, Module.class, "APPM", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Only the first row is read. No match returns null, and the declared return type is Module
	 * rather than T.
	 */
	@Override
	public <T extends Module> Module getByPK(final Class<T> dtoType, final Long moduleCode) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(Module.class, "APPM", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
			sBuilder.append(" WHERE");
			sBuilder.append(" APPM.APPMODULE_CODE = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			setLong(ps, 1, moduleCode);

			rs = ps.executeQuery();

			// rs.next() must be called before fillDTO reads the row; with no row the method
			// returns at once.
			if (!rs.next()) {
				return null;
			}
			return entityManager.fillDTO(dtoType, Module.class, "APPM", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * The insert does not set APPMODULE_CODE. The generated key is read back afterwards and
	 * written into the passed module, which the caller then holds with its new code.
	 */
	@Override
	public void add(final Module module) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;

		try {

			// adding new module
			final String q = "INSERT INTO GN_SEC_APPLICATION_MODULES(APPMODULE_NAME,APPMODULE_ABRV,APPLICATION_CODE,U_DEV, APPMODULE_ORDER,FIRST_PARENT,LEAF_FLAG,MODULE_DIST_TYPE,TECHNOLOGY_CODE,TREE_LEVEL,VIEW_FLAG,PARENT_APPMODULE_CODE) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
			ps = connection.prepareStatement(q);
			ps.setString(1, module.getName());
			ps.setString(2, module.getAbbreviation());
			this.setLong(ps, 3, module.getApplicationCode());
			this.setLong(ps, 4, module.getUnderDevelopment());
			this.setLong(ps, 5, module.getIndex());
			this.setLong(ps, 6, module.getFirstParentCode());
			this.setLong(ps, 7, module.getLeaf());
			ps.setString(8, module.getDistType());
			this.setLong(ps, 9, module.getTechnologyCode());
			this.setLong(ps, 10, module.getTreeLevel());
			this.setLong(ps, 11, module.getViewFlag());
			this.setLong(ps, 12, module.getParentCode());

			ps.executeUpdate();

			// getLastInsertId runs on the same connection straight after executeUpdate, so it sees
			// the id generated by this insert.
			module.setCode(this.getLastInsertId(connection));

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Overwrites all twelve data columns of the row matching module.getCode(). The affected-row
	 * count is not checked, so when no row matches, nothing changes and no error is raised.
	 */
	@Override
	public void update(final Module module) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;

		try {
			StringBuilder sBuilder = new StringBuilder("UPDATE ");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES ");
			sBuilder.append(" SET");
			sBuilder.append(" APPMODULE_NAME = ?, APPMODULE_ABRV = ?,");
			sBuilder.append(" APPLICATION_CODE = ?,");
			sBuilder.append(" U_DEV = ?, APPMODULE_ORDER = ?,");
			sBuilder.append(" FIRST_PARENT = ?, LEAF_FLAG = ?,");
			sBuilder.append(" MODULE_DIST_TYPE = ?, TECHNOLOGY_CODE = ?,");
			sBuilder.append(" TREE_LEVEL = ?, VIEW_FLAG = ?,");
			sBuilder.append(" PARENT_APPMODULE_CODE = ?");
			sBuilder.append(" WHERE");
			sBuilder.append(" APPMODULE_CODE = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, module.getName());
			ps.setString(2, module.getAbbreviation());
			this.setLong(ps, 3, module.getApplicationCode());
			this.setLong(ps, 4, module.getUnderDevelopment());
			this.setLong(ps, 5, module.getIndex());
			this.setLong(ps, 6, module.getFirstParentCode());
			this.setLong(ps, 7, module.getLeaf());
			ps.setString(8, module.getDistType());
			this.setLong(ps, 9, module.getTechnologyCode());
			this.setLong(ps, 10, module.getTreeLevel());
			this.setLong(ps, 11, module.getViewFlag());
			this.setLong(ps, 12, module.getParentCode());
			this.setLong(ps, 13, module.getCode());

			ps.executeUpdate();

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Removes the single row with this code. The SQL does not touch rows that name it in
	 * PARENT_APPMODULE_CODE.
	 */
	@Override
	public void delete(final Long moduleCode) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;

		StringBuilder sBuilder = new StringBuilder("DELETE X FROM GN_SEC_APPLICATION_MODULES X");
		sBuilder.append(" WHERE APPMODULE_CODE = ?");

		try {
			ps = connection.prepareStatement(sBuilder.toString());
			setLong(ps, 1, moduleCode);

			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Removes only the direct children of parentModuleCode. Deeper descendants and the parent row
	 * itself stay.
	 */
	@Override
	public void deleteLevel(final Long parentModuleCode) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;

		StringBuilder sBuilder = new StringBuilder("DELETE X FROM GN_SEC_APPLICATION_MODULES X");
		sBuilder.append(" WHERE PARENT_APPMODULE_CODE = ?");

		try {
			ps = connection.prepareStatement(sBuilder.toString());
			setLong(ps, 1, parentModuleCode);

			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}

	}

	/**
	 * For a null parent, the first branch matches the top-level rows; for parent 7, the second
	 * branch matches the rows whose parent is 7. MAX over an empty set still yields one row,
	 * holding NULL.
	 */
	@Override
	public Long getMaxIndex(final Long parentModuleCode) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder("SELECT MAX(APPMODULE_ORDER) ");
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
			sBuilder.append(" WHERE");
			sBuilder.append(" (? IS null and APPM.PARENT_APPMODULE_CODE IS null)");
			sBuilder.append(" OR");
			sBuilder.append(" (? IS not null AND APPM.PARENT_APPMODULE_CODE = ?)");

			ps = connection.prepareStatement(sBuilder.toString());
			// Each ? is a separate placeholder, so the same value is bound to all three.
			setLong(ps, 1, parentModuleCode);
			setLong(ps, 2, parentModuleCode);
			setLong(ps, 3, parentModuleCode);

			rs = ps.executeQuery();

			if (!rs.next())
				return null;

			// getLong returns 0 for SQL NULL, so a parent with no children gives 0.
			return rs.getLong(1);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Maps each valid, unexpired lock's module code to one message string. The string joins the
	 * lock message, an optional from part and an optional to part, the reason word, a space and
	 * the reason description. The dates appear as day/month/four-digit year.
	 */
	@Override
	public HashMap<Long, String> getLockedModules() throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// CONCAT_WS skips NULL parts, as Oracle's || does.
			StringBuilder sBuilder = new StringBuilder("SELECT MOD_APPMODULE_CODE,");
			// With '' as the separator, the parts are joined with no spaces between them, except
			// where the inner CONCAT_WS and the literal ' ' supply one.
			sBuilder.append(" CONCAT_WS('', MOD_LOCK_MSG,");
			sBuilder.append(" IF(LOCK_START_DATE IS NULL, '', CONCAT_WS(' ', FROMDATEALIAS, DATE_FORMAT(LOCK_START_DATE, '%d/%m/%Y'))),");
			sBuilder.append(" IF(LOCK_END_DATE IS NULL, '', CONCAT_WS(' ', TODATEALIAS, DATE_FORMAT(LOCK_END_DATE, '%d/%m/%Y'))),");
			sBuilder.append(" MOD_LOCK_REASONWORD, ' ', LOCK_MOD_REASON_DESC)");
			sBuilder.append(" FROM GN_SEC_MODULES_LOCKED");
			sBuilder.append(" WHERE MOD_LOCK_IS_VALID = 1");
			// Rows without an end date always pass; the start date is not compared.
			sBuilder.append(" AND DATE(IFNULL(LOCK_END_DATE, NOW())) >= CURDATE()");

			ps = connection.prepareStatement(sBuilder.toString());
			rs = ps.executeQuery();

			HashMap<Long, String> hmLockedModule = new HashMap<Long, String>();
			while (rs.next()) {
				// When a module has several matching rows, the row read last wins, since put
				// replaces the earlier value.
				hmLockedModule.put(rs.getLong(1), rs.getString(2));
			}
			return hmLockedModule;
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Selects nine fixed columns instead of the entityManager list, and maps them by position in
	 * fillModuleList. The order here must match the column indexes read there.
	 */
	@Override
	public <T extends Module> List<T> getByApplicationCodesOnly(final Class<T> dtoType, final Long applicationCode)
			throws DAOException
	{
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			sBuilder.append(" AM.APPMODULE_CODE,");
			sBuilder.append(" AM.APPMODULE_ORDER,");
			sBuilder.append(" AM.VIEW_FLAG,");
			sBuilder.append(" AM.LEAF_FLAG,");
			sBuilder.append(" AM.TREE_LEVEL,");
			sBuilder.append(" AM.FIRST_PARENT,");
			sBuilder.append(" AM.APPLICATION_CODE,");
			sBuilder.append(" AM.PARENT_APPMODULE_CODE,");
			sBuilder.append(" AM.TECHNOLOGY_CODE");
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES AM");
			sBuilder.append(" WHERE");
			sBuilder.append(" AM.APPLICATION_CODE=?");

			ps = connection.prepareStatement(sBuilder.toString());
			setLong(ps, 1, applicationCode);
			rs = ps.executeQuery();

			return fillModuleList(dtoType, rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Creates each DTO through dtoType's no-argument constructor and fills it from the column
	 * positions 1 to 9 of getByApplicationCodesOnly. A null result set gives an empty list.
	 */
	private <T extends Module> List<T> fillModuleList(final Class<T> dtoType, final ResultSet rs)
			throws SQLException
			{
		List<T> moduleList = new ArrayList<T>();
		if (rs != null) {
			while (rs.next()) {
				T module = null;
				try {
					module = dtoType.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
				module.setCode(rs.getLong(1));
				module.setIndex(rs.getLong(2));
				module.setViewFlag(rs.getLong(3));
				module.setLeaf(rs.getLong(4));
				module.setTreeLevel(rs.getLong(5));
				module.setFirstParentCode(rs.getLong(6));
				module.setApplicationCode(rs.getLong(7));
				// Only the parent code keeps SQL NULL as null; the other getLong calls turn NULL
				// into 0.
				module.setParentCode(rs.getObject(8) != null ? rs.getLong(8) : null);
				module.setTechnologyCode(rs.getLong(9));
				moduleList.add(module);
			}
		}
		return moduleList;
			}

}
