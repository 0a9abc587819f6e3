/*
 * Reads and writes security groups kept in GN_SEC_GROUPS, a tree in which each row points to its
 * parent through PARENT_GROUP, plus the per-group rows of GN_SEC_GROUP_WORK_CENTERS. Each method
 * that runs SQL takes the connection from the inherited getConnection, binds parameters in
 * placeholder order, turns an SQLException into a DAOException through getWrappedException and
 * releases its statement and result set in a finally block. The tree, child-count and search
 * methods first get a process id, pass it to a stored procedure, then read a work table filtered
 * by that id and end the process in finally. Rows become objects through the inherited
 * entityManager, which is given the same table alias when the select list is built and when the
 * rows are read.
 */
package com.ellavel.sec.business.dao.mysql;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.GroupDAO;
import com.ellavel.sec.business.dto.SearchGroupsDTO;
import com.ellavel.sec.business.entity.Group;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GroupDAOImpl extends MySQLDAODbObject implements GroupDAO {


    /**
     * Inserts one group row with a code chosen by the caller; the code is not generated here. The
     * four values are bound in the same order as the column list, so adding a column means adding
     * it to both the list and the bindings.
     */
    @Override
    public void add(final Group group) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        try {

            final StringBuilder sBuilder = new StringBuilder("INSERT INTO ");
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
            setLong(ps, 1, group.getCode());
            ps.setString(2, group.getName());
            setLong(ps, 3, group.getViewAll());
            setLong(ps, 4, group.getParentCode());

            ps.executeUpdate();

        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            // The connection is not closed here, only the statement, so the connection stays
            // usable for the caller's next call.
            cleanDbResources(null, ps);
        }
    }

    /**
     * Returns null when no row has the code, otherwise the first row mapped into dtoType.
     */
    @Override
    public <T extends Group> Group getByPK(final Class<T> dtoType, final Long groupCode) throws DAOException {

        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            // The alias GRP must match the one passed to fillDTO below, which reads the columns by
            // that alias.
            entityManager.appendEntitySelect(Group.class, "GRP", sBuilder);
            sBuilder.append(" FROM GN_SEC_GROUPS GRP");
            sBuilder.append(" WHERE");
            sBuilder.append(" GRP.GROUP_CODE=?");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, groupCode);
            rs = ps.executeQuery();

            if (!rs.next()) {
                return null;
            }

            return entityManager.fillDTO(dtoType, Group.class, "GRP", rs);

        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * If the parent has no work-center rows the SELECT yields nothing and no row is inserted,
     * without error.
     */
    @Override
    public void addGroupWrk(final Group group) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            // The new group gets one row per work center of its parent, with the parent's MIN_CODE
            // and WRK_CODE '00'.
            ps = connection.prepareStatement("INSERT INTO GN_SEC_GROUP_WORK_CENTERS (GROUP_CODE, MIN_CODE, WRK_CODE)"
                    + " SELECT ?, MIN_CODE, '00' FROM GN_SEC_GROUP_WORK_CENTERS WHERE GROUP_CODE = ?");
            // The first placeholder is the new group's code written into each copied row; the
            // second selects the parent's rows to copy.
            setLong(ps, 1, group.getCode());
            setLong(ps, 2, group.getParentCode());
            ps.executeUpdate();
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Changes only GROUP_NAME and VIEW_ALL; the code and PARENT_GROUP stay as they are, so a group
     * cannot be moved under another parent here. A code with no row updates nothing.
     */
    @Override
    public void update(final Group group) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("UPDATE");
            sBuilder.append(" GN_SEC_GROUPS");
            sBuilder.append(" SET");
            sBuilder.append(" GROUP_NAME = ?");
            sBuilder.append(" , VIEW_ALL = ?");
            sBuilder.append(" WHERE GROUP_CODE = ? ");

            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, group.getName());
            setLong(ps, 2, group.getViewAll());
            setLong(ps, 3, group.getCode());

            ps.executeUpdate();
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Removes only the row with this code; rows that have it as PARENT_GROUP are not touched by
     * this statement.
     */
    @Override
    public void delete(final Long groupCode) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;

        final StringBuilder sBuilder = new StringBuilder("DELETE X FROM GN_SEC_GROUPS X");

        sBuilder.append(" WHERE GROUP_CODE = ?");

        try {
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, groupCode);
            ps.executeUpdate();
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Both placeholders take the same group code. Because only two values are bound, each
     * groupTree fragment must add no placeholder beyond the one it is given.
     */
    @Override
    public void deleteGroupWrkCenter(final Long groupCode) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            // Deletes the work centers of the group and its sub groups, unless any group of that
            // tree still has users: then nothing is deleted.
            ps = connection.prepareStatement("DELETE FROM GN_SEC_GROUP_WORK_CENTERS WHERE GROUP_CODE IN ("
                    + groupTree("GROUP_CODE = ?") + ") AND NOT EXISTS (SELECT 1 FROM GN_SEC_USER_GROUPS WHERE GROUP_CODE IN ("
                    + groupTree("GROUP_CODE = ?") + "))");
            setLong(ps, 1, groupCode);
            setLong(ps, 2, groupCode);
            ps.executeUpdate();
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Removes the direct children of the group, one level only: grandchildren whose parent was one
     * of those children keep their rows.
     */
    @Override
    public void deleteLevel(final Long groupCode) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;

        final StringBuilder sBuilder = new StringBuilder("DELETE X FROM GN_SEC_GROUPS X");

        sBuilder.append(" WHERE PARENT_GROUP = ?");

        try {
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, groupCode);
            ps.executeUpdate();
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Returns the groups in the tree that starts at parentGroupCode, as written into the work
     * table by the prepare procedure for this process id.
     */
    @Override
    public <T extends Group> List<T> getTree(final Class<T> dtoType, final Long parentGroupCode) throws DAOException {
        final Connection connection = getConnection();

        String pid = null;

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The id ties the procedure's rows to this call, so the later SELECT must use the same
            // id and the same connection.
            pid = initializeProcess(connection);

            {
                CallableStatement cs = null;
                try {
                    final String q = "CALL gn_sec_daos__group__get_tree__prepare(?,?)";
                    cs = connection.prepareCall("CALL gn_sec_daos__group__get_tree__prepare(?,?)");
                    cs.setString(1, pid);
                    setLong(cs, 2, parentGroupCode);
                    cs.execute();
                } finally {
                    cleanDbResources(null, cs);
                    cs = null;
                }
            }

            final StringBuilder sBuilder = new StringBuilder(" SELECT ");
            entityManager.appendEntitySelect(Group.class, "g", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUPS g");
            sBuilder.append(" JOIN");
            sBuilder.append(" gn_sec_daos__group__get_tree__group_tree t");
            // Filtering on pid in the join keeps rows written for other process ids out of the
            // result.
            sBuilder.append(" ON pid=? AND g.GROUP_CODE=t.GROUP_CODE");

            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, pid);

            rs = ps.executeQuery();
            return entityManager.fillDTOsList(dtoType, Group.class, "g", rs);

        } catch (final SQLException e) {
            throw getWrappedException(e);

        } finally {
            // The process is ended before the result objects are released; the list has already
            // been filled, so the returned data is not affected.
            terminateProcess(connection, pid);
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Finds a group by exact name among the direct children of one parent, so the same name under
     * two parents is two different groups. Returns null when none matches.
     */
    @Override
    public <T extends Group> Group getByName(final Class<T> dtoType, final Long parentGroupCode, final String groupName)
            throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Group.class, "GRP", sBuilder);
            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_GROUPS GRP");
            sBuilder.append(" WHERE");
            sBuilder.append(" GRP.PARENT_GROUP = ?");
            sBuilder.append(" AND GRP.GROUP_NAME = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, parentGroupCode);
            ps.setString(2, groupName);

            rs = ps.executeQuery();

            if (!rs.next()) {
                return null;
            }

            return entityManager.fillDTO(dtoType, Group.class, "GRP", rs);

        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * True only when a row with this code exists and has no parent; a code that matches no row
     * also gives false.
     */
    @Override
    public Boolean isRootGroup(final Long groupCode) throws DAOException {

        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            sBuilder.append(" GRP.GROUP_CODE");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUPS GRP");
            sBuilder.append(" WHERE");
            sBuilder.append(" GRP.GROUP_CODE = ?");
            sBuilder.append(" AND");
            sBuilder.append(" GRP.PARENT_GROUP IS NULL");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, groupCode);

            rs = ps.executeQuery();

            return rs.next();

        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Same as the three-argument form with no logged-in group, which leaves no group excluded.
     */
    public <T extends Group> List<T> getFirstLevel(final Class<T> dtoType, final Long parentGroupCode)
            throws DAOException {
        return getFirstLevel(dtoType, parentGroupCode, null);
    }

    /**
     * Lists the direct children of a parent, sorted by name, leaving out the excluded groups and
     * their trees.
     */
    @Override
    public <T extends Group> List<T> getFirstLevel(final Class<T> dtoType, final Long parentGroupCode,
                                                   final Long loggedInGroupCode) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Group.class, "GRP", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUPS GRP");
            sBuilder.append(" WHERE");
            sBuilder.append(" GRP.PARENT_GROUP=?");
            // Groups excluded for the logged-in group, and everything below them, are left out. A
            // null logged-in code excludes nothing.
            sBuilder.append(" AND GRP.GROUP_CODE NOT IN (").append(groupTree(
                    "GROUP_CODE IN (SELECT EXCLUDED_GROUP_CODE FROM GN_SEC_DATA_EXCEPTIONS WHERE GROUP_CODE = ?)")).append(")");
            sBuilder.append(" ORDER BY GRP.GROUP_NAME");

            ps = connection.prepareStatement(sBuilder.toString());
            // The parent code is the first placeholder because the exclusion fragment with its
            // placeholder is appended after it.
            setLong(ps, 1, parentGroupCode);
            setLong(ps, 2, loggedInGroupCode);

            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, Group.class, "GRP", rs);

        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Counts every group below groupCode at any depth, not just direct children. For a group with
     * two children and one grandchild the work table holds four rows and the method returns 3.
     */
    @Override
    public int getTotalChildGroupsCount(final Long groupCode, final Long loggedInGroupCode) throws DAOException {

        final Connection connection = getConnection();

        String pid = null;

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The same process-id sequence as getTree: get the id, fill the work table through the
            // procedure, then query it by that id.
            pid = initializeProcess(connection);

            {
                CallableStatement cs = null;
                try {
                    final String q = "CALL gn_sec_daos__group__get_childern_count__prepare(?,?)";
                    cs = connection.prepareCall("CALL gn_sec_daos__group__get_childern_count__prepare(?,?)");
                    cs.setString(1, pid);
                    setLong(cs, 2, groupCode);
                    cs.execute();
                } finally {
                    cleanDbResources(null, cs);
                    cs = null;
                }
            }


            final String q = "SELECT COUNT(*) FROM gn_sec_daos__group__get_childern_count__group_tree WHERE pid=?";
            ps = connection.prepareStatement(
                    "SELECT COUNT(*) FROM gn_sec_daos__group__get_childern_count__group_tree WHERE pid=?");
            ps.setString(1, pid);

            rs = ps.executeQuery();

            // COUNT(*) without GROUP BY always yields one row, so this branch returns 0 only if no
            // row comes back at all.
            if (!rs.next()) {
                return 0;
            }

            // the tree includes the group itself
            return rs.getInt(1) - 1;

        } catch (final SQLException e) {
            throw getWrappedException(e);

        } finally {
            terminateProcess(connection, pid);
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Returns one page of groups from the tree under searchDTO's start parent, filtered by an
     * optional exact code and an optional name pattern.
     */
    @Override
    public <T extends Group> List<T> search(final SearchGroupsDTO searchDTO, final Class<T> dtoType,
                                            final Long loggedInGroup) throws DAOException {

        final Connection connection = getConnection();

        String pid = null;

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            pid = initializeProcess(connection);

            {
                CallableStatement cs = null;
                try {
                    final String q = "CALL gn_sec_daos__group__search__prepare(?,?)";
                    cs = connection.prepareCall("CALL gn_sec_daos__group__search__prepare(?,?)");
                    cs.setString(1, pid);
                    setLong(cs, 2, searchDTO.getStartParentCode());
                    cs.execute();
                } finally {
                    cleanDbResources(null, cs);
                    cs = null;
                }
            }

            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Group.class, "g", sBuilder);
            sBuilder.append(" FROM GN_SEC_GROUPS g");
            sBuilder.append(" JOIN");
            sBuilder.append(" gn_sec_daos__group__search__group_tree t");
            sBuilder.append(" ON pid=? AND g.GROUP_CODE=t.GROUP_CODE");
            sBuilder.append(" WHERE");
            // Each optional filter uses two placeholders that get the same value: a null value
            // makes the first test true, which turns the filter off.
            sBuilder.append(" (? IS NULL OR g.GROUP_CODE=?)");
            sBuilder.append(" AND (? IS NULL OR g.GROUP_NAME LIKE ?)");
            sBuilder.append(" ORDER BY ");
            // default to the group code when no valid column name is given
            if (searchDTO.getSortColumnName() == null || !searchDTO.getSortColumnName().matches("\\w+")) {
                sBuilder.append("g.GROUP_CODE");
            } else {
                sBuilder.append("g." + searchDTO.getSortColumnName());
                // read order from dto if given
                if (!searchDTO.getSortAscending()) {
                    sBuilder.append(" DESC");
                }
            }
            // The MySQL form LIMIT offset,count: the offset skips rows and the count caps how many
            // are returned.
            sBuilder.append(" LIMIT ?,?");

            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, pid);
            setLong(ps, 2, searchDTO.getGroupCode());
            setLong(ps, 3, searchDTO.getGroupCode());
            // A blank name becomes null and so disables the name filter. A name without % is
            // wrapped for a contains match, so " sales " becomes "%sales%"; a name the caller
            // already gave a % is used as typed.
            String grpName = StringUtils.trimToNull(searchDTO.getGroupName());
            if (grpName != null && grpName.indexOf("%") == -1) {
                grpName = "%" + grpName + "%";
            }
            ps.setString(4, grpName);
            ps.setString(5, grpName);
            // startIndex is 1-based while the offset is 0-based: startIndex 21 with rowCount 10
            // gives LIMIT 20,10, which returns rows 21 to 30.
            setLong(ps, 6, searchDTO.getStartIndex() - 1L);
            setInt(ps, 7, searchDTO.getRowCount());

            rs = ps.executeQuery();
            return entityManager.fillDTOsList(dtoType, Group.class, "g", rs);

        } catch (final SQLException e) {
            throw getWrappedException(e);

        } finally {
            terminateProcess(connection, pid);
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Counts the rows search would return across all pages, using the same procedure, join and
     * filters without ORDER BY or LIMIT. The two must be changed together or page counts will not
     * match the pages.
     */
    @Override
    public Long getSearchCount(final SearchGroupsDTO searchDTO, final Long loggedInGroupCode) throws DAOException {

        final Connection connection = getConnection();

        String pid = null;

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            pid = initializeProcess(connection);

            {
                CallableStatement cs = null;
                try {
                    final String q = "CALL gn_sec_daos__group__search__prepare(?,?)";
                    cs = connection.prepareCall("CALL gn_sec_daos__group__search__prepare(?,?)");
                    cs.setString(1, pid);
                    setLong(cs, 2, searchDTO.getStartParentCode());
                    cs.execute();
                } finally {
                    cleanDbResources(null, cs);
                    cs = null;
                }
            }

            final StringBuilder sBuilder = new StringBuilder("SELECT COUNT(g.GROUP_CODE)");
            sBuilder.append(" FROM GN_SEC_GROUPS g");
            sBuilder.append(" JOIN");
            sBuilder.append(" gn_sec_daos__group__search__group_tree t");
            sBuilder.append(" ON pid=? AND g.GROUP_CODE=t.GROUP_CODE");
            sBuilder.append(" WHERE");
            sBuilder.append(" (? IS NULL OR g.GROUP_CODE=?)");
            sBuilder.append(" AND (? IS NULL OR g.GROUP_NAME LIKE ?)");

            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, pid);
            setLong(ps, 2, searchDTO.getGroupCode());
            setLong(ps, 3, searchDTO.getGroupCode());
            // Same name handling as search, so the count and the page agree on which names match.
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

            return 0L;

        } catch (final SQLException e) {
            throw getWrappedException(e);

        } finally {
            terminateProcess(connection, pid);
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Loads a group and links its parent, grandparent and so on up to the root, one query per
     * level: a group three levels deep costs three queries. A parent code with no row leaves that
     * parent as null.
     */
    @Override
    public <T extends Group> Group getByPKWithAllParents(final Class<T> dtoType, final Long groupCode)
            throws DAOException {

        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

            // No alias is used here, so the row is read with fillDTOWithoutAlias instead of
            // fillDTO.
            final StringBuilder sBuilder = new StringBuilder("SELECT *");
            sBuilder.append(" FROM GN_SEC_GROUPS");
            sBuilder.append(" WHERE");
            sBuilder.append(" GROUP_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, groupCode);
            rs = ps.executeQuery();

            if (!rs.next()) {
                return null;
            }
            final Group group = entityManager.fillDTOWithoutAlias(dtoType, Group.class, rs);
            if (group.getParentCode() != null) {
                // The recursive call runs while this call's statement and result set are still
                // open, so one open pair per level is held at the deepest point.
                group.setParentGroup(getByPKWithAllParents(dtoType, group.getParentCode()));
            }

            return group;

        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Compares codes as text: parent 12 becomes the pattern "12%", which matches 12 itself, 120,
     * 1205 and any other code starting with those digits, and MAX picks the largest number among
     * them.
     */
    @Override
    public Long getMaxChildId(final Long parentCode) throws DAOException {

        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("SELECT MAX(GROUP_CODE)");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUPS");
            sBuilder.append(" WHERE");
            sBuilder.append(" CAST(GROUP_CODE AS CHAR) LIKE ?");

            ps = connection.prepareStatement(sBuilder.toString());
            final String parentCodeStr = parentCode.toString() + "%";
            ps.setString(1, parentCodeStr);
            rs = ps.executeQuery();

            // MAX without GROUP BY always returns one row; when nothing matches the value is SQL
            // NULL, which getLong reads as 0.
            if (!rs.next()) {
                return null;
            }

            return rs.getLong(1);

        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }

    }

    /**
     * The recursion stops at the root because a null PARENT_GROUP joins no row. A code with no row
     * gives an empty list.
     */
    @Override
    public List<Long> getParentsCodeList(final Long groupCode) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        final List<Long> list = new ArrayList<>();
        try {
            // The group's own code first, then its parent's, and so on up to the root.
            ps = connection.prepareStatement("WITH RECURSIVE t AS (SELECT GROUP_CODE, PARENT_GROUP, 0 LVL"
                    + " FROM GN_SEC_GROUPS WHERE GROUP_CODE = ? UNION ALL SELECT g.GROUP_CODE, g.PARENT_GROUP, t.LVL + 1"
                    + " FROM GN_SEC_GROUPS g JOIN t ON g.GROUP_CODE = t.PARENT_GROUP) SELECT GROUP_CODE FROM t ORDER BY LVL");
            setLong(ps, 1, groupCode);
            rs = ps.executeQuery();
            // Each level adds one code, so a group two levels below the root gives three codes.
            while (rs.next()) {
                list.add(rs.getLong(1));
            }
        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
        return list;
    }

    /**
     * Returns every group with no tree or exclusion filtering, in ascending code order.
     */
    @Override
    public <T extends Group> List<T> getGroups(final Class<T> dtoType) throws DAOException {
        final Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            final StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Group.class, "GRP", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUPS GRP");
            sBuilder.append(" ORDER BY GRP.GROUP_CODE");

            ps = connection.prepareStatement(sBuilder.toString());

            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, Group.class, "GRP", rs);

        } catch (final SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

}
