package com.ellavel.sec.business.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.GroupDAO;
import com.ellavel.sec.business.dto.SearchGroupsDTO;
import com.ellavel.sec.business.entity.Group;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is the Oracle implementation class of the DAO layer of Group. This
 * is where the DAO layer to database communication occurs.
 */
public class GroupDAOImpl extends DAODbObject implements GroupDAO {
    /**
     * This method takes a single group object and inserts into the database.
     *
     * @param group
     * @throws DAOException
     */
    @Override
    public void add(Group group) throws DAOException {
        // The connection comes from the base class and is never closed here. Cleanup only closes
        // the statement and the result set.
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

            int i = 0;

            // The code is supplied by the caller, not generated here, and the bind order follows
            // the column list above.
            setLong(ps, ++i, group.getCode());
            ps.setString(++i, group.getName());
            setLong(ps, ++i, group.getViewAll());
            setLong(ps, ++i, group.getParentCode());

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // close all resources
            cleanDbResources(null, ps);
        }
    }

    /**
     * Inserts work center rows under group.getCode(), taking group.getParentCode() as the group to
     * copy from.
     */
    @Override
    public void addGroupWrk(Group group) throws DAOException {
        Connection connection = getConnection();

        PreparedStatement ps = null;

        try {
            // copies the parent group's work centers to the new group
            StringBuilder sBuilder = new StringBuilder("INSERT INTO ");
            // The new group gets one row per work center row of the parent, with the same MIN_CODE
            // and WRK_CODE '00'. A parent with no rows, or a null parent code, copies nothing.
            sBuilder.append(" GN_SEC_GROUP_WORK_CENTERS ");
            sBuilder.append(" (");
            sBuilder.append(" GROUP_CODE,");
            sBuilder.append(" MIN_CODE ,");
            sBuilder.append(" WRK_CODE");
            sBuilder.append(" )");
            sBuilder.append(" select ?,min_code,'00' from GN_SEC_GROUP_WORK_CENTERS ");
            sBuilder.append(" where group_code =?");

            ps = connection.prepareStatement(sBuilder.toString());

            int i = 0;
            setLong(ps, ++i, group.getCode());
            setLong(ps, ++i, group.getParentCode());

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // close all resources
            cleanDbResources(null, ps);
        }
    }

    /**
     * Returns null when no group has the given code.
     */
    @Override
    public <T extends Group> Group getByPK(
            Class<T> dtoType, Long groupCode) throws DAOException {
        Connection connection = getConnection();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Group.class, "GRP", sBuilder);
            sBuilder.append(" FROM GN_SEC_GROUPS GRP");
            sBuilder.append(" WHERE");
            sBuilder.append(" GRP.GROUP_CODE=?");

            ps = connection.prepareStatement(sBuilder.toString());

            int i = 0;

            setLong(ps, ++i, groupCode);

            rs = ps.executeQuery();

            if (!rs.next()) {
                return null;
            }

            return (Group) entityManager.fillDTO(dtoType, Group.class, "GRP", rs);

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // close all resources
            cleanDbResources(rs, ps);
        }
    }

    /**
     * This method updates the name and the view-all flag of a single group
     * entry in the database.
     *
     * @param group
     * @throws DAOException
     */
    @Override
    public void update(Group group) throws DAOException {
        Connection connection = getConnection();

        PreparedStatement ps = null;

        try {
            StringBuilder sBuilder = new StringBuilder("UPDATE");
            sBuilder.append(" GN_SEC_GROUPS");
            sBuilder.append(" SET");
            sBuilder.append(" GROUP_NAME = ?"); // 1
            sBuilder.append(" , VIEW_ALL = ?"); // 2
            sBuilder.append(" WHERE GROUP_CODE = ? "); // 3

            ps = connection.prepareStatement(sBuilder.toString());

            int i = 0;

            ps.setString(++i, group.getName());
            setLong(ps, ++i, group.getViewAll());
            // where part
            setLong(ps, ++i, group.getCode());

            // The code and the parent are not changed. A code with no row updates nothing and
            // raises no error.
            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // close all resources
            cleanDbResources(null, ps);
        }

    }

    /**
     * This method would delete a group record from the database. Note that only
     * the group record is deleted, and NO user records will be touched.
     *
     * @param groupCode
     * @throws DAOException
     */
    @Override
    public void delete(Long groupCode) throws DAOException {
        Connection connection = getConnection();

        PreparedStatement ps = null;

        StringBuilder sBuilder = new StringBuilder("DELETE GN_SEC_GROUPS");
        sBuilder.append(" WHERE GROUP_CODE = ?");

        int i = 0;

        try {
            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, ++i, groupCode);

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // close all resources
            cleanDbResources(null, ps);
        }
    }

    @Override
    public void deleteGroupWrkCenter(Long groupCode) throws DAOException {
        Connection connection = getConnection();

        PreparedStatement ps = null;

        // deletes the work centers of the group and its sub groups, unless
        // any group of that tree still has users
        StringBuilder sBuilder = new StringBuilder(" DELETE FROM GN_SEC_GROUP_WORK_CENTERS ");
        // The NOT EXISTS test does not depend on the row being deleted, so if any group of the
        // tree has a user, nothing is deleted at all. Both placeholders take the same code.
        sBuilder.append(" WHERE group_code IN ");
        sBuilder.append("  (select grouP_Code from gn_sec_groups ");
        sBuilder.append(" start with group_Code=?  ");
        sBuilder.append(" connect by prior group_code=parent_group)");
        sBuilder.append(" And  Not exists ");
        sBuilder.append(" (select nvl(group_code,0) FROM gn_sec_user_groups ");
        sBuilder.append(" WHERE group_code IN ");
        sBuilder.append("  (select grouP_Code from gn_sec_groups ");
        sBuilder.append(" start with group_Code=?  ");
        sBuilder.append(" connect by prior group_code=parent_group))");

        int i = 0;

        try {
            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, ++i, groupCode);
            setLong(ps, ++i, groupCode);

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // close all resources
            cleanDbResources(null, ps);
        }
    }

    /**
     * Deletes only the direct children of the given group. The group itself and deeper descendants
     * stay in place, and a null code matches nothing.
     */
    @Override
    public void deleteLevel(Long groupCode) throws DAOException {
        Connection connection = getConnection();

        PreparedStatement ps = null;

        StringBuilder sBuilder = new StringBuilder("DELETE GN_SEC_GROUPS");
        sBuilder.append(" WHERE PARENT_GROUP = ?");

        int i = 0;

        try {
            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, ++i, groupCode);

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // close all resources
            cleanDbResources(null, ps);
        }
    }

    /**
     * This method returns the tree starting with the group specified
     * by the code passed in the paramter.
     *
     * @param parentGroupCode
     * @return
     * @throws DAOException
     */
    @Override
    public <T extends Group> List<T> getTree(Class<T> dtoType, Long parentGroupCode)
            throws DAOException {
        Connection connection = getConnection();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Group.class, "GRP", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUPS GRP");
            // The start group itself is the first row, followed by its descendants in tree order.
            // A null code matches nothing and gives an empty list.
            sBuilder.append(" START WITH");
            sBuilder.append(" GRP.GROUP_CODE=?");
            sBuilder.append(" CONNECT BY PRIOR");
            sBuilder.append(" GRP.GROUP_CODE=GRP.PARENT_GROUP");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, parentGroupCode);

            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, Group.class, "GRP", rs);

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // close all resources
            cleanDbResources(rs, ps);
        }
    }

    /**
     * This method checks whether such a group name EXISTS in the given
     * parent group. If Yes, the instance is returned, other wise "null" is
     * returned.
     *
     * @param parentGroupCode
     * @param groupName
     * @return
     * @throws DAOException
     */
    @Override
    public <T extends Group> Group getByName(
            Class<T> dtoType, Long parentGroupCode, String groupName)
            throws DAOException {
        Connection connection = getConnection();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Group.class, "GRP", sBuilder);
            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_GROUPS GRP");
            sBuilder.append(" WHERE");
            // A null parent code never equals anything, so root groups are never found here. The
            // name must match exactly, and only the first matching row is returned.
            sBuilder.append(" GRP.PARENT_GROUP = ?");
            sBuilder.append(" AND GRP.GROUP_NAME = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, parentGroupCode);
            ps.setString(2, groupName);

            rs = ps.executeQuery();

            if (!rs.next()) {
                return null;
            }

            return (Group) entityManager.fillDTO(dtoType, Group.class, "GRP", rs);

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // close all resources
            cleanDbResources(rs, ps);
        }
    }

    /**
     * This method checks whether the given group is a root group, that is a
     * group without a parent group.
     *
     * @param groupCode
     * @return
     * @throws DAOException
     */
    @Override
    public Boolean isRootGroup(Long groupCode)
            throws DAOException {
        Connection connection = getConnection();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder(
                    "SELECT ");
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

            // Returns false both for a group that has a parent and for a code that does not exist.
            return rs.next();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // close all resources
            cleanDbResources(rs, ps);
        }
    }

    /**
     * This method returns the first level of the groups from within a given
     * param
     *
     * @param parentGroupCode
     * @return
     * @throws DAOException
     */
    @Override
    public <T extends Group> List<T> getFirstLevel(
            Class<T> dtoType, Long parentGroupCode,
            Long loggedInGroupCode)
            throws DAOException {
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
            // Children excluded for the logged-in group, and everything below them, are left out.
            // A null logged-in code excludes nothing.
            sBuilder.append(" AND GRP.GROUP_CODE NOT IN(SELECT DISTINCT GROUP_CODE FROM GN_SEC_GROUPS START WITH GROUP_CODE IN(SELECT EXCLUDED_GROUP_CODE FROM GN_SEC_DATA_EXCEPTIONS WHERE GROUP_CODE=?) CONNECT BY PRIOR GROUP_CODE=PARENT_GROUP)");
            sBuilder.append(" ORDER BY GRP.GROUP_NAME");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, parentGroupCode);
            setLong(ps, 2, loggedInGroupCode);

            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, Group.class, "GRP", rs);

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // close all resources
            cleanDbResources(rs, ps);
        }
    }

    /**
     * This method counts all the groups below the given group in the tree,
     * leaving out the groups excluded for the logged in group.
     *
     * @param groupCode
     * @return
     * @throws DAOException
     */
    @Override
    public int getTotalChildGroupsCount(Long groupCode, Long loggedInGroupCode)
            throws DAOException {
        Connection connection = getConnection();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // The exclusion filter sits inside the derived table, before the tree walk, so the
            // walk never passes through an excluded group.
            StringBuilder sBuilder = new StringBuilder("SELECT  COUNT(GRP2.GROUP_CODE) FROM ");
            sBuilder.append(" (select GROUP_CODE, PARENT_GROUP from GN_SEC_GROUPS GRP ");
            sBuilder.append(" where GRP.GROUP_CODE NOT IN(SELECT DISTINCT GP.GROUP_CODE FROM GN_SEC_GROUPS GP START WITH GP.GROUP_CODE IN(SELECT EXCLUDED_GROUP_CODE FROM GN_SEC_DATA_EXCEPTIONS WHERE GROUP_CODE=?) CONNECT BY PRIOR GP.GROUP_CODE=GP.PARENT_GROUP)");
            sBuilder.append(" )GRP2");
            sBuilder.append(" START WITH GRP2.GROUP_CODE = ? ");
            sBuilder.append(" CONNECT BY PRIOR GRP2.GROUP_CODE=GRP2.PARENT_GROUP");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, loggedInGroupCode);
            setLong(ps, 2, groupCode);
            rs = ps.executeQuery();

            // COUNT always counts the start group itself. For example, a start group with three
            // descendants counts 4, and 3 is returned.
            if (!rs.next()) {
                return 0;
            }
            // the start point should be subtracted
            return rs.getInt(1) - 1;

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // close all resources
            cleanDbResources(rs, ps);
        }
    }

    /**
     * This method returns a page of the groups below the start parent group
     * that match the given search data, leaving out the groups excluded for
     * the logged in group. The result is ordered (if needed), starts from the
     * given start index and holds at most the given number of rows.
     *
     * @param searchDTO the DTO that carries the data necessary for search
     * @param dtoType
     * @param loggedInGroupCode
     * @return the list of groups matching the search
     * @throws DAOException
     */
    @Override
    public <T extends Group> List<T> search(SearchGroupsDTO searchDTO, Class<T> dtoType, Long loggedInGroupCode) throws DAOException {
        Connection connection = getConnection();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            // The outer select reads through the GRP alias of the inner query, so every column the
            // entity select names must be in the inner column list.
            entityManager.appendEntitySelect(Group.class, "GRP", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append("(SELECT ");
            sBuilder.append(" GROUP_CODE, GROUP_NAME, VIEW_ALL, PARENT_GROUP");
            // The row number is taken over the filtered and sorted tree query below, because ROWNUM
            // is assigned before ORDER BY in the query that sorts. It is named n so the outer query
            // can filter on it, because ROWNUM cannot be tested against a lower bound in the query
            // that assigns it.
            sBuilder.append(" ,ROWNUM n");
            sBuilder.append(" FROM");
            sBuilder.append("(SELECT ");
            sBuilder.append(" GROUP_CODE, GROUP_NAME, VIEW_ALL, PARENT_GROUP");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUPS");

            // This is true for every non-null code, so each optional condition can start with AND.
            sBuilder.append(" WHERE GROUP_CODE=GROUP_CODE");
            // A null criterion makes the IS NULL test true and switches that filter off, which is
            // why each value is bound twice.
            sBuilder.append(" AND(? IS NULL OR GROUP_CODE=?)");
            sBuilder.append(" AND (? IS NULL OR GROUP_NAME LIKE ?)");
            // Groups listed as excluded for the logged-in group are left out, together with all
            // their descendants. A null logged-in code matches no exception row and excludes
            // nothing.
            sBuilder.append(" AND GROUP_CODE NOT IN(SELECT DISTINCT GROUP_CODE FROM GN_SEC_GROUPS START WITH GROUP_CODE IN(SELECT EXCLUDED_GROUP_CODE FROM GN_SEC_DATA_EXCEPTIONS WHERE GROUP_CODE=?) CONNECT BY PRIOR GROUP_CODE=PARENT_GROUP)");

            // In a tree query the WHERE conditions are applied after the walk, so a group that
            // fails them is dropped but its descendants are still reached.
            sBuilder.append(" START WITH");
            sBuilder.append(" GROUP_CODE=?");
            sBuilder.append(" CONNECT BY PRIOR");
            sBuilder.append(" GROUP_CODE=PARENT_GROUP");

            // add on the ORDER BY attribute, only for plain column names
            if (searchDTO.getSortColumnName() != null
                    && searchDTO.getSortColumnName().matches("[A-Za-z_][A-Za-z0-9_.]*")) {
                sBuilder.append(" ORDER BY ");
                sBuilder.append(searchDTO.getSortColumnName());
                if (!searchDTO.getSortAscending()) {
                    sBuilder.append(" DESC");
                }
            }
            sBuilder.append("))");

            sBuilder.append(" GRP");

            // paging on the row numbers of the inner query
            sBuilder.append(" WHERE n>=? AND n<?");

            ps = connection.prepareStatement(sBuilder.toString());

            int i = 0;

            // Blank or whitespace-only names become null, which turns the name filter off.
            String grpName = StringUtils.trimToNull(searchDTO.getGroupName());

            // A name without % is matched anywhere, so "adm" becomes "%adm%". A name that already
            // holds % is used as the caller's own pattern.
            if ((grpName != null) && (grpName.indexOf("%") == -1)) {
                grpName = "%" + grpName + "%";
            }

            // Bind order must follow the placeholders in the text: code twice, name twice, the
            // logged-in group, start parent, then the two page bounds.
            setLong(ps, ++i, searchDTO.getGroupCode());
            setLong(ps, ++i, searchDTO.getGroupCode());
            ps.setString(++i, grpName);
            ps.setString(++i, grpName);

            setLong(ps, ++i, loggedInGroupCode);
            setLong(ps, ++i, searchDTO.getStartParentCode());
            setLong(ps, ++i, Long.valueOf(searchDTO.getStartIndex()));
            // ROWNUM starts at 1, and the bounds are start inclusive and end exclusive. For
            // example, startIndex 1 with rowCount 10 binds 1 and 11 and keeps rows 1 to 10.
            setLong(ps, ++i, Long.valueOf(searchDTO.getStartIndex() + searchDTO.getRowCount()));

            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, Group.class, "GRP", rs);

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // close all resources
            cleanDbResources(rs, ps);
        }

    }

    @Override
    public Long getSearchCount(SearchGroupsDTO searchDTO, Long loggedInGroupCode)
            throws DAOException {
        Connection connection = getConnection();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT COUNT(*)");

            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUPS GRP");

            // These are the same filters as in search, also applied after the tree walk but
            // without paging. The count covers every matching row below the start parent, the
            // start parent included.
            sBuilder.append(" WHERE GRP.GROUP_CODE=GRP.GROUP_CODE");
            sBuilder.append(" AND(? IS NULL OR GRP.GROUP_CODE=?)");
            sBuilder.append(" AND (? IS NULL OR GRP.GROUP_NAME LIKE ?)");
            sBuilder.append(" AND GRP.GROUP_CODE NOT IN(SELECT DISTINCT GROUP_CODE FROM GN_SEC_GROUPS START WITH GROUP_CODE IN(SELECT EXCLUDED_GROUP_CODE FROM GN_SEC_DATA_EXCEPTIONS WHERE GROUP_CODE=?) CONNECT BY PRIOR GROUP_CODE=PARENT_GROUP)");

            sBuilder.append(" START WITH");
            sBuilder.append(" GRP.GROUP_CODE=?");
            sBuilder.append(" CONNECT BY PRIOR");
            sBuilder.append(" GRP.GROUP_CODE=GRP.PARENT_GROUP");

            ps = connection.prepareStatement(sBuilder.toString());

            int i = 0;

            setLong(ps, ++i, searchDTO.getGroupCode());
            setLong(ps, ++i, searchDTO.getGroupCode());

            String grpName = StringUtils.trimToNull(searchDTO.getGroupName());

            if ((grpName != null) && (grpName.indexOf("%") == -1)) {
                grpName = "%" + grpName + "%";
            }

            ps.setString(++i, grpName);
            ps.setString(++i, grpName);

            // Here the exclusion placeholder comes before START WITH in the text, so the logged-in
            // code is bound before the start parent, as in search.
            setLong(ps, ++i, loggedInGroupCode);
            setLong(ps, ++i, searchDTO.getStartParentCode());

            rs = ps.executeQuery();

            if (rs.next()) {
                return rs.getLong(1);
            }

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // close all resources
            cleanDbResources(rs, ps);
        }

        return 0L;
    }

    /**
     * This method returns a single group by its code, with its parent groups
     * filled in recursively up to the root.
     *
     * @param dtoType the DTo that is being populated
     * @param groupCode group code of the group that is required
     * @return the group with all its parenst
     * @throws DAOException
     */
    @Override
    public <T extends Group> Group getByPKWithAllParents(Class<T> dtoType, Long groupCode)
            throws DAOException {
        Connection connection = getConnection();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // The query uses no alias, which is why the row is filled with fillDTOWithoutAlias.
            StringBuilder sBuilder = new StringBuilder("SELECT *");

            sBuilder.append(" FROM GN_SEC_GROUPS");

            sBuilder.append(" WHERE");
            sBuilder.append(" GROUP_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            int i = 0;

            setLong(ps, ++i, groupCode);

            rs = ps.executeQuery();

            if (!rs.next()) {
                return null;
            }

            Group group = (Group) entityManager.fillDTOWithoutAlias(dtoType, Group.class, rs);

            // Each level runs its own query and recurses while its result set is still open.
            // Recursion stops at a group with no parent code, so parent links must not form a
            // cycle.
            if (group.getParentCode() != null) {
                group.setParentGroup(this.getByPKWithAllParents(dtoType, group.getParentCode()));
            }

            return group;

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // close all resources
            cleanDbResources(rs, ps);
        }

    }

    /**
     * Returns the highest code whose decimal text starts with the parent's code. For parent 12 the
     * pattern is "12%", which matches 12, 120 and 1205 alike, so the parent itself counts.
     * parentCode must not be null.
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

            String parentCodeStr = parentCode.toString() + "%";
            ps.setString(1, parentCodeStr);

            rs = ps.executeQuery();
            // MAX always yields one row. With no match its value is SQL NULL, which getLong reads
            // as 0.
            if (!rs.next()) {
                return null;
            }

            return rs.getLong(1);

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // close all resources
            cleanDbResources(rs, ps);
        }

    }

    /**
     * Returns the group's own code first, then its parent's, and so on up to the root. An unknown
     * code gives an empty list.
     */
    @Override
    public List<Long> getParentsCodeList(Long groupCode)
            throws DAOException {
        Connection connection = getConnection();

        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Long> list = new ArrayList<>();
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            sBuilder.append("GRP.GROUP_CODE");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUPS GRP");
            sBuilder.append(" START WITH");
            sBuilder.append(" GRP.GROUP_CODE=?");
            sBuilder.append(" CONNECT BY PRIOR");
            // PRIOR on PARENT_GROUP walks toward the root, the reverse of the other tree queries,
            // which walk toward the children.
            sBuilder.append(" GRP.PARENT_GROUP=GRP.GROUP_CODE");
            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);

            rs = ps.executeQuery();

            rs = ps.executeQuery();

            while (rs.next()) {
                list.add(rs.getLong(1));
            }
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
        return list;
    }

    /**
     * This method returns all groups ordered by their codes
     *
     * @param <T>
     * @param dtoType
     * @return
     * @throws DAOException
     */
    @Override
    public <T extends Group> List<T> getGroups(Class<T> dtoType)
            throws DAOException {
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
            // close all resources
            cleanDbResources(rs, ps);
        }
    }
}
