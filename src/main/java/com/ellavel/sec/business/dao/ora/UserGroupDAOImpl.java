/*
 * Reads and writes the links between users and security groups in GN_SEC_USER_GROUPS through JDBC
 * on an Oracle database. It also offers a few lookups on work centers, certificate types and
 * transaction log tables. Each method gets a connection from getConnection, builds its SQL in a
 * StringBuilder, binds placeholders by position and runs the statement. In a finally block it
 * hands the result set and statement to cleanDbResources, and it wraps any SQLException through
 * getWrappedException. Queries turn rows into entities with entityManager.fillDTO under table
 * aliases, and optional filters use "? IS NULL OR column = ?", so each such value is bound twice.
 * addParam and cleantrans both rely on the log transaction id that addtrans stores on its dto.
 */
package com.ellavel.sec.business.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.UserGroupDAO;
import com.ellavel.sec.business.dto.SearchUsersDTO;
import com.ellavel.sec.business.dto.reports.UserRulesGroupSearchDTO;
import com.ellavel.sec.business.entity.EmpUserGroup;
import com.ellavel.sec.business.entity.Group;
import com.ellavel.sec.business.entity.ParamterDTO;
import com.ellavel.sec.business.entity.Transactions;
import com.ellavel.sec.business.entity.User;
import com.ellavel.sec.business.entity.UserGroup;
import com.ellavel.sec.business.entity.UserGroupPK;
import com.ellavel.sec.business.shared.ISecCoreConstants;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Declares no fields of its own. Every method gets its connection from getConnection and its row
 * mapping from the inherited entityManager, and none of them calls commit.
 */
public class UserGroupDAOImpl extends DAODbObject implements UserGroupDAO {

    /**
     * Lists the user links of the group in searchDTO and of every group below it. The CONNECT BY
     * subquery walks from that group code down through PARENT_GROUP, so a group 10 with child 11
     * and grandchild 12 yields links in 10, 11 and 12. A user linked to several of those groups
     * appears once per link. Name and civil id are optional LIKE patterns, admin and locked
     * filters are skipped when null, and users flagged USER_DELETED are always left out.
     */
    @Override
    public <UGT extends UserGroup, UT extends User> List<UGT> getUsersForLink(Class<UGT> ugType, Class<UT> utType,
            SearchUsersDTO searchDTO, Long adminFilter, Long lockedFilter) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<UserGroup> groupUsersList = new ArrayList<UserGroup>();
        try {

            StringBuilder sBuilder = new StringBuilder("SELECT ");

            // The link and user columns are listed under the aliases UGT and UT, and fillDTO later
            // reads them back with the same aliases, so renaming an alias means changing both
            // places.
            entityManager.appendEntitySelect(UserGroup.class, "UGT", sBuilder);
            sBuilder.append(" ,");
            entityManager.appendEntitySelect(User.class, "UT", sBuilder);
            // Builds empName by joining the five name parts of the matched KWT row with single
            // spaces. Oracle CONCAT treats NULL as empty, so first 'A', second NULL, third 'C',
            // last 'D', family 'E' gives 'A  C D E'. A user with no KWT match gets four spaces
            // rather than NULL.
            sBuilder.append(" , CONCAT(CONCAT(CONCAT(CONCAT(KWT.first_Name,\' \'),CONCAT(KWT.second_Name,\' \')),CONCAT(CONCAT(KWT.third_Name,\' \'),CONCAT(KWT.last_Name,\' \'))),KWT.family_Name) empName");
            sBuilder.append(" FROM GN_SEC_USER_GROUPS UGT, GN_SEC_USERS UT");
            // The LEFT JOIN keeps users whose civil id has no row in INF_KWT_CITIZENS_RESIDENTS.
            // It is attached to GN_SEC_USERS only, while the link-to-user join is done in the
            // WHERE clause.
            sBuilder.append(" LEFT JOIN INF_KWT_CITIZENS_RESIDENTS KWT");
            sBuilder.append("  on ut.civil_id = kwt.civil_id");
            sBuilder.append(" WHERE");
            sBuilder.append(" UGT.GROUP_CODE IN (SELECT GROUP_CODE FROM GN_SEC_GROUPS START WITH Group_Code = ? CONNECT BY PRIOR GROUP_CODE = PARENT_GROUP) ");
            sBuilder.append(" AND UT.USER_CODE=UGT.USER_CODE");
            // Each optional filter repeats its value. The first placeholder tests for NULL to
            // switch the condition off and the second is compared, so the binding code below must
            // set both with the same value.
            sBuilder.append(" AND (? IS NULL OR UT.USER_NAME LIKE ?)");
            sBuilder.append(" AND (? IS NULL OR UT.CIVIL_ID LIKE ?)");
            // With an admin filter, a link passes when its ADMIN is at least that level or equals
            // UserGroup.GROUP_NOT_ADMIN_LEVEL, which is always bound to the third placeholder. For
            // example, filter 2 keeps ADMIN 3 but drops ADMIN 1 unless 1 is the not-admin level.
            // With the filter null the whole condition is true.
            sBuilder.append(" AND (? IS NULL OR (UGT.ADMIN >= ? OR UGT.ADMIN = ?))");
            sBuilder.append(" AND (? IS NULL OR UGT.LOCKED = ?)");
            sBuilder.append(" AND nvl(USER_DELETED,0)=0 ");

            // Hidden users are kept only when the searched group code is 0, and any other code
            // adds the USER_IS_HIDDEN test, with NULL counted as not hidden. Comparing with 0
            // unboxes the code, so it must not be null here.
            if (searchDTO.getGroupCode() != 0) {
                sBuilder.append(" AND nvl(USER_IS_HIDDEN,0)=0 ");
            }
            // Placeholders are bound by their position in the SQL above: 1 is the root group code,
            // 2-3 the name, 4-5 the civil id, 6-8 the admin level and 9-10 the locked flag. Adding
            // a condition earlier in the text shifts every later index.
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, searchDTO.getGroupCode());
            String userNameFilter = searchDTO.getName();
            // The name goes to LIKE unchanged, so any % or _ wildcards come from the caller;
            // without them LIKE matches the whole value only. Null switches the filter off.
            ps.setString(2, userNameFilter);
            ps.setString(3, userNameFilter);

            Long realCivil = searchDTO.getCivilId();
            // Null goes through setObject because the primitive setLong(int, long) would unbox
            // null and throw. Binding a real SQL NULL keeps the IS NULL test true.
            if (realCivil != null) {
                ps.setLong(4, realCivil);
                ps.setLong(5, realCivil);
            } else {
                ps.setObject(4, realCivil);
                ps.setObject(5, realCivil);
            }

            if (adminFilter != null) {
                setLong(ps, 6, adminFilter);
                setLong(ps, 7, adminFilter);
            } else {
                ps.setObject(6, adminFilter);
                ps.setObject(7, adminFilter);
            }

            setLong(ps, 8, UserGroup.GROUP_NOT_ADMIN_LEVEL);

            if (lockedFilter != null) {
                setLong(ps, 9, lockedFilter);
                setLong(ps, 10, lockedFilter);
            } else {
                ps.setObject(9, lockedFilter);
                ps.setObject(10, lockedFilter);
            }
            rs = ps.executeQuery();

