/*
 * Reads and writes the links between users and groups in GN_SEC_USER_GROUPS on MySQL, including
 * lists of a group's users, a user's groups, locking, deactivation and counts. Most methods build
 * SQL in a StringBuilder, bind values by position, map each row through entityManager using the
 * table alias as the column prefix, and rethrow any SQLException through getWrappedException.
 * Optional filters use the pattern "? IS NULL OR ...", so each filter value is bound twice: once
 * for the null test and once for the comparison. The user-list searches share usersSelect for the
 * query head and readUsers for the row mapping. Statements and result sets are closed in finally
 * blocks, but the connection from getConnection is left open.
 */
package com.ellavel.sec.business.dao.mysql;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.UserGroupDAO;
import com.ellavel.sec.business.dto.SearchUsersDTO;
import com.ellavel.sec.business.dto.reports.UserRulesGroupSearchDTO;
import com.ellavel.sec.business.entity.EmpUserGroup;
import com.ellavel.sec.business.entity.Group;
import com.ellavel.sec.business.entity.User;
import com.ellavel.sec.business.entity.UserGroup;
import com.ellavel.sec.business.entity.UserGroupPK;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The implementation of the UserGroupDAO interface for the MySQL database
 * implementation
 *
 */
public class UserGroupDAOImpl extends MySQLDAODbObject implements UserGroupDAO {

    /**
     * Create a list of users within a specific group
     *
     * @param <UGT> must be UserGroup-derived
     * @param <UT> must be User-derived
     * @param ugType
     * @param uType
     * @param groupCode
     * @param userNameFilter
     * @param adminFilter
     * @param lockedFilter
     * @return
     * @throws DAOException
     */
    @Override
    public <UGT extends UserGroup, UT extends User> List<UGT> getUsers(Class<UGT> ugType,
            Class<UT> uType,
            Long groupCode,
            String userNameFilter,
            Long adminFilter,
            Long lockedFilter) throws DAOException {
        // Passes a null logged-in group, so hidden links are included in the result.
        return getUsers(ugType, uType, groupCode, userNameFilter, adminFilter, lockedFilter, null);
    }

