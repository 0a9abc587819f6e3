/*
 * Reads and writes user rows in an Oracle database through JDBC, for login lookups, account
 * upkeep, paged searches and username generation. Each public method takes a connection from the
 * base class, builds its SQL in a StringBuilder, binds values with the base helpers or JDBC
 * setters, runs the statement and passes its result set and statement to cleanDbResources in a
 * finally block. SQLExceptions are turned into DAOExceptions by getWrappedException. Entity
 * queries let entityManager write the column list for an alias and then map rows back to the
 * requested User subtype. The users table name comes from getUsersTableName, which caches it after
 * the first call, though several queries name GN_SEC_USERS directly.
 */
package com.ellavel.sec.business.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.UserDAO;
import com.ellavel.sec.business.dto.SearchUsersDTO;
import com.ellavel.sec.business.dto.reports.UserRulesSearchDTO;
import com.ellavel.sec.business.entity.User;
import com.ellavel.sec.business.entity.UserGroup;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;

/**
 * Each method is self-contained and takes its connection from the base class; only the result set
 * and statement are passed to cleanDbResources, never the connection itself.
 */
public class UserDAOImpl extends DAODbObject implements UserDAO {

	/**
	 * Lazily filled by getUsersTableName; null means the name has not been resolved yet.
	 */
	private String usersTableName;

	@Override
	public void delete(Long userCode) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;
		try {

			// The alias U is declared but the WHERE clause is the only place that uses it.
			StringBuilder sBuilder = new StringBuilder("DELETE ");

			sBuilder.append(" FROM ");
			sBuilder.append(this.getUsersTableName());
			sBuilder.append(" U");

			sBuilder.append(" WHERE");
			sBuilder.append(" U.USER_CODE = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, userCode);

			ps.executeUpdate();

		} catch (SQLException e) {

			throw getWrappedException(e);

		} finally {

			// No result set is opened by an update, so null is passed for it.
			cleanDbResources(null, ps);
		}
	}

	/**
	 * @see com.ellavel.sec.business.dao.UserDAO#getByName(Class, String)
	 */
	@Override
	public <T extends User> User getByName(Class<T> dtoType, String userName) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			StringBuilder sBuilder = new StringBuilder("SELECT ");

			entityManager.appendEntitySelect(User.class, "U", sBuilder);

			sBuilder.append(" FROM ");
			sBuilder.append(this.getUsersTableName());
			sBuilder.append(" U");