            User user;
            UserGroup userGroup;
            // Each row becomes one link carrying its user. The object fillDTO returns for ugType
            // must be an EmpUserGroup, otherwise the empName cast throws ClassCastException.
            while (rs.next()) {
            	user = entityManager.fillDTO(utType, User.class, "UT", rs);
                userGroup =new EmpUserGroup();
                userGroup = entityManager.fillDTO(ugType, UserGroup.class, "UGT", rs);
                ((EmpUserGroup)userGroup).setEmpName(rs.getString("empName"));
                userGroup.setUser(user);

                groupUsersList.add(userGroup);
            }
        } catch (SQLException e) {
            // The SQLException is converted through getWrappedException, so no checked
            // SQLException leaves the method.
            throw getWrappedException(e);
        } finally {
            // Only the result set and statement are passed on for release; the connection from
            // getConnection is not.
            cleanDbResources(rs, ps);

        }
        // The list is returned through an unchecked cast to List<UGT>, and its elements are
        // whatever fillDTO built for ugType.
        return (List<UGT>)groupUsersList;
    }
    
    /**
     * Lists links of exactly one group, with no walk into child groups, joining each link to its
     * user and composed employee name. Unlike getUsersForLink it has no civil id filter and does
     * not exclude USER_DELETED users. The name is an optional LIKE pattern, and admin and locked
     * filters are skipped when null. Hidden users are dropped unless groupCode is 0, and groupCode
     * must not be null because that comparison unboxes it.
     */
    @Override 
		public <UGT extends UserGroup, UT extends User> List<UGT> getUsers(Class<UGT> ugType, Class<UT> uType, Long groupCode, String userNameFilter,
            Long adminFilter, Long lockedFilter)
            throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<UserGroup> groupUsersList = new ArrayList<UserGroup>();
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");

            entityManager.appendEntitySelect(UserGroup.class, "UGT", sBuilder);
            sBuilder.append(" ,");
            entityManager.appendEntitySelect(User.class, "UT", sBuilder);
            sBuilder.append(" , CONCAT(CONCAT(CONCAT(CONCAT(KWT.first_Name,\' \'),CONCAT(KWT.second_Name,\' \')),CONCAT(CONCAT(KWT.third_Name,\' \'),CONCAT(KWT.last_Name,\' \'))),KWT.family_Name) empName");
            sBuilder.append(" FROM GN_SEC_USER_GROUPS UGT, GN_SEC_USERS UT");
            sBuilder.append(" LEFT JOIN INF_KWT_CITIZENS_RESIDENTS KWT");
            sBuilder.append("  on ut.civil_id = kwt.civil_id");
            sBuilder.append(" WHERE");
            sBuilder.append(" UGT.GROUP_CODE=?");
            sBuilder.append(" AND UT.USER_CODE=UGT.USER_CODE");
            sBuilder.append(" AND (? IS NULL OR UT.USER_NAME LIKE ?)");
            sBuilder.append(" AND (? IS NULL OR (UGT.ADMIN >= ? OR UGT.ADMIN = ?))");
            sBuilder.append(" AND (? IS NULL OR UGT.LOCKED = ?)");
            if (groupCode != 0) {
                sBuilder.append(" AND nvl(USER_IS_HIDDEN,0)=0 ");
            }
            // Binding order: 1 is the group code, 2-3 the name, 4-6 the admin level with 6 always
            // the not-admin level, and 7-8 the locked flag.
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, groupCode);
            ps.setString(2, userNameFilter);
            ps.setString(3, userNameFilter);

            if (adminFilter != null) {
                setLong(ps, 4, adminFilter);
                setLong(ps, 5, adminFilter);
            } else {
                ps.setObject(4, adminFilter);
                ps.setObject(5, adminFilter);
            }

            setLong(ps, 6, UserGroup.GROUP_NOT_ADMIN_LEVEL);

            if (lockedFilter != null) {
                setLong(ps, 7, lockedFilter);
                setLong(ps, 8, lockedFilter);
            } else {
                ps.setObject(7, lockedFilter);
                ps.setObject(8, lockedFilter);
            }

            rs = ps.executeQuery();

            User user;
            UserGroup userGroup;
            while (rs.next()) {
                user = entityManager.fillDTO(uType, User.class, "UT", rs);
                userGroup = new EmpUserGroup();
                userGroup = entityManager.fillDTO(ugType, UserGroup.class, "UGT", rs);
                ((EmpUserGroup)userGroup).setEmpName(rs.getString("empName"));
                userGroup.setUser(user);
                groupUsersList.add(userGroup);
            }
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
        return (List<UGT>)groupUsersList;
    }
    
    /**
     * Runs the same query as the six-argument getUsers, but whether hidden users are dropped
     * depends on LoggedIngroupCode instead of the listed group. A caller whose own group code is 0
     * sees hidden users in any group, and any other caller does not. Both codes must be non-null:
     * the listed group is bound at position 1, while the caller's code only shapes the SQL text.
     */
    @Override 
		public <UGT extends UserGroup, UT extends User> List<UGT> getUsers(Class<UGT> ugType, Class<UT> uType, Long groupCode, String userNameFilter,
            Long adminFilter, Long lockedFilter, Long LoggedIngroupCode)
            throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<UserGroup> groupUsersList = new ArrayList<UserGroup>();
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");

            entityManager.appendEntitySelect(UserGroup.class, "UGT", sBuilder);
            sBuilder.append(" ,");
            entityManager.appendEntitySelect(User.class, "UT", sBuilder);
            sBuilder.append(" , CONCAT(CONCAT(CONCAT(CONCAT(KWT.first_Name,\' \'),CONCAT(KWT.second_Name,\' \')),CONCAT(CONCAT(KWT.third_Name,\' \'),CONCAT(KWT.last_Name,\' \'))),KWT.family_Name) empName");
            sBuilder.append(" FROM GN_SEC_USER_GROUPS UGT, GN_SEC_USERS UT");
            sBuilder.append(" LEFT JOIN INF_KWT_CITIZENS_RESIDENTS KWT");
            sBuilder.append("  on ut.civil_id = kwt.civil_id");
            sBuilder.append(" WHERE");
            sBuilder.append(" UGT.GROUP_CODE=?");
            sBuilder.append(" AND UT.USER_CODE=UGT.USER_CODE");
            sBuilder.append(" AND (? IS NULL OR UT.USER_NAME LIKE ?)");
            sBuilder.append(" AND (? IS NULL OR (UGT.ADMIN >= ? OR UGT.ADMIN = ?))");
            sBuilder.append(" AND (? IS NULL OR UGT.LOCKED = ?)");
            if (LoggedIngroupCode != 0) {
                sBuilder.append(" AND nvl(USER_IS_HIDDEN,0)=0 ");
            }
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, groupCode);
            ps.setString(2, userNameFilter);
            ps.setString(3, userNameFilter);

            if (adminFilter != null) {
                setLong(ps, 4, adminFilter);
                setLong(ps, 5, adminFilter);
            } else {
                ps.setObject(4, adminFilter);
                ps.setObject(5, adminFilter);
            }

            setLong(ps, 6, UserGroup.GROUP_NOT_ADMIN_LEVEL);

            if (lockedFilter != null) {
                setLong(ps, 7, lockedFilter);
                setLong(ps, 8, lockedFilter);
            } else {
                ps.setObject(7, lockedFilter);
                ps.setObject(8, lockedFilter);
            }

            rs = ps.executeQuery();

            User user;
            UserGroup userGroup;
            while (rs.next()) {
                user = entityManager.fillDTO(uType, User.class, "UT", rs);
                userGroup = new EmpUserGroup();
                userGroup = entityManager.fillDTO(ugType, UserGroup.class, "UGT", rs);
                ((EmpUserGroup)userGroup).setEmpName(rs.getString("empName"));
                userGroup.setUser(user);
                groupUsersList.add(userGroup);
            }
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
        return (List<UGT>)groupUsersList;
    }
    
    /**
     * Lists one group's links like getUsers, but keeps only users whose APP_PERM_TYPE_CODE equals
     * PERMISSION_CSC or PERMISSION_CSC_PORTAL, drops users flagged USER_DELETED and matches the
     * name without regard to case. It also selects the link's three validity and expiry date
     * columns by name, next to the entity's own column list.
     */
    @Override 
		public <UGT extends UserGroup, UT extends User> List<UGT> getUsersCscOnly(Class<UGT> ugType, Class<UT> uType, Long groupCode, String userNameFilter,
            Long adminFilter, Long lockedFilter)
            throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<UserGroup> groupUsersList = new ArrayList<UserGroup>();
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");

            entityManager.appendEntitySelect(UserGroup.class, "UGT", sBuilder);
            sBuilder.append(" ,");
            entityManager.appendEntitySelect(User.class, "UT", sBuilder);
            sBuilder.append(" , CONCAT(CONCAT(CONCAT(CONCAT(KWT.first_Name,\' \'),CONCAT(KWT.second_Name,\' \')),CONCAT(CONCAT(KWT.third_Name,\' \'),CONCAT(KWT.last_Name,\' \'))),KWT.family_Name) empName");
            sBuilder.append(" ,UGT.VALID_FROM_DATE,UGT.VALID_UNTIL_DATE,UGT.ACTUAL_EXPIRY_DATE ");
            sBuilder.append(" FROM GN_SEC_USER_GROUPS UGT, GN_SEC_USERS UT");
            sBuilder.append(" LEFT JOIN INF_KWT_CITIZENS_RESIDENTS KWT");
            sBuilder.append("  on ut.civil_id = kwt.civil_id");
            sBuilder.append(" WHERE");
            sBuilder.append(" UGT.GROUP_CODE=?");
            sBuilder.append(" AND UT.USER_CODE=UGT.USER_CODE");
            // Both sides are lower-cased, the column by LOWER and the pattern by toLowerCase
            // below, so the pattern 'Ab%' matches the user name 'ABC'.
            sBuilder.append(" AND (? IS NULL OR LOWER(UT.USER_NAME) LIKE ?)");
            sBuilder.append(" AND (? IS NULL OR (UGT.ADMIN >= ? OR UGT.ADMIN = ?))");
            sBuilder.append(" AND (? IS NULL OR UGT.LOCKED = ?)");
            sBuilder.append(" AND  ((UT.APP_PERM_TYPE_CODE= ?) OR (UT.APP_PERM_TYPE_CODE= ?)) ");
            sBuilder.append(" AND nvl(USER_DELETED,0)=0 ");
            if (groupCode != 0) {
                sBuilder.append(" AND nvl(USER_IS_HIDDEN,0)=0 ");
            }
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, groupCode);
            // The null check keeps a null filter null so the IS NULL test still switches the
            // condition off; calling toLowerCase on null would throw NullPointerException.
            ps.setString(2, userNameFilter==null?userNameFilter:userNameFilter.toLowerCase());
            ps.setString(3, userNameFilter==null?userNameFilter:userNameFilter.toLowerCase());

            if (adminFilter != null) {
                setLong(ps, 4, adminFilter);
                setLong(ps, 5, adminFilter);
            } else {
                ps.setObject(4, adminFilter);
                ps.setObject(5, adminFilter);
            }

            setLong(ps, 6, UserGroup.GROUP_NOT_ADMIN_LEVEL);

            if (lockedFilter != null) {
                setLong(ps, 7, lockedFilter);
                setLong(ps, 8, lockedFilter);
            } else {
                ps.setObject(7, lockedFilter);
                ps.setObject(8, lockedFilter);
            }
            // Positions 9 and 10 always take the two permission type constants, so users of any
            // other permission type never appear in the result.
            ps.setObject(9, ISecCoreConstants.PERMISSION_CSC);
            ps.setObject(10, ISecCoreConstants.PERMISSION_CSC_PORTAL);
            rs = ps.executeQuery();

            User user;
            UserGroup userGroup;
            while (rs.next()) {
                user = entityManager.fillDTO(uType, User.class, "UT", rs);
                userGroup = new EmpUserGroup();
                userGroup = entityManager.fillDTO(ugType, UserGroup.class, "UGT", rs);
                ((EmpUserGroup)userGroup).setEmpName(rs.getString("empName"));
                userGroup.setUser(user);
                groupUsersList.add(userGroup);
            }
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
        return (List<UGT>)groupUsersList;
    }
    
    /**
     * Searches one group's links and wraps the whole query in an outer SELECT so the composed
     * empName can be filtered. The name and employee-name filters are written into the SQL text as
     * contains-matches, the name without regard to case. Admin, locked and civil id are
     * exact-match placeholders switched off by null. Deleted users are excluded, and hidden ones
     * are dropped when either groupCode or loggedInGroupCode is non-zero; both must be non-null.
     */
    @Override 
		public <UGT extends UserGroup, UT extends User> List<UGT> searchUsers(Class<UGT> ugType, Class<UT> uType, Long groupCode,Long civilID, String userNameFilter,
            Long adminFilter, Long lockedFilter, String civilName ,Long loggedInGroupCode)
            throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<UserGroup> groupUsersList = new ArrayList<UserGroup>();
        try {

            // The inner select is wrapped because Oracle does not allow a column alias such as
            // empName in the WHERE clause of the same query level, but the outer query can test
            // it.
            StringBuilder sBuilder = new StringBuilder("SELECT * from (");
            sBuilder.append("SELECT ");

            entityManager.appendEntitySelect(UserGroup.class, "UGT", sBuilder);
            sBuilder.append(" ,");
            entityManager.appendEntitySelect(User.class, "UT", sBuilder);
            sBuilder.append(" , CONCAT(CONCAT(CONCAT(CONCAT(KWT.first_Name,\' \'),CONCAT(KWT.second_Name,\' \')),CONCAT(CONCAT(KWT.third_Name,\' \'),CONCAT(KWT.last_Name,\' \'))),KWT.family_Name) empName");
            sBuilder.append(" FROM GN_SEC_USER_GROUPS UGT, GN_SEC_USERS UT");
            sBuilder.append(" LEFT JOIN INF_KWT_CITIZENS_RESIDENTS KWT");
            sBuilder.append("  on ut.civil_id = kwt.civil_id");
            sBuilder.append(" WHERE");
            sBuilder.append(" UGT.GROUP_CODE=?");
            sBuilder.append(" AND UT.USER_CODE=UGT.USER_CODE");
            // A null or empty name adds no condition. Otherwise the name is lower-cased and each
            // single quote doubled before it is placed between % marks, so ab'c becomes LIKE
            // '%ab''c%' and stays inside the string literal.
            if (userNameFilter != null && !userNameFilter.isEmpty()) {
                sBuilder.append(" AND  LOWER(UT.USER_NAME) LIKE \'%");
                sBuilder.append(userNameFilter.toLowerCase().replace("'", "''"));
                sBuilder.append("%\'");
            }
            
            // Unlike the listing methods above, the admin filter here is plain equality, with no
            // allowance for the not-admin level.
            sBuilder.append(" AND (? IS NULL OR UGT.ADMIN = ?)");
            sBuilder.append(" AND (? IS NULL OR UGT.LOCKED = ?)");
            sBuilder.append(" AND (? IS NULL OR UT.CIVIL_ID=?)");
            sBuilder.append(" AND nvl(USER_DELETED,0)=0 ");
            // Two separate checks can add the same hidden-user condition. If both codes are
            // non-zero it appears twice, which filters exactly as it would once.
            if (groupCode != 0) {
                sBuilder.append(" AND nvl(USER_IS_HIDDEN,0)=0 ");
            }
            if (loggedInGroupCode != 0) {
                sBuilder.append(" AND nvl(USER_IS_HIDDEN,0)=0 ");
            }
            sBuilder.append(")");
            // The employee-name filter applies to the outer query and is case-sensitive, unlike
            // the name filter, and its quotes are doubled the same way. A user with no KWT match
            // has an empName of spaces only, so it fails any filter containing a non-space
            // character.
            if (civilName != null && !civilName.isEmpty()) {
                sBuilder.append(" where empName LIKE \'%");
                sBuilder.append(civilName.replace("'", "''"));
                sBuilder.append("%\'");
            }
            // Because the name filters are written into the SQL text, the placeholders start at
            // the admin filter: 1 is the group code, 2-3 admin, 4-5 locked and 6-7 civil id.
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, groupCode);
            if (adminFilter != null) {
                setLong(ps, 2, adminFilter);
                setLong(ps, 3, adminFilter);
            } else {
                ps.setObject(2, null);
                ps.setObject(3, null);
            }
            
           
            if (lockedFilter != null) {
                setLong(ps, 4, lockedFilter);
                setLong(ps, 5, lockedFilter);
            } else {
                ps.setObject(4, null);
                ps.setObject(5, null);
            }
            if (civilID != null) {
                setLong(ps, 6, civilID);
                setLong(ps, 7, civilID);
            } else {
                ps.setObject(6, civilID);
                ps.setObject(7, civilID);
            }
            rs = ps.executeQuery();

            User user;
            UserGroup userGroup;
            while (rs.next()) {
                user = entityManager.fillDTO(uType, User.class, "UT", rs);
                userGroup = new EmpUserGroup();
                userGroup = entityManager.fillDTO(ugType, UserGroup.class, "UGT", rs);
                ((EmpUserGroup)userGroup).setEmpName(rs.getString("empName"));
                userGroup.setUser(user);

                groupUsersList.add(userGroup);
            }
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);

        }
        return (List<UGT>)groupUsersList;
    }
    
    /**
     * Runs the same search as the nine-argument searchUsers, but drops hidden users only when
     * groupCode is non-zero, since there is no logged-in group code to consider.
     */
    @Override 
		public <UGT extends UserGroup, UT extends User> List<UGT> searchUsers(Class<UGT> ugType, Class<UT> uType, Long groupCode,Long civilID, String userNameFilter,
            Long adminFilter, Long lockedFilter , String civilName)
            throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<UserGroup> groupUsersList = new ArrayList<UserGroup>();
        try {

            StringBuilder sBuilder = new StringBuilder("SELECT * from (");
            sBuilder.append("SELECT ");

            entityManager.appendEntitySelect(UserGroup.class, "UGT", sBuilder);
            sBuilder.append(" ,");
            entityManager.appendEntitySelect(User.class, "UT", sBuilder);
            sBuilder.append(" , CONCAT(CONCAT(CONCAT(CONCAT(KWT.first_Name,\' \'),CONCAT(KWT.second_Name,\' \')),CONCAT(CONCAT(KWT.third_Name,\' \'),CONCAT(KWT.last_Name,\' \'))),KWT.family_Name) empName");
            sBuilder.append(" FROM GN_SEC_USER_GROUPS UGT, GN_SEC_USERS UT");
            sBuilder.append(" LEFT JOIN INF_KWT_CITIZENS_RESIDENTS KWT");
            sBuilder.append("  on ut.civil_id = kwt.civil_id");
            sBuilder.append(" WHERE");
            sBuilder.append(" UGT.GROUP_CODE=?");
            sBuilder.append(" AND UT.USER_CODE=UGT.USER_CODE");
            if (userNameFilter != null && !userNameFilter.isEmpty()) {
                sBuilder.append(" AND  LOWER(UT.USER_NAME) LIKE \'%");
                sBuilder.append(userNameFilter.toLowerCase().replace("'", "''"));
                sBuilder.append("%\'");
            }
            
            sBuilder.append(" AND (? IS NULL OR UGT.ADMIN = ?)");
            sBuilder.append(" AND (? IS NULL OR UGT.LOCKED = ?)");
            sBuilder.append(" AND (? IS NULL OR UT.CIVIL_ID=?)");
            sBuilder.append(" AND nvl(USER_DELETED,0)=0 ");
            if (groupCode != 0) {
                sBuilder.append(" AND nvl(USER_IS_HIDDEN,0)=0 ");
            }
            sBuilder.append(")");
            if (civilName != null && !civilName.isEmpty()) {
                sBuilder.append(" where empName LIKE \'%");
                sBuilder.append(civilName.replace("'", "''"));
                sBuilder.append("%\'");
            }
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, groupCode);
            if (adminFilter != null) {
                setLong(ps, 2, adminFilter);
                setLong(ps, 3, adminFilter);
            } else {
                ps.setObject(2, null);
                ps.setObject(3, null);
            }
            if (lockedFilter != null) {
                setLong(ps, 4, lockedFilter);
                setLong(ps, 5, lockedFilter);
            } else {
                ps.setObject(4, null);
                ps.setObject(5, null);
            }
            if (civilID != null) {
                setLong(ps, 6, civilID);
                setLong(ps, 7, civilID);
            } else {
                ps.setObject(6, civilID);
                ps.setObject(7, civilID);
            }
            rs = ps.executeQuery();

            User user;
            UserGroup userGroup;
            while (rs.next()) {
                user = entityManager.fillDTO(uType, User.class, "UT", rs);
                userGroup = new EmpUserGroup();
                userGroup = entityManager.fillDTO(ugType, UserGroup.class, "UGT", rs);
                ((EmpUserGroup)userGroup).setEmpName(rs.getString("empName"));
                userGroup.setUser(user);

                groupUsersList.add(userGroup);
            }
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);

        }
        return (List<UGT>)groupUsersList;
    }
    
    

    /**
     * Removes a user's link to one group, or to all groups when the key's groupCode is null. A
     * null group switches off the group condition, so a key with user 5 and no group deletes every
     * GN_SEC_USER_GROUPS row of user 5. The user condition is never skipped.
     */
    @Override
    public void delete(UserGroupPK userGroupPK) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;

        try {
            StringBuilder sBuilder = new StringBuilder("DELETE ");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_USER_GROUPS UG");
            sBuilder.append(" WHERE");
            sBuilder.append(" (? IS NULL OR UG.GROUP_CODE =?)");
            sBuilder.append(" AND UG.USER_CODE = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            // A null group is bound through setObject so the IS NULL test can see it.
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
            cleanDbResources(null, ps);
        }
    }

    /**
     * Counts every link row of the user, including expired or locked ones, since no date or lock
     * condition is applied. COUNT(*) always yields one row, so the 0L at the end is reached only
     * if no row comes back.
     */
    @Override
    public Long getUserGroupsCount(Long userCode)
            throws DAOException {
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
        return 0L;
    }

    /**
     * Inserts one link row. Fifteen values are bound by position and CREATED_DATE takes the
     * database SYSDATE. CREATED_BY is written into the SQL text as the logged user's code, or -1
     * when the link carries no logged user or that user has no code. Group and user codes must be
     * set, because update, getByPK and deactivate find the row by that pair.
     */
    @Override
    public void add(UserGroup userGroup)
            throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;


        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" GN_SEC_USER_GROUPS ");
            sBuilder.append(" (");
            sBuilder.append(" GROUP_CODE, USER_CODE, ADMIN, PRIORITY, LOCKED, ");
            sBuilder.append(" USEINVACATIONS, USEOUTSIDEWORKHOURS, ");
            sBuilder.append(" ENFORCE_ATTENDANCE, LOCKREASON_CODE, ");
            sBuilder.append(" LOCKEDBY_USER, LOCKEDBY_GROUP, VALID_FROM_DATE, VALID_UNTIL_DATE, MACHINE_ACCESS_ENFORCEMENT");
            sBuilder.append(",USER_IS_HIDDEN" + " , CREATED_DATE,CREATED_BY ");
            sBuilder.append(" )");
            sBuilder.append(" VALUES");
            // Placeholder 15 is USER_IS_HIDDEN, and SYSDATE and the creator code follow as literal
            // text, so the column list and this VALUES list must stay in the same order.
            sBuilder.append(" ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,SYSDATE, ");
            // The creator code is appended as digits rather than bound, so it adds no placeholder.
            if(userGroup.getLoggedUserGroup() != null && userGroup.getLoggedUserGroup().getUserCode()!=null)
                sBuilder.append(userGroup.getLoggedUserGroup().getUserCode());
            else sBuilder.append("-1");
            sBuilder.append(")");
            ps = connection.prepareStatement(sBuilder.toString());
            
            setLong(ps, 1, userGroup.getGroupCode());
            setLong(ps, 2, userGroup.getUserCode());
            setLong(ps, 3, userGroup.getAdminLevel());
            ps.setString(4, userGroup.getPriority());
            setLong(ps, 5, userGroup.getLocked());
            setLong(ps, 6, userGroup.getUseInVacations());
            setLong(ps, 7, userGroup.getUseOutsideWorkHours());
            setLong(ps, 8, userGroup.getEnforceAttendance());
            // The three lock fields are optional; a null one is bound through setObject and stored
            // as NULL.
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

            // VALID_FROM_DATE is always bound with setDate. VALID_UNTIL_DATE may be null, which
            // leaves the link open-ended for getUserGroups.
            ps.setDate(12, userGroup.getValidFromDate());

            if (userGroup.getValidUntilDate() != null) {
                ps.setDate(13, userGroup.getValidUntilDate());
            } else {
                ps.setObject(13, userGroup.getValidUntilDate());
            }
            setLong(ps, 14, userGroup.getMachineAccessEnforcement());
            setLong(ps, 15, userGroup.getUserIsHidden());

            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Overwrites every editable column of the link identified by group and user code, including
     * ACTUAL_EXPIRY_DATE and USER_IS_HIDDEN, and stamps LAST_UPDATED_BY and LAST_UPDATED_DATE. The
     * whole entity is written back, so a caller should load it first, for example with getByPK,
     * and change only what it needs. Otherwise the fields it left unset are written as they stand.
     * A key that matches no row updates nothing and raises no error.
     */
    @Override
    public void update(UserGroup userGroup)
            throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("UPDATE GN_SEC_USER_GROUPS");
            sBuilder.append(" SET");
            sBuilder.append(" ADMIN = ?, PRIORITY = ?, LOCKED = ?, ");
            sBuilder.append(" USEINVACATIONS = ?, USEOUTSIDEWORKHOURS = ?, ");
            sBuilder.append(" ENFORCE_ATTENDANCE = ?, LOCKREASON_CODE = ?, ");
            sBuilder.append(" LOCKEDBY_USER = ?, LOCKEDBY_GROUP = ?, ACTUAL_EXPIRY_DATE = ?, ");
            sBuilder.append(" VALID_FROM_DATE = ?, VALID_UNTIL_DATE = ?, MACHINE_ACCESS_ENFORCEMENT = ? ");
            // LAST_UPDATED_BY is written into the SQL text, so it has no placeholder.
            // USER_IS_HIDDEN after it becomes position 14, and the key takes positions 15 and 16.
            sBuilder.append(" ,LAST_UPDATED_BY = ");
            if(userGroup.getLoggedUserGroup() != null && userGroup.getLoggedUserGroup().getUserCode() != null)
                sBuilder.append(userGroup.getLoggedUserGroup().getUserCode());
            else sBuilder.append("-1");
            sBuilder.append(" ,LAST_UPDATED_DATE=SYSDATE,USER_IS_HIDDEN =?");
            sBuilder.append(" WHERE");
            sBuilder.append(" GROUP_CODE = ?");
            sBuilder.append(" AND");
            sBuilder.append(" USER_CODE = ?");
            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, userGroup.getAdminLevel());
            ps.setString(2, userGroup.getPriority());
            setLong(ps, 3, userGroup.getLocked());
            setLong(ps, 4, userGroup.getUseInVacations());
            setLong(ps, 5, userGroup.getUseOutsideWorkHours());
            setLong(ps, 6, userGroup.getEnforceAttendance());
            setLong(ps, 7, userGroup.getLockReasonCode());
            setLong(ps, 8, userGroup.getLockedByUserCode());
            setLong(ps, 9, userGroup.getLockedByGroupCode());
            ps.setDate(10, userGroup.getActualExpiryDate());
            ps.setDate(11, userGroup.getValidFromDate());
            ps.setDate(12, userGroup.getValidUntilDate());
            setLong(ps, 13, userGroup.getMachineAccessEnforcement());
            setLong(ps, 14,userGroup.getUserIsHidden());
            setLong(ps, 15, userGroup.getGroupCode());
            setLong(ps, 16, userGroup.getUserCode());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Returns each user linked to the given group or to any group below it in the PARENT_GROUP
     * tree, without the link data. DISTINCT merges a user linked to several groups of the subtree
     * into one row when the selected user columns are equal. Locks, expiry and USER_DELETED are
     * not tested, and hidden users are dropped unless groupCode is 0.
     */
    @Override
    public <UT extends User> List<UT> getUsersInGroupTree(Class<UT> uType, Long groupCode)
            throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT DISTINCT ");
            entityManager.appendEntitySelect(User.class, "UT", sBuilder);
            sBuilder.append(" FROM GN_SEC_USER_GROUPS UGT, GN_SEC_USERS UT");
            sBuilder.append(" , GN_SEC_GROUPS GRP");
            sBuilder.append(" WHERE");
            sBuilder.append(" GRP.GROUP_CODE IN");
            sBuilder.append(" (");
            sBuilder.append(" SELECT GRP.GROUP_CODE");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUPS GRP");
            sBuilder.append(" START WITH");
            sBuilder.append(" GRP.GROUP_CODE=?");
            sBuilder.append(" CONNECT BY PRIOR");
            sBuilder.append(" GRP.GROUP_CODE=GRP.PARENT_GROUP");
            sBuilder.append(" )");
            sBuilder.append(" AND");
            sBuilder.append(" UGT.GROUP_CODE = GRP.GROUP_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" UT.USER_CODE = UGT.USER_CODE");

            if (groupCode != 0) {
                sBuilder.append(" AND nvl(USER_IS_HIDDEN,0)=0 ");
            }

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);

            rs = ps.executeQuery();
            return entityManager.fillDTOsList(uType, User.class, "UT", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Loads one link by group and user code and reads only the first row, returning null when
     * nothing matches. The declared return type is UserGroup, so callers cast the result to the
     * dtoType they passed.
     */
    @Override
    public <T extends UserGroup> UserGroup getByPK(Class<T> dtoType, UserGroupPK userGroupPK)
            throws DAOException {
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
            if (!rs.next()) {
                return null;
            }
           return  entityManager.fillDTO(dtoType, UserGroup.class, "UG", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Lists the user's currently active links, each with its Group attached. A link counts when it
     * has no ACTUAL_EXPIRY_DATE, its VALID_FROM_DATE is not after now, and its VALID_UNTIL_DATE is
     * null or not before the start of today. Links given an expiry date by deactivate, or by
     * lockUser with a non-null date, drop out, while LOCKED itself is not tested.
     */
    @Override
    public <UGT extends UserGroup, GT extends Group> List<UGT> getUserGroups(Class<UGT> ugType, Class<GT> gType, Long userCode)
            throws DAOException {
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
            sBuilder.append(" AND UGT.ACTUAL_EXPIRY_DATE IS NULL");
            sBuilder.append(" AND GT.GROUP_CODE = UGT.GROUP_CODE");
            // TRUNC(SYSDATE) makes the end date cover its whole day, so a link valid until today
            // at midnight is still returned at 15:00 today. VALID_FROM_DATE is compared with the
            // full current time.
            sBuilder.append(" AND (UGT.VALID_FROM_DATE <= SYSDATE AND (UGT.VALID_UNTIL_DATE IS NULL OR UGT.VALID_UNTIL_DATE >= TRUNC(SYSDATE)))");
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, userCode);
            rs = ps.executeQuery();
            Group group;
            UserGroup userGroup;
            while (rs.next()) {
                group = entityManager.fillDTO(gType, Group.class, "GT", rs);
                userGroup = (UserGroup) entityManager.fillDTO(ugType, UserGroup.class, "UGT", rs);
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
     * Returns every user with no link row to the given group, whatever that link's expiry or lock
     * state, so a deactivated link still counts as linked. Deleted and hidden users are not
     * filtered out.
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
     * Ends a link without deleting it by setting ACTUAL_EXPIRY_DATE to SharedUtils.getSqlDate().
     * getUserGroups, search and getSearchCount then skip the link because they require that column
     * to be NULL. Returns true when at least one row was updated and false when the key matched
     * nothing.
     */
    @Override
    public boolean deactivate(UserGroupPK userGroupPK)
            throws DAOException {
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
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Returns one page of the groups a user is linked to with no ACTUAL_EXPIRY_DATE, sorted by the
     * requested column. ROWNUM is assigned in the middle query after the inner ORDER BY, so the
     * numbering follows the sort. The outer query keeps RN from startIndex up to, but not
     * including, startIndex plus rowCount.
     */
    @Override
    public List<Group> search(UserRulesGroupSearchDTO userRulesGroupSearchDTO)
            throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT rst2.* FROM (SELECT rst1.*, ROWNUM RN FROM ( ");
            sBuilder.append(" SELECT ");
            entityManager.appendEntitySelect(Group.class, "GT", sBuilder);
            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_USER_GROUPS UGT, GN_SEC_GROUPS GT");
            sBuilder.append(" WHERE");
            sBuilder.append(" UGT.USER_CODE= ?");
            sBuilder.append(" AND  UGT.ACTUAL_EXPIRY_DATE IS NULL");
            sBuilder.append(" AND  GT.GROUP_CODE = UGT.GROUP_CODE");
            sBuilder.append(" ORDER BY ");
            String sortColumn = userRulesGroupSearchDTO.getSortColumn();
            // The sort column is pasted into the SQL, so only a bare or one-dot identifier made of
            // letters, digits, _, $ and #, starting with a letter or _, is accepted.
            // 'GT.GROUP_NAME' passes, while null, 'GROUP_CODE DESC' or anything with spaces falls
            // back to GT.GROUP_CODE.
            if (sortColumn == null || !sortColumn.matches("[A-Za-z_][A-Za-z0-9_$#]*(\\.[A-Za-z_][A-Za-z0-9_$#]*)?")) {
                sortColumn = "GT.GROUP_CODE";
            }
            sBuilder.append(sortColumn);
            if (userRulesGroupSearchDTO.isSortAscending()) {
                sBuilder.append(" ASC");
            } else {
                sBuilder.append(" DESC");
            }
            // ROWNUM starts at 1, so startIndex 1 with rowCount 10 binds 1 and 11 and returns rows
            // 1 to 10. startIndex 0 with rowCount 10 returns only rows 1 to 9.
            sBuilder.append(" )rst1)rst2 WHERE rst2.RN >=? and rst2.RN <?");
            ps = connection.prepareStatement(sBuilder.toString());
            setInt(ps, 1, userRulesGroupSearchDTO.getUserCode());
            setLong(ps, 2, Long.valueOf(userRulesGroupSearchDTO.getStartIndex()));
            setLong(ps, 3, Long.valueOf(userRulesGroupSearchDTO.getStartIndex() + userRulesGroupSearchDTO.getRowCount()));
            rs = ps.executeQuery();
            return entityManager.fillDTOsList(Group.class, Group.class, "GT", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Counts the same unexpired links that search pages through, without paging, so a caller can
     * work out the number of pages. COUNT(*) always gives one row, so the 0 return applies only if
     * none comes back.
     */
    @Override
    public int getSearchCount(UserRulesGroupSearchDTO userRulesGroupSearchDTO)
            throws DAOException {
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
            sBuilder.append(" AND  UGT.ACTUAL_EXPIRY_DATE IS NULL");
            sBuilder.append(" AND  GT.GROUP_CODE = UGT.GROUP_CODE");
            ps = connection.prepareStatement(sBuilder.toString());
            setInt(ps, 1, userRulesGroupSearchDTO.getUserCode());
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
     * Changes only MACHINE_ACCESS_ENFORCEMENT of one link and, unlike update, leaves every other
     * column and the audit stamps as they are.
     */
    @Override
    public void updateMachineEnforcement(UserGroup userGroup)
            throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("UPDATE GN_SEC_USER_GROUPS");
            sBuilder.append(" SET");
            sBuilder.append(" MACHINE_ACCESS_ENFORCEMENT = ?");
            sBuilder.append(" WHERE");
            sBuilder.append(" GROUP_CODE = ?");
            sBuilder.append(" AND USER_CODE = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, userGroup.getMachineAccessEnforcement());
            setLong(ps, 2, userGroup.getGroupCode());
            setLong(ps, 3, userGroup.getUserCode());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Finds each MIN_CODE of the given group's work centers. For each one it counts the link rows
     * of every group that has a work center row with that MIN_CODE, and returns the MIN_CODE with
     * the count appended as text, so MIN_CODE 12 with 7 links gives '127'. The LEFT JOIN lets a
     * work center with no links count 0, since COUNT(User_code) skips NULL. Only the first row is
     * read, and no ORDER BY chooses it when there are several. A group with no work center gives
     * an empty string.
     */
    @Override
    public String getMaxUserName(Long userGroup) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder(
                    " select min_code || count(User_code) as NewUSerName ");
            sBuilder.append(" FROM ");
            sBuilder.append(" GN_Sec_group_work_CENTERS secgrp");
            sBuilder.append(" left join ");
            sBuilder.append(" GN_SEC_USER_GROUPS USR ");
            sBuilder.append(" on USR.group_code=secgrp.group_code ");
            sBuilder.append(" WHERE");
            sBuilder.append(" secgrp.min_Code in ");
            sBuilder.append(" ( ");
            sBuilder.append(" select min_code from GN_SEC_GROUP_WORK_CENTERS ");
            sBuilder.append(" where group_Code =? ");
            sBuilder.append(" ) ");
            sBuilder.append(" group by min_code ");
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, userGroup);
            rs = ps.executeQuery();

            if (rs.next()) {
                return rs.getString(1);
            } else {
                return "";
            }

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Counts the group's links with ADMIN = 1 and LOCKED null or 0 whose user is not flagged
     * USER_DELETED = 1. The result is 0 whenever the group is one of those reached from the
     * hard-coded parent code in the subquery, because that condition then excludes every row.
     */
    @Override
    public Long getGroupAdminsCount(Long userGroup) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder(" SELECT count(UGT.USER_CODE) ");
            sBuilder.append(" FROM GN_SEC_USER_GROUPS UGT ");
            sBuilder.append(" WHERE     UGT.GROUP_CODE = ? ");
            // nvl turns a NULL User_code into 0 in the NOT IN list. A NULL there would make NOT IN
            // unknown for every row and force a count of 0.
            sBuilder.append(" And User_Code not in (select nvl(User_code,0) from gn_Sec_Users where nvl(USER_DELETED,0) =1) ");
            sBuilder.append(" and nvl(LOCKED,0)=0 and  UGT.GROUP_CODE not  in (    select group_code from gn_sec_groups start with PARENT_GROUP=92 connect by prior group_code=PARENT_GROUP) ");
            sBuilder.append(" and UGT.ADMIN = 1 ");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, userGroup);
            rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getLong(1);
            }
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
        return 0L;
    }

    /**
     * Returns the group's work center code as text, replacing the code '00' with the MIN_CODE.
     * WRK_CODE '00' with MIN_CODE 12 gives '12', and WRK_CODE '35' gives '35'. Only the first row
     * is read, and a group with no row gives an empty string.
     */
    @Override
    public String getGroupWorkCenter(Long groupCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder(" SELECT CASE WHEN SECGRP.WRK_CODE = \'00\' then to_char(SECGRP.MIN_CODE) ");
            sBuilder.append(" else SECGRP.WRK_CODE END wrkCode FROM GN_Sec_group_work_CENTERS secgrp ");
            sBuilder.append(" WHERE secgrp.GROUP_CODE = ? ");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, groupCode);
            rs = ps.executeQuery();

            if (rs.next()) {
                return rs.getString(1);
            } else {
                return "";
            }

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Returns the number of link rows in the group, in any state, as a string such as '4'.
     * COUNT(*) always produces a row, so the '0' branch only applies if none comes back.
     */
    @Override
    public String getMaxUserNameForGrp(Long userGroup, int isAdmin) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder(
                    " select count(*)  ");
            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_USER_GROUPS USR ");
            sBuilder.append(" Where usr.group_Code =? ");
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, userGroup);
            rs = ps.executeQuery();

            if (rs.next()) {
                return rs.getString(1);

            } else {
                return "0";
            }

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Locks the user in every group at once, setting LOCKED = 1 and ACTUAL_EXPIRY_DATE =
     * expireDate on all of the user's link rows without touching the audit columns. A non-null
     * date also removes the links from getUserGroups and search, which require an empty expiry
     * date.
     */
    @Override
    public void lockUser(Long userCode, Date expireDate) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("UPDATE GN_SEC_USER_GROUPS");
            sBuilder.append(" SET");
            sBuilder.append(" LOCKED = ?, ");
            sBuilder.append(" ACTUAL_EXPIRY_DATE = ? ");
            sBuilder.append(" WHERE");
            sBuilder.append(" USER_CODE = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, 1L);
            ps.setDate(2, expireDate);
            setLong(ps, 3, userCode);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Applies the same lock as lockUser(Long) and also stamps LAST_UPDATED_BY and
     * LAST_UPDATED_DATE. Only the entity's user code selects rows, so every group link of that
     * user is locked, not just the link for the group code the entity holds.
     */
    @Override
    public void lockUser(UserGroup userGroup, Date expireDate) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("UPDATE GN_SEC_USER_GROUPS");
            sBuilder.append(" SET");
            sBuilder.append(" LOCKED = ?, ");
            sBuilder.append(" ACTUAL_EXPIRY_DATE = ? ");
            sBuilder.append(" ,LAST_UPDATED_BY = ");
            // As in add and update, the updater code is written in as digits or -1, so the
            // placeholders stay numbered 1 to 3.
            if(userGroup.getLoggedUserGroup() != null && userGroup.getLoggedUserGroup().getUserCode() != null)
                sBuilder.append(userGroup.getLoggedUserGroup().getUserCode());
            else sBuilder.append("-1");
            sBuilder.append(" ,LAST_UPDATED_DATE=SYSDATE ");
            sBuilder.append(" WHERE");
            sBuilder.append(" USER_CODE = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, 1L);
            ps.setDate(2, expireDate);
            setLong(ps, 3, userGroup.getUserCode());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Lists users with one link each, optionally limited by a group tree, a name pattern, a civil
     * id and the lock and deleted flags; null switches each filter off. The lock and deleted
     * filters test the user row in GN_SEC_USERS, not the link. The query has no ORDER BY, so which
     * of a user's links is kept, and with it which group data goes with the user, is left to the
     * database.
     */
    @Override
    public <UGT extends UserGroup, UT extends User> List<UGT> getGroupUsersTreeForLink(Class<UGT> ugType, Class<UT> utType,
            SearchUsersDTO searchDTO, Long lockedFilter, Long deletedFilter, boolean deletionCheck) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<UserGroup> groupUsersList = new ArrayList<UserGroup>();
                // Holds the codes of users already added, for the duplicate check in the loop.
                List userList =new ArrayList();
        try {

            StringBuilder sBuilder = new StringBuilder("SELECT ");

            entityManager.appendEntitySelect(UserGroup.class, "UGT", sBuilder);
            sBuilder.append(" ,");
            entityManager.appendEntitySelect(User.class, "UT", sBuilder);
            sBuilder.append(" , CONCAT(CONCAT(CONCAT(CONCAT(KWT.first_Name,\' \'),CONCAT(KWT.second_Name,\' \')),CONCAT(CONCAT(KWT.third_Name,\' \'),CONCAT(KWT.last_Name,\' \'))),KWT.family_Name) empName");
            sBuilder.append(" FROM GN_SEC_USER_GROUPS UGT, GN_SEC_USERS UT");
            sBuilder.append(" LEFT JOIN INF_KWT_CITIZENS_RESIDENTS KWT");
            sBuilder.append("  on ut.civil_id = kwt.civil_id");
            sBuilder.append(" WHERE");
            sBuilder.append(" UT.USER_CODE=UGT.USER_CODE");
            sBuilder.append(" AND (? IS NULL OR UT.USER_NAME LIKE ?)");
            sBuilder.append(" AND (? IS NULL OR UT.CIVIL_ID LIKE ?)");
            // With a group code, the link's group must be that group or one below it; with null,
            // the tree is not searched at all.
            sBuilder.append(" AND (? IS NULL OR (UGT.GROUP_CODE IN (SELECT GROUP_CODE FROM GN_SEC_GROUPS START WITH Group_Code = ? CONNECT BY PRIOR GROUP_CODE = PARENT_GROUP)))");
            sBuilder.append(" AND (? IS NULL OR UT.LOCKED = ?)");
            sBuilder.append(" AND (? IS NULL OR UT.USER_DELETED = ?)");
            // deletionCheck keeps a user when LOCKED is NULL and USER_DELETED is 0, or when the
            // two flags are equal. So 0/0 and 1/1 pass and LOCKED 1 with USER_DELETED 0 fails. A
            // NULL USER_DELETED always fails, because both tests are then unknown.
            if(deletionCheck) {
                sBuilder.append(" AND( (UT.LOCKED IS NULL AND UT.USER_DELETED = 0 ) OR (UT.LOCKED =UT.USER_DELETED ))");
            }

            ps = connection.prepareStatement(sBuilder.toString());

            // Binding order: 1-2 the name, 3-4 the civil id, 5-6 the group, 7-8 the locked flag
            // and 9-10 the deleted flag. deletionCheck adds no placeholder.
            String userNameFilter = searchDTO.getName();
            ps.setString(1, userNameFilter);
            ps.setString(2, userNameFilter);

            Long realCivil = searchDTO.getCivilId();
            if (realCivil != null) {
                ps.setLong(3, realCivil);
                ps.setLong(4, realCivil);
            } else {
                ps.setObject(3, realCivil);
                ps.setObject(4, realCivil);
            }

            // Unlike getUsersForLink, a null group code is allowed here and simply switches off
            // the tree condition.
            if (searchDTO.getGroupCode() != null) {
                setLong(ps, 5, searchDTO.getGroupCode());
                setLong(ps, 6, searchDTO.getGroupCode());
            } else {
                ps.setObject(5, searchDTO.getGroupCode());
                ps.setObject(6, searchDTO.getGroupCode());
            }

            if (lockedFilter != null) {
                ps.setLong(7, lockedFilter);
                ps.setLong(8, lockedFilter);
            } else {
                ps.setObject(7, lockedFilter);
                ps.setObject(8, lockedFilter);
            }

            if (deletedFilter != null) {
                ps.setLong(9, deletedFilter);
                ps.setLong(10, deletedFilter);
            } else {
                ps.setObject(9, deletedFilter);
                ps.setObject(10, deletedFilter);
            }
            rs = ps.executeQuery();

            User user;
            UserGroup userGroup;
            while (rs.next()) {
                user = entityManager.fillDTO(utType, User.class, "UT", rs);
                userGroup = new EmpUserGroup();
                userGroup = entityManager.fillDTO(ugType, UserGroup.class, "UGT", rs);
                ((EmpUserGroup)userGroup).setEmpName(rs.getString("empName"));
               // each user is listed only once, with the first of its group rows
               if (!userList.contains(user.getCode())) {
                    userGroup.setUser(user);
                    userList.add(user.getCode());
                    groupUsersList.add(userGroup);
                }
            }
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
                        userList=null;
            cleanDbResources(rs, ps);
        }
        return (List<UGT>)groupUsersList;
    }

    /**
     * Writes one row to LOG_MAIN_TRANSACTIONS inside a PL/SQL block and reads back the LOG_TRX_ID
     * the insert produced through the fifth parameter, an output parameter. The id is stored on
     * the dto with setTranscationID, where callers of addParam and cleantrans take it from.
     */
    public void addtrans(Transactions dto) throws DAOException {
       Connection connection =getConnection();
        CallableStatement cs=null;
        try {
            StringBuilder sBuilder=new StringBuilder(" BEGIN ");
                sBuilder.append(" INSERT INTO ");
                sBuilder.append(" LOG_MAIN_TRANSACTIONS(BSN_OPER_TYPE,LOG_LOGGED_USER,LOG_LOGGED_GROUP,LOG_LOGGED_USERNAME)");
                sBuilder.append(" VALUES(?,?,?,?)");
                sBuilder.append(" RETURNING ");
                // RETURNING INTO a bind variable is run as a PL/SQL block through prepareCall,
                // which lets registerOutParameter receive the new id.
                sBuilder.append(" LOG_TRX_ID INTO ?; ");
                sBuilder.append(" end; ");
            
            
            cs=connection.prepareCall(sBuilder.toString());
            cs.setLong(1, dto.getOperType());
            cs.setLong(2, dto.getUserCode());
            cs.setLong(3, dto.getGroupCode());
            cs.setString(4, dto.getUserName());
           // The output slot is registered before execution, and getLong(5) can read it only after
           // executeUpdate returns.
           cs.registerOutParameter(5, Types.NVARCHAR);
            
            cs.executeUpdate();
            
            dto.setTranscationID(cs.getLong(5));
            
            
        } catch (SQLException ex) {
            throw getWrappedException(ex);
        } finally {
            cleanDbResources(null, cs);
        }
    }
    
    /**
     * Adds one name and value row to LOG_TRANS_OPER_PARAMTER under a transaction id that comes
     * from addtrans. The code checks nothing for duplicates, so each call inserts its own row.
     */
    public void addParam(Long transID, ParamterDTO paramDTO) throws DAOException {
       Connection connection =getConnection();
        CallableStatement cs=null;
        try {
            StringBuilder sBuilder=new StringBuilder(" ");
                sBuilder.append(" INSERT INTO ");
                sBuilder.append(" LOG_TRANS_OPER_PARAMTER(LOG_MAINTRANS,LOG_PARAM_NAME,LOG_PARAM_VALUE)");
                sBuilder.append(" VALUES(?,?,?)");

                
            
            cs=connection.prepareCall(sBuilder.toString());
            // transID is unboxed by setLong(int, long), so a null id throws NullPointerException
            // before any SQL runs.
            cs.setLong(1, transID);
            cs.setString(2, paramDTO.getParamKey());
            cs.setString(3, paramDTO.getParamValue());
           
   
            cs.executeUpdate();
            
            
        } catch (SQLException ex) {
            throw getWrappedException(ex);
        } finally {
            cleanDbResources(null, cs);
        }
    }
    
    /**
     * Deletes the dto's log transaction row only when no LOG_DETAILS_DATA row refers to it by
     * TRX_TRX_ID: with 0 detail rows the main row is removed, and with 3 it stays. Both
     * placeholders take the same id, so the dto must carry the id set by addtrans. Parameter rows
     * written by addParam are not touched here.
     */
    public void cleantrans(Transactions dto) throws DAOException {
       Connection connection =getConnection();
        CallableStatement cs=null;
        try {
            StringBuilder sBuilder=new StringBuilder(" BEGIN ");
                sBuilder.append(" delete from  ");
                sBuilder.append(" LOG_MAIN_TRANSACTIONS where LOG_TRX_ID =? and ( select count(LOG_DATA_SERIAL) from LOG_DETAILS_DATA\n" +
" where TRX_TRX_ID=?) =0;");
                
                sBuilder.append(" end; ");
            
            
            cs=connection.prepareCall(sBuilder.toString());
            cs.setLong(1, dto.getTranscationID());
            cs.setLong(2, dto.getTranscationID());
            
          
            
            cs.executeUpdate();
            
          
            
            
        } catch (SQLException ex) {
            throw getWrappedException(ex);
        } finally {
            cleanDbResources(null, cs);
        }
    }  
    
    
                   
 
      /**
       * Passes a transaction id to the database function SEC_TRANSACTION_ID_PKG.SET_TRX_ID by
       * selecting it from DUAL on the connection the caller gives. Unlike the public methods it
       * lets SQLException through unwrapped, and it releases only its statement.
       */
      private static void setTransInSession(Connection con,Long trxID) throws SQLException
    {
         String SQL ="SELECT SEC_TRANSACTION_ID_PKG.SET_TRX_ID(?) FROM DUAL";
         PreparedStatement stm =null;
        try {
            stm=  con.prepareStatement(SQL);
        
        
          stm.setLong(1, trxID);          
          stm.executeUpdate();
        } finally
        {
         cleanDbResources(null,stm);
        }
    
    }
      /**
       * Tells whether the person with this civil id holds an admin link (ADMIN = 1) with LOCKED
       * null or 0 in a group tied to the work center given by both WRK_CODE and MIN_CODE, and is
       * not flagged USER_DELETED. It returns true for a count of one or more, and false for no row
       * or a count of zero. Expiry and validity dates are not checked.
       */
      public boolean isSecurityGroupAdmin(Long minCode, String wrkCode, Long civilID) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT COUNT(*) FROM GN_SEC_USER_GROUPS UG ");
            sBuilder.append(" JOIN GN_SEC_USERS UT ");
            sBuilder.append(" ON UG.USER_CODE = UT.USER_CODE");
            // The civil id, admin and lock conditions sit in the ON clause. For an inner join this
            // filters the same rows as putting them in WHERE.
            sBuilder.append(" AND UT.CIVIL_ID =? AND UG.ADMIN=1 AND nvl(UG.LOCKED,0)=0 ");
            sBuilder.append(" JOIN GN_SEC_GROUP_WORK_CENTERS wrkCent on UG.GROUP_CODE=wrkCent.GROUP_CODE ");
            sBuilder.append(" AND WRK_CODE =? ");
            sBuilder.append(" AND MIN_CODE=? ");
            sBuilder.append(" AND nvl(USER_DELETED,0) =0 ");
            
            
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1,civilID);
            ps.setString(2, wrkCode);
            setLong(ps, 3,minCode);
            rs = ps.executeQuery();
            if(rs.next() && rs.getLong(1) > 0){
                return true;
            } else {
                return false;
            }
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }
      
      /**
       * Returns the distinct CMM_CER_TYPE values mapped to functions granted to the group, keeping
       * only functions not revoked for this user in this group. The LEFT JOIN to
       * GN_SEC_USER_RVKD_FUNCTIONS with the IS NULL test drops every granted function that has a
       * matching revocation row. A groupCode of 0 swaps in a query over the whole map table,
       * returning every certificate type whatever the user.
       */
      @Override
    public List<Long> getCertificatsForUser(Long groupCode, Long userCode)throws DAOException{
    
    Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        List<Long> cerUsersList = new ArrayList<Long>();
        try {            
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            sBuilder.append(" distinct CMM_CER_TYPE ");
            sBuilder.append(" FROM gn_SEC_USER_GROUPS usrgrp join ");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS granted ");
            sBuilder.append(" ON     granted.group_code = usrgrp.group_code ");
            sBuilder.append(" AND usrgrp.group_Code=?");
            sBuilder.append(" AND usrgrp.user_Code=? ");
            sBuilder.append(" join GN_SEC_CER_MNU_MAP map ");
            sBuilder.append(" on MAP.CMM_BSNOBJECT_CODE=BSNOBJECT_GRANTEDFORM ");
            sBuilder.append(" LEFT JOIN GN_SEC_USER_RVKD_FUNCTIONS rvked ");
            sBuilder.append(" ON     RVKED.GRPFUNCTION_SERIAL =GRANTED.GRPFUNCTION_SERIAL ");
            sBuilder.append(" AND RVKED.GRPFUNCTIONGROUP_CODE = granted.group_code ");
            sBuilder.append(" AND RVKED.USER_CODE = usrgrp.user_code ");
            sBuilder.append(" where RVKED.GRPFUNCTION_SERIAL is null ");
            
            // The short query replaces the full one before the single prepare. The binding below
            // repeats the same groupCode test, because the short query has no placeholders and
            // binding to it would throw. groupCode must not be null, since both comparisons unbox
            // it.
            if(groupCode == 0){
                    sBuilder=new StringBuilder("SELECT ");
                    sBuilder.append(" distinct CMM_CER_TYPE ");
                    sBuilder.append(" FROM GN_SEC_CER_MNU_MAP map ");
            
            }
            
          ps = connection.prepareStatement(sBuilder.toString());
          
          if(groupCode != 0){
              setLong(ps, 1,groupCode);
              setLong(ps, 2,userCode);
              
          }
          rs = ps.executeQuery();
          while(rs.next()){
          // Values are read by column name, and a NULL type would be added as 0 because getLong
          // returns 0 for SQL NULL.
          cerUsersList.add(rs.getLong("CMM_CER_TYPE"));
          
          }
          
          
        } catch (SQLException ex) {
            throw getWrappedException(ex);
        } finally {
            cleanDbResources(rs, ps);
        }
         return cerUsersList;
    
    }

}