    /**
     * As the overload above; a logged-in group other than 0 (the root) does not see hidden links.
     */
    @Override
    public <UGT extends UserGroup, UT extends User> List<UGT> getUsers(Class<UGT> ugType, Class<UT> uType, Long groupCode,
            String userNameFilter, Long adminFilter, Long lockedFilter, Long LoggedIngroupCode) throws DAOException {
        // The connection is not closed here; only the statement and result set are released in the
        // finally block.
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<UGT> groupUsersList = new ArrayList<UGT>();
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(UserGroup.class, "UGT", sBuilder);
            sBuilder.append(",");
            entityManager.appendEntitySelect(User.class, "UT", sBuilder);
            sBuilder.append(" FROM GN_SEC_USER_GROUPS UGT, GN_SEC_USERS UT");
            sBuilder.append(" WHERE");
            sBuilder.append(" UGT.GROUP_CODE=?");
            sBuilder.append(" AND UT.USER_CODE=UGT.USER_CODE");
            // The user name is bound as given, so the caller supplies any LIKE wildcards. An empty
            // string is not null, so LIKE '' matches only empty names.
            sBuilder.append(" AND (? IS NULL OR UT.USER_NAME LIKE ?)");
            // With a filter of 2, the rows kept are those with ADMIN 2 or higher, plus rows at
            // UserGroup.GROUP_NOT_ADMIN_LEVEL, which is bound to the third placeholder.
            sBuilder.append(" AND (? IS NULL OR (UGT.ADMIN >= ? OR UGT.ADMIN = ?))");
            sBuilder.append(" AND (? IS NULL OR UGT.LOCKED = ?)");
            // Both a null and a 0 logged-in group skip this condition, so hidden links are
            // returned.
            if (LoggedIngroupCode != null && LoggedIngroupCode != 0) {
                sBuilder.append(" AND IFNULL(UGT.USER_IS_HIDDEN,0)=0");
            }
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, groupCode);
            ps.setString(2, userNameFilter);
            ps.setString(3, userNameFilter);
            // Each nullable filter is bound to two placeholders, 4/5 and 7/8. A null is bound
            // through setObject, which makes the "? IS NULL" guard true and turns the condition
            // off.
            if (adminFilter != null) {
                setLong(ps, 4, adminFilter);
                setLong(ps, 5, adminFilter);
            } else {
                ps.setObject(4, adminFilter);
                ps.setObject(5, adminFilter);
            }
            // Bound whether or not adminFilter is null, because placeholder 6 belongs to the same
            // admin condition.
            setLong(ps, 6, UserGroup.GROUP_NOT_ADMIN_LEVEL);
            if (lockedFilter != null) {
                setLong(ps, 7, lockedFilter);
                setLong(ps, 8, lockedFilter);
            } else {
                ps.setObject(7, lockedFilter);
                ps.setObject(8, lockedFilter);
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                // Both objects are filled from the same row: the user from columns prefixed UT and
                // the link from those prefixed UGT. The result holds one entry per link, and there
                // is no ORDER BY.
                User user = (User) entityManager.fillDTO(uType, User.class, "UT", rs);
                UserGroup userGroup = (UserGroup) entityManager.fillDTO(ugType, UserGroup.class, "UGT", rs);
                userGroup.setUser(user);
                // An unchecked cast. It holds because fillDTO was given ugType as the class to
                // build.
                groupUsersList.add((UGT) userGroup);
            }
        } catch (SQLException e) {
            // Any SQL failure reaches the caller as the exception produced by getWrappedException,
            // so the partly filled list is never returned.
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
        return groupUsersList;
    }

    /**
     * Links of the users in the group tree of searchDTO's group, filtered as getUsers and by civil
     * id; deleted users are left out, and hidden links unless the group is 0 (the root).
     */
    @Override
    public <UGT extends UserGroup, UT extends User> List<UGT> getUsersForLink(Class<UGT> ugType,
            Class<UT> utType,
            SearchUsersDTO searchDTO,
            Long adminFilter,
            Long lockedFilter) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // usersSelect ends with WHERE, so the first condition appended must not start with
            // AND.
            StringBuilder sBuilder = usersSelect();
            sBuilder.append(" UGT.GROUP_CODE IN (").append(groupTree("GROUP_CODE = ?")).append(")");
            sBuilder.append(" AND (? IS NULL OR UT.USER_NAME LIKE ?)");
            sBuilder.append(" AND (? IS NULL OR UT.CIVIL_ID LIKE ?)");
            sBuilder.append(" AND (? IS NULL OR (UGT.ADMIN >= ? OR UGT.ADMIN = ?))");
            sBuilder.append(" AND (? IS NULL OR UGT.LOCKED = ?)");
            sBuilder.append(" AND IFNULL(UT.USER_DELETED,0)=0");
            // Hidden links are left out for every group except 0. Deleted users are left out for
            // every group, including 0.
            if (searchDTO.getGroupCode() != 0) {
                sBuilder.append(" AND IFNULL(UGT.USER_IS_HIDDEN,0)=0");
            }
            ps = connection.prepareStatement(sBuilder.toString());
            // The single group code is bound into the tree subquery built by groupTree, which has
            // one placeholder.
            setLong(ps, 1, searchDTO.getGroupCode());
            ps.setString(2, searchDTO.getName());
            ps.setString(3, searchDTO.getName());
            setLong(ps, 4, searchDTO.getCivilId());
            setLong(ps, 5, searchDTO.getCivilId());
            setLong(ps, 6, adminFilter);
            setLong(ps, 7, adminFilter);
            setLong(ps, 8, UserGroup.GROUP_NOT_ADMIN_LEVEL);
            setLong(ps, 9, lockedFilter);
            setLong(ps, 10, lockedFilter);
            rs = ps.executeQuery();
            // Called with false, so a user linked to several groups in the tree is listed once for
            // each link.
            return readUsers(ugType, utType, rs, false);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Starts the select of the user lists: link (UGT), user (UT) and the employee name from the
     * civil registry (empName); the caller appends the conditions.
     */
    private StringBuilder usersSelect() {
        // Aliases UGT and UT must match the prefixes readUsers passes to fillDTO.
        StringBuilder sBuilder = new StringBuilder("SELECT ");
        entityManager.appendEntitySelect(UserGroup.class, "UGT", sBuilder);
        sBuilder.append(" ,");
        entityManager.appendEntitySelect(User.class, "UT", sBuilder);
        // CONCAT_WS skips NULL parts, so missing name parts leave no double spaces. When no
        // registry row joins, the result is an empty string.
        sBuilder.append(" , CONCAT_WS(' ', KWT.FIRST_NAME, KWT.SECOND_NAME, KWT.THIRD_NAME, KWT.LAST_NAME) empName");
        sBuilder.append(" FROM GN_SEC_USER_GROUPS UGT JOIN GN_SEC_USERS UT ON UT.USER_CODE = UGT.USER_CODE");
        // A LEFT JOIN, so users without a registry record are still returned, with an empty
        // empName.
        sBuilder.append(" LEFT JOIN INF_KWT_CITIZENS_RESIDENTS KWT ON UT.CIVIL_ID = KWT.CIVIL_ID");
        sBuilder.append(" WHERE");
        return sBuilder;
    }

    /**
     * Reads the rows of a usersSelect query; with distinctUsers each user is listed once, with its
     * first link.
     */
    private <UGT extends UserGroup, UT extends User> List<UGT> readUsers(Class<UGT> ugType, Class<UT> uType, ResultSet rs,
            boolean distinctUsers) throws SQLException, DAOException {
        // userCodes is only consulted when distinctUsers is true.
        List<UGT> list = new ArrayList<UGT>();
        Set<Long> userCodes = new HashSet<Long>();
        while (rs.next()) {
            User user = entityManager.fillDTO(uType, User.class, "UT", rs);
            // Set.add returns false for a code already seen, so later rows for that user are
            // skipped. "First link" therefore means the first row the database returns, since
            // callers add no ORDER BY.
            if (distinctUsers && !userCodes.add(user.getCode())) {
                continue;
            }
            // The user is filled before this check because its code is needed for the distinct
            // test, even on rows that are then skipped.
            UserGroup userGroup = entityManager.fillDTO(ugType, UserGroup.class, "UGT", rs);
            // Only EmpUserGroup instances receive the employee name; for any other link type the
            // empName column is read past.
            if (userGroup instanceof EmpUserGroup) {
                ((EmpUserGroup) userGroup).setEmpName(rs.getString("empName"));
            }
            userGroup.setUser(user);
            list.add((UGT) userGroup);
        }
        return list;
    }

    /**
     * Deletes one link, or every link of a user.
     */
    @Override
    public void delete(UserGroupPK userGroupPK) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            // MySQL multi-table DELETE syntax, naming the alias X as the target.
            StringBuilder sBuilder = new StringBuilder("DELETE X FROM GN_SEC_USER_GROUPS X");
            sBuilder.append(" WHERE");
            // With the key (null, 7), every link of user 7 is deleted; with (3, 7), only the link
            // to group 3 is deleted.
            sBuilder.append(" (? IS NULL OR GROUP_CODE =?)");
            sBuilder.append(" AND USER_CODE = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            if (userGroupPK.groupCode != null) {
                setLong(ps, 1, userGroupPK.groupCode);
                setLong(ps, 2, userGroupPK.groupCode);
            } else {
                ps.setObject(1, userGroupPK.groupCode);
                ps.setObject(2, userGroupPK.groupCode);
            }
            setLong(ps, 3, userGroupPK.userCode);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // No result set is opened here, so only the statement is released.
            cleanDbResources(null, ps);
        }
    }

    /**
     * Counts every link of the user, including locked and expired ones.
     */
    @Override
    public Long getUserGroupsCount(Long userCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT COUNT(*)");
            sBuilder.append(" FROM GN_SEC_USER_GROUPS UG");
            sBuilder.append(" WHERE");
            sBuilder.append(" UG.USER_CODE=?");
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, userCode);
            rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getLong(1);
            }
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
        // Reached only when the query returns no row. COUNT(*) without GROUP BY yields one row, so
        // a count is normally returned from inside the try.
        return 0L;
    }

    /**
     * Inserts one link.
     */
    @Override
    public void add(UserGroup userGroup) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" GN_SEC_USER_GROUPS ");
            sBuilder.append(" (");
            // ACTUAL_EXPIRY_DATE, MACHINE_ACCESS_ENFORCEMENT and USER_IS_HIDDEN are not listed, so
            // a new link takes the table defaults for them.
            sBuilder.append(" GROUP_CODE, USER_CODE, ADMIN, PRIORITY, LOCKED, ");
            sBuilder.append(" USEINVACATIONS, USEOUTSIDEWORKHOURS, ");
            sBuilder.append(" ENFORCE_ATTENDANCE, LOCKREASON_CODE, ");
            sBuilder.append(" LOCKEDBY_USER, LOCKEDBY_GROUP, VALID_FROM_DATE, VALID_UNTIL_DATE");
            sBuilder.append(" )");
            sBuilder.append(" VALUES");
            // Thirteen placeholders, in the same order as the column list above. Adding a column
            // means adding both a placeholder and a bind.
            sBuilder.append(" ( ?,?,?,?,?,?,?,?,?,?,?,?,? )");
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, userGroup.getGroupCode());
            setLong(ps, 2, userGroup.getUserCode());
            setLong(ps, 3, userGroup.getAdminLevel());
            // Priority is stored as text, unlike the other numeric settings.
            ps.setString(4, userGroup.getPriority());
            setLong(ps, 5, userGroup.getLocked());
            setLong(ps, 6, userGroup.getUseInVacations());
            setLong(ps, 7, userGroup.getUseOutsideWorkHours());
            setLong(ps, 8, userGroup.getEnforceAttendance());
            // The lock reason and the locking user and group are optional. Each null is bound
            // through setObject to write NULL.
            Long lockReason = userGroup.getLockReasonCode();
            if (lockReason != null) {
                setLong(ps, 9, lockReason);
            } else {
                ps.setObject(9, lockReason);
            }
            Long lockedByUser = userGroup.getLockedByUserCode();
            if (lockedByUser != null) {
                setLong(ps, 10, lockedByUser);
            } else {
                ps.setObject(10, lockedByUser);
            }
            Long lockedByGroup = userGroup.getLockedByGroupCode();
            if (lockedByGroup != null) {
                setLong(ps, 11, lockedByGroup);
            } else {
                ps.setObject(11, lockedByGroup);
            }
            // The from date is bound directly, with no null branch.
            ps.setDate(12, userGroup.getValidFromDate());
            // A null until date means the link has no end date; getUserGroups treats it as
            // open-ended.
            if (userGroup.getValidUntilDate() != null) {
                ps.setDate(13, userGroup.getValidUntilDate());
            } else {
                ps.setObject(13, userGroup.getValidUntilDate());
            }

            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Overwrites every setting of the link identified by the group and user codes.
     */
    @Override
    public void update(UserGroup userGroup) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("UPDATE GN_SEC_USER_GROUPS");
            sBuilder.append(" SET");
            sBuilder.append(" ADMIN = ?, PRIORITY = ?, LOCKED = ?, ");
            sBuilder.append(" USEINVACATIONS = ?, USEOUTSIDEWORKHOURS = ?, ");
            sBuilder.append(" ENFORCE_ATTENDANCE = ?, LOCKREASON_CODE = ?, ");
            // ACTUAL_EXPIRY_DATE is written from the entity. A caller keeping a date set by
            // deactivate or lockUser must carry it in the entity, or that value is replaced.
            sBuilder.append(" LOCKEDBY_USER = ?, LOCKEDBY_GROUP = ?, ACTUAL_EXPIRY_DATE = ?, ");
            sBuilder.append(" VALID_FROM_DATE = ?, VALID_UNTIL_DATE = ? ");
            sBuilder.append(" WHERE");
            // The key columns are only matched, never changed, so moving a link to another group
            // needs delete and add.
            sBuilder.append(" GROUP_CODE = ?");
            sBuilder.append(" AND USER_CODE = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, userGroup.getAdminLevel());
            ps.setString(2, userGroup.getPriority());
            setLong(ps, 3, userGroup.getLocked());
            setLong(ps, 4, userGroup.getUseInVacations());
            setLong(ps, 5, userGroup.getUseOutsideWorkHours());
            setLong(ps, 6, userGroup.getEnforceAttendance());
            Long lockReason = userGroup.getLockReasonCode();
            if (lockReason != null) {
                setLong(ps, 7, lockReason);
            } else {
                ps.setObject(7, lockReason);
            }
            Long lockedByUser = userGroup.getLockedByUserCode();
            if (lockedByUser != null) {
                setLong(ps, 8, lockedByUser);
            } else {
                ps.setObject(8, lockedByUser);
            }
            Long lockedByGroup = userGroup.getLockedByGroupCode();
            if (lockedByGroup != null) {
                setLong(ps, 9, lockedByGroup);
            } else {
                ps.setObject(9, lockedByGroup);
            }
            ps.setDate(10, userGroup.getActualExpiryDate());
            ps.setDate(11, userGroup.getValidFromDate());
            ps.setDate(12, userGroup.getValidUntilDate());
            setLong(ps, 13, userGroup.getGroupCode());
            setLong(ps, 14, userGroup.getUserCode());
            // The affected row count is not checked, so a missing link is updated silently.
            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Returns users linked to any group in the tree under groupCode. It uses a process id so that
     * the tree rows of concurrent calls stay apart.
     */
    @Override
    public <UT extends User> List<UT> getUsersInGroupTree(Class<UT> uType, Long groupCode) throws DAOException {
        Connection connection = getConnection();
        String pid = null;

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The id from initializeProcess keys this call's rows in the group tree table. It is
            // released by terminateProcess in the outer finally.
            pid = initializeProcess(connection);
            CallableStatement cs = null;
            try {
                // fills the group tree table for this process id
                String q = "CALL gn_sec_daos__user_group__get_users__prepare(?,?)";
                // The procedure must run before the select below, which reads only rows tagged
                // with the same pid.
                cs = connection.prepareCall("CALL gn_sec_daos__user_group__get_users__prepare(?,?)");
                cs.setString(1, pid);
                setLong(cs, 2, groupCode);
                cs.execute();
            } finally {
                // The callable statement is closed before the select runs, even when the procedure
                // fails.
                cleanDbResources(null, cs);
                cs = null;
            }
            // DISTINCT lists a user linked to several groups in the tree once.
            StringBuilder sBuilder = new StringBuilder(" SELECT distinct ");
            entityManager.appendEntitySelect(User.class, "u", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_USER_GROUPS ug");
            sBuilder.append(" JOIN");
            sBuilder.append(" gn_sec_daos__user_group__get_users__group_tree t");
            // Filtering pid in the join condition restricts the tree to the rows this call
            // prepared.
            sBuilder.append(" ON pid=? AND ug.GROUP_CODE=t.GROUP_CODE");
            sBuilder.append(" JOIN");
            sBuilder.append(" GN_SEC_USERS u");
            sBuilder.append(" ON ug.USER_CODE=u.USER_CODE");
            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, pid);
            rs = ps.executeQuery();
            return entityManager.fillDTOsList(uType, User.class, "u", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // The process rows are released whether the select succeeds or throws, before the
            // statement and result set are closed.
            terminateProcess(connection, pid);
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Returns the link for both key parts.
     */
    @Override
    public <T extends UserGroup> UserGroup getByPK(Class<T> dtoType, UserGroupPK userGroupPK) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(UserGroup.class, "UG", sBuilder);
            sBuilder.append(" FROM GN_SEC_USER_GROUPS UG");
            sBuilder.append(" WHERE");
            sBuilder.append(" UG.GROUP_CODE=?");
            sBuilder.append(" AND UG.USER_CODE=?");
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, userGroupPK.groupCode);
            setLong(ps, 2, userGroupPK.userCode);
            rs = ps.executeQuery();
            // No matching link gives null rather than an exception. Only the first row is read.
            if (!rs.next()) {
                return null;
            }
            return (UserGroup) entityManager.fillDTO(dtoType, UserGroup.class, "UG", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Lists the user's currently effective links, each with its group attached.
     */
    @Override
    public <UGT extends UserGroup, GT extends Group> List<UGT> getUserGroups(Class<UGT> ugType,
            Class<GT> gType, Long userCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<UGT> groupUsersList = new ArrayList<UGT>();
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(UserGroup.class, "UGT", sBuilder);
            sBuilder.append(" ,");
            entityManager.appendEntitySelect(Group.class, "GT", sBuilder);
            sBuilder.append(" FROM GN_SEC_USER_GROUPS UGT, GN_SEC_GROUPS GT");
            sBuilder.append(" WHERE");
            sBuilder.append(" UGT.USER_CODE=?");

            // Links given an actual expiry date, for example by deactivate or lockUser, are left
            // out.
            sBuilder.append(" AND UGT.ACTUAL_EXPIRY_DATE IS NULL");
            sBuilder.append(" AND GT.GROUP_CODE = UGT.GROUP_CODE");
            // The until date is compared with today's date rather than the current time, so a link
            // valid until today stays effective for all of today. The from date is compared with
            // the current time.
            sBuilder.append(" AND (UGT.VALID_FROM_DATE <= sysdate() AND (UGT.VALID_UNTIL_DATE IS NULL OR UGT.VALID_UNTIL_DATE >= DATE(sysdate())))");
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, userCode);
            rs = ps.executeQuery();
            while (rs.next()) {
                Group group = (Group) entityManager.fillDTO(gType, Group.class, "GT", rs);
                UserGroup userGroup = (UserGroup) entityManager.fillDTO(ugType, UserGroup.class, "UGT", rs);
                userGroup.setGroup(group);
                groupUsersList.add((UGT) userGroup);
            }
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
        return groupUsersList;
    }

    /**
     * Lists users with no link to the group. The user table has no deleted or locked filter here.
     */
    @Override
    public <T extends User> List<T> getNotLinkedUsers(Class<T> dtoType, Long groupCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(User.class, "USR", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_USERS USR");
            sBuilder.append(" WHERE");
            sBuilder.append(" USR.USER_CODE NOT IN");
            sBuilder.append(" (");
            sBuilder.append(" SELECT UG.USER_CODE");
            sBuilder.append(" FROM GN_SEC_USER_GROUPS UG");
            sBuilder.append(" WHERE UG.GROUP_CODE = ?");
            sBuilder.append(" )");
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, groupCode);
            rs = ps.executeQuery();
            return entityManager.fillDTOsList(dtoType, User.class, "USR", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Sets the link's actual expiry date to the date from SharedUtils.getSqlDate, which takes it
     * out of getUserGroups and search. The row itself is kept.
     */
    @Override
    public boolean deactivate(UserGroupPK userGroupPK) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("UPDATE GN_SEC_USER_GROUPS");
            sBuilder.append(" SET");
            sBuilder.append(" ACTUAL_EXPIRY_DATE = ?");
            sBuilder.append(" WHERE");
            sBuilder.append(" GROUP_CODE = ?");
            sBuilder.append(" AND USER_CODE = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            ps.setDate(1, SharedUtils.getSqlDate());
            setLong(ps, 2, userGroupPK.groupCode);
            setLong(ps, 3, userGroupPK.userCode);
            // True when the database reports at least one affected row; false when no link matched
            // the key.
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Lists one page of the user's non-expired groups. Unlike getUserGroups, it applies no
     * valid-from or valid-until window.
     */
    @Override
    public List<Group> search(UserRulesGroupSearchDTO userRulesGroupSearchDTO) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder(" SELECT ");
            entityManager.appendEntitySelect(Group.class, "GT", sBuilder);
            sBuilder.append(" FROM GN_SEC_USER_GROUPS UGT, GN_SEC_GROUPS GT");
            sBuilder.append(" WHERE");
            sBuilder.append(" UGT.USER_CODE= ?");
            sBuilder.append(" AND  UGT.ACTUAL_EXPIRY_DATE IS NULL");
            sBuilder.append(" AND  GT.GROUP_CODE = UGT.GROUP_CODE");
            // The sort column is appended after "GT.", so it must name a column of GN_SEC_GROUPS.
            sBuilder.append(" ORDER BY GT.");

            // Sort; only plain column names are put into the query
            String sortColumn = userRulesGroupSearchDTO.getSortColumn();
            // The pattern \w+ allows only letters, digits and underscores. "GROUP_NAME" is used as
            // given, while "GROUP_CODE DESC" or an empty string falls back to GROUP_CODE.
            if (sortColumn == null || !sortColumn.matches("\\w+")) {
                sBuilder.append("GROUP_CODE");// default
            } else {
                sBuilder.append(sortColumn);
            }
            // the limit
            sBuilder.append(" LIMIT ?,?");

            ps = connection.prepareStatement(sBuilder.toString());

            setInt(ps, 1, userRulesGroupSearchDTO.getUserCode());
            // startIndex counts from 1, so start 1 gives offset 0, and start 21 with rowCount 20
            // returns rows 21 to 40.
            setLong(ps, 2, userRulesGroupSearchDTO.getStartIndex() - 1L);
            setInt(ps, 3, userRulesGroupSearchDTO.getRowCount());
            rs = ps.executeQuery();
            return entityManager.fillDTOsList(Group.class, Group.class, "GT", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Uses the same filter as search, without sorting or paging, so the count matches the total
     * number of pages search can return.
     */
    @Override
    public int getSearchCount(UserRulesGroupSearchDTO userRulesGroupSearchDTO) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

            StringBuilder sBuilder = new StringBuilder(" SELECT ");
            sBuilder.append(" COUNT(*)");
            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_USER_GROUPS UGT, GN_SEC_GROUPS GT");
            sBuilder.append(" WHERE");
            sBuilder.append(" UGT.USER_CODE= ?");
            sBuilder.append(" AND UGT.ACTUAL_EXPIRY_DATE IS NULL");
            sBuilder.append(" AND GT.GROUP_CODE = UGT.GROUP_CODE");
            ps = connection.prepareStatement(sBuilder.toString());

            setInt(ps, 1, userRulesGroupSearchDTO.getUserCode());

            rs = ps.executeQuery();

            // COUNT(*) always returns one row, so the fallback 0 is rarely reached.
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
     * Updates only the machine access setting of one link.
     */
    @Override
    public void updateMachineEnforcement(UserGroup userGroup) throws DAOException {
        runUpdate("UPDATE GN_SEC_USER_GROUPS SET MACHINE_ACCESS_ENFORCEMENT = ? WHERE GROUP_CODE = ? AND USER_CODE = ?",
                userGroup.getMachineAccessEnforcement(), userGroup.getGroupCode(), userGroup.getUserCode());
    }

    /**
     * The ministry code of the group's work centers followed by the number of links in all groups
     * of that ministry, e.g. "105"; "" when the group has no work center.
     */
    @Override
    public String getMaxUserName(Long userGroup) throws DAOException {
        // There is one row per ministry code, and queryString keeps only the first. A group with
        // work centers in several ministries therefore gets the value for one ministry only.
        // Because of the LEFT JOIN, a ministry whose groups have no links still yields a row with
        // count 0.
        String maxUser = queryString("SELECT CONCAT(SECGRP.MIN_CODE, COUNT(USR.USER_CODE)) FROM GN_SEC_GROUP_WORK_CENTERS SECGRP"
                + " LEFT JOIN GN_SEC_USER_GROUPS USR ON USR.GROUP_CODE = SECGRP.GROUP_CODE WHERE SECGRP.MIN_CODE IN"
                + " (SELECT MIN_CODE FROM GN_SEC_GROUP_WORK_CENTERS WHERE GROUP_CODE = ?) GROUP BY SECGRP.MIN_CODE", userGroup);
        return maxUser == null ? "" : maxUser;
    }

    /**
     * Unlocked super admins (level 1) of the group that are not deleted; groups under 92 have
     * none.
     */
    @Override
    public Long getGroupAdminsCount(Long userGroup) throws DAOException {
        // The first value binds the group; 92L binds the placeholder inside the groupTree
        // subquery. COUNT always returns a row, so Long.valueOf receives text rather than null.
        return Long.valueOf(queryString("SELECT COUNT(UGT.USER_CODE) FROM GN_SEC_USER_GROUPS UGT WHERE UGT.GROUP_CODE = ?"
                + " AND UGT.USER_CODE NOT IN (SELECT USER_CODE FROM GN_SEC_USERS WHERE IFNULL(USER_DELETED,0) = 1)"
                + " AND IFNULL(UGT.LOCKED,0) = 0 AND UGT.ADMIN = 1 AND UGT.GROUP_CODE NOT IN ("
                + groupTree("PARENT_GROUP = ?") + ")", userGroup, 92L));
    }

    /**
     * The group's work center code, or its ministry code when the work center is '00'; "" when
     * it has none.
     */
    @Override
    public String getGroupWorkCenter(Long groupCode) throws DAOException {
        // CAST makes both branches of the CASE text. With several work center rows, only the first
        // is returned.
        String wcstring = queryString("SELECT CASE WHEN WRK_CODE = '00' THEN CAST(MIN_CODE AS CHAR) ELSE WRK_CODE END"
                + " FROM GN_SEC_GROUP_WORK_CENTERS WHERE GROUP_CODE = ?", groupCode);
        return wcstring == null ? "" : wcstring;
    }

    /**
     * The number of links of the group, as text.
     */
    @Override
    public String getMaxUserNameForGrp(Long userGroup, int isAdmin) throws DAOException {
        // Counts every link of the group, whatever its lock, admin or expiry state.
        return queryString("SELECT COUNT(*) FROM GN_SEC_USER_GROUPS WHERE GROUP_CODE = ?", userGroup);
    }

    /**
     * Locks all the user's links and sets their actual expiry date.
     */
    @Override
    public void lockUser(Long userCode, Date expireDate) throws DAOException {
        // Applies to every link of the user, in every group.
        runUpdate("UPDATE GN_SEC_USER_GROUPS SET LOCKED = 1, ACTUAL_EXPIRY_DATE = ? WHERE USER_CODE = ?", expireDate, userCode);
    }

    @Override
    public void lockUser(UserGroup userGroup, Date expireDate) throws DAOException {
        // Only the user code is passed on, so all of the user's links are locked, not just the
        // link to this group.
        lockUser(userGroup.getUserCode(), expireDate);
    }

    /**
     * Runs an update whose placeholders take the given values in order (Long, Date or null).
     */
    private void runUpdate(String sql, Object... values) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(sql);
            // Placeholders are 1-based, so values[0] binds parameter 1. The caller must pass
            // exactly one value for each placeholder, in order.
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * The first column of the first row of a query whose placeholders take the given codes in
     * order, as text; null when there is no row.
     */
    private String queryString(String sql, Long... codes) throws DAOException {
        // Each code is bound through setLong in order, so the SQL must have exactly as many
        // placeholders as codes.
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(sql);
            for (int i = 0; i < codes.length; i++) {
                setLong(ps, i + 1, codes[i]);
            }
            rs = ps.executeQuery();
            // Only the first column of the first row is read; any further rows are ignored.
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    @Override
    public <UGT extends UserGroup, UT extends User> List<UGT> getGroupUsersTreeForLink(Class<UGT> ugType,
            Class<UT> utType,
            SearchUsersDTO searchDTO,
            Long lockedFilter,
            Long deletedFilter,
            boolean deletionCheck) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Each user once, with its first link, over the group tree (all groups when the group
            // is null).
            StringBuilder sBuilder = usersSelect();
            // The name and civil id are bound as given, so the caller supplies any LIKE wildcards.
            sBuilder.append(" (? IS NULL OR UT.USER_NAME LIKE ?)");
            sBuilder.append(" AND (? IS NULL OR UT.CIVIL_ID LIKE ?)");
            // A null group turns this condition off, so users of every group are searched.
            sBuilder.append(" AND (? IS NULL OR UGT.GROUP_CODE IN (").append(groupTree("GROUP_CODE = ?")).append("))");
            sBuilder.append(" AND (? IS NULL OR UT.LOCKED = ?)");
            sBuilder.append(" AND (? IS NULL OR UT.USER_DELETED = ?)");
            if (deletionCheck) {
                // Keeps users whose lock and delete flags agree. Locked 1 with deleted 1 is kept,
                // and locked NULL with deleted 0 is kept through the first branch. Locked 1 with
                // deleted 0 is dropped.
                sBuilder.append(" AND ((UT.LOCKED IS NULL AND UT.USER_DELETED = 0) OR (UT.LOCKED = UT.USER_DELETED))");
            }
            ps = connection.prepareStatement(sBuilder.toString());
            // The order must follow the conditions above, because each value fills one pair of
            // placeholders. The group code at index 2 fills parameters 5 and 6.
            Object[] values = {searchDTO.getName(), searchDTO.getCivilId(), searchDTO.getGroupCode(), lockedFilter, deletedFilter};
            for (int i = 0; i < values.length; i++) {
                ps.setObject(2 * i + 1, values[i]);
                ps.setObject(2 * i + 2, values[i]);
            }
            rs = ps.executeQuery();
            // Called with true, so each user appears once even when linked to several groups in
            // the tree.
            return readUsers(ugType, utType, rs, true);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    @Override
    public <UGT extends UserGroup, UT extends User> List<UGT> searchUsers(Class<UGT> ugType,
            Class<UT> uType,
            Long groupCode,
            Long civilID,
            String userNameFilter,
            Long adminFilter,
            Long lockedFilter,
            String civilName) throws DAOException {
        // Passes 0 as the logged-in group, so only groupCode decides whether hidden links are
        // shown.
        return searchUsers(ugType, uType, groupCode, civilID, userNameFilter, adminFilter, lockedFilter, civilName, 0L);
    }

    @Override
    public <UGT extends UserGroup, UT extends User> List<UGT> searchUsers(Class<UGT> ugType,
            Class<UT> uType,
            Long groupCode,
            Long civilID,
            String userNameFilter,
            Long adminFilter,
            Long lockedFilter,
            String civilName,
            Long loggedInGroupCode)
            throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The user name and the employee name are matched anywhere in the text, the user name
            // in any case; hidden links are seen only when both groups are 0 (the root).
            StringBuilder sBuilder = usersSelect();
            sBuilder.append(" UGT.GROUP_CODE = ?");
            sBuilder.append(" AND (? IS NULL OR LOWER(UT.USER_NAME) LIKE ?)");
            sBuilder.append(" AND (? IS NULL OR UGT.ADMIN = ?)");
            sBuilder.append(" AND (? IS NULL OR UGT.LOCKED = ?)");
            sBuilder.append(" AND (? IS NULL OR UT.CIVIL_ID = ?)");
            sBuilder.append(" AND IFNULL(UT.USER_DELETED,0)=0");
            // A null logged-in group counts like 0, so hidden links are shown when groupCode is 0
            // and the logged-in group is null or 0.
            if (groupCode != 0 || (loggedInGroupCode != null && loggedInGroupCode != 0)) {
                sBuilder.append(" AND IFNULL(UGT.USER_IS_HIDDEN,0)=0");
            }
            // HAVING is used because empName is a select alias, which WHERE cannot reference.
            // Without GROUP BY, MySQL applies it as a row filter.
            sBuilder.append(" HAVING (? IS NULL OR empName LIKE ?)");
            ps = connection.prepareStatement(sBuilder.toString());
            // An empty filter counts as no filter. "Ali" becomes "%ali%" and is compared against
            // the lower-cased user name.
            String name = userNameFilter == null || userNameFilter.isEmpty() ? null : "%" + userNameFilter.toLowerCase() + "%";
            // The employee name is wrapped in wildcards but not lower-cased.
            String empName = civilName == null || civilName.isEmpty() ? null : "%" + civilName + "%";
            Object[] values = {name, adminFilter, lockedFilter, civilID, empName};
            // The group takes parameter 1, and each value then fills a pair starting at 2. The
            // employee name at index 4 fills parameters 10 and 11 in the HAVING clause.
            setLong(ps, 1, groupCode);
            for (int i = 0; i < values.length; i++) {
                ps.setObject(2 * i + 2, values[i]);
                ps.setObject(2 * i + 3, values[i]);
            }
            rs = ps.executeQuery();
            return readUsers(ugType, uType, rs, false);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    @Override
    public <UGT extends UserGroup, UT extends User> List<UGT> getUsersCscOnly(Class<UGT> ugType,
            Class<UT> uType,
            Long groupCode,
            String userNameFilter,
            Long adminFilter,
            Long lockedFilter) throws DAOException {
        return Collections.emptyList();
    }

    public boolean isSecurityGroupAdmin(Long minCode, String wrkCode, Long civilID) throws DAOException {
        return false;
    }

    /**
     * Returns the certificate type codes available to the user in the group.
     */
    @Override
    public List<Long> getCertificatsForUser(Long groupCode, Long userCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Long> cerUsersList = new ArrayList<Long>();
        try {
            // Long compared with the literal 0 unboxes the group code.
            if (groupCode == 0) {
                // The root group holds every certificate type.
                ps = connection.prepareStatement("SELECT DISTINCT CMM_CER_TYPE FROM GN_SEC_CER_MNU_MAP");
            } else {
                // The certificate types mapped to objects granted to the group and not revoked for
                // the user.
                ps = connection.prepareStatement("SELECT DISTINCT MAP.CMM_CER_TYPE FROM GN_SEC_USER_GROUPS USRGRP"
                        + " JOIN GN_SEC_GROUP_GRANTED_FUNCTIONS GRANTED ON GRANTED.GROUP_CODE = USRGRP.GROUP_CODE"
                        + " AND USRGRP.GROUP_CODE = ? AND USRGRP.USER_CODE = ?"
                        + " JOIN GN_SEC_CER_MNU_MAP MAP ON MAP.CMM_BSNOBJECT_CODE = GRANTED.BSNOBJECT_GRANTEDFORM"
                        + " LEFT JOIN GN_SEC_USER_RVKD_FUNCTIONS RVKED ON RVKED.GRPFUNCTION_SERIAL = GRANTED.GRPFUNCTION_SERIAL"
                        + " AND RVKED.GRPFUNCTIONGROUP_CODE = GRANTED.GROUP_CODE AND RVKED.USER_CODE = USRGRP.USER_CODE"
                        + " WHERE RVKED.GRPFUNCTION_SERIAL IS NULL");
                // Both codes sit in the first join condition, so only the one link row joins the
                // group's grants.
                setLong(ps, 1, groupCode);
                setLong(ps, 2, userCode);
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                // DISTINCT in both queries keeps each certificate type once in the list.
                cerUsersList.add(rs.getLong(1));
            }
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
        return cerUsersList;
    }

}
