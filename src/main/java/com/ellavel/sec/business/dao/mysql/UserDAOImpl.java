/*
 * Reads and writes user records for the security module through JDBC. It builds each SQL string
 * with a StringBuilder and binds the caller's values as parameters. Most methods take a connection
 * from getConnection and prepare one statement. They map rows into the requested User subtype
 * through entityManager, turn any SQLException into a DAOException via getWrappedException, and
 * pass only the statement and result set to cleanDbResources in finally, so the connection is left
 * open. The users table name is resolved once by getUsersTableName and cached. search and
 * getSearchCount share one filter set so that a page and its total agree; in all-branches mode
 * they first prepare group tree rows under a process id and release it in finally.
 */
package com.ellavel.sec.business.dao.mysql;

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
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;

/**
 * User DAO implementation for MySQL
 */
public class UserDAOImpl extends MySQLDAODbObject implements UserDAO {

    /**
     * Cached users table name. It is null until the first getUsersTableName call, which fills it
     * and reuses it from then on.
     */
    private String usersTableName;

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#delete(java.lang.Long)
     */
    @Override
    public void delete(Long userCode) throws DAOException {
        // The connection is not closed here; only the statement goes to cleanDbResources.
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            // MySQL multi-table DELETE form with alias X. The alias is declared after the table
            // name, and the WHERE clause limits the delete to the single USER_CODE.
            final StringBuilder sBuilder = new StringBuilder("DELETE X FROM ");
            sBuilder.append(getUsersTableName());
            sBuilder.append(" X WHERE");
            sBuilder.append(" USER_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            // If no row has this code, executeUpdate affects zero rows and the method returns
            // without error.
            setLong(ps, 1, userCode);
            ps.executeUpdate();
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#getByName(java.lang.Class, java.lang.String)
     */
    @Override
    public <T extends User> User getByName(Class<T> dtoType, String userName) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            // appendEntitySelect writes the User column list prefixed with alias U. The same alias
            // must be passed to fillDTO below so the columns can be read back.
            entityManager.appendEntitySelect(User.class, "U", sBuilder);
            sBuilder.append(" FROM ");
            sBuilder.append(getUsersTableName());
            sBuilder.append(" U");
            sBuilder.append(" WHERE");
            // Only the stored column is lowercased; the parameter is bound exactly as the caller
            // gives it.
            sBuilder.append(" lower(U.USER_NAME) = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, userName);
            rs = ps.executeQuery();
            // A name with no matching row yields null rather than an exception. Only the first
            // matching row is mapped.
            if (!rs.next()) {
                return null;
            }
            // fillDTO builds an instance of dtoType from the U columns, and the result is cast to
            // User for the return type.
            return (User) entityManager.fillDTO(dtoType, User.class, "U", rs);
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#add(com.ellavel.sec.business.entity.User)
     */
    @Override
    public User add(User user) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            final StringBuilder sBuilder = new StringBuilder(
                    "INSERT INTO ");
            sBuilder.append(getUsersTableName());
            // USER_CODE is not listed, so the database generates it. USER_DELETED and
            // USR_FOR_PORTAL are not set either, so they take whatever the table defines.
            sBuilder.append("(USER_NAME, USER_PASSWORD, PASSWORDEXPIREDATE, LOCKED, CIVIL_ID) VALUES(?,?,?,?,?)");
            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, user.getUserName());
            ps.setString(2, user.getPassword());
            // setDate takes a java.sql.Date, which the User getter already supplies.
            ps.setDate(3, user.getPasswordExpiryDate());
            setLong(ps, 4, user.getLocked());
            setLong(ps, 5, user.getCivilNo());
            ps.executeUpdate();
            // This runs after executeUpdate on the same connection as the insert, so the code is
            // read for the row just added. It is then written back into the caller's object, which
            // is also the return value.
            user.setCode(getLastInsertId(connection));
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
        return user;  
    }

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#update(com.ellavel.sec.business.entity.User)
     */
    @Override
    public void update(User user) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("UPDATE ");
            sBuilder.append(getUsersTableName());
            sBuilder.append(" SET");
            // USER_NAME is not in the SET list, so update never renames a user; only add sets the
            // name.
            sBuilder.append(" USER_PASSWORD = ?, PASSWORDEXPIREDATE = ?, LOCKED = ?, CIVIL_ID = ?");
            sBuilder.append(" WHERE");
            sBuilder.append(" USER_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, user.getPassword());
            ps.setDate(2, user.getPasswordExpiryDate());
            setLong(ps, 3, user.getLocked());
            setLong(ps, 4, user.getCivilNo());
            // USER_CODE is the last placeholder, after the four SET values, so it is bound at
            // index 5.
            setLong(ps, 5, user.getCode());

            ps.executeUpdate();
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#updatePassword(com.ellavel.sec.business.entity.User)
     */
    @Override
    public void updatePassword(User user) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("UPDATE ");
            sBuilder.append(getUsersTableName());
            sBuilder.append(" SET");
            // Changes only the password and its expiry date, leaving LOCKED and CIVIL_ID as they
            // are, unlike update.
            sBuilder.append(" USER_PASSWORD = ?, PASSWORDEXPIREDATE = ?");
            sBuilder.append(" WHERE");
            sBuilder.append(" USER_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, user.getPassword());
            ps.setDate(2, user.getPasswordExpiryDate());
            setLong(ps, 3, user.getCode());
            ps.executeUpdate();
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#updateCivilId(com.ellavel.sec.business.entity.User)
     */
    @Override
    public void updateCivilId(User user) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("UPDATE ");
            sBuilder.append(getUsersTableName());
            sBuilder.append(" SET");
            sBuilder.append(" CIVIL_ID = ?");
            sBuilder.append(" WHERE");
            sBuilder.append(" USER_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            // Only CIVIL_ID changes, for the row chosen by the user's code.
            setLong(ps, 1, user.getCivilNo());
            setLong(ps, 2, user.getCode());

            ps.executeUpdate();
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#getEmpName(java.lang.Long)
     */
    @Override
    public String getEmpName(Long civilId) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder(
                    " SELECT ");
            // Reads the four name parts from the residents table named below, which is keyed by
            // civil id rather than by user code.
            sBuilder.append(" FIRST_NAME ,SECOND_NAME,THIRD_NAME,LAST_NAME");
            sBuilder.append(" FROM ");
            sBuilder.append(" INF_KWT_CITIZENS_RESIDENTS");
            sBuilder.append(" WHERE CIVIL_ID = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, civilId);

            rs = ps.executeQuery();
            // An unknown civil id returns null.
            if (!rs.next()) {
                return null;
            }
            // Joins the four parts in column order with single spaces. For example, parts A, B, C
            // and D give "A B C D".
            String name = rs.getString(1) + " " + rs.getString(2) + " "
                    + rs.getString(3) + " " + rs.getString(4);
            return name;
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#getByPK(java.lang.Class, java.lang.Long)
     */
    @Override
    public <T extends User> User getByPK(Class<T> dtoType, Long userCode) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(User.class, "U", sBuilder);
            sBuilder.append(" FROM ");
            sBuilder.append(getUsersTableName());
            sBuilder.append(" U");
            sBuilder.append(" WHERE");
            // Lookup by primary key, so at most one row comes back. A missing code returns null.
            sBuilder.append(" U.USER_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, userCode);
            rs = ps.executeQuery();
            if (!rs.next()) {
                return null;
            }
            return (User) entityManager.fillDTO(dtoType, User.class, "U", rs);
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#getByMachineCode(java.lang.Class, java.lang.Long)
     */
    @Override
    public <T extends User> List<T> getByMachineCode(Class<T> dtoType, Long machineCode) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(User.class, "U", sBuilder);
            sBuilder.append(" FROM ");
            sBuilder.append(getUsersTableName());
            // Implicit inner join with the user group machines table. A user linked to the same
            // machine through several rows can appear more than once, because there is no
            // DISTINCT.
            sBuilder.append(" U,gn_sec_user_group_machines gm");
            sBuilder.append(" WHERE gm.user_code=u.user_code");
            sBuilder.append(" and gm.machine_code = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, machineCode);
            rs = ps.executeQuery();
            // fillDTOsList maps every row. If nothing matches, the result comes straight from
            // fillDTOsList with no null check here.
            return entityManager.fillDTOsList(dtoType, User.class, "U", rs);
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#getByNameAndPassword(java.lang.Class, java.lang.String, java.lang.String)
     */
    @Override
    public <T extends User> User getByNameAndPassword(Class<T> dtoType, String userName, String password)
            throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(User.class, "U", sBuilder);
            sBuilder.append(" FROM ");
            sBuilder.append(getUsersTableName());
            sBuilder.append(" U");
            sBuilder.append(" WHERE");
            // Both conditions must hold: the lowercased stored name equals the first parameter,
            // and the stored password equals the second parameter exactly as passed. If either
            // fails, the method returns null.
            sBuilder.append(" lower(U.USER_NAME) = ?");
            sBuilder.append(" AND");
            sBuilder.append(" U.USER_PASSWORD = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, userName);
            ps.setString(2, password);
            rs = ps.executeQuery();
            if (!rs.next()) {
                return null;
            }
            return (User) entityManager.fillDTO(dtoType, User.class, "U", rs);
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#getAll(java.lang.Class)
     */
    @Override
    public <T extends User> List<T> getAll(Class<T> dtoType) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(User.class, "U", sBuilder);
            sBuilder.append(" FROM ");
            sBuilder.append(getUsersTableName());
            // No WHERE clause, so every row is returned, including rows flagged in USER_DELETED.
            sBuilder.append(" U");

            ps = connection.prepareStatement(sBuilder.toString());
            rs = ps.executeQuery();
            return entityManager.fillDTOsList(dtoType, User.class, "U", rs);
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Prepares and returns the users table name.
     * 
     * @return users table name.
     */
    protected String getUsersTableName() {
        // Lazy initialisation. The bundle is read only while the field is null, and each later
        // call returns the cached value.
        if (this.usersTableName == null) {
            String s = null;
            try {
                // The bundle is looked up with the default locale and the class loader from
                // SharedUtils.
                final ResourceBundle bundle = ResourceBundle.getBundle(
                        "com.ellavel.gn.sec.business.dao.ora.resources",
                        Locale.getDefault(), SharedUtils.getClassLoader());
                // trimToNull turns a blank or whitespace-only value into null, so it falls back to
                // the default below just like a missing key.
                s = StringUtils.trimToNull(bundle.getString("usersTableName"));
            } catch (final Throwable e) {
                s = null;
            }
            if (s == null) {//default
                s = "GN_SEC_USERS";
            }
            this.usersTableName = s;
        }
        return this.usersTableName;
    }

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#search(com.ellavel.sec.business.dto.reports.UserRulesSearchDTO,
     * java.lang.Class)
     */
    @Override
    public <T extends User> List<User> search(UserRulesSearchDTO userRulesSearchDTO,
            Class<T> dtoType) throws DAOException {
        final Connection connection = getConnection();
        String pid = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // All-branches mode. A process id is obtained first, then the prepare procedure runs
            // with that id and the group code. The select below reads tree rows filtered by the
            // same pid, so this call must come first.
            if (userRulesSearchDTO.isAllBranches()) {
                pid = initializeProcess(connection);
                CallableStatement cs = null;
                try {
                    final String q = "CALL gn_sec_daos__user__search__prepare(?,?)";
                    // The call string is passed inline; the local q holds the same text and is not
                    // used.
                    cs = connection
                            .prepareCall("CALL gn_sec_daos__user__search__prepare(?,?)");
                    cs.setString(1, pid);
                    setLong(cs, 2, userRulesSearchDTO.getGroupCode());
                    cs.execute();
                } finally {
                    // The callable statement is released right away in its own finally, before the
                    // main query is prepared, even if execute fails.
                    cleanDbResources(null, cs);
                    cs = null;
                }
            }
            final StringBuilder sBuilder = new StringBuilder("SELECT DISTINCT ");
            // The select is written without column aliases. fillDTOsListWithoutAlias below reads
            // the rows the same way, so the two calls must stay paired.
            entityManager.appendEntitySelectWithoutAlias(User.class, "u",
                    sBuilder);
            // Implicit joins between users, their group links and groups. A user in several
            // matching groups produces several rows, and SELECT DISTINCT collapses them.
            sBuilder.append(" FROM GN_SEC_USER_GROUPS ug,GN_SEC_USERS u,GN_SEC_GROUPS g");
            if (userRulesSearchDTO.isAllBranches()) {
                sBuilder.append(",gn_sec_daos__user__search__group_tree t");
            }
            sBuilder.append(" WHERE");
            sBuilder.append(" ug.USER_CODE = u.USER_CODE AND ug.GROUP_CODE = g.GROUP_CODE");
            if (userRulesSearchDTO.isAllBranches()) {
                // This adds the only extra placeholder, at index 1. That is why every later index
                // is shifted by offset.
                sBuilder.append(" AND t.pid=? AND g.GROUP_CODE=t.GROUP_CODE");
            }
            // Each filter is a pair "? IS NULL OR column op ?" bound twice with the same value. A
            // null value makes the first test true, so the filter is skipped. For example,
            // userCode null drops the USER_CODE test, and userCode 5 keeps only USER_CODE = 5.
            sBuilder.append(" AND(? IS NULL OR U.USER_CODE = ?)");
            // The user name is bound as given, so any LIKE wildcards must come from the caller. It
            // is not wrapped in percent signs the way the group name is.
            sBuilder.append(" AND(? IS NULL OR U.USER_NAME LIKE ?)");
            sBuilder.append(" AND(? IS NULL OR U.CIVIL_ID = ?)");
            sBuilder.append(" AND(? IS NULL OR G.GROUP_CODE = ?)");
            sBuilder.append(" AND(? IS NULL OR G.GROUP_NAME LIKE ?)");
            sBuilder.append(" ORDER BY u.");
            // the sort column is concatenated into the SQL, so only plain identifiers are accepted
            final String sortColumn = userRulesSearchDTO.getSortColumn();
            // The sort column goes into the SQL text, so only names matching \w+ (letters, digits,
            // underscore) are used. A null or any other value falls back to USER_CODE ascending,
            // and the isSortAscending flag is then ignored.
            if (sortColumn == null || !sortColumn.matches("\\w+")) {
                sBuilder.append("USER_CODE");
            } else {
                sBuilder.append(sortColumn);
                if (!userRulesSearchDTO.isSortAscending()) {
                    sBuilder.append(" DESC");
                }
            }
            // MySQL LIMIT offset,count. The two placeholders are the last two parameters.
            sBuilder.append(" LIMIT ?,?");

            ps = connection.prepareStatement(sBuilder.toString());
            int offset = 0;
            // With a pid, the placeholders run from index 1 (pid) to 13. Without one, they run
            // from 1 to 12. For example, the user code pair sits at 2 and 3 when offset is 1, and
            // at 1 and 2 otherwise.
            if (userRulesSearchDTO.isAllBranches()) {
                ps.setString(1, pid);
                offset = 1;
            }
            setInt(ps, 1 + offset, userRulesSearchDTO.getUserCode());
            setInt(ps, 2 + offset, userRulesSearchDTO.getUserCode());
            ps.setString(3 + offset, userRulesSearchDTO.getUserName());
            ps.setString(4 + offset, userRulesSearchDTO.getUserName());
            setLong(ps, 5 + offset, userRulesSearchDTO.getCivilId());
            setLong(ps, 6 + offset, userRulesSearchDTO.getCivilId());
            Long groupCode;
            // In all-branches mode the group code has already gone to the prepare procedure.
            // Binding null here disables the direct GROUP_CODE equality, so groups found through
            // the tree are not cut back to the one group.
            if (userRulesSearchDTO.isAllBranches()) {
                groupCode = null;
            } else {
                groupCode = userRulesSearchDTO.getGroupCode();
            }
            setLong(ps, 7 + offset, groupCode);
            setLong(ps, 8 + offset, groupCode);
            String grpName = StringUtils.trimToNull(userRulesSearchDTO.getGroupName());
            // A non-blank group name with no percent sign becomes a contains match. For example,
            // "Admin" becomes "%Admin%", while "Adm%" stays as given. A blank name becomes null,
            // which disables that filter.
            if (grpName != null && grpName.indexOf("%") == -1) {
                grpName = "%" + grpName + "%";
            }
            ps.setString(9 + offset, grpName);
            ps.setString(10 + offset, grpName);

            // startIndex is 1-based while the LIMIT offset is 0-based. For example, startIndex 1
            // with rowCount 20 binds offset 0, count 20, and startIndex 21 binds offset 20.
            setLong(ps, 11 + offset, Long.valueOf(userRulesSearchDTO.getStartIndex() - 1L));
            setInt(ps, 12 + offset, userRulesSearchDTO.getRowCount());

            rs = ps.executeQuery();
            // The raw List cast lets the list of dtoType instances be returned as List<User>.
            return (List) entityManager.fillDTOsListWithoutAlias(dtoType, User.class,
                    rs);
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            // This runs on success and on failure, with pid still null when the tree was not
            // prepared. It comes before the statement cleanup in the same finally block.
            terminateProcess(connection, pid);
            cleanDbResources(rs, ps);
        }
    }

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#getSearchCount(com.ellavel.sec.business.dto.reports.UserRulesSearchDTO)
     */
    @Override
    public int getSearchCount(UserRulesSearchDTO userRulesSearchDTO) throws DAOException {
        final Connection connection = getConnection();
        String pid = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Same preparation as search: process id, prepare call, then a query on the tree rows
            // for that pid.
            if (userRulesSearchDTO.isAllBranches()) {
                pid = initializeProcess(connection);
                CallableStatement cs = null;
                try {
                    final String q = "CALL gn_sec_daos__user__search__prepare(?,?)";
                    cs = connection
                            .prepareCall("CALL gn_sec_daos__user__search__prepare(?,?)");
                    cs.setString(1, pid);
                    setLong(cs, 2, userRulesSearchDTO.getGroupCode());
                    cs.execute();
                } finally {
                    cleanDbResources(null, cs);
                    cs = null;
                }
            }
            final StringBuilder sBuilder = new StringBuilder(
                    "SELECT COUNT(DISTINCT u.USER_CODE)");
            sBuilder.append(" FROM GN_SEC_USER_GROUPS ug,GN_SEC_USERS u,GN_SEC_GROUPS g");
            if (userRulesSearchDTO.isAllBranches()) {
                sBuilder.append(",gn_sec_daos__user__search__group_tree t");
            }
            sBuilder.append(" WHERE");
            sBuilder.append(" ug.USER_CODE = u.USER_CODE AND ug.GROUP_CODE = g.GROUP_CODE");
            if (userRulesSearchDTO.isAllBranches()) {
                sBuilder.append(" AND t.pid=? AND g.GROUP_CODE=t.GROUP_CODE");
            }
            sBuilder.append(" AND(? IS NULL OR U.USER_CODE = ?)");
            sBuilder.append(" AND(? IS NULL OR U.USER_NAME LIKE ?)");
            sBuilder.append(" AND(? IS NULL OR U.CIVIL_ID = ?)");
            sBuilder.append(" AND(? IS NULL OR G.GROUP_CODE = ?)");
            // No ORDER BY or LIMIT, so the count covers all pages. The parameter indexes match
            // search except for the two LIMIT placeholders.
            sBuilder.append(" AND(? IS NULL OR G.GROUP_NAME LIKE ?)");

            ps = connection.prepareStatement(sBuilder.toString());
            int offset = 0;
            if (userRulesSearchDTO.isAllBranches()) {
                ps.setString(1, pid);
                offset = 1;
            }
            setInt(ps, 1 + offset, userRulesSearchDTO.getUserCode());
            setInt(ps, 2 + offset, userRulesSearchDTO.getUserCode());
            ps.setString(3 + offset, userRulesSearchDTO.getUserName());
            ps.setString(4 + offset, userRulesSearchDTO.getUserName());
            setLong(ps, 5 + offset, userRulesSearchDTO.getCivilId());
            setLong(ps, 6 + offset, userRulesSearchDTO.getCivilId());
            Long groupCode;
            if (userRulesSearchDTO.isAllBranches()) {
                groupCode = null;
            } else {
                groupCode = userRulesSearchDTO.getGroupCode();
            }
            setLong(ps, 7 + offset, groupCode);
            setLong(ps, 8 + offset, groupCode);
            String grpName = StringUtils.trimToNull(userRulesSearchDTO.getGroupName());
            // The same percent-sign wrapping as search, so both methods filter on the same
            // pattern.
            if (grpName != null && grpName.indexOf("%") == -1) {
                grpName = "%" + grpName + "%";
            }
            ps.setString(9 + offset, grpName);
            ps.setString(10 + offset, grpName);

            rs = ps.executeQuery();
            if (!rs.next()) {
                // A COUNT query returns one row, so this branch is only a guard. In practice the
                // result comes from getInt(1).
                return 0;
            }
            return rs.getInt(1);

        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            // Releases the pid in every outcome, exactly as search does.
            terminateProcess(connection, pid);
            cleanDbResources(rs, ps);
        }
    }

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#updateUserDeleted(java.lang.Long, java.lang.Long)
     */
    @Override
    public void updateUserDeleted(Long userCode, Long isDeleted) throws DAOException {
        // Delegates directly; this overload adds no behaviour.
        updateUserDeletedAfterLink(userCode, isDeleted);
    }

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#updateUserDeleted(com.ellavel.sec.business.entity.UserGroup,
     * java.lang.Long)
     */
    @Override
    public void updateUserDeleted(UserGroup userCode, Long isDeleted) throws DAOException {
        // Takes the user code from the user group link and delegates to
        // updateUserDeletedAfterLink. The link's group is not used.
        updateUserDeletedAfterLink(userCode.getUserCode(), isDeleted);
    }

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#updateUserDeletedAfterLink(java.lang.Long, java.lang.Long)
     */
    @Override
    public void updateUserDeletedAfterLink(Long userCode, Long isDeleted) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("UPDATE ");
            sBuilder.append(getUsersTableName());
            sBuilder.append(" SET");
            // A deleted user is locked too; undoing the delete unlocks it.
            sBuilder.append(" USER_DELETED = ?, LOCKED = ?");
            sBuilder.append(" WHERE");
            sBuilder.append(" USER_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, isDeleted);
            setLong(ps, 2, isDeleted);
            // Unlike undoDelete, there is no condition on the current USER_DELETED value, so this
            // sets the flag whatever it was.
            setLong(ps, 3, userCode);
            ps.executeUpdate();
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#getUserName(java.lang.String, java.lang.Long)
     */
    @Override
    public String getUserName(String alias, Long groupCode) throws DAOException {
        // alias + group code + a counter that starts at the group's member count, until the name
        // is not taken yet.
        long counter = getUsersCountInGroup(groupCode);
        // Plain string concatenation. For example, alias "emp", group 12 and 3 existing members
        // give "emp123" first, then "emp124" if that name is taken, and so on.
        String userName = alias + groupCode + counter;
        // Each attempt runs one query through checkValidUserName, stopping at the first name with
        // no matching row.
        while (!checkValidUserName(userName)) {
            counter++;
            userName = alias + groupCode + counter;
        }
        return userName;
    }

    /**
     * Counts the user group link rows for the group. This is used only as the starting value of
     * the counter in getUserName.
     */
    private long getUsersCountInGroup(Long groupCode) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement("SELECT count(*) FROM GN_SEC_USER_GROUPS WHERE GROUP_CODE = ?");
            setLong(ps, 1, groupCode);
            rs = ps.executeQuery();
            // COUNT(*) with no GROUP BY always returns exactly one row, so the result of next() is
            // not checked. An unknown group yields 0.
            rs.next();
            return rs.getLong(1);
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#getUserCount(java.lang.Long, java.lang.Long)
     */
    @Override
    public int getUserCount(Long civilId, Long groupCode) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder(
                    " SELECT ");
            // Counts users holding this civil id who are linked to the given group. A user linked
            // to the group more than once is counted once per link row.
            sBuilder.append(" count(u.CIVIL_ID) FROM");
            sBuilder.append(" GN_SEC_USERS u , GN_SEC_USER_GROUPS gu");
            sBuilder.append(" WHERE");
            sBuilder.append(" u.USER_CODE = gu.USER_CODE");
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

        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#getUserCountByCivilId(java.lang.Long)
     */
    @Override
    public int getUserCountByCivilId(Long civilId) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder(
                    " SELECT ");
            sBuilder.append(" count(u.USER_CODE) FROM");
            sBuilder.append(" GN_SEC_USERS u ");
            sBuilder.append(" WHERE");
            // Counts every user row with the civil id, whatever its deleted or locked state.
            sBuilder.append(" u.CIVIL_ID = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, civilId);

            rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt(1);

        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#checkValidUserName(java.lang.String)
     */
    @Override
    public Boolean checkValidUserName(String userName) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Matches the name exactly as given, with no lowercasing, unlike getByName.
            final StringBuilder sBuilder = new StringBuilder("SELECT USER_CODE FROM ");
            sBuilder.append(getUsersTableName());
            sBuilder.append(" WHERE USER_NAME = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, userName);
            rs = ps.executeQuery();
            // Valid means not taken yet.
            return !rs.next();
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#undoDelete(com.ellavel.sec.business.entity.User)
     */
    @Override
    public void undoDelete(User user) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("UPDATE ");
            sBuilder.append(getUsersTableName());
            sBuilder.append(" SET");
            sBuilder.append(" USER_DELETED = 0, LOCKED = 0");
            sBuilder.append(" WHERE");
            // Only rows currently flagged as deleted are changed, with a null flag treated as 0.
            // Calling this for a user who is not deleted updates nothing, so LOCKED stays as it
            // is.
            sBuilder.append(" USER_CODE = ? AND IFNULL(USER_DELETED, 0) = 1");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, user.getCode());
            ps.executeUpdate();
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#listAvailableUsers(java.lang.Class, com.ellavel.sec.business.dto.SearchUsersDTO)
     */
    @Override
    public <T extends User> List<T> listAvailableUsers(Class<T> dtoType, SearchUsersDTO user)
            throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(User.class, "U", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_USERS U");
            sBuilder.append(" WHERE");
            // Both filters are optional, using the "? IS NULL OR" pairs. When civil id and name
            // are both null, every user is returned.
            sBuilder.append(" (? IS NULL OR U.CIVIL_ID = ?)");
            sBuilder.append(" AND");
            // The name is used as a LIKE pattern as given, with no percent signs added.
            sBuilder.append(" (? IS NULL OR U.USER_NAME LIKE ?)");
            ps = connection.prepareStatement(sBuilder.toString());
            // Prints the SQL text to standard output on every call.
            System.out.println(sBuilder.toString());
            setLong(ps, 1, user.getCivilId());
            setLong(ps, 2, user.getCivilId());
            ps.setString(3, user.getName());
            ps.setString(4, user.getName());
            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, User.class, "U", rs);
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * @see com.ellavel.sec.business.dao.UserDAO#getUserByCivilId(java.lang.Class, java.lang.Long)
     */
    @Override
    public <T extends User> User getUserByCivilId(Class<T> dtoType, Long civilId) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(User.class, "U", sBuilder);
            sBuilder.append(" FROM ");
            sBuilder.append(getUsersTableName());
            sBuilder.append(" U");
            sBuilder.append(" WHERE");
            // Several users may share a civil id. Only the first row the database returns is
            // mapped, and no ordering is given.
            sBuilder.append(" U.CIVIL_ID = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, civilId);
            rs = ps.executeQuery();
            if (!rs.next()) {
                return null;
            }
            return (User) entityManager.fillDTO(dtoType, User.class, "U", rs);
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Like getUserByCivilId, but skips deleted users (a null USER_DELETED counts as not deleted)
     * and also requires the portal flag to equal isForPortal. Returns null when no row matches.
     */
    @Override
    public <T extends User> User getUserByCivilIdForPortal(
            Class<T> dtoType, Long civilId, Long isForPortal) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(User.class, "U", sBuilder);
            sBuilder.append(" FROM ");
            sBuilder.append(getUsersTableName());
            sBuilder.append(" U");
            sBuilder.append(" WHERE");
            sBuilder.append(" IFNULL(U.USER_DELETED, 0) = 0");
            sBuilder.append(" AND U.CIVIL_ID = ?");
            sBuilder.append(" AND U.USR_FOR_PORTAL = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, civilId);
            setLong(ps, 2, isForPortal);
            rs = ps.executeQuery();
            if (!rs.next()) {
                return null;
            }
            return (User) entityManager.fillDTO(dtoType, User.class, "U", rs);
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

	/**
	 * Sets the portal flag on every user row with this civil id, not only one user.
	 */
	@Override
	public void UpdateUserForPortal(Long civilId, Long isForPortal)
			throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("UPDATE ");
            sBuilder.append(getUsersTableName());
            // The flag value comes first in the SQL, so it is bound at index 1 and the civil id at
            // index 2.
            sBuilder.append(" SET USR_FOR_PORTAL = ? WHERE CIVIL_ID = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, isForPortal);
            setLong(ps, 2, civilId);
            ps.executeUpdate();
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
	}

	/**
	 * Returns the users entitled to the module through their group grants. The result is mapped
	 * with alias UT, which must match the appendEntitySelect call below.
	 */
	@Override
	public <T extends User> List<T> getUsersGrantedToModule(Class<T> uType, Long ModuleCode) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The users of every group the module is granted to, less those it is revoked from.
            final StringBuilder sBuilder = new StringBuilder("SELECT DISTINCT ");
            entityManager.appendEntitySelect(User.class, "UT", sBuilder);
            sBuilder.append(" FROM GN_SEC_USER_GROUPS UGT JOIN ");
            sBuilder.append(getUsersTableName());
            sBuilder.append(" UT ON UGT.USER_CODE = UT.USER_CODE");
            sBuilder.append(" JOIN GN_SEC_GROUP_GRANTED_FUNCTIONS GRANTED ON UGT.GROUP_CODE = GRANTED.GROUP_CODE");
            sBuilder.append(" AND GRANTED.APPMODULE_CODE = ?");
            // The revocation check runs per granted row: it matches the same user, function serial
            // and group. A user revoked from one function still appears if any other granted
            // function in the module is not revoked for them.
            sBuilder.append(" WHERE NOT EXISTS (SELECT 1 FROM GN_SEC_USER_RVKD_FUNCTIONS R");
            sBuilder.append(" WHERE R.USER_CODE = UT.USER_CODE AND R.GRPFUNCTION_SERIAL = GRANTED.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND R.USERGRPGROUP_CODE = GRANTED.GROUP_CODE)");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, ModuleCode);
            rs = ps.executeQuery();
            return entityManager.fillDTOsList(uType, User.class, "UT", rs);
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
	}
}
