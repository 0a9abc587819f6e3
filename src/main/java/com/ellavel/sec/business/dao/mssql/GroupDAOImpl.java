/*
 * Stores and reads security groups in the GN_SEC_GROUPS table, where PARENT_GROUP points at
 * another row's GROUP_CODE to form a tree. Every method follows the same path: take a connection
 * from the base class, build SQL in a StringBuilder, bind parameters by position, run it, map rows
 * to the caller's Group subtype through entityManager, rethrow SQLException through
 * getWrappedException, and release the result set and statement in finally. The subtree queries
 * (getTree, getTotalChildGroupsCount, search, getSearchCount) use a recursive common table
 * expression that starts from one or more seed rows and repeatedly joins rows whose PARENT_GROUP
 * equals a code already collected. getByPKWithAllParents walks the other way, upward, by recursing
 * in Java. The connection is never passed to cleanDbResources, so it is not released here.
 */
package com.ellavel.sec.business.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.GroupDAO;
import com.ellavel.sec.business.dto.SearchGroupsDTO;
import com.ellavel.sec.business.entity.Group;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GroupDAOImpl extends DAODbObject implements GroupDAO {

	/**
	 * Inserts one row with all four columns; GROUP_CODE comes from the group object rather than
	 * from the database, so the caller has to choose the code before calling.
	 */
	@Override
	public void add(Group group) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		try {

			StringBuilder sBuilder = new StringBuilder("INSERT INTO ");
			sBuilder.append(" GN_SEC_GROUPS");
			sBuilder.append(" (");
			sBuilder.append(" GROUP_CODE,");
			sBuilder.append(" GROUP_NAME,");
			sBuilder.append(" VIEW_ALL,");
			sBuilder.append(" PARENT_GROUP");
			sBuilder.append(" )");
			sBuilder.append(" VALUES");
			sBuilder.append(" (");
			sBuilder.append(" ?, ?, ?, ?");
			sBuilder.append(" )");

			ps = connection.prepareStatement(sBuilder.toString());

			/* parameters */
			setLong(ps, 1, group.getCode());
			ps.setString(2, group.getName());
			// VIEW_ALL and PARENT_GROUP are bound with the same setLong helper as the code, so the
			// entity exposes them as Long values.
			setLong(ps, 3, group.getViewAll());
			setLong(ps, 4, group.getParentCode());

			ps.executeUpdate();

		} catch (SQLException e) {
			throw getWrappedException(e);

		} finally {
			// An update opens no result set, so only the statement is handed over for cleanup.
			cleanDbResources(null, ps);
		}
	}

	@Override
	public void addGroupWrk(Group group) throws DAOException {

	}

	/**
	 * Returns null when no row has the code; otherwise only the first row is mapped.
	 */
	@Override
	public <T extends Group> Group getByPK(Class<T> dtoType, Long groupCode) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			// The alias GRP given here must match the one passed to fillDTO below, or the mapped
			// columns will not line up.
			entityManager.appendEntitySelect(Group.class, "GRP", sBuilder);
			sBuilder.append(" FROM GN_SEC_GROUPS GRP");
			sBuilder.append(" WHERE");
			sBuilder.append(" GRP.GROUP_CODE=?");

			ps = connection.prepareStatement(sBuilder.toString());

			/* parameters */
			setLong(ps, 1, groupCode);

			rs = ps.executeQuery();

			if (!rs.next()) {
				return null;
			}

			return entityManager.fillDTO(dtoType, Group.class, "GRP", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);

		} finally {
			cleanDbResources(rs, ps);
		}

	}

	/**
	 * Only the name and view flag are written; GROUP_CODE identifies the row and PARENT_GROUP is
	 * left as it was, so this method cannot move a group to another parent.
	 */
	@Override
	public void update(Group group) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;

		try {
			StringBuilder sBuilder = new StringBuilder("UPDATE");
			sBuilder.append(" GN_SEC_GROUPS");
			sBuilder.append(" SET");
			sBuilder.append(" GROUP_NAME = ?");
			sBuilder.append(" , VIEW_ALL = ?");
			sBuilder.append(" WHERE GROUP_CODE = ? ");

			ps = connection.prepareStatement(sBuilder.toString());

			/* parameters */
			ps.setString(1, group.getName());
			setLong(ps, 2, group.getViewAll());
			setLong(ps, 3, group.getCode());

			ps.executeUpdate();

		} catch (SQLException e) {
			throw getWrappedException(e);

		} finally {
			cleanDbResources(null, ps);
		}
	}

	@Override
	public void delete(Long groupCode) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;

		// T-SQL allows DELETE without FROM; the statement removes just the row with this code, and
		// rows whose PARENT_GROUP points at it are not touched by it.
		StringBuilder sBuilder = new StringBuilder("DELETE GN_SEC_GROUPS");
		sBuilder.append(" WHERE GROUP_CODE = ?");

		try {
			ps = connection.prepareStatement(sBuilder.toString());

			/* parameters */
			setLong(ps, 1, groupCode);
			// execute the statement
			ps.executeUpdate();

		} catch (SQLException e) {
			throw getWrappedException(e);

		} finally {
			cleanDbResources(null, ps);
		}

	}

	@Override
	public void deleteGroupWrkCenter(Long groupCode) throws DAOException {

	}

	/**
	 * Removes the direct children of the given group only; grandchildren keep a PARENT_GROUP that
	 * points at the removed rows.
	 */
	@Override
	public void deleteLevel(Long groupCode) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;

		StringBuilder sBuilder = new StringBuilder("DELETE GN_SEC_GROUPS");
		sBuilder.append(" WHERE PARENT_GROUP = ?");

		try {
			ps = connection.prepareStatement(sBuilder.toString());

			/* parameters */
			setLong(ps, 1, groupCode);
			// execute the statement
			ps.executeUpdate();

		} catch (SQLException e) {
			throw getWrappedException(e);

		} finally {
			cleanDbResources(null, ps);
		}

	}

	/**
	 * Returns the start group and all of its descendants, in whatever order the database produces,
	 * since the final SELECT has no ORDER BY.
	 */
	@Override
	public <T extends Group> List<T> getTree(Class<T> dtoType, Long parentGroupCode) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			/* 1--> make the SQL statement */
			StringBuilder sBuilder = new StringBuilder("WITH n_GN_SEC_GROUPS(");
			entityManager.appendEntitySelectWithoutAlias(Group.class, sBuilder);
			sBuilder.append(" ) AS(");

			/* 2--> select group */
			sBuilder.append(" SELECT ");
			entityManager.appendEntitySelectWithoutAlias(Group.class, "s", sBuilder);
			sBuilder.append(" FROM GN_SEC_GROUPS s");
			sBuilder.append(" WHERE");
			// With a null code the seed is every root group, so the whole forest comes back; with
			// a code such as 5 the seed is group 5 alone, and the recursion then adds its
			// children, their children, and so on.
			sBuilder.append(" (? IS NULL AND s.PARENT_GROUP IS NULL) OR (? IS NOT NULL AND s.GROUP_CODE=?)");

			// UNION ALL keeps duplicates and has no cycle check, so a loop in PARENT_GROUP data
			// would recurse until the server's recursion limit ends the query with an error.
			sBuilder.append(" UNION ALL");

			/* 3--> select children */
			sBuilder.append(" SELECT ");
			entityManager.appendEntitySelectWithoutAlias(Group.class, "np1", sBuilder);
			sBuilder.append(" FROM GN_SEC_GROUPS np1,n_GN_SEC_GROUPS n");
			sBuilder.append(" WHERE");
			sBuilder.append(" n.GROUP_CODE=np1.PARENT_GROUP");
			sBuilder.append(")");

			/* 4--> retrieve fetched group */
			sBuilder.append(" SELECT ");
			entityManager.appendEntitySelectWithoutAlias(Group.class, sBuilder);
			sBuilder.append(" FROM n_GN_SEC_GROUPS");

			ps = connection.prepareStatement(sBuilder.toString());

			/* set parameters */
			setLong(ps, 1, parentGroupCode);
			setLong(ps, 2, parentGroupCode);
			setLong(ps, 3, parentGroupCode);

			rs = ps.executeQuery();

			/* fill the DTO */
			return entityManager.fillDTOsListWithoutAlias(dtoType, Group.class, rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	@Override
	public <T extends Group> Group getByName(Class<T> dtoType, Long parentGroupCode, String groupName) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");

			entityManager.appendEntitySelect(Group.class, "GRP", sBuilder);

			sBuilder.append(" FROM ");
			sBuilder.append(" GN_SEC_GROUPS GRP");
			sBuilder.append(" WHERE");
			sBuilder.append(" GRP.PARENT_GROUP = ?");
			sBuilder.append(" AND GRP.GROUP_NAME = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			/* parameters */
			setLong(ps, 1, parentGroupCode);
			ps.setString(2, groupName);

			rs = ps.executeQuery();
			if (!rs.next()) {
				return null;
			}

			return entityManager.fillDTO(dtoType, Group.class, "GRP", rs);
		} catch (SQLException e) {
			throw getWrappedException(e);

		} finally {
			cleanDbResources(rs, ps);
		}
	}

	@Override
	public Boolean isRootGroup(Long groupCode) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");

			sBuilder.append(" GRP.GROUP_CODE");

			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_GROUPS GRP");
			sBuilder.append(" WHERE");
			sBuilder.append(" GRP.GROUP_CODE = ?");
			sBuilder.append(" AND");
			sBuilder.append(" GRP.PARENT_GROUP IS NULL");
			ps = connection.prepareStatement(sBuilder.toString());

			/* parameters */
			setLong(ps, 1, groupCode);

			rs = ps.executeQuery();
			return rs.next();

		} catch (SQLException e) {
			throw getWrappedException(e);

		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Returns the direct children of one group sorted by name; the three-argument overload further
	 * down delegates here without using the logged-in group code.
	 */
	public <T extends Group> List<T> getFirstLevel(Class<T> dtoType, Long parentGroupCode) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");

			entityManager.appendEntitySelect(Group.class, "GRP", sBuilder);

			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_GROUPS GRP");
			sBuilder.append(" WHERE");
			sBuilder.append(" GRP.PARENT_GROUP=?");

			sBuilder.append(" ORDER BY GRP.GROUP_NAME");

			ps = connection.prepareStatement(sBuilder.toString());

			/* parameters */
			setLong(ps, 1, parentGroupCode);

			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, Group.class, "GRP", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);

		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Counts the descendants of a group by collecting the group and its subtree in the CTE and
	 * then subtracting the group itself.
	 */
	@Override
	public int getTotalChildGroupsCount(Long groupCode, Long loggedInGroupCode) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			/* 1--> make the SQL statement */
			StringBuilder sBuilder = new StringBuilder("WITH n_GN_SEC_GROUPS(GROUP_CODE,PARENT_GROUP) AS(");

			/* select group */
			sBuilder.append(" SELECT s.GROUP_CODE,s.PARENT_GROUP");
			sBuilder.append(" FROM GN_SEC_GROUPS s");
			sBuilder.append(" WHERE s.GROUP_CODE=?");

			sBuilder.append(" UNION ALL");

			/* select children */
			sBuilder.append(" SELECT np1.GROUP_CODE,np1.PARENT_GROUP");

			sBuilder.append(" FROM GN_SEC_GROUPS np1, n_GN_SEC_GROUPS n");
			sBuilder.append(" WHERE np1.PARENT_GROUP=n.GROUP_CODE");

			sBuilder.append(")");

			sBuilder.append("SELECT COUNT(GROUP_CODE) FROM n_GN_SEC_GROUPS");

			ps = connection.prepareStatement(sBuilder.toString());

			/* set parameters */
			setLong(ps, 1, groupCode);

			rs = ps.executeQuery();

			if (!rs.next()) {
				return 0;
			}

			// Example: group 10 with children 11 and 12, where 11 has child 13, gives CTE rows 10,
			// 11, 12, 13, so COUNT is 4 and the method returns 3. An unknown code yields COUNT 0,
			// and the method returns -1.
			return rs.getInt(1) - 1;

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Pages through the subtree under the start group, including the start group itself, after
	 * filtering by code and name.
	 */
	@Override
	public <T extends Group> List<T> search(SearchGroupsDTO searchDTO, Class<T> dtoType, Long loggedInGroup) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			/* 1--> make the SQL statement */
			StringBuilder sBuilder = new StringBuilder("WITH n_GN_SEC_GROUPS(");
			entityManager.appendEntitySelectWithoutAlias(Group.class, sBuilder);
			sBuilder.append(" ) AS(");

			/* select group */
			sBuilder.append(" SELECT ");
			entityManager.appendEntitySelectWithoutAlias(Group.class, "s", sBuilder);
			sBuilder.append(" FROM GN_SEC_GROUPS s");
			sBuilder.append(" WHERE");
			sBuilder.append(" s.GROUP_CODE=?");

			sBuilder.append(" UNION ALL");

			/* select children */
			sBuilder.append(" SELECT ");
			entityManager.appendEntitySelectWithoutAlias(Group.class, "np1", sBuilder);

			sBuilder.append(" FROM GN_SEC_GROUPS np1,n_GN_SEC_GROUPS n");
			sBuilder.append(" WHERE");
			sBuilder.append(" n.GROUP_CODE=np1.PARENT_GROUP");
			sBuilder.append(")");

			/* search caluses */
			sBuilder.append(" SELECT * FROM (");
			sBuilder.append(" SELECT ");
			entityManager.appendEntitySelectWithoutAlias(Group.class, sBuilder);
			// ROW_NUMBER is evaluated after the WHERE filters, so the numbers 1, 2, 3 are assigned
			// only to rows that passed the filters, in the chosen sort order.
			sBuilder.append(",ROW_NUMBER() OVER (ORDER BY ");
			String sortColumnName = searchDTO.getSortColumnName();
			// the sort column is concatenated into the SQL, so only plain identifiers are accepted
			if (sortColumnName == null || !sortColumnName.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
				// The fallback sorts by code ascending and ignores the requested direction.
				sBuilder.append("GROUP_CODE");

			} else {
				sBuilder.append(sortColumnName);
				if (!searchDTO.getSortAscending()) {
					sBuilder.append(" DESC");
				}
			}
			sBuilder.append(") n");
			sBuilder.append(" FROM n_GN_SEC_GROUPS");
			sBuilder.append(" WHERE");
			sBuilder.append(" (? IS NULL OR GROUP_CODE=?)");
			sBuilder.append(" AND (? IS NULL OR GROUP_NAME LIKE ?)");
			// ROW_NUMBER starts at 1, so the window is [startIndex, startIndex + rowCount). For
			// example, startIndex 11 and rowCount 10 keep rows 11 to 20.
			sBuilder.append(") rst WHERE n>=? AND n<?");

			ps = connection.prepareStatement(sBuilder.toString());

			/* set parameters */
			setLong(ps, 1, searchDTO.getStartParentCode());
			setLong(ps, 2, searchDTO.getGroupCode());
			setLong(ps, 3, searchDTO.getGroupCode());

			// A blank or empty name becomes null, which switches the name filter off through the
			// "? IS NULL" test. A name such as "adm" becomes "%adm%" for a contains match, while a
			// name that already has "%" is used as given, so the caller controls the wildcards.
			String grpName = StringUtils.trimToNull(searchDTO.getGroupName());
			if (grpName != null && grpName.indexOf("%") == -1) {
				grpName = "%" + grpName + "%";
			}
			// The name fills both placeholders of its clause, just as the group code does in the
			// two placeholders before it.
			ps.setString(4, grpName);
			ps.setString(5, grpName);

			setLong(ps, 6, Long.valueOf(searchDTO.getStartIndex()));
			setLong(ps, 7, Long.valueOf(searchDTO.getStartIndex() + searchDTO.getRowCount()));
			rs = ps.executeQuery();

			/* fill the DTO */
			return entityManager.fillDTOsListWithoutAlias(dtoType, Group.class, rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Uses the same subtree and the same filters as search, without paging, so the count equals
	 * the number of rows search can page through; the two queries must stay in step, including
	 * their parameter positions.
	 */
	@Override
	public Long getSearchCount(SearchGroupsDTO searchDTO, Long loggedInGroupCode) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			/* 1--> make the SQL statement */
			StringBuilder sBuilder = new StringBuilder("WITH n_GN_SEC_GROUPS(GROUP_CODE,GROUP_NAME,PARENT_GROUP) AS(");

			/* select group */
			sBuilder.append(" SELECT s.GROUP_CODE,s.GROUP_NAME,s.PARENT_GROUP");
			sBuilder.append(" FROM GN_SEC_GROUPS s");
			sBuilder.append(" WHERE");
			sBuilder.append(" s.GROUP_CODE=?");

			sBuilder.append(" UNION ALL");

			/* select children */
			sBuilder.append(" SELECT np1.GROUP_CODE,np1.GROUP_NAME,np1.PARENT_GROUP");

			sBuilder.append(" FROM GN_SEC_GROUPS np1,n_GN_SEC_GROUPS n");
			sBuilder.append(" WHERE");
			sBuilder.append(" n.GROUP_CODE=np1.PARENT_GROUP");
			sBuilder.append(")");

			/* search caluses */
			sBuilder.append(" SELECT COUNT(GROUP_CODE)");
			sBuilder.append(" FROM n_GN_SEC_GROUPS");
			sBuilder.append(" WHERE");
			sBuilder.append(" (? IS NULL OR GROUP_CODE=?)");
			sBuilder.append(" AND (? IS NULL OR GROUP_NAME LIKE ?)");

			ps = connection.prepareStatement(sBuilder.toString());

			/* set parameters */
			setLong(ps, 1, searchDTO.getStartParentCode());
			setLong(ps, 2, searchDTO.getGroupCode());
			setLong(ps, 3, searchDTO.getGroupCode());

			String grpName = StringUtils.trimToNull(searchDTO.getGroupName());
			if (grpName != null && grpName.indexOf("%") == -1) {
				grpName = "%" + grpName + "%";
			}
			ps.setString(4, grpName);
			ps.setString(5, grpName);

			rs = ps.executeQuery();

			if (rs.next()) {
				return rs.getLong(1);
			}

			// COUNT without GROUP BY returns one row, so this fallback is reached only if the
			// driver returns no row at all.
			return 0L;

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}

	}

	/**
	 * Loads one group and then sets its parent by calling itself with the parent code, so the
	 * chain of parent objects runs up to the first group with a null parent; a parent code with no
	 * row leaves that parent as null.
	 */
	@Override
	public <T extends Group> Group getByPKWithAllParents(Class<T> dtoType, Long groupCode) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// The inner try wraps SQL errors, while the outer finally releases this level's
			// resources. Each recursive call opens its own statement while the caller's are still
			// open, so a hierarchy N levels deep holds N statements at once.
			try {
				StringBuilder sBuilder = new StringBuilder("SELECT *");
				sBuilder.append(" FROM GN_SEC_GROUPS");
				sBuilder.append(" WHERE");
				sBuilder.append(" GROUP_CODE = ?");

				ps = connection.prepareStatement(sBuilder.toString());

				/* parameters */
				setLong(ps, 1, groupCode);

				rs = ps.executeQuery();

				if (!rs.next()) {
					return null;
				}

				// The query uses SELECT * without an alias, so the rows are mapped with the
				// alias-free variant.
				Group group = entityManager.fillDTOWithoutAlias(dtoType, Group.class, rs);

				if (group.getParentCode() != null) {
					/* read all parents */
					group.setParentGroup(getByPKWithAllParents(dtoType, group.getParentCode()));
				}

				return group;

			} catch (SQLException e) {
				throw getWrappedException(e);

			}
		} finally {
			cleanDbResources(rs, ps);
		}

	}

	/**
	 * Finds the largest code whose text starts with the parent's digits, which treats child codes
	 * as the parent code followed by more digits. For example, parent 12 gives the pattern "12%",
	 * which matches 12, 120 and 1299, and the parent itself is included.
	 */
	@Override
	public Long getMaxChildId(Long parentCode) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder("SELECT MAX(GROUP_CODE)");
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_GROUPS");
			sBuilder.append(" WHERE");
			sBuilder.append(" TO_CHAR(GROUP_CODE) LIKE ?");
			ps = connection.prepareStatement(sBuilder.toString());

			// parentCode must not be null, because toString is called on it directly.
			String parentCodeStr = parentCode.toString() + "%";
			ps.setString(1, parentCodeStr);

			rs = ps.executeQuery();

			if (!rs.next()) {
				return null;
			}

			// MAX over no matching rows still returns one row holding SQL NULL, and JDBC getLong
			// reads that as 0, so an empty match gives 0 rather than null.
			return rs.getLong(1);
		} catch (SQLException e) {
			throw getWrappedException(e);

		} finally {
			cleanDbResources(rs, ps);
		}
	}

	@Override
	public <T extends Group> List<T> getFirstLevel(Class<T> dtoType, Long parentGroupCode, Long loggedInGroupCode) throws DAOException {

		return getFirstLevel(dtoType, parentGroupCode);
	}

	@Override
	public List<Long> getParentsCodeList(Long groupCode) throws DAOException {

		return null;
	}

	/**
	 * Returns every group in the table ordered by code, with no tree or visibility filter.
	 */
	@Override
	public <T extends Group> List<T> getGroups(Class<T> dtoType) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");

			entityManager.appendEntitySelect(Group.class, "GRP", sBuilder);

			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_GROUPS GRP");
			sBuilder.append(" ORDER BY GRP.GROUP_CODE");

			ps = connection.prepareStatement(sBuilder.toString());

			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, Group.class, "GRP", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);

		} finally {
			cleanDbResources(rs, ps);
		}
	}

}
