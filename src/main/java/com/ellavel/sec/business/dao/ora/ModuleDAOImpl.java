/*
 * Reads and writes application modules in GN_SEC_APPLICATION_MODULES, where PARENT_APPMODULE_CODE
 * links each module to its parent to form a tree, and reads the module locks that are valid today
 * from GN_SEC_MODULES_LOCKED. Each method takes the connection from the inherited getConnection,
 * builds Oracle SQL in a StringBuilder, binds values through the inherited setLong, turns any
 * SQLException into a DAOException with getWrappedException, and frees the result set and
 * statement with cleanDbResources in finally. The connection itself is not closed here. Most reads
 * let entityManager write the column list under a table alias and map rows to the caller's DTO
 * class under that same alias. getByApplicationCodesOnly instead selects fixed columns and maps
 * them by position in fillModuleList.
 */
package com.ellavel.sec.business.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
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

public class ModuleDAOImpl extends DAODbObject implements ModuleDAO {


	@SuppressWarnings("unchecked")
	@Override
	public <T extends Module> List<T> getParentsTree(Class<T> dtoType,
			Long moduleCode) throws DAOException {
		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			// The alias given here must match the one passed to fillDTOsList, because rows are
			// mapped back to DTO fields through it.
			this.entityManager.appendEntitySelect(Module.class, "AM",
					sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES AM");
			// PRIOR is on the parent column, so after the start row each next row is the module
			// whose code equals the previous row's parent. The walk therefore climbs toward the
			// root. For example, starting at 7 whose parent is 3, and 3 has a null parent, the
			// result is modules 7 and 3.
			sBuilder.append(" CONNECT BY PRIOR");
			sBuilder.append(" AM.PARENT_APPMODULE_CODE=AM.APPMODULE_CODE");
			sBuilder.append(" START WITH");
			sBuilder.append(" AM.APPMODULE_CODE = ?");
			ps = connection.prepareStatement(sBuilder.toString());
			this.setLong(ps, 1, moduleCode);

			rs = ps.executeQuery();

			// The cast is unchecked because fillDTOsList's return type is not tied to T. The
			// caller's dtoType must be Module or a subclass so the rows fit T.
			return (List<T>) this.entityManager.fillDTOsList(dtoType,
					Module.class, "AM", rs);
		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(rs, ps);
		}
	}

