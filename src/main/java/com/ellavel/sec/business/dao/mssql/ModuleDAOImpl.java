/*
 * Reads and writes rows of the GN_SEC_APPLICATION_MODULES table on SQL Server through JDBC, with
 * one row per module in an application's module tree. Each method follows the same pattern: it
 * takes the connection from getConnection, builds the SQL in a StringBuilder and binds parameters
 * through the inherited setLong helper. It wraps any SQLException with getWrappedException and
 * hands the result set and statement to cleanDbResources in finally. Most reads build their column
 * list and map rows through entityManager, while getByApplicationCodesOnly maps a fixed column
 * subset by hand in fillModuleList.
 */
package com.ellavel.sec.business.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.ModuleDAO;
import com.ellavel.sec.business.entity.Module;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModuleDAOImpl extends DAODbObject implements ModuleDAO {

    /**
     * Walks upward from one module to the tree root with a recursive common table expression. The
     * result holds the module itself followed by each ancestor, for example module 7 with parent
     * 3, whose parent is 1 with no parent, yields rows 7, 3 and 1; the query has no ORDER BY, so
     * row order is not fixed by the SQL.
     */
    @Override
    public <T extends Module> List<T> getParentsTree(Class<T> dtoType,
            Long moduleCode) throws DAOException {

        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder(
                    "WITH n_GN_SEC_APPLICATION_MODULES(");
            // The CTE column list uses unaliased column names, so the outer SELECT and
            // fillDTOsListWithoutAlias can refer to the CTE's columns by bare name.
            entityManager.appendEntitySelectWithoutAlias(Module.class, sBuilder);
            sBuilder.append(" ) AS(");                                  // subquery
            sBuilder.append(" SELECT ");
            entityManager.appendEntitySelectWithoutAlias(Module.class, "s", sBuilder);
            sBuilder.append(" FROM GN_SEC_APPLICATION_MODULES s");
            sBuilder.append(" WHERE");
            // Anchor row: the module whose code is bound as the only parameter; if no module has
            // that code the CTE is empty and an empty list comes back.
            sBuilder.append(" s.APPMODULE_CODE=?"); //anchor component
            sBuilder.append(" UNION ALL");                              // recursive component
            sBuilder.append(" SELECT ");
            entityManager.appendEntitySelectWithoutAlias(Module.class, "np1", sBuilder);
            sBuilder.append(" FROM GN_SEC_APPLICATION_MODULES np1,n_GN_SEC_APPLICATION_MODULES n");
            sBuilder.append(" WHERE");
            // Each pass joins the rows found so far to the row whose code equals their parent
            // code, moving one level up; recursion ends when a row's parent code matches no row,
            // for example when it is NULL.
            sBuilder.append(" n.PARENT_APPMODULE_CODE=np1.APPMODULE_CODE"); //recursive component
            sBuilder.append(")");                       // term recursive component


            sBuilder.append(" SELECT ");
            entityManager.appendEntitySelectWithoutAlias(Module.class, sBuilder);
            sBuilder.append(" FROM n_GN_SEC_APPLICATION_MODULES");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, moduleCode);
            rs = ps.executeQuery();

            return entityManager.fillDTOsListWithoutAlias(dtoType, Module.class, rs);

        } catch (SQLException e) {

            throw getWrappedException(e);

        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Loads every module row of one application, mapped through entityManager with alias AM.
     */
    @Override
    public <T extends Module> List<T> getByApplication(Class<T> dtoType,
            Long applicationCode) throws DAOException {

        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        String alias = "AM";

        try {
            StringBuilder sBuilder =
                    new StringBuilder("SELECT ");
            // The same alias string goes to the select builder, the FROM clause and fillDTOsList,
            // so all three must change together.
            entityManager.appendEntitySelect(Module.class, alias, sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES AM");
            sBuilder.append(" WHERE");
            sBuilder.append(" AM.APPLICATION_CODE=?");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, applicationCode);
            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, Module.class, alias, rs);

        } catch (SQLException e) {

            throw getWrappedException(e);

        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Loads all modules of one application in the same way, using the alias APPM.
     */
    @Override
    public <T extends Module> List<T> getModulesInApplication(
            Class<T> dtoType, Long applicationCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        String alias = "APPM";

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Module.class, alias, sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
            sBuilder.append(" WHERE");
            sBuilder.append(" APPM.APPLICATION_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, applicationCode);
            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, Module.class, alias,
                    rs);

        } catch (SQLException e) {
            throw getWrappedException(e);

        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Returns modules of the application filtered by their first parent.
     *
     * @param firstParent when null, only the root modules (whose first parent
     * is the module itself) are returned; otherwise the modules under the given
     * first parent, excluding that root module itself.
     */
    @Override
    public <T extends Module> List<T> getFirstLevelModulesInApplication(
            Class<T> dtoType, Long applicationCode, Long firstParent) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        String alias = "APPM";

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Module.class, alias, sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
            sBuilder.append(" WHERE");
            sBuilder.append(" APPM.APPLICATION_CODE = ?");
            // ISNULL makes one statement serve both cases: with a NULL second parameter the test
            // becomes FIRST_PARENT = APPMODULE_CODE, and with firstParent 5 it becomes
            // FIRST_PARENT = 5.
            sBuilder.append(" AND APPM.FIRST_PARENT = ISNULL(?, APPM.APPMODULE_CODE)");

            // The added clause has no placeholder, so both parameters are bound below whichever
            // branch is taken.
            if (firstParent != null) {
                sBuilder.append(" AND APPM.FIRST_PARENT <> APPM.APPMODULE_CODE");
            }

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, applicationCode);
            setLong(ps, 2, firstParent);
            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, Module.class, alias,
                    rs);

        } catch (SQLException e) {
            throw getWrappedException(e);

        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Looks up one module by its code and returns null when no row matches.
     */
    @Override
    public <T extends Module> Module getByPK(Class<T> dtoType,
            Long moduleCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        String alias = "APPM";

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Module.class, alias, sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
            sBuilder.append(" WHERE");
            sBuilder.append(" APPM.APPMODULE_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, moduleCode);
            rs = ps.executeQuery();

            // The cursor must sit on a row before fillDTO reads it; only this first row is mapped.
            if (rs.next() == false) {
                return null;
            }

            return (Module) entityManager.fillDTO(dtoType, Module.class, alias, rs);

        } catch (SQLException e) {
            throw getWrappedException(e);

        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Inserts a module and writes the database-generated code back into the same object through
     * setCode. APPMODULE_CODE is absent from the column list, and the appended SELECT
     * SCOPE_IDENTITY() returns the identity value created by this insert in the current scope.
     */
    @Override
    public void add(Module module) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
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
            sBuilder.append(";SELECT SCOPE_IDENTITY()");

            ps = connection.prepareStatement(sBuilder.toString());

            // Parameter positions 1 to 12 follow the column list above in order, so a column added
            // or moved there must be moved here too.
            ps.setString(1, module.getName());
            ps.setString(2, module.getAbbreviation());

            setLong(ps, 3, module.getApplicationCode());

            setLong(ps, 4, module.getUnderDevelopment());
            setLong(ps, 5, module.getIndex());

            setLong(ps, 6, module.getFirstParentCode());
            setLong(ps, 7, module.getLeaf());

            ps.setString(8, module.getDistType());

            setLong(ps, 9, module.getTechnologyCode());
            setLong(ps, 10, module.getTreeLevel());
            setLong(ps, 11, module.getViewFlag());

            setLong(ps, 12, module.getParentCode());

            // the generated key comes back as the second result of the batch
            ps.execute();
            // The first result of the batch is the INSERT's update count; getMoreResults moves on
            // to the SELECT's result set, which holds the single key row.
            ps.getMoreResults();
            rs = ps.getResultSet();
            rs.next();
            module.setCode(rs.getLong(1));


        } catch (SQLException e) {
            throw getWrappedException(e);

        } finally {
            cleanDbResources(rs, ps);
        }

    }

    /**
     * Overwrites all twelve data columns of the row whose code is module.getCode(); if no row has
     * that code, nothing changes and no error is raised here.
     */
    @Override
    public void update(Module module) throws DAOException {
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

            setLong(ps, 3, module.getApplicationCode());

            setLong(ps, 4, module.getUnderDevelopment());
            setLong(ps, 5, module.getIndex());

            setLong(ps, 6, module.getFirstParentCode());

            setLong(ps, 7, module.getLeaf());

            ps.setString(8, module.getDistType());
            setLong(ps, 9, module.getTechnologyCode());

            setLong(ps, 10, module.getTreeLevel());
            setLong(ps, 11, module.getViewFlag());

            setLong(ps, 12, module.getParentCode());
            // The thirteenth parameter is the WHERE key, bound after the twelve SET values in the
            // same order that add uses.
            setLong(ps, 13, module.getCode());

            ps.executeUpdate();

        } catch (SQLException ex) {
            throw getWrappedException(ex);

        } finally {
            // Only the statement is passed for cleanup because this method opens no result set.
            cleanDbResources(null, ps);

        }

    }

    /**
     * Deletes the single row with the given module code, using the T-SQL form DELETE table without
     * FROM.
     */
    @Override
    public void delete(Long moduleCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;

        StringBuilder sBuilder = new StringBuilder("DELETE GN_SEC_APPLICATION_MODULES");
        sBuilder.append(" WHERE APPMODULE_CODE = ?");

        try {
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, moduleCode);

            ps.executeUpdate();

        } catch (SQLException ex) {
            throw getWrappedException(ex);

        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Deletes the direct children of the given module, meaning rows whose parent code equals it.
     * The parent row itself and deeper descendants are left in place.
     */
    @Override
    public void deleteLevel(Long parentModuleCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;

        StringBuilder sBuilder = new StringBuilder("DELETE GN_SEC_APPLICATION_MODULES");
        sBuilder.append(" WHERE PARENT_APPMODULE_CODE = ?");

        try {
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, parentModuleCode);

            ps.executeUpdate();

        } catch (SQLException ex) {
            throw getWrappedException(ex);

        } finally {
            cleanDbResources(null, ps);
        }

    }

    /**
     * Returns the highest APPMODULE_ORDER among siblings: with a null argument it looks at
     * top-level modules whose parent code is NULL, otherwise at children of the given parent, so
     * orders 1, 2 and 4 under parent 3 give 4.
     */
    @Override
    public Long getMaxIndex(Long parentModuleCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT MAX(APPMODULE_ORDER) ");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
            sBuilder.append(" WHERE");
            // A comparison with a NULL parameter is never true, so the null case needs its own IS
            // NULL branch instead of a plain equality.
            sBuilder.append(" (? IS null and APPM.PARENT_APPMODULE_CODE IS null)");
            sBuilder.append(" OR");
            sBuilder.append(" (? IS not null AND APPM.PARENT_APPMODULE_CODE = ?)");

            ps = connection.prepareStatement(sBuilder.toString());
            // Each placeholder is a separate JDBC parameter, so the same value is bound three
            // times, one for each ? in the WHERE clause.
            setLong(ps, 1, parentModuleCode);
            setLong(ps, 2, parentModuleCode);
            setLong(ps, 3, parentModuleCode);

            rs = ps.executeQuery();

            if (rs.next() != false) {
                return rs.getLong(1);

            } else {
                return null;
            }


        } catch (SQLException e) {
            throw getWrappedException(e);

        } finally {
            cleanDbResources(rs, ps);
        }

    }

    @Override
    public HashMap<Long, String> getLockedModules() {
        return null;
    }

    /**
     * Loads a reduced view of an application's modules: codes, order, flags, level and parent
     * links, without name, abbreviation, U_DEV or distribution type. These rows are mapped by
     * fillModuleList, not by entityManager.
     */
    @Override
    public <T extends Module> List<T> getByApplicationCodesOnly(
            Class<T> dtoType, Long applicationCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            // The order of these nine columns is the order fillModuleList reads by index from 1 to
            // 9, so the two lists must stay aligned.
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
     * Builds one dtoType instance per result row through its no-argument constructor and fills it
     * by column position; a null result set gives an empty list.
     */
    private <T extends Module> List<T> fillModuleList(Class<T> dtoType,
            ResultSet rs) throws SQLException {

        List<T> moduleList = new ArrayList<T>();
        T module;

        if (rs != null) {

            while (rs.next()) {

                module = null;
                try {
                    module = dtoType.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // JDBC getLong returns 0 for SQL NULL, so any NULL in these columns arrives in the
                // object as 0.
                module.setCode(rs.getLong(1));
                module.setIndex(rs.getLong(2));

                module.setViewFlag(rs.getLong(3));
                module.setLeaf(rs.getLong(4));
                module.setTreeLevel(rs.getLong(5));
                module.setFirstParentCode(rs.getLong(6));

                module.setApplicationCode(rs.getLong(7));
                // The parent code is checked with getObject first so that a top-level module keeps
                // a null parent rather than 0.
                module.setParentCode((rs.getObject(8) != null) ? rs.getLong(8) : null);
                module.setTechnologyCode(rs.getLong(9));

                moduleList.add(module);
            }
        }

        return moduleList;
    }
}