			sBuilder.append(" WHERE");
			// Both sides are lower-cased, so "Admin" and "ADMIN" find the same row; a null
			// userName throws a NullPointerException at toLowerCase before any SQL runs.
			sBuilder.append(" lower(U.USER_NAME) = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			ps.setString(1, userName.toLowerCase());

			rs = ps.executeQuery();

			// No match yields null rather than an exception; if several rows match, only the first
			// is mapped.
			if (!rs.next()) {

				return null;
			}

			// fillDTO builds an instance of dtoType from the U-prefixed columns written by
			// appendEntitySelect, so the alias here must match the one used there.
			return (User) entityManager.fillDTO(dtoType, User.class, "U", rs);

		} catch (SQLException e) {

			throw getWrappedException(e);

		} finally {

			cleanDbResources(rs, ps);
		}
	}

	@Override
	public String getEmpName(Long civilId) throws DAOException {


		Connection connection = getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			StringBuilder sBuilder = new StringBuilder(" SELECT ");

			sBuilder.append(" FIRST_NAME ,SECOND_NAME,THIRD_NAME,LAST_NAME");
			sBuilder.append(" FROM ");
			// This table is not the users table, and its name is fixed rather than configurable.
			sBuilder.append(" INF_KWT_CITIZENS_RESIDENTS");
			sBuilder.append(" WHERE CIVIL_ID = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, civilId);

			rs = ps.executeQuery();

			if (!rs.next()) {

				return null;
			}

			// join treats null parts as empty strings and normalizeSpace then collapses runs of
			// whitespace and trims; for example "A", null, "B", "C" joins to "A  B C" and becomes
			// "A B C".
			String name = StringUtils.normalizeSpace(StringUtils.join(new String[] {rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)}, ' '));

			return name;

		} catch (SQLException e) {

			throw getWrappedException(e);

		} finally {

			cleanDbResources(rs, ps);
		}
	}

	@Override
	public User add(User user) throws DAOException {

		Connection connection = getConnection();

		CallableStatement cs = null;
		try {
      // The insert runs inside an anonymous PL/SQL block so that RETURNING ... INTO can hand the
      // generated USER_CODE back through an out parameter.
      StringBuilder sBuilder = new StringBuilder("BEGIN");

      sBuilder.append(" INSERT INTO ");
      sBuilder.append(this.getUsersTableName());
      sBuilder.append(" (USER_NAME, USER_PASSWORD, PASSWORDEXPIREDATE, LOCKED, CIVIL_ID ,OLD_USER_CODE, CREATED_DATE,CREATED_BY )");

      sBuilder.append(" VALUES");
      // Six bound values fill the first columns, CREATED_DATE takes the database clock, and
      // CREATED_BY is written into the SQL text as a literal instead of being bound.
      sBuilder.append(" ( ?,?,?,?,?,?,SYSDATE,");

      // When no logged-in user code is known, -1 is recorded as the creator.
      if (user.getLoggedInUserGrp() != null && user.getLoggedInUserGrp().getUserCode() != null) {
        sBuilder.append(user.getLoggedInUserGrp().getUserCode());
      } else {
        sBuilder.append("-1");
      }

      sBuilder.append(")");
      sBuilder.append("RETURNING");
      // The trailing placeholder is the seventh parameter and is registered as an out parameter
      // below rather than bound.
      sBuilder.append(" USER_CODE INTO ?;");
      sBuilder.append(" END;");

      cs = connection.prepareCall(sBuilder.toString());

      cs.setString(1, user.getUserName());
      cs.setString(2, user.getPassword());
      cs.setDate(3, user.getPasswordExpiryDate());
      setLong(cs, 4, user.getLocked());
      setLong(cs, 5, user.getCivilNo());
      setLong(cs, 6, user.getOldUserCode());
      // Must be registered before execution so the driver can read back the generated key.
      cs.registerOutParameter(7, Types.NUMERIC);

      cs.executeUpdate();

      // The caller's object is changed in place and also returned, so the caller sees the new code
      // either way.
      user.setCode(cs.getLong(7));

    } catch (SQLException e) {

      throw getWrappedException(e);

    } finally {

      cleanDbResources(null, cs);
    }

    return user;
	}

	@Override
	public void update(User user) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;
		try {

			StringBuilder sBuilder = new StringBuilder("UPDATE ");

			sBuilder.append(this.getUsersTableName());
			sBuilder.append(" SET");
			// USER_NAME is not in the SET list, so update never renames a user.
			sBuilder.append(" USER_PASSWORD = ?, PASSWORDEXPIREDATE = ?, LOCKED = ?, CIVIL_ID = ?");
			 sBuilder.append(" ,LAST_UPDATED_BY=");
       // The updater's code is inlined as a literal, so only five placeholders exist; -1 stands in
       // when no logged-in user code is set.
       if(user.getLoggedInUserGrp()!=null  && user.getLoggedInUserGrp().getUserCode()!=null   )
            sBuilder.append(user.getLoggedInUserGrp().getUserCode());
       else
         sBuilder.append("-1");
        sBuilder.append(" ,LAST_UPDATED_DATE=SYSDATE  WHERE");
			sBuilder.append(" USER_CODE = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			ps.setString(1, user.getPassword());
			ps.setDate(2, user.getPasswordExpiryDate());
			setLong(ps, 3, user.getLocked());
			setLong(ps, 4, user.getCivilNo());
			// USER_CODE selects the row; without a code no row matches and the update changes
			// nothing.
			setLong(ps, 5, user.getCode());

			ps.executeUpdate();

		} catch (SQLException e) {

			throw getWrappedException(e);

		} finally {

			cleanDbResources(null, ps);
		}
	}

	/**
	 * @see  com.ellavel.sec.business.dao.UserDAO#updatePassword(com.ellavel.sec.business.entity.User)
	 */
	@Override
	public void updatePassword(User user) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;
		try {

			StringBuilder sBuilder = new StringBuilder("UPDATE ");

			sBuilder.append(this.getUsersTableName());
			sBuilder.append(" SET");
			// Only the password and its expiry change here, along with the audit columns.
			sBuilder.append(" USER_PASSWORD = ?, PASSWORDEXPIREDATE = ?");
			 sBuilder.append(" ,LAST_UPDATED_BY=");
       if(user.getLoggedInUserGrp()!=null  && user.getLoggedInUserGrp().getUserCode()!=null   )
            sBuilder.append(user.getLoggedInUserGrp().getUserCode());
       else
         sBuilder.append("-1");
        sBuilder.append(" ,LAST_UPDATED_DATE=SYSDATE  ");
			sBuilder.append(" WHERE");
			sBuilder.append(" USER_CODE = ?");


			ps = connection.prepareStatement(sBuilder.toString());

			ps.setString(1, user.getPassword());
			ps.setDate(2, user.getPasswordExpiryDate());
			// Parameter 3 is the USER_CODE in the WHERE clause because the updater code is not a
			// placeholder.
			setLong(ps, 3, user.getCode());

			ps.executeUpdate();

		} catch (SQLException e) {

			throw getWrappedException(e);

		} finally {

			cleanDbResources(null, ps);
		}
	}

	@Override
	public void updateCivilId(User user) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;
		try {

			StringBuilder sBuilder = new StringBuilder("UPDATE ");

			sBuilder.append(this.getUsersTableName());
			sBuilder.append(" SET");
			// Only the civil id and the audit columns are rewritten.
			sBuilder.append(" CIVIL_ID = ?");
			 sBuilder.append(" ,LAST_UPDATED_BY=");
       if(user.getLoggedInUserGrp()!=null  && user.getLoggedInUserGrp().getUserCode()!=null   )
            sBuilder.append(user.getLoggedInUserGrp().getUserCode());
       else
         sBuilder.append("-1");
        sBuilder.append(" ,LAST_UPDATED_DATE=SYSDATE   ");
			sBuilder.append(" WHERE");
			sBuilder.append(" USER_CODE = ?");


			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, user.getCivilNo());
			setLong(ps, 2, user.getCode());

			ps.executeUpdate();

		} catch (SQLException e) {

			throw getWrappedException(e);

		} finally {

			cleanDbResources(null, ps);
		}
	}

	@Override
	public <T extends User> User getByPK(Class<T> dtoType, Long userCode) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			// Same lookup shape as getByName, keyed on the primary key instead of the name.
			StringBuilder sBuilder = new StringBuilder("SELECT ");

			entityManager.appendEntitySelect(User.class, "U", sBuilder);

			sBuilder.append(" FROM ");
			sBuilder.append(this.getUsersTableName());
			sBuilder.append(" U");

			sBuilder.append(" WHERE");
			sBuilder.append(" U.USER_CODE = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, userCode);

			rs = ps.executeQuery();

			if (!rs.next()) {

				return null;
			}

			return (User) entityManager.fillDTO(dtoType, User.class, "U", rs);

		} catch (SQLException e) {

			throw getWrappedException(e);

		} finally {

			cleanDbResources(rs, ps);
		}
	}

	/**
	 * @see  com.ellavel.sec.business.dao.UserDAO#getByMachineCode(Class, Long)
	 */
	@Override
	public <T extends User> List<T> getByMachineCode(Class<T> dtoType, Long machineCode) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			StringBuilder sBuilder = new StringBuilder("SELECT ");

			entityManager.appendEntitySelect(User.class, "U", sBuilder);

			sBuilder.append(" FROM ");
			sBuilder.append(this.getUsersTableName());
			// Users are joined to the machine assignments on user_code; no DISTINCT is applied, so
			// a user with several assignment rows for one machine appears once per row.
			sBuilder.append(" U,gn_sec_user_group_machines gm");
                        sBuilder.append(" WHERE gm.user_code=u.user_code ");
			sBuilder.append(" and gm.machine_code = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, machineCode);

			rs = ps.executeQuery();

			// fillDTOsList maps every row; no matches give whatever empty result fillDTOsList
			// builds rather than null.
			return entityManager.fillDTOsList(dtoType, User.class, "U", rs);

		} catch (SQLException e) {

			throw getWrappedException(e);

		} finally {

			cleanDbResources(rs, ps);
		}
	}

	/**
	 * @see  com.ellavel.sec.business.dao.UserDAO#getByNameAndPassword(Class, java.lang.String, java.lang.String)
	 */
	@Override
	public <T extends User> User getByNameAndPassword(Class<T> dtoType, String userName, String password) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			StringBuilder sBuilder = new StringBuilder("SELECT ");

			entityManager.appendEntitySelect(User.class, "U", sBuilder);

			sBuilder.append(" FROM ");
			sBuilder.append(this.getUsersTableName());
			sBuilder.append(" U");

			sBuilder.append(" WHERE");
			// Name matching ignores case, as in getByName.
			sBuilder.append(" lower(U.USER_NAME) = ?");

			sBuilder.append(" AND");

			// The password is compared exactly as given, so the caller must pass it in the same
			// form the column stores.
			sBuilder.append(" U.USER_PASSWORD = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			ps.setString(1, userName.toLowerCase());
			ps.setString(2, password);

			rs = ps.executeQuery();

			if (!rs.next()) {

				return null;
			}

			// A wrong name or password gives null, which the caller can read as a failed login.
			return (User) entityManager.fillDTO(dtoType, User.class, "U", rs);

		} catch (SQLException e) {

			throw getWrappedException(e);

		} finally {

			cleanDbResources(rs, ps);
		}
	}

	@Override
	public <T extends User> List<T> getAll(Class<T> dtoType) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			// No WHERE clause, so every row in the configured users table is loaded.
			StringBuilder sBuilder = new StringBuilder("SELECT ");

			entityManager.appendEntitySelect(User.class, "U", sBuilder);

			sBuilder.append(" FROM ");
			sBuilder.append(this.getUsersTableName());
			sBuilder.append(" U");

			ps = connection.prepareStatement(sBuilder.toString());

			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, User.class, "U", rs);

		} catch (SQLException e) {

			throw getWrappedException(e);

		} finally {

			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Delivers the table name used for the users.
	 *
	 * @return Name of the table used for the users.
	 */
	protected String getUsersTableName() {

		// The bundle is looked up once; later calls return the cached value.
		if (this.usersTableName == null) {

			try {

				// Uses the default locale and the shared class loader, so a locale-specific bundle
				// variant can supply a different table name.
				ResourceBundle bundle = ResourceBundle.getBundle("com.ellavel.gn.sec.business.dao.ora.resources",
						Locale.getDefault(), SharedUtils.getClassLoader());

				// A blank value becomes null through trimToNull and falls through to the default
				// below.
				this.usersTableName = StringUtils.trimToNull(bundle.getString("usersTableName"));

			} catch (Throwable e) {
				// missing bundle or key: fall back to the default table name below
			}

			// Reached both when the lookup threw and when the key held only whitespace.
			if (this.usersTableName == null) {

				this.usersTableName = "GN_SEC_USERS";
			}
		}

		return this.usersTableName;
	}

	/**
	 *
	 * @see  com.ellavel.sec.business.dao.UserDAO#search(UserRulesSearchDTO, Class)
	 */
	@Override
	public <T extends User> List<User> search(UserRulesSearchDTO userRulesSearchDTO, Class<T> dtoType) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
      // Oracle paging in three layers: the inner query filters and sorts, rst1 numbers the sorted
      // rows with ROWNUM as RN, and rst2 keeps only the requested RN window.
      StringBuilder sBuilder = new StringBuilder("SELECT rst2.* FROM (SELECT rst1.*, ROWNUM RN FROM ( ");

			sBuilder.append(" SELECT DISTINCT ");

			entityManager.appendEntitySelect(User.class, "UT", sBuilder);

			sBuilder.append(" FROM ");
			sBuilder.append(" GN_SEC_USER_GROUPS UGT, GN_SEC_USERS UT, GN_SEC_GROUPS GT");

			sBuilder.append(" WHERE");

			// Each optional filter uses the pattern "? IS NULL OR column = ?", so each value is
			// bound twice and a null value switches its filter off.
			sBuilder.append(" (? IS NULL OR UT.USER_CODE = ?)");
			// LIKE is used with the value as given, so any % wildcards must already be in the
			// DTO's user name.
			sBuilder.append(" AND  (? IS NULL OR UT.USER_NAME LIKE ?)");
			sBuilder.append(" AND  (? IS NULL OR UT.CIVIL_ID = ?)");
			sBuilder.append(" AND  UT.USER_CODE = UGT.USER_CODE");
			sBuilder.append(" AND  GT.GROUP_CODE = UGT.GROUP_CODE");
			sBuilder.append(" AND  (? IS NULL OR GT.GROUP_CODE = ?)");
			sBuilder.append(" AND  (? IS NULL OR GT.GROUP_NAME LIKE ?)");

			// When all branches are requested, a hierarchical CONNECT BY walk follows groups to
			// their child groups through PARENT_GROUP.
			if (userRulesSearchDTO.isAllBranches()) {

				sBuilder.append(" CONNECT BY PRIOR");
				sBuilder.append(" GT.GROUP_CODE=GT.PARENT_GROUP");
			}

			sBuilder.append(" ORDER BY ");

			String sortColumn = userRulesSearchDTO.getSortColumn();
			// The sort column is written into the SQL text, so only an identifier with an optional
			// qualifier is accepted; "UT.USER_NAME" passes, while "USER_NAME DESC" or an empty
			// string fall back to UT.USER_CODE.
			if (sortColumn == null || !sortColumn.matches("[A-Za-z_][A-Za-z0-9_$#]*(\\.[A-Za-z_][A-Za-z0-9_$#]*)?")) {
				sortColumn = "UT.USER_CODE";
			}
			sBuilder.append(sortColumn);

			if (userRulesSearchDTO.isSortAscending()) {

				sBuilder.append(" ASC");

			} else {

				sBuilder.append(" DESC");
			}

			// The RN bounds are inclusive placeholders 11 and 12.
			sBuilder.append(" )rst1)rst2 WHERE rst2.RN >= ? and rst2.RN <= ?");
			ps = connection.prepareStatement(sBuilder.toString());

			// Placeholder pairs follow the WHERE clause order: user code, user name, civil id,
			// group code, group name.
			setInt(ps, 1, userRulesSearchDTO.getUserCode());
			setInt(ps, 2, userRulesSearchDTO.getUserCode());
			ps.setString(3, userRulesSearchDTO.getUserName());
			ps.setString(4, userRulesSearchDTO.getUserName());
			setLong(ps, 5, userRulesSearchDTO.getCivilId());
			setLong(ps, 6, userRulesSearchDTO.getCivilId());
			setLong(ps, 7, userRulesSearchDTO.getGroupCode());
			setLong(ps, 8, userRulesSearchDTO.getGroupCode());
			ps.setString(9, userRulesSearchDTO.getGroupName());
			ps.setString(10, userRulesSearchDTO.getGroupName());

			setLong(ps, 11, Long.valueOf(userRulesSearchDTO.getStartIndex()));
			// The upper bound is start plus count minus one; with startIndex 11 and rowCount 10
			// the window is RN 11 to 20, and RN starts at 1, so startIndex is one-based.
			setLong(ps, 12, Long.valueOf(userRulesSearchDTO.getStartIndex() + userRulesSearchDTO.getRowCount() - 1));

			rs = ps.executeQuery();

			// The raw List cast lets the list of dtoType instances be returned as a List of User.
			return (List) entityManager.fillDTOsList(dtoType, User.class, "UT", rs);

		} catch (SQLException e) {

			throw getWrappedException(e);

		} finally {

			cleanDbResources(rs, ps);
		}
	}

	/**
	 * @see  com.ellavel.sec.business.dao.UserDAO#getSearchCount(UserRulesSearchDTO)
	 */
	@Override
	public int getSearchCount(UserRulesSearchDTO userRulesSearchDTO) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			// Counts the rows the search query would page over; the filters and their binding
			// order must be kept in step with search for page totals to match.
			StringBuilder sBuilder = new StringBuilder(" SELECT ");

			sBuilder.append(" COUNT(*) FROM");
			sBuilder.append(" (");

			sBuilder.append(" SELECT");
			// DISTINCT collapses a user who belongs to several matching groups into one counted
			// row.
			sBuilder.append(" DISTINCT UT.* ");
			sBuilder.append(" FROM ");
			sBuilder.append(" GN_SEC_USER_GROUPS UGT, GN_SEC_USERS UT, GN_SEC_GROUPS GT");

			sBuilder.append(" WHERE");

			sBuilder.append(" (? IS NULL OR UT.USER_CODE = ?)");
			sBuilder.append(" AND  (? IS NULL OR UT.USER_NAME LIKE ?)");
			sBuilder.append(" AND  (? IS NULL OR UT.CIVIL_ID = ?)");
			sBuilder.append(" AND  UT.USER_CODE = UGT.USER_CODE");
			sBuilder.append(" AND  GT.GROUP_CODE = UGT.GROUP_CODE");
			sBuilder.append(" AND  (? IS NULL OR GT.GROUP_CODE = ?)");
			sBuilder.append(" AND  (? IS NULL OR GT.GROUP_NAME LIKE ?)");

			if (userRulesSearchDTO.isAllBranches()) {

				sBuilder.append(" CONNECT BY PRIOR");
				sBuilder.append(" GT.GROUP_CODE=GT.PARENT_GROUP");
			}

			// The count has no ORDER BY and no paging window, so only the ten filter placeholders
			// are bound.
			sBuilder.append(" )");

			ps = connection.prepareStatement(sBuilder.toString());

			setInt(ps, 1, userRulesSearchDTO.getUserCode());
			setInt(ps, 2, userRulesSearchDTO.getUserCode());
			ps.setString(3, userRulesSearchDTO.getUserName());
			ps.setString(4, userRulesSearchDTO.getUserName());
			setLong(ps, 5, userRulesSearchDTO.getCivilId());
			setLong(ps, 6, userRulesSearchDTO.getCivilId());
			setLong(ps, 7, userRulesSearchDTO.getGroupCode());
			setLong(ps, 8, userRulesSearchDTO.getGroupCode());
			ps.setString(9, userRulesSearchDTO.getGroupName());
			ps.setString(10, userRulesSearchDTO.getGroupName());

			rs = ps.executeQuery();

			// COUNT(*) always returns one row, so the value normally comes from getInt.
			if (!rs.next()) {

				return 0;
			}

			return rs.getInt(1);

		} catch (SQLException e) {

			throw getWrappedException(e);

		} finally {

			cleanDbResources(rs, ps);
		}
	}

	/**
	 * @see  com.ellavel.sec.business.dao.UserDAO#getUserCount(java.lang.Long, java.lang.Long)
	 */
	@Override
	public int getUserCount(Long civilId, Long groupCode) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			StringBuilder sBuilder = new StringBuilder(" SELECT ");

			// Counts the membership rows that tie this civil id to this group, so a result above
			// zero means such a link already exists.
			sBuilder.append(" count(u.CIVIL_ID) FROM");
			sBuilder.append(" GN_SEC_USERS u , GN_SEC_USER_GROUPS gu");

			sBuilder.append(" WHERE");

			sBuilder.append(" u.USER_CODE = gu.USER_CODE");
			// CIVIL_ID has no alias, so it must stay unambiguous across the two joined tables.
			sBuilder.append(" AND CIVIL_ID = ?");
			sBuilder.append(" AND gu.GROUP_CODE = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, civilId);
			setLong(ps, 2, groupCode);

			rs = ps.executeQuery();

			if (!rs.next()) {

				return 0;
			}

			return rs.getInt(1);

		} catch (SQLException e) {

			throw getWrappedException(e);

		} finally {

			cleanDbResources(rs, ps);
		}
	}

	/**
	 * @see com.ellavel.sec.business.dao.UserDAO#getUserCountByCivilId(Long)
	 */
	@Override
	public int getUserCountByCivilId(Long civilId) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			StringBuilder sBuilder = new StringBuilder(" SELECT ");

			// Counts every users row carrying this civil id, deleted or not.
			sBuilder.append(" count(u.USER_CODE) FROM");
			sBuilder.append(" GN_SEC_USERS u ");


			sBuilder.append(" WHERE");

			sBuilder.append(" u.CIVIL_ID = ?");


			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, civilId);


			rs = ps.executeQuery();

			if (!rs.next()) {

				return 0;
			}

			return rs.getInt(1);

		} catch (SQLException e) {

			throw getWrappedException(e);

		} finally {

			cleanDbResources(rs, ps);
		}
	}

	@Override
	public <T extends User> List<T> listAvailableUsers(Class<T> dtoType, SearchUsersDTO user) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			StringBuilder sBuilder = new StringBuilder("SELECT ");

			entityManager.appendEntitySelect(User.class, "U", sBuilder);

			sBuilder.append(" FROM");
			// Reads GN_SEC_USERS by name rather than through getUsersTableName.
			sBuilder.append(" GN_SEC_USERS U");
			sBuilder.append(" WHERE");

			// Both filters are optional in the same null-or-match way as search; with both null
			// every user is returned.
			sBuilder.append(" (? IS NULL OR U.CIVIL_ID = ?)");

			sBuilder.append(" AND");

			// The name goes to LIKE unchanged, so the caller supplies any wildcards.
			sBuilder.append(" (? IS NULL OR U.USER_NAME LIKE ?)");

			ps = connection.prepareStatement(sBuilder.toString());
			System.out.println(sBuilder.toString());

			setLong(ps, 1, user.getCivilId());
			setLong(ps, 2, user.getCivilId());
			ps.setString(3, user.getName());
			ps.setString(4, user.getName());

			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, User.class, "U", rs);

		} catch (SQLException e) {

			throw getWrappedException(e);

		} finally {

			cleanDbResources(rs, ps);
		}

	}

	@Override
	public <T extends User> User getUserByCivilId(Class<T> dtoType, Long civilId) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			StringBuilder sBuilder = new StringBuilder("SELECT ");

			entityManager.appendEntitySelect(User.class, "U", sBuilder);

			sBuilder.append(" FROM ");
			sBuilder.append(this.getUsersTableName());
			sBuilder.append(" U");

			sBuilder.append(" WHERE");
			// Only the first row for the civil id is mapped, even if several users share it.
			sBuilder.append(" U.CIVIL_ID = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, civilId);

			rs = ps.executeQuery();

			if (!rs.next()) {

				return null;
			}

			return (User) entityManager.fillDTO(dtoType, User.class, "U", rs);

		} catch (SQLException e) {

			throw getWrappedException(e);

		} finally {

			cleanDbResources(rs, ps);
		}

	}

	@Override
	public void updateUserDeleted(Long userCode, Long isDeleted) throws DAOException {
		Connection connection = getConnection();

		PreparedStatement ps = null;
		try {

			StringBuilder sBuilder = new StringBuilder("UPDATE ");

			sBuilder.append(this.getUsersTableName());
			sBuilder.append(" SET");
			// One flag drives both columns, so marking a user deleted also locks it and clearing
			// the flag unlocks it.
			sBuilder.append(" USER_DELETED = ?,LOCKED = ?");
			sBuilder.append(" WHERE");
			sBuilder.append(" USER_CODE = ?");


			ps = connection.prepareStatement(sBuilder.toString());

			// ps.setLong takes a primitive, so a null isDeleted throws a NullPointerException when
			// unboxed.
			ps.setLong(1, isDeleted);
                        ps.setLong(2, isDeleted);
			setLong(ps, 3, userCode);

			ps.executeUpdate();

		} catch (SQLException e) {

			throw getWrappedException(e);

		} finally {

			cleanDbResources(null, ps);
		}
	}
	/**
	 * Same update as the Long overload, but the user code comes from the UserGroup and the audit
	 * columns are filled from its logged user group.
	 */
	@Override
	public void updateUserDeleted(UserGroup userCode, Long isDeleted) throws DAOException {
		Connection connection = getConnection();

		PreparedStatement ps = null;
		try {

			StringBuilder sBuilder = new StringBuilder("UPDATE ");

			sBuilder.append(this.getUsersTableName());
			sBuilder.append(" SET");
			sBuilder.append(" USER_DELETED = ?,LOCKED = ?");
			   sBuilder.append(" ,LAST_UPDATED_BY=");
       // The updater code is inlined, with -1 when no logged user group or code is present.
       if(userCode.getLoggedUserGroup()!=null  && userCode.getLoggedUserGroup().getUserCode()!=null   )
            sBuilder.append(userCode.getLoggedUserGroup().getUserCode());
       else
         sBuilder.append("-1");
        sBuilder.append(" ,LAST_UPDATED_DATE=SYSDATE  ");

			sBuilder.append(" WHERE");
			sBuilder.append(" USER_CODE = ?");


			ps = connection.prepareStatement(sBuilder.toString());

			ps.setLong(1, isDeleted);
                        ps.setLong(2, isDeleted);
			// The third placeholder is the row key because the audit value is a literal.
			setLong(ps, 3, userCode.getUserCode());

			ps.executeUpdate();

		} catch (SQLException e) {

			throw getWrappedException(e);

		} finally {

			cleanDbResources(null, ps);
		}
	}

	@Override
	public void updateUserDeletedAfterLink(Long userCode, Long isDeleted) throws DAOException {
		Connection connection = getConnection();

		PreparedStatement ps = null;
		try {

			// Same SQL as the first updateUserDeleted overload, leaving the audit columns
			// untouched.
			StringBuilder sBuilder = new StringBuilder("UPDATE ");

			sBuilder.append(this.getUsersTableName());
			sBuilder.append(" SET");
			sBuilder.append(" USER_DELETED = ?,LOCKED = ?");

			sBuilder.append(" WHERE");
			sBuilder.append(" USER_CODE = ?");


			ps = connection.prepareStatement(sBuilder.toString());

			ps.setLong(1, isDeleted);
                        ps.setLong(2, isDeleted);
			setLong(ps, 3, userCode);

			ps.executeUpdate();

		} catch (SQLException e) {

			throw getWrappedException(e);

		} finally {

			cleanDbResources(null, ps);
		}
	}

	@Override
	public String getUserName(String alias,Long groupCode) throws DAOException {
          // The count of existing memberships in the group is the first suffix tried.
          Long usrcount = getUsersCountGrp(groupCode);
          boolean usrNameNotValid = false;
          String validUserName = "";
	// try alias + group + counter until a name is found that is not taken yet
	while(!usrNameNotValid){
  	validUserName = alias + groupCode.toString() + usrcount.toString();
          // checkValidUserName returns true for a free name, which ends the loop; groupCode must
          // be non-null or toString throws.
          usrNameNotValid=checkValidUserName(validUserName);
          usrcount++;
        }

	return validUserName;
	}

	 /**
	  * Counts membership rows in GN_SEC_USER_GROUPS for one group code.
	  */
	 private Long getUsersCountGrp(Long userGroup)throws DAOException {

          Connection connection = getConnection();

          PreparedStatement ps = null;
          ResultSet rs = null;
          try {

            StringBuilder sBuilder = new StringBuilder(" select count(*)  ");

            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_USER_GROUPS USR ");
            sBuilder.append(" Where usr.group_Code =? ");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, userGroup);

            rs = ps.executeQuery();

            if (rs.next()) {

              return rs.getLong(1);
            }

            // A COUNT query returns a row, so the zero fallback is reached only if no row comes
            // back.
            return 0L;

          } catch (SQLException e) {

            throw getWrappedException(e);

          } finally {

            cleanDbResources(rs, ps);
          }
        }
	@Override
	public Boolean checkValidUserName(String userName) throws DAOException {

          Connection connection = getConnection();

          PreparedStatement ps = null;
          ResultSet rs = null;

          try {

            StringBuilder sBuilder = new StringBuilder(" select user_code  ");

            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_USERS ");
            // The match is exact and case-sensitive, unlike the lower-cased lookups in getByName.
            sBuilder.append(" Where USER_NAME = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, userName);

            rs = ps.executeQuery();

            // Any existing row makes the name unavailable, so false means taken and true means
            // free.
            if (rs.next()) {

              return false;
            }

            return true;

          } catch (SQLException e) {

            throw getWrappedException(e);

          } finally {

            cleanDbResources(rs, ps);
          }
        }

	@Override
	public void undoDelete(User user) throws DAOException {
		Connection connection = getConnection();

		PreparedStatement ps = null;
		try {

			StringBuilder sBuilder = new StringBuilder("UPDATE ");

			sBuilder.append(this.getUsersTableName());
			sBuilder.append(" SET");
			// Restores the user by clearing both the deleted flag and the lock.
			sBuilder.append(" USER_DELETED = 0,LOCKED =0 ");

			 sBuilder.append(" ,LAST_UPDATED_BY=");
       if(user.getLoggedInUserGrp()!=null  && user.getLoggedInUserGrp().getUserCode()!=null   )
            sBuilder.append(user.getLoggedInUserGrp().getUserCode());
       else
         sBuilder.append("-1");
        sBuilder.append(" ,LAST_UPDATED_DATE=SYSDATE   ");

			sBuilder.append(" WHERE");
			// nvl treats a null USER_DELETED as 0, so only rows flagged exactly 1 are restored;
			// other rows are left untouched and no error is raised.
			sBuilder.append(" USER_CODE = ? and nvl(USER_DELETED,0)=1 ");


			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, user.getCode());

			ps.executeUpdate();

		} catch (SQLException e) {

			throw getWrappedException(e);

		} finally {

			cleanDbResources(null, ps);
		}

	}
		@Override
	public <T extends User> User getUserByCivilIdForPortal(Class<T> dtoType, Long civilid, Long isForPortal) throws DAOException {

          Connection connection = getConnection();

          PreparedStatement ps = null;
          ResultSet rs = null;
          try {

            StringBuilder sBuilder = new StringBuilder("SELECT ");

            entityManager.appendEntitySelect(User.class, "U", sBuilder);

            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_USERS ");
            sBuilder.append(" U");

            sBuilder.append(" WHERE");
            // Deleted users are skipped; a null USER_DELETED counts as not deleted.
            sBuilder.append("  nvl(USER_DELETED,0) =0 And ");
            sBuilder.append(" U.CIVIL_ID = ?");
            // Matches only users whose portal flag equals the given value.
            sBuilder.append(" and  USR_FOR_PORTAL  = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, civilid);
            setLong(ps, 2, isForPortal);

            rs = ps.executeQuery();

            if (!rs.next()) {

              return null;
            }

           return (User) entityManager.fillDTO(dtoType, User.class, "U", rs);

          } catch (SQLException e) {

            throw getWrappedException(e);

          } finally {

            cleanDbResources(rs, ps);
          }
        }

        @Override
		public void UpdateUserForPortal(Long civilid, Long isForPortal) throws DAOException {
          Connection connection = getConnection();

          PreparedStatement ps = null;
          try {

            StringBuilder sBuilder = new StringBuilder("UPDATE ");
            sBuilder.append(" GN_SEC_USERS ");

            sBuilder.append(" SET");
            sBuilder.append(" USR_FOR_PORTAL  = ? ");

            sBuilder.append(" WHERE");
            // Every users row with this civil id gets the new portal flag, not just one account.
            sBuilder.append(" civil_id = ?");


            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, isForPortal);
            setLong(ps, 2, civilid);
            ps.executeUpdate();

          } catch (SQLException e) {

            throw getWrappedException(e);

          } finally {

            cleanDbResources(null, ps);
          }
        }

        @Override
					public <T extends User> List<T> getUsersGrantedToModule(Class<T> uType, Long ModuleCode) throws DAOException {
    Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
          StringBuilder sBuilder = new StringBuilder("SELECT DISTINCT ");
          entityManager.appendEntitySelect(User.class, "UT", sBuilder);
          // Joins users to their groups and to the functions those groups hold for one module,
          // with DISTINCT removing users reached through several functions or groups.
          sBuilder.append(" FROM GN_SEC_USER_GROUPS UGT join GN_SEC_USERS UT");
          sBuilder.append(" on ugt.user_code=ut.user_code ");
          sBuilder.append(" join GN_SEC_GROUP_GRANTED_FUNCTIONS granted ");
          sBuilder.append(" on ugt.group_code=GRANTED.GROUP_CODE ");
					sBuilder.append(" and appmodule_code=? ");
					// A user, function and group triple listed in the revoked table is excluded,
					// so a revoke for one user does not affect other members of the group.
					sBuilder.append(" and (ut.user_code,GRPFUNCTION_SERIAL,granted.group_code) not in ");
					// nvl turns nulls in the revoked rows into 0, so a null column cannot make the
					// NOT IN test unknown and drop users it should keep.
					sBuilder.append(" (select nvl(user_code,0),nvl(GRPFUNCTION_SERIAL,0),nvl(USERGRPGROUP_CODE,0)");
					sBuilder.append(" FROM");
					sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS )");

          ps = connection.prepareStatement(sBuilder.toString());
          setLong(ps, 1, ModuleCode);

          rs = ps.executeQuery();

          // Rows are mapped with the UT alias used in the select list.
          return entityManager.fillDTOsList(uType, User.class, "UT", rs);

        } catch (SQLException e) {

          throw getWrappedException(e);

        } finally {

          cleanDbResources(rs, ps);
        }
			}


		}