	/**
	 * Runs the same query as getModulesInApplication and differs only in its table alias.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends Module> List<T> getByApplication(Class<T> dtoType,
			Long applicationCode) throws DAOException {
		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			this.entityManager.appendEntitySelect(Module.class, "AM",
					sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES AM");
			sBuilder.append(" WHERE");
			sBuilder.append(" AM.APPLICATION_CODE=?");
			ps = connection.prepareStatement(sBuilder.toString());
			this.setLong(ps, 1, applicationCode);

			rs = ps.executeQuery();

			return (List<T>) this.entityManager.fillDTOsList(dtoType,
					Module.class, "AM", rs);
		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(rs, ps);
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	public <T extends Module> List<T> getModulesInApplication(Class<T> dtoType, Long applicationCode) throws DAOException {
		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			this.entityManager.appendEntitySelect(Module.class,
					"APPM", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
			sBuilder.append(" WHERE");
			sBuilder.append(" APPM.APPLICATION_CODE = ?");
			
			ps = connection.prepareStatement(sBuilder.toString());
			this.setLong(ps, 1, applicationCode);
			rs = ps.executeQuery();
			return (List<T>) this.entityManager.fillDTOsList(dtoType, Module.class, "APPM", rs);
		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(rs, ps);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Module> List<T> getFirstLevelModulesInApplication(
			Class<T> dtoType, Long applicationCode, Long firstParent) throws DAOException {
		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			this.entityManager.appendEntitySelect(Module.class,
					"APPM", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
			sBuilder.append(" WHERE");
			sBuilder.append(" APPM.APPLICATION_CODE = ?");
			// nvl makes one placeholder serve both cases. With a null firstParent the test becomes
			// FIRST_PARENT = APPMODULE_CODE, which keeps only modules that are their own first
			// parent. With a value it keeps modules under that first parent.
			sBuilder.append(" AND APPM.FIRST_PARENT = nvl(?, APPM.APPMODULE_CODE)");
			// The extra condition has no placeholder, so either SQL shape still binds exactly two
			// parameters. For firstParent 5 it drops module 5's own row and keeps the rest of its
			// group.
			if(firstParent != null)
				sBuilder.append(" AND APPM.FIRST_PARENT <> APPM.APPMODULE_CODE");
			
			ps = connection.prepareStatement(sBuilder.toString());
			this.setLong(ps, 1, applicationCode);
			this.setLong(ps, 2, firstParent);
			rs = ps.executeQuery();
			return (List<T>) this.entityManager.fillDTOsList(dtoType, Module.class, "APPM", rs);
		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(rs, ps);
		}
	}


	@SuppressWarnings("unchecked")
	@Override
	public <T extends Module> Module getByPK(Class<T> dtoType,
			Long moduleCode) throws DAOException {
		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			this.entityManager.appendEntitySelect(Module.class,
					"APPM", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
			sBuilder.append(" WHERE");
			sBuilder.append(" APPM.APPMODULE_CODE = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			this.setLong(ps, 1, moduleCode);

			rs = ps.executeQuery();
			// Only the first row is mapped. When no module has this code, the method returns null
			// rather than throwing.
			if (!rs.next())
				return null;

			return (Module) this.entityManager.fillDTO(dtoType, Module.class, "APPM", rs);
		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(rs, ps);
		}
	}

	@Override
	public void add(Module module) throws DAOException {
		Connection connection = this.getConnection();
		CallableStatement cs = null;
		try {
			// The insert is wrapped in a PL/SQL block so that RETURNING INTO can hand the new
			// row's APPMODULE_CODE back through out parameter 13. APPMODULE_CODE is not in the
			// column list, so its value is whatever the database gives the row.
			StringBuilder sBuilder = new StringBuilder("BEGIN");
			sBuilder.append(" INSERT INTO ");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES");
			sBuilder.append(" (");
			sBuilder.append(" APPMODULE_NAME, APPMODULE_ABRV,");
			sBuilder.append(" APPLICATION_CODE,");
			sBuilder.append(" U_DEV, APPMODULE_ORDER,");
			sBuilder.append(" FIRST_PARENT, LEAF_FLAG,");
			sBuilder.append(" MODULE_DIST_TYPE, TECHNOLOGY_CODE,");
			sBuilder.append(" TREE_LEVEL, VIEW_FLAG, PARENT_APPMODULE_CODE");
			sBuilder.append(" )");
			sBuilder.append(" VALUES");
			sBuilder.append(" ( ?,?,?,?,?,?,?,?,?,?,?,? )");
			sBuilder.append(" RETURNING");
			sBuilder.append(" APPMODULE_CODE INTO ?;");
			sBuilder.append(" END;");

			cs = connection.prepareCall(sBuilder.toString());

			// Positions 1 to 12 follow the column list above in order. Moving a column means
			// renumbering every bind after it.
			cs.setString(1, module.getName());
			cs.setString(2, module.getAbbreviation());
			this.setLong(cs, 3, module.getApplicationCode());
			this.setLong(cs, 4, module.getUnderDevelopment());
			this.setLong(cs, 5, module.getIndex());
			this.setLong(cs, 6, module.getFirstParentCode());
			this.setLong(cs, 7, module.getLeaf());
			cs.setString(8, module.getDistType());
			this.setLong(cs, 9, module.getTechnologyCode());
			this.setLong(cs, 10, module.getTreeLevel());
			this.setLong(cs, 11, module.getViewFlag());
			this.setLong(cs, 12, module.getParentCode());
			cs.registerOutParameter(13, java.sql.Types.NUMERIC);
			cs.executeUpdate();
			// Writes the database code back onto the caller's object, so after add the same
			// instance can be passed to update or delete.
			module.setCode(cs.getLong(13));
		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(null, cs);
		}
	}

	@Override
	public void update(Module module) throws DAOException {
		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		try {
			// Every column is overwritten from the object, so fields left unset on it replace the
			// stored values. If no row has the given code, no row changes and no error is raised.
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
			// The key is bound last, at position 13, to match the WHERE placeholder that follows
			// the twelve SET placeholders.
			this.setLong(ps, 13, module.getCode());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(null, ps);
		}
	}

	@Override
	public void delete(Long moduleCode) throws DAOException {
		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		// Oracle accepts DELETE without FROM. The SQL is built outside the try because building it
		// cannot throw SQLException.
		StringBuilder sBuilder = new StringBuilder(
				"DELETE GN_SEC_APPLICATION_MODULES");
		sBuilder.append(" WHERE APPMODULE_CODE = ?");
		try {
			ps = connection.prepareStatement(sBuilder.toString());
			this.setLong(ps, 1, moduleCode);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(null, ps);
		}
	}

	@Override
	public void deleteLevel(Long parentModuleCode) throws DAOException {
		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		StringBuilder sBuilder = new StringBuilder(
				"DELETE GN_SEC_APPLICATION_MODULES");
		// Removes only the direct children of the given module. Deeper descendants whose parent is
		// one of those children are left in place.
		sBuilder.append(" WHERE PARENT_APPMODULE_CODE = ?");
		try {
			ps = connection.prepareStatement(sBuilder.toString());
			this.setLong(ps, 1, parentModuleCode);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(null, ps);
		}
	}

	@Override
	public Long getMaxIndex(Long parentModuleCode) throws DAOException {
		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder(
					"SELECT MAX(APPMODULE_ORDER) ");
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
			sBuilder.append(" WHERE");
			// The same code is bound three times. A null picks the first branch, which matches
			// root modules with a null parent across the whole table. A value picks the second
			// branch, which matches that module's direct children.
			sBuilder.append(" (? IS null and APPM.PARENT_APPMODULE_CODE IS null)");
			sBuilder.append(" OR");
			sBuilder.append(" (? IS not null AND APPM.PARENT_APPMODULE_CODE = ?)");
			ps = connection.prepareStatement(sBuilder.toString());
			this.setLong(ps, 1, parentModuleCode);
			this.setLong(ps, 2, parentModuleCode);
			this.setLong(ps, 3, parentModuleCode);
			rs = ps.executeQuery();
			if (!rs.next())
				return null;
			return rs.getLong(1);
		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(rs, ps);
		}
	}

	@Override
	public HashMap<Long, String> getLockedModules() throws DAOException {
		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			try {
				// Each value is built as message, start text, end text, reason word, a space and
				// the description. Any text part that is null adds nothing, because Oracle treats
				// null as empty in concatenation.
				StringBuilder sBuilder = new StringBuilder(
						" SELECT mod_appmodule_code,"
						+ "MOD_LOCK_MSG || startDate || endDate || MOD_LOCK_REASONWORD || ' ' || Lock_mod_Reason_desc ");			
				sBuilder.append(" FROM");
				sBuilder.append(" (SELECT mod_appmodule_code, ");
				sBuilder.append("   Lock_mod_Reason_desc,");
				sBuilder.append("   CASE ");
				// A missing start date adds nothing. Otherwise the value reads as the
				// FROMDATEALIAS column, a space, and the date in dd/MM/yyyy form.
				sBuilder.append(" WHEN lock_start_date IS NULL THEN '' ");
				sBuilder.append("  ELSE FROMDATEALIAS || ' ' || TO_CHAR (lock_start_date, 'dd/MM/yyyy') ");
				sBuilder.append(" END ");
				sBuilder.append("    AS startDate, ");
				sBuilder.append("   CASE ");
				sBuilder.append("    WHEN lock_end_date IS NULL THEN '' ");
				sBuilder.append("      ELSE TODATEALIAS || ' ' || TO_CHAR (lock_end_date, 'dd/MM/yyyy') ");
				sBuilder.append("    END ");
				sBuilder.append("  AS endDate,MOD_LOCK_REASONWORD,MOD_LOCK_MSG ");
				sBuilder.append("   FROM GN_SEC_MODULES_LOCKED ");
				sBuilder.append("   WHERE     MOD_LOCK_IS_VALID = 1 ");
				// NVL uses today's date for a missing end date, so locks without an end date
				// always pass this test. Locks whose end date is before today are left out.
				sBuilder.append("   AND TO_DATE (NVL (lock_end_date, SYSDATE), 'dd/MM/yyyy') >= ");
				sBuilder.append("   TO_DATE (SYSDATE, 'dd/MM/yyyy') ");
				sBuilder.append(")");
			
				ps = connection.prepareStatement(sBuilder.toString());
				rs = ps.executeQuery();	
				
				HashMap<Long, String> hmLockedModule = new HashMap<Long, String>();
				while (rs.next()) {					
					// The map is keyed by module code. If one module has several valid locks, put
					// keeps the text of the row read last.
					hmLockedModule.put(rs.getLong(1), rs.getString(2));
					System.out.println(" lock reason seccore: " + rs.getString(2));
				}

				return hmLockedModule;

			} catch (SQLException e) {
				throw this.getWrappedException(e);
			}



		} finally {
			// This outer finally runs for both the normal return and the wrapped exception from
			// the inner catch.
			this.cleanDbResources(rs, ps);
		}
	}





	@SuppressWarnings("unchecked")
	@Override
	public <T extends Module> List<T> getByApplicationCodesOnly(
			Class<T> dtoType, Long applicationCode) throws DAOException {
		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			// fillModuleList reads these nine columns by position, so this order must stay in step
			// with its getter indexes.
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
			this.setLong(ps, 1, applicationCode);

			rs = ps.executeQuery();

			return (List<T>) fillModuleList(dtoType, rs);
		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(rs, ps);
		}
	}


	/**
	 * Builds each DTO with dtoType.newInstance, which needs an accessible no-argument constructor.
	 * Fields not selected, such as name, abbreviation and distribution type, are left at their
	 * constructor defaults. A null result set gives an empty list.
	 */
	private <T extends Module> List<T> fillModuleList(Class<T> dtoType,
			ResultSet rs) throws SQLException {
		T module;

		List<T> moduleList = new ArrayList<>();

		if (rs != null) {
			while (rs.next()) {
				module = null;
				try {
					module = dtoType.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// getLong returns 0 for SQL NULL, so a null numeric column reaches the DTO as 0.
				module.setCode(rs.getLong(1));
				module.setIndex(rs.getLong(2));
				module.setViewFlag(rs.getLong(3));
				module.setLeaf(rs.getLong(4));
				module.setTreeLevel(rs.getLong(5));
				module.setFirstParentCode(rs.getLong(6));
				module.setApplicationCode(rs.getLong(7));
				// The parent column is checked with getObject first, so root modules keep a null
				// parent code instead of 0.
				module.setParentCode(rs.getObject(8) != null ? rs.getLong(8)
						: null);
				module.setTechnologyCode(rs.getLong(9));

				moduleList.add(module);
			}
		}

		return moduleList;
	}



}
