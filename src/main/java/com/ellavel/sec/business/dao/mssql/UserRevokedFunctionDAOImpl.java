/*
 * Reads and maintains per-user revocations of the functions a security group grants, kept in
 * GN_SEC_USER_RVKD_FUNCTIONS on SQL Server. Each method builds one T-SQL statement in a
 * StringBuilder and binds its parameters by position. It runs the statement on the connection from
 * getConnection, maps any result rows through entityManager, and turns an SQLException into a
 * DAOException with getWrappedException. Reads find what a group grants to a user as the grant
 * rows that have no revocation row for that user. Deletes and bulk inserts join revocations to
 * GN_SEC_GROUP_GRANTED_FUNCTIONS and to the application, module or business-object tables, and
 * some widen the group or module to its whole subtree with a recursive CTE. No fields are declared
 * here, so the methods rely only on what DAODbObject provides.
 */
package com.ellavel.sec.business.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.UserRevokedFunctionDAO;
import com.ellavel.sec.business.dto.reports.UserRulesGroupSearchDTO;
import com.ellavel.sec.business.entity.Application;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.GroupFunction;
import com.ellavel.sec.business.entity.Module;
import com.ellavel.sec.business.entity.UserRevokedFunction;
import com.ellavel.sec.business.entity.UserRevokedFunctionPK;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Extends DAODbObject for getConnection, entityManager, the setLong and setInt binders,
 * getWrappedException and cleanDbResources, which the methods below use in the same pattern: open
 * the statement in try, wrap SQL errors in catch, and release the statement and result set in
 * finally.
 */
public class UserRevokedFunctionDAOImpl extends DAODbObject implements UserRevokedFunctionDAO {

    //SELECT APPS
    @Override
    public <T extends Application> List<T> getGrantedApplications(Class<T> dtoType, Long groupCode, Long userCode, String applicationNameFilter) throws DAOException {
        // Returns the applications named by application-level grant rows of groupCode that
        // userCode has not revoked. The connection from getConnection is not closed in this
        // method; only rs and ps are handed to cleanDbResources, in a finally block that runs both
        // on success and after an exception.
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<T> result = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Application.class, "APP", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GGAPP");
            // The user test sits in the ON clause on purpose. There, the LEFT JOIN matches only
            // this user's revocation of the same group function, and other users' revocations
            // cannot remove a grant row. If USER_CODE = ? moved to WHERE, every unrevoked row
            // would be dropped, because its URAPP columns are NULL and NULL never equals the bound
            // code.
            sBuilder.append(" LEFT JOIN");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URAPP");
            sBuilder.append(" ON");
            sBuilder.append(" GGAPP.GROUP_CODE = URAPP.GRPFUNCTIONGROUP_CODE");
            sBuilder.append(" AND GGAPP.GRPFUNCTION_SERIAL = URAPP.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND URAPP.USER_CODE = ?");
            sBuilder.append(" JOIN");
            sBuilder.append(" GN_SEC_APPLICATIONS APP");
            sBuilder.append(" ON GGAPP.APPLICATION_CODE = APP.APPLICATION_CODE");
            // URAPP.GRPFUNCTION_SERIAL IS NULL makes the left join an anti-join, keeping only
            // grant rows with no matching revocation. The inner JOIN to GN_SEC_APPLICATIONS above
            // already dropped grant rows whose APPLICATION_CODE is NULL, such as module-level or
            // object-level grants.
            sBuilder.append(" WHERE GGAPP.GROUP_CODE = ? AND URAPP.GRPFUNCTION_SERIAL IS NULL");
            sBuilder.append(" AND");
            // The name filter is optional: with a null value, ? IS NULL is true for every row.
            // LIKE receives the value exactly as given, so the caller supplies any wildcards. For
            // example, "Pay%" matches every name that begins with Pay, while "Pay" matches only
            // that exact name.
            sBuilder.append(" (? IS NULL OR APP.APPLICATION_NAME LIKE ?)");
            ps = connection.prepareStatement(sBuilder.toString());

            // Bind order follows the placeholders as they appear in the text. The user code in the
            // join comes first, the group code in WHERE second, and the name filter fills both
            // slots of its optional test.
            setLong(ps, 1, userCode);
            setLong(ps, 2, groupCode);
            ps.setString(3, applicationNameFilter);
            ps.setString(4, applicationNameFilter);

            rs = ps.executeQuery();
            // The alias passed to fillDTOsList is the same "APP" used in appendEntitySelect when
            // the select list was built, and the two must stay in step if either is changed.
            result =  entityManager.fillDTOsList(dtoType, Application.class, "APP", rs);
        } catch (SQLException e) {
            // getWrappedException converts the SQLException into the DAOException that this method
            // throws. The finally block still runs afterwards, so the statement and result set are
            // released on the error path too.
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
        return result;
    }

    /**
     * Removes object-level revocations for every user, with no user filter. It targets grants that
     * groupCode or any group below it gives on business objects of top-level module objects in
     * applicationCode's modules. Revocations of application-level and module-level grants are left
     * in place; the two-argument deleteRevokedModulesInApplication handles module-level ones.
     */
    @Override
    public void deleteRevokedObjectsInApplication(Long groupCode, Long applicationCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        try {
            // The recursive CTE collects groupCode and all its descendants. The anchor selects the
            // group itself, and each pass adds groups whose PARENT_GROUP is already in the set.
            // For example, group 5 with child 7 and grandchild 9 yields 5, 7 and 9. A cycle in
            // PARENT_GROUP would keep the recursion running until SQL Server's recursion limit
            // stops the statement with an error.
            StringBuilder sBuilder = new StringBuilder("WITH n_GN_SEC_GROUPS(GROUP_CODE,PARENT_GROUP) AS(");
            sBuilder.append(" SELECT s.GROUP_CODE,s.PARENT_GROUP");
            sBuilder.append(" FROM GN_SEC_GROUPS s");
            sBuilder.append(" WHERE s.GROUP_CODE = ?");
            sBuilder.append(" UNION ALL");
            sBuilder.append(" SELECT np1.GROUP_CODE,np1.PARENT_GROUP");
            sBuilder.append(" FROM GN_SEC_GROUPS np1,n_GN_SEC_GROUPS n");
            sBuilder.append(" WHERE n.GROUP_CODE = np1.PARENT_GROUP");
            sBuilder.append(" )");
            // DELETE table FROM with a join list is T-SQL syntax. Every revocation row that
            // satisfies the whole join below is removed, and a row reached by several join paths
            // is still deleted only once.
            sBuilder.append(" DELETE GN_SEC_USER_RVKD_FUNCTIONS");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS RF");
            sBuilder.append(",GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
            sBuilder.append(",GN_SEC_BSN_OBJECTS BO");
            sBuilder.append(",GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(",GN_SEC_APPLICATION_MODULES AM");
            sBuilder.append(",n_GN_SEC_GROUPS GRP");
            sBuilder.append(" WHERE");
            sBuilder.append(" AM.APPLICATION_CODE=?");
            sBuilder.append(" AND MO.APPMODULE_CODE = AM.APPMODULE_CODE");
            // Only module objects with no PARENT_MODOBJECT are joined. Revocations of grants on
            // business objects under nested module objects therefore stay untouched.
            sBuilder.append(" AND MO.PARENT_MODOBJECT IS NULL");
            sBuilder.append(" AND BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");
            sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM IS NOT NULL");
            sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM = BO.BSNOBJECT_CODE");
            sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
            // A revocation row refers to its grant row through the pair GRPFUNCTION_SERIAL and
            // GRPFUNCTIONGROUP_CODE, and the join uses both columns of that pair.
            sBuilder.append(" AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE");

            ps = connection.prepareStatement(sBuilder.toString());

            // The CTE's placeholder comes first in the text, so groupCode is bound at 1 and
            // applicationCode at 2, although the method declares them in the same order only by
            // coincidence of position.
            setLong(ps, 1, groupCode);
            setLong(ps, 2, applicationCode);

            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }

    /**
     * Removes module-level revocations for every user: grant rows in groupCode or its descendant
     * groups whose APPMODULE_CODE is a module of applicationCode. It uses the same group-tree CTE
     * and tree-wide scope as the two-argument deleteRevokedObjectsInApplication. Object-level and
     * application-level grants keep their revocations.
     */
    @Override
    public void deleteRevokedModulesInApplication(Long groupCode, Long applicationCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("WITH n_GN_SEC_GROUPS(GROUP_CODE,PARENT_GROUP) AS(");
            sBuilder.append(" SELECT s.GROUP_CODE,s.PARENT_GROUP");
            sBuilder.append(" FROM GN_SEC_GROUPS s");
            sBuilder.append(" WHERE s.GROUP_CODE = ?");
            sBuilder.append(" UNION ALL");
            sBuilder.append(" SELECT np1.GROUP_CODE,np1.PARENT_GROUP");
            sBuilder.append(" FROM GN_SEC_GROUPS np1,n_GN_SEC_GROUPS n");
            sBuilder.append(" WHERE n.GROUP_CODE = np1.PARENT_GROUP");
            sBuilder.append(" )");
            sBuilder.append(" DELETE GN_SEC_USER_RVKD_FUNCTIONS");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS RF");
            sBuilder.append(",GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
            sBuilder.append(",GN_SEC_APPLICATION_MODULES AM");
            sBuilder.append(",n_GN_SEC_GROUPS GRP");
            sBuilder.append(" WHERE");
            sBuilder.append(" AM.APPLICATION_CODE=?");
            // Requiring APPMODULE_CODE selects only module-level grant rows. The equality on the
            // next line would also reject NULLs, since NULL equals nothing.
            sBuilder.append(" AND GF.APPMODULE_CODE IS NOT NULL");
            sBuilder.append(" AND GF.APPMODULE_CODE = AM.APPMODULE_CODE");
            sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
            sBuilder.append(" AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            setLong(ps, 2, applicationCode);

            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }

    /**
     * Removes revocations of application-level grants on applicationCode in groupCode and all
     * groups below it. It acts for one user, or for every user when userCode is null.
     */
    @Override
    public void deleteRevokedApplication(Long groupCode, Long userCode, Long applicationCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("WITH n_GN_SEC_GROUPS(GROUP_CODE,PARENT_GROUP) AS(");
            sBuilder.append(" SELECT s.GROUP_CODE,s.PARENT_GROUP");
            sBuilder.append(" FROM GN_SEC_GROUPS s");
            sBuilder.append(" WHERE s.GROUP_CODE = ?");
            sBuilder.append(" UNION ALL");
            sBuilder.append(" SELECT np1.GROUP_CODE,np1.PARENT_GROUP");
            sBuilder.append(" FROM GN_SEC_GROUPS np1,n_GN_SEC_GROUPS n");
            sBuilder.append(" WHERE n.GROUP_CODE = np1.PARENT_GROUP");
            sBuilder.append(" )");
            sBuilder.append(" DELETE GN_SEC_USER_RVKD_FUNCTIONS");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS RF");
            sBuilder.append(",GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
            sBuilder.append(",n_GN_SEC_GROUPS GRP");
            sBuilder.append(" WHERE");
            sBuilder.append(" GF.APPLICATION_CODE IS NOT NULL");
            sBuilder.append(" AND GF.APPLICATION_CODE =?");
            sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
            sBuilder.append(" AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE");
            // This is an optional user filter. When userCode is null, ? IS NULL is true, so every
            // user's revocations in scope are deleted. Otherwise only rows with USER_CODE equal to
            // userCode are deleted.
            sBuilder.append(" AND (? IS NULL OR RF.USER_CODE =?)");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            setLong(ps, 2, applicationCode);
            // The null case binds through setObject with no SQL type, so both placeholders carry
            // SQL NULL. The non-null case binds the same code once for each placeholder of the
            // pair.
            if (userCode != null) {
                setLong(ps, 3, userCode);
                setLong(ps, 4, userCode);
            } else {
                ps.setObject(3, userCode);
                ps.setObject(4, userCode);
            }

            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }

    /**
     * Lists the modules of applicationCode that groupCode grants at module level and userCode has
     * not revoked. It uses the same anti-join shape as getGrantedApplications, with the user test
     * kept in the ON clause.
     */
    @Override
    public <T extends Module> List<T> getGrantedModulesInApplication(Class<T> dtoType, Long groupCode, Long userCode, Long applicationCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<T> result = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Module.class, "APPM", sBuilder);
            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
            sBuilder.append(" LEFT JOIN");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
            sBuilder.append(" ON");
            sBuilder.append(" GRPGF.GROUP_CODE = URF.GRPFUNCTIONGROUP_CODE");
            sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = URF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND URF.USER_CODE = ?");
            sBuilder.append(" JOIN");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
            // Joining on APPMODULE_CODE keeps only module-level grant rows. Only groupCode's own
            // grant rows are read; unlike the deletes, no descendant groups are included.
            sBuilder.append(" ON GRPGF.APPMODULE_CODE = APPM.APPMODULE_CODE");
            sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");
            sBuilder.append(" AND APPM.APPLICATION_CODE = ?");
            sBuilder.append(" AND URF.GRPFUNCTION_SERIAL IS NULL");
            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, userCode);
            setLong(ps, 2, groupCode);
            setLong(ps, 3, applicationCode);

            rs = ps.executeQuery();
            result =  entityManager.fillDTOsList(dtoType, Module.class, "APPM", rs);
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
        return result;
    }

    /**
     * Same as getGrantedModulesInApplication but limited to one level of the module list, chosen
     * by firstParent.
     */
    @Override
    public <T extends Module> List<T> getGrantedModulesLevelInApplication(Class<T> dtoType, Long groupCode,
            Long userCode, Long applicationCode, Long firstParent) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<T> result = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Module.class, "APPM", sBuilder);
            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
            sBuilder.append(" LEFT JOIN");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
            sBuilder.append(" ON");
            sBuilder.append(" GRPGF.GROUP_CODE = URF.GRPFUNCTIONGROUP_CODE");
            sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = URF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND URF.USER_CODE = ?");
            sBuilder.append(" JOIN");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
            sBuilder.append(" ON GRPGF.APPMODULE_CODE = APPM.APPMODULE_CODE");
            sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");
            sBuilder.append(" AND APPM.APPLICATION_CODE = ?");
            // ISNULL picks the comparison value. With firstParent 3, only modules whose
            // FIRST_PARENT is 3 are kept. With firstParent null, the test becomes FIRST_PARENT =
            // APPMODULE_CODE, so only modules whose FIRST_PARENT holds their own code are kept.
            sBuilder.append(" AND APPM.FIRST_PARENT = ISNULL(?, APPM.APPMODULE_CODE)");
            sBuilder.append(" AND URF.GRPFUNCTION_SERIAL IS NULL");
            ps = connection.prepareStatement(sBuilder.toString());

            // Four placeholders in text order: the user in the join, then the group, the
            // application and firstParent in WHERE.
            setLong(ps, 1, userCode);
            setLong(ps, 2, groupCode);
            setLong(ps, 3, applicationCode);
            setLong(ps, 4, firstParent);

            rs = ps.executeQuery();
            result =  entityManager.fillDTOsList(dtoType, Module.class, "APPM", rs);
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
        return result;
    }

    /**
     * Lists business objects of moduleCode that have no PARENT_BSNOBJECT, that groupCode grants at
     * object level, and that userCode has not revoked. A business object reaches its module
     * through GN_SEC_MODULE_OBJECTS, so the join path runs from grant row to business object to
     * module object to module.
     */
    @Override
    public <T extends BsnObject> List<T> getGrantedObjectsInModule(Class<T> dtoType, Long groupCode, Long userCode, Long moduleCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<T> result = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(BsnObject.class, "BSNO", sBuilder);
            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
            sBuilder.append(" LEFT JOIN");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
            sBuilder.append(" ON");
            sBuilder.append(" GRPGF.GROUP_CODE = URF.GRPFUNCTIONGROUP_CODE");
            sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = URF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND URF.USER_CODE = ?");
            sBuilder.append(" JOIN");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BSNO");
            sBuilder.append(" ON GRPGF.BSNOBJECT_GRANTEDFORM = BSNO.BSNOBJECT_CODE");
            sBuilder.append(" JOIN");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MODO");
            sBuilder.append(" ON BSNO.MODOBJECT_CODE = MODO.MODOBJECT_CODE");
            sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");
            sBuilder.append(" AND MODO.APPMODULE_CODE = ?");
            // Only business objects with no parent are returned, so objects nested under another
            // business object are never listed by this method.
            sBuilder.append(" AND BSNO.PARENT_BSNOBJECT IS NULL");
            sBuilder.append(" AND URF.GRPFUNCTION_SERIAL IS NULL");
            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, userCode);
            setLong(ps, 2, groupCode);
            setLong(ps, 3, moduleCode);

            rs = ps.executeQuery();
            result =  entityManager.fillDTOsList(dtoType, BsnObject.class, "BSNO", rs);
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
        return result;
    }

    /**
     * Removes object-level revocations for top-level module objects in moduleCode and every module
     * below it. The scope covers groupCode and all its descendant groups, for one user or for all
     * users when userCode is null.
     */
    @Override
    public void deleteRevokedObjectsInModuleTree(Long groupCode, Long userCode, Long moduleCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("WITH");
            sBuilder.append(" n_GN_SEC_GROUPS(GROUP_CODE,PARENT_GROUP) AS(");
            sBuilder.append(" SELECT s.GROUP_CODE,s.PARENT_GROUP");
            sBuilder.append(" FROM GN_SEC_GROUPS s");
            sBuilder.append(" WHERE s.GROUP_CODE = ?");
            sBuilder.append(" UNION ALL");
            sBuilder.append(" SELECT np1.GROUP_CODE,np1.PARENT_GROUP");
            sBuilder.append(" FROM GN_SEC_GROUPS np1,n_GN_SEC_GROUPS n");
            sBuilder.append(" WHERE n.GROUP_CODE = np1.PARENT_GROUP");
            sBuilder.append(" )");
            // The second CTE walks modules downward the same way the first walks groups. It starts
            // at moduleCode and then adds each module whose PARENT_APPMODULE_CODE is already
            // collected. For example, module 20 with children 21 and 22, and 21 having child 30,
            // yields 20, 21, 22 and 30.
            sBuilder.append(",n_GN_SEC_APPLICATION_MODULES(APPMODULE_CODE,PARENT_APPMODULE_CODE) AS(");
            sBuilder.append(" SELECT s.APPMODULE_CODE,s.PARENT_APPMODULE_CODE");
            sBuilder.append(" FROM GN_SEC_APPLICATION_MODULES s");
            sBuilder.append(" WHERE s.APPMODULE_CODE = ?");
            sBuilder.append(" UNION ALL");
            sBuilder.append(" SELECT np1.APPMODULE_CODE,np1.PARENT_APPMODULE_CODE");
            sBuilder.append(" FROM GN_SEC_APPLICATION_MODULES np1,n_GN_SEC_APPLICATION_MODULES n");
            sBuilder.append(" WHERE n.APPMODULE_CODE = np1.PARENT_APPMODULE_CODE");
            sBuilder.append(" )");
            sBuilder.append(" DELETE GN_SEC_USER_RVKD_FUNCTIONS");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS RF");
            sBuilder.append(",GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
            sBuilder.append(",GN_SEC_BSN_OBJECTS BO");
            sBuilder.append(",GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(",n_GN_SEC_APPLICATION_MODULES AM");
            sBuilder.append(",n_GN_SEC_GROUPS GRP");
            sBuilder.append(" WHERE");
            sBuilder.append(" MO.APPMODULE_CODE = AM.APPMODULE_CODE");
            sBuilder.append(" AND MO.PARENT_MODOBJECT IS NULL");
            sBuilder.append(" AND BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");
            sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM IS NOT NULL");
            sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM = BO.BSNOBJECT_CODE");
            sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
            sBuilder.append(" AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE");
            sBuilder.append(" AND (? IS NULL OR RF.USER_CODE =?)");

            ps = connection.prepareStatement(sBuilder.toString());

            // Placeholders are numbered across both CTEs and the DELETE in text order: the group
            // code at 1, the module code at 2, then the two slots of the optional user filter.
            setLong(ps, 1, groupCode);
            setLong(ps, 2, moduleCode);
            if (userCode != null) {
                setLong(ps, 3, userCode);
                setLong(ps, 4, userCode);
            } else {
                ps.setObject(3, userCode);
                ps.setObject(4, userCode);
            }

            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }

    /**
     * Removes module-level revocations for moduleCode and all modules below it, across groupCode
     * and its descendant groups. It acts for one user, or for all users when userCode is null, and
     * uses the same two CTEs and bind order as deleteRevokedObjectsInModuleTree.
     */
    @Override
    public void deleteRevokedModuleTree(Long groupCode, Long userCode, Long moduleCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("WITH");
            sBuilder.append(" n_GN_SEC_GROUPS(GROUP_CODE,PARENT_GROUP) AS(");
            sBuilder.append(" SELECT s.GROUP_CODE,s.PARENT_GROUP");
            sBuilder.append(" FROM GN_SEC_GROUPS s");
            sBuilder.append(" WHERE s.GROUP_CODE = ?");
            sBuilder.append(" UNION ALL");
            sBuilder.append(" SELECT np1.GROUP_CODE,np1.PARENT_GROUP");
            sBuilder.append(" FROM GN_SEC_GROUPS np1,n_GN_SEC_GROUPS n");
            sBuilder.append(" WHERE n.GROUP_CODE = np1.PARENT_GROUP");
            sBuilder.append(" )");
            sBuilder.append(",n_GN_SEC_APPLICATION_MODULES(APPMODULE_CODE,PARENT_APPMODULE_CODE) AS(");
            sBuilder.append(" SELECT s.APPMODULE_CODE,s.PARENT_APPMODULE_CODE");
            sBuilder.append(" FROM GN_SEC_APPLICATION_MODULES s");
            sBuilder.append(" WHERE s.APPMODULE_CODE = ?");
            sBuilder.append(" UNION ALL");
            sBuilder.append(" SELECT np1.APPMODULE_CODE,np1.PARENT_APPMODULE_CODE");
            sBuilder.append(" FROM GN_SEC_APPLICATION_MODULES np1,n_GN_SEC_APPLICATION_MODULES n");
            sBuilder.append(" WHERE n.APPMODULE_CODE = np1.PARENT_APPMODULE_CODE");
            sBuilder.append(" )");
            sBuilder.append(" DELETE GN_SEC_USER_RVKD_FUNCTIONS");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS RF");
            sBuilder.append(",GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
            sBuilder.append(",n_GN_SEC_APPLICATION_MODULES AM");
            sBuilder.append(",n_GN_SEC_GROUPS GRP");
            sBuilder.append(" WHERE");
            sBuilder.append(" GF.APPMODULE_CODE IS NOT NULL");
            sBuilder.append(" AND GF.APPMODULE_CODE = AM.APPMODULE_CODE");
            sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
            sBuilder.append(" AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE");
            sBuilder.append(" AND (? IS NULL OR RF.USER_CODE =?)");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            setLong(ps, 2, moduleCode);
            if (userCode != null) {
                setLong(ps, 3, userCode);
                setLong(ps, 4, userCode);
            } else {
                ps.setObject(3, userCode);
                ps.setObject(4, userCode);
            }

            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }

    /**
     * Deletes userCode's revocations. When groupCode is given, only revocations of grants
     * belonging to that group are removed; a null groupCode removes the user's revocations in
     * every group. The filter is on GRPFUNCTIONGROUP_CODE, the group of the revoked grant, not on
     * USERGRPGROUP_CODE. No descendant groups are added.
     */
    @Override
    public void deleteUserRevokedFunctions(Long groupCode, Long userCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("DELETE GN_SEC_USER_RVKD_FUNCTIONS");
            sBuilder.append(" WHERE");
            sBuilder.append(" (? IS NULL OR GRPFUNCTIONGROUP_CODE =?)");
            sBuilder.append(" AND USER_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            // A null groupCode is bound through setObject so both slots hold SQL NULL and the
            // group test passes for every row. A non-null code is bound into both slots. The user
            // code is always bound at the third placeholder.
            if (groupCode != null) {
                setLong(ps, 1, groupCode);
                setLong(ps, 2, groupCode);
            } else {
                ps.setObject(1, groupCode);
                ps.setObject(2, groupCode);
            }
            setLong(ps, 3, userCode);

            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }

    /**
     * Inserts one revocation row from the six values carried by the entity. The user's group and
     * the group owning the revoked grant are stored in separate columns; the bulk add methods
     * below write groupCode into both.
     */
    @Override
    public void add(UserRevokedFunction userRevokedFunction) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO ");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS");
            sBuilder.append(" (");
            sBuilder.append(" USER_CODE,");
            sBuilder.append(" USERGRPGROUP_CODE,");
            sBuilder.append(" GRPFUNCTION_SERIAL,");
            sBuilder.append(" GRPFUNCTIONGROUP_CODE,");
            sBuilder.append(" ASSIGNER_GROUP,");
            sBuilder.append(" ASSIGNER_USER");
            sBuilder.append(" )");
            sBuilder.append(" VALUES");
            sBuilder.append(" (");
            sBuilder.append(" ?, ?, ?, ?, ?, ?");
            sBuilder.append(" ) ");

            ps = connection.prepareStatement(sBuilder.toString());

            // The getter order must match the column list: user, user's group, function serial,
            // function's group, assigner group, assigner user.
            setLong(ps, 1, userRevokedFunction.getUserCode());
            setLong(ps, 2, userRevokedFunction.getUserGroupCode());
            setLong(ps, 3, userRevokedFunction.getFunctionSerial());
            setLong(ps, 4, userRevokedFunction.getFunctionGroupCode());
            setLong(ps, 5, userRevokedFunction.getAssignerGroupCode());
            setLong(ps, 6, userRevokedFunction.getAssignerUserCode());

            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }

    /**
     * Deletes one revocation selected by all four key columns, read straight from the public
     * fields of UserRevokedFunctionPK. If no row matches, executeUpdate changes nothing and no
     * error is raised.
     */
    @Override
    public void delete(UserRevokedFunctionPK userRevokedFunctionPK) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("DELETE GN_SEC_USER_RVKD_FUNCTIONS");
            sBuilder.append(" WHERE");
            sBuilder.append(" USER_CODE = ?");
            sBuilder.append(" AND USERGRPGROUP_CODE = ?");
            sBuilder.append(" AND GRPFUNCTION_SERIAL = ?");
            sBuilder.append(" AND GRPFUNCTIONGROUP_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, userRevokedFunctionPK.userCode);
            setLong(ps, 2, userRevokedFunctionPK.userGroupCode);
            setLong(ps, 3, userRevokedFunctionPK.functionSerial);
            setLong(ps, 4, userRevokedFunctionPK.functionGroupCode);

            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }

    /**
     * Clears every user's revocations of grants in groupCode and its descendant groups, narrowed
     * by whichever of applicationCode, moduleCode and objectCode are given. For example, with
     * applicationCode 3 and the other two null, every revocation of grants with APPLICATION_CODE 3
     * in the tree is removed. With all three null, every revocation of any grant in the tree is
     * removed.
     */
    @Override
    public void deleteFunctionForUsersInGroupTree(Long groupCode, Long applicationCode, Long moduleCode, Long objectCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("WITH");
            sBuilder.append(" n_GN_SEC_GROUPS(GROUP_CODE,PARENT_GROUP) AS(");
            sBuilder.append(" SELECT s.GROUP_CODE,s.PARENT_GROUP");
            sBuilder.append(" FROM GN_SEC_GROUPS s");
            sBuilder.append(" WHERE s.GROUP_CODE = ?");
            sBuilder.append(" UNION ALL");
            sBuilder.append(" SELECT np1.GROUP_CODE,np1.PARENT_GROUP");
            sBuilder.append(" FROM GN_SEC_GROUPS np1,n_GN_SEC_GROUPS n");
            sBuilder.append(" WHERE n.GROUP_CODE = np1.PARENT_GROUP");
            sBuilder.append(" )");
            sBuilder.append(" DELETE GN_SEC_USER_RVKD_FUNCTIONS");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS RF");
            sBuilder.append(",GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
            sBuilder.append(",n_GN_SEC_GROUPS GRP");
            sBuilder.append(" WHERE");
            // Each of the three filters uses the nullable pair pattern. The seven placeholders are
            // therefore the group code for the CTE, followed by the application, module and object
            // pairs in that order.
            sBuilder.append(" (? IS NULL OR GF.APPLICATION_CODE =?)");
            sBuilder.append(" AND (? IS NULL OR GF.APPMODULE_CODE =?)");
            sBuilder.append(" AND (? IS NULL OR GF.BSNOBJECT_GRANTEDFORM =?)");
            sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
            sBuilder.append(" AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            // For each optional code, null is bound through setObject so its ? IS NULL test holds,
            // and a non-null code is bound into both slots of its pair.
            if (applicationCode != null) {
                setLong(ps, 2, applicationCode);
                setLong(ps, 3, applicationCode);
            } else {
                ps.setObject(2, applicationCode);
                ps.setObject(3, applicationCode);
            }
            if (moduleCode != null) {
                setLong(ps, 4, moduleCode);
                setLong(ps, 5, moduleCode);
            } else {
                ps.setObject(4, moduleCode);
                ps.setObject(5, moduleCode);
            }
            if (objectCode != null) {
                setLong(ps, 6, objectCode);
                setLong(ps, 7, objectCode);
            } else {
                ps.setObject(6, objectCode);
                ps.setObject(7, objectCode);
            }
            
            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }

    /**
     * Finds a grant row of groupCode that userCode has revoked, narrowed by the optional
     * application, module and object codes, and builds it as dtoType. It returns null when no row
     * matches. When several rows match, only the first is used, in whatever order the server
     * returns, since the query has no ORDER BY.
     */
    @Override
    public <T extends GroupFunction> GroupFunction get(Class<T> dtoType, Long groupCode, Long userCode, Long applicationCode, Long moduleCode, Long objectCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(GroupFunction.class, "GRPGF", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF,");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
            sBuilder.append(" WHERE");
            // Here the join to revocations is inner, the reverse of the granted-list reads. Only
            // grant rows that have a revocation by userCode qualify.
            sBuilder.append(" GRPGF.GROUP_CODE = ?");
            sBuilder.append(" AND URF.USER_CODE = ?");
            sBuilder.append(" AND URF.GRPFUNCTION_SERIAL = GRPGF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND URF.GRPFUNCTIONGROUP_CODE = GRPGF.GROUP_CODE");
            sBuilder.append(" AND (? IS NULL OR GRPGF.APPLICATION_CODE = ?)");
            sBuilder.append(" AND (? IS NULL OR GRPGF.APPMODULE_CODE = ?)");
            sBuilder.append(" AND (? IS NULL OR GRPGF.BSNOBJECT_GRANTEDFORM = ?)");

            ps = connection.prepareStatement(sBuilder.toString());

            // Placeholders in order: group, user, then the application, module and object codes,
            // each bound into both slots of its optional test.
            setLong(ps, 1, groupCode);
            setLong(ps, 2, userCode);
            setLong(ps, 3, applicationCode);
            setLong(ps, 4, applicationCode);
            setLong(ps, 5, moduleCode);
            setLong(ps, 6, moduleCode);
            setLong(ps, 7, objectCode);
            setLong(ps, 8, objectCode);

            rs = ps.executeQuery();

            // rs.next() moves to the first row, and fillDTO then reads that current row. Any
            // further rows are left unread.
            if (!rs.next()) {
                return null;
            }
            return (GroupFunction) entityManager.fillDTO(dtoType, GroupFunction.class, "GRPGF", rs);
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
    }

    /**
     * Copies module-level revocations from the logged-in user to a target user. For each module of
     * applicationCode that loggedInUserCode has revoked in loggedInGroupCode, every grant row of
     * groupCode on that module gets a new revocation row for userCode. The new rows store
     * groupCode as both the user's group and the grant's group, and record the logged-in group and
     * user as assigners.
     */
    @Override
    public void addRevokedModulesInApplication(Long groupCode, Long userCode, Long loggedInGroupCode, Long loggedInUserCode, Long applicationCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS");
            sBuilder.append(" (");
            sBuilder.append(" USER_CODE, USERGRPGROUP_CODE, GRPFUNCTION_SERIAL,");
            sBuilder.append(" GRPFUNCTIONGROUP_CODE, ASSIGNER_GROUP, ASSIGNER_USER");
            sBuilder.append(" )");
            sBuilder.append(" SELECT");
            // Only GRPFUNCTION_SERIAL is taken from the selected grant rows. The other five values
            // are bound as constants, so each matching grant row of groupCode yields one inserted
            // row.
            sBuilder.append(" ?, ?, GF.GRPFUNCTION_SERIAL, ?, ?, ?");
            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
            sBuilder.append(" WHERE GF.GROUP_CODE = ?");
            sBuilder.append(" AND GF.APPMODULE_CODE IN");
            sBuilder.append(" ( ");
            // Inside the subquery, the alias GF names its own GN_SEC_GROUP_GRANTED_FUNCTIONS and
            // hides the outer GF. GF.APPMODULE_CODE here is therefore the logged-in group's grant,
            // not the target group's. The subquery filter matches the three-argument
            // deleteRevokedModulesInApplication called with the logged-in group and user.
            sBuilder.append(" SELECT GF.APPMODULE_CODE");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS RF,");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF,");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES AM,");
            sBuilder.append(" GN_SEC_GROUPS GRP");
            sBuilder.append(" WHERE");
            sBuilder.append(" GRP.GROUP_CODE = ?");
            sBuilder.append(" AND AM.APPLICATION_CODE= ?");
            sBuilder.append(" AND GF.APPMODULE_CODE IS NOT NULL");
            sBuilder.append(" AND GF.APPMODULE_CODE = AM.APPMODULE_CODE");
            sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
            sBuilder.append(" AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE");
            sBuilder.append(" AND RF.USER_CODE = ?");
            sBuilder.append(" ) ");

            ps = connection.prepareStatement(sBuilder.toString());

            // Nine placeholders in text order: the five inserted values, the target group in the
            // outer WHERE, then the logged-in group, the application and the logged-in user for
            // the subquery. For example, groupCode 10, userCode 7, loggedInGroupCode 2,
            // loggedInUserCode 1 and application 4 bind 7, 10, 10, 2, 1, 10, 2, 4, 1.
            setLong(ps, 1, userCode);
            setLong(ps, 2, groupCode);
            setLong(ps, 3, groupCode);
            setLong(ps, 4, loggedInGroupCode);
            setLong(ps, 5, loggedInUserCode);
            setLong(ps, 6, groupCode);
            setLong(ps, 7, loggedInGroupCode);
            setLong(ps, 8, applicationCode);
            setLong(ps, 9, loggedInUserCode);
            
            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }

    /**
     * Copies object-level revocations from the logged-in user to userCode. Every grant row of
     * groupCode on a business object that loggedInUserCode has revoked in loggedInGroupCode, among
     * top-level module objects of applicationCode, gets a revocation row for userCode. The
     * assigner and group columns are filled as in addRevokedModulesInApplication.
     */
    @Override
    public void addRevokedObjectsInApplication(Long groupCode, Long userCode, Long loggedInGroupCode, Long loggedInUserCode, Long applicationCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS");
            sBuilder.append(" (");
            sBuilder.append(" USER_CODE, USERGRPGROUP_CODE, GRPFUNCTION_SERIAL,");
            sBuilder.append(" GRPFUNCTIONGROUP_CODE, ASSIGNER_GROUP, ASSIGNER_USER");
            sBuilder.append(" )");
            sBuilder.append(" SELECT");
            sBuilder.append(" ?, ?, GF.GRPFUNCTION_SERIAL, ?, ?, ?");
            sBuilder.append(" FROM GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
            sBuilder.append(" WHERE GF.GROUP_CODE = ? ");
            // Matching is by business object code alone. A target grant row qualifies when it
            // names any object the subquery finds, whichever module object led to it.
            sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM IN");
            sBuilder.append(" ( ");
            sBuilder.append(" SELECT GF.BSNOBJECT_GRANTEDFORM");
            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS RF,");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF,");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BO,");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO,");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES AM,");
            sBuilder.append(" GN_SEC_GROUPS GRP");
            sBuilder.append(" WHERE");
            sBuilder.append(" GRP.GROUP_CODE = ?");
            sBuilder.append(" AND AM.APPLICATION_CODE= ?");
            sBuilder.append(" AND MO.APPMODULE_CODE = AM.APPMODULE_CODE");
            sBuilder.append(" AND MO.PARENT_MODOBJECT IS NULL");
            sBuilder.append(" AND BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");
            sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM IS NOT NULL");
            sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM = BO.BSNOBJECT_CODE");
            sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
            sBuilder.append(" AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE");
            sBuilder.append(" AND RF.USER_CODE = ?");
            sBuilder.append(" ) ");

            ps = connection.prepareStatement(sBuilder.toString());
            
            // Binding follows the same nine-slot layout as addRevokedModulesInApplication: the
            // five inserted values, the target group, then the logged-in group, the application
            // and the logged-in user.
            setLong(ps, 1, userCode);
            setLong(ps, 2, groupCode);
            setLong(ps, 3, groupCode);
            setLong(ps, 4, loggedInGroupCode);
            setLong(ps, 5, loggedInUserCode);
            setLong(ps, 6, groupCode);
            setLong(ps, 7, loggedInGroupCode);
            setLong(ps, 8, applicationCode);
            setLong(ps, 9, loggedInUserCode);
            
            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }

    /**
     * Deletes userCode's revocations of module-level grants on modules of applicationCode, limited
     * to groupCode itself. The plain GN_SEC_GROUPS join only requires that the group row exists,
     * unlike the two-argument overload, which walks descendant groups and ignores the user.
     */
    @Override
    public void deleteRevokedModulesInApplication(Long groupCode, Long userCode, Long applicationCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("DELETE GN_SEC_USER_RVKD_FUNCTIONS");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS RF,");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF,");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES AM,");
            sBuilder.append(" GN_SEC_GROUPS GRP");
            sBuilder.append(" WHERE");
            sBuilder.append(" GRP.GROUP_CODE = ?");
            sBuilder.append(" AND AM.APPLICATION_CODE= ?");
            sBuilder.append(" AND GF.APPMODULE_CODE IS NOT NULL");
            sBuilder.append(" AND GF.APPMODULE_CODE = AM.APPMODULE_CODE");
            sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
            sBuilder.append(" AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE");
            sBuilder.append(" AND RF.USER_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            // Three placeholders in text order: group, application, then user.
            setLong(ps, 1, groupCode);
            setLong(ps, 2, applicationCode);
            setLong(ps, 3, userCode);

            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }

    /**
     * Deletes userCode's revocations of object-level grants of groupCode on business objects of
     * top-level module objects in applicationCode's modules. Only the group itself is matched. The
     * join is the one getRevokedObjectsInApplication reads, so that method lists the objects whose
     * revocations this call removes.
     */
    @Override
    public void deleteRevokedObjectsInApplication(Long groupCode, Long userCode, Long applicationCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("DELETE GN_SEC_USER_RVKD_FUNCTIONS");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS RF,");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF,");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BO,");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO,");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES AM,");
            sBuilder.append(" GN_SEC_GROUPS GRP");
            sBuilder.append(" WHERE");
            sBuilder.append(" GRP.GROUP_CODE = ?");
            sBuilder.append(" AND AM.APPLICATION_CODE= ?");
            sBuilder.append(" AND MO.APPMODULE_CODE = AM.APPMODULE_CODE");
            sBuilder.append(" AND MO.PARENT_MODOBJECT IS NULL");
            sBuilder.append(" AND BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");
            sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM IS NOT NULL");
            sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM = BO.BSNOBJECT_CODE");
            sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
            sBuilder.append(" AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE");
            sBuilder.append(" AND RF.USER_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            setLong(ps, 2, applicationCode);
            setLong(ps, 3, userCode);

            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }

    /**
     * Copies object-level revocations within one module. Every grant row of groupCode on a
     * top-level business object of moduleCode that loggedInUserCode has revoked in
     * loggedInGroupCode gets a revocation row for userCode, with groupCode and the logged-in
     * assigners written as in the other add methods.
     */
    @Override
    public void addRevokedObjectsInModule(Long groupCode, Long userCode, Long loggedInGroupCode, Long loggedInUserCode, Long moduleCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS");
            sBuilder.append(" (");
            sBuilder.append(" USER_CODE, USERGRPGROUP_CODE, GRPFUNCTION_SERIAL,");
            sBuilder.append(" GRPFUNCTIONGROUP_CODE, ASSIGNER_GROUP, ASSIGNER_USER");
            sBuilder.append(" )");
            sBuilder.append(" SELECT");
            sBuilder.append(" ?, ?, GF.GRPFUNCTION_SERIAL, ?, ?, ?");
            sBuilder.append(" FROM GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
            sBuilder.append(" WHERE GF.GROUP_CODE = ?");
            sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM IN");
            sBuilder.append(" ( ");
            // The subquery uses its own aliases GRPGF and URF, so the outer GF is not hidden here.
            // The conditions are those of deleteRevokedObjectsInModule applied to the logged-in
            // group and user.
            sBuilder.append(" SELECT GRPGF.BSNOBJECT_GRANTEDFORM");
            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MODO,");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BSNO,");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF,");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
            sBuilder.append(" WHERE");
            sBuilder.append(" GRPGF.BSNOBJECT_GRANTEDFORM = BSNO.BSNOBJECT_CODE");
            sBuilder.append(" AND BSNO.MODOBJECT_CODE = MODO.MODOBJECT_CODE");
            sBuilder.append(" AND MODO.APPMODULE_CODE = ?");
            sBuilder.append(" AND GRPGF.GROUP_CODE= ?");
            sBuilder.append(" AND BSNO.PARENT_BSNOBJECT IS NULL");
            sBuilder.append(" AND URF.USER_CODE = ?");
            sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = URF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND URF.GRPFUNCTIONGROUP_CODE = GRPGF.GROUP_CODE");
            sBuilder.append(" ) ");

            ps = connection.prepareStatement(sBuilder.toString());
            
            // Nine placeholders in text order: the five inserted values, the target group, then
            // the module, the logged-in group and the logged-in user for the subquery.
            setLong(ps, 1, userCode);
            setLong(ps, 2, groupCode);
            setLong(ps, 3, groupCode);
            setLong(ps, 4, loggedInGroupCode);
            setLong(ps, 5, loggedInUserCode);
            setLong(ps, 6, groupCode);
            setLong(ps, 7, moduleCode);
            setLong(ps, 8, loggedInGroupCode);
            setLong(ps, 9, loggedInUserCode);
            
            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }

    /**
     * Removes userCode's revocations of object-level grants of groupCode on business objects of
     * moduleCode that have no PARENT_BSNOBJECT. Only the group itself is matched, and only the
     * given module, with no descendant modules.
     */
    @Override
    public void deleteRevokedObjectsInModule(Long groupCode, Long userCode, Long moduleCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("DELETE GN_SEC_USER_RVKD_FUNCTIONS");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MODO,");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BSNO,");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF,");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
            sBuilder.append(" WHERE");
            sBuilder.append(" GRPGF.BSNOBJECT_GRANTEDFORM = BSNO.BSNOBJECT_CODE");
            sBuilder.append(" AND BSNO.MODOBJECT_CODE = MODO.MODOBJECT_CODE");
            sBuilder.append(" AND MODO.APPMODULE_CODE = ?");
            sBuilder.append(" AND GRPGF.GROUP_CODE= ?");
            sBuilder.append(" AND BSNO.PARENT_BSNOBJECT IS NULL");
            sBuilder.append(" AND URF.USER_CODE = ?");
            sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = URF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND URF.GRPFUNCTIONGROUP_CODE = GRPGF.GROUP_CODE");

            ps = connection.prepareStatement(sBuilder.toString());
            
            // The module code comes first because MODO.APPMODULE_CODE = ? is the first placeholder
            // in the WHERE clause, ahead of the group and the user.
            setLong(ps, 1, moduleCode);
            setLong(ps, 2, groupCode);
            setLong(ps, 3, userCode);
            
            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }

    /**
     * Lists business objects that groupCode grants at object level and userCode has revoked, for
     * top-level module objects of applicationCode's modules. The result is the reverse view of the
     * granted-object reads, built by inner-joining the revocation rows.
     */
    @Override
    public <T extends BsnObject> List<T> getRevokedObjectsInApplication(Class<T> dtoType, Long groupCode, Long userCode, Long applicationCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<T> result = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(BsnObject.class, "BO", sBuilder);
            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS RF,");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF,");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BO,");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO,");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES AM,");
            sBuilder.append(" GN_SEC_GROUPS GRP");
            sBuilder.append(" WHERE");
            sBuilder.append(" GRP.GROUP_CODE = ?");
            sBuilder.append(" AND AM.APPLICATION_CODE= ?");
            sBuilder.append(" AND MO.APPMODULE_CODE = AM.APPMODULE_CODE");
            sBuilder.append(" AND MO.PARENT_MODOBJECT IS NULL");
            sBuilder.append(" AND BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");
            sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM IS NOT NULL");
            sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM = BO.BSNOBJECT_CODE");
            sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
            sBuilder.append(" AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE");
            sBuilder.append(" AND RF.USER_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            setLong(ps, 2, applicationCode);
            setLong(ps, 3, userCode);

            rs = ps.executeQuery();
            result =  entityManager.fillDTOsList(dtoType, BsnObject.class, "BO", rs);
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
        return result;
    }

    /**
     * Removes userCode's revocations of module-level grants in groupCode for moduleCode and all
     * modules beneath it. Only the module tree is walked; the group is matched exactly as given.
     */
    @Override
    public void deleteRevokedSubModulesInModule(Long groupCode, Long userCode, Long moduleCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("WITH");
            sBuilder.append(" n_GN_SEC_APPLICATION_MODULES(APPMODULE_CODE,PARENT_APPMODULE_CODE) AS(");
            sBuilder.append(" SELECT s.APPMODULE_CODE,s.PARENT_APPMODULE_CODE");
            sBuilder.append(" FROM GN_SEC_APPLICATION_MODULES s");
            sBuilder.append(" WHERE s.APPMODULE_CODE = ?");
            sBuilder.append(" UNION ALL");
            sBuilder.append(" SELECT np1.APPMODULE_CODE,np1.PARENT_APPMODULE_CODE");
            sBuilder.append(" FROM GN_SEC_APPLICATION_MODULES np1,n_GN_SEC_APPLICATION_MODULES n");
            sBuilder.append(" WHERE n.APPMODULE_CODE = np1.PARENT_APPMODULE_CODE");
            sBuilder.append(" )");
            sBuilder.append(" DELETE GN_SEC_USER_RVKD_FUNCTIONS");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
            sBuilder.append(",GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
            sBuilder.append(",n_GN_SEC_APPLICATION_MODULES AM");
            sBuilder.append(",GN_SEC_GROUPS GRP");
            sBuilder.append(" WHERE");
            sBuilder.append(" GRP.GROUP_CODE = ?");
            sBuilder.append(" AND GF.APPMODULE_CODE IS NOT NULL");
            sBuilder.append(" AND GF.APPMODULE_CODE = AM.APPMODULE_CODE");
            sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
            sBuilder.append(" AND GF.GRPFUNCTION_SERIAL = URF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND GF.GROUP_CODE = URF.GRPFUNCTIONGROUP_CODE");
            sBuilder.append(" AND URF.USER_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            // The module CTE's placeholder precedes the WHERE clause, so the bind order is module,
            // group, user, unlike the method's parameter order.
            setLong(ps, 1, moduleCode);
            setLong(ps, 2, groupCode);
            setLong(ps, 3, userCode);

            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }

    /**
     * Returns moduleCode and its ancestor modules that groupCode grants at module level and
     * userCode has not revoked. It pairs the upward module walk with the usual anti-join on
     * revocations.
     */
    @Override
    public <T extends Module> List<T> getGrantedParentsForModule(Class<T> dtoType, Long groupCode, Long userCode, Long moduleCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<T> result = null;
        try {
            StringBuilder sBuilder = new StringBuilder("WITH");
            // The CTE column list and both of its SELECTs come from appendEntitySelectWithoutAlias
            // for Module. They therefore line up column for column, as UNION ALL requires, and a
            // change to Module's mapped columns reaches all three together.
            sBuilder.append(" n_GN_SEC_APPLICATION_MODULES(");
            entityManager.appendEntitySelectWithoutAlias(Module.class, sBuilder);
            sBuilder.append(") AS(");
            sBuilder.append(" SELECT ");
            entityManager.appendEntitySelectWithoutAlias(Module.class, "s", sBuilder);
            sBuilder.append(" FROM GN_SEC_APPLICATION_MODULES s");
            sBuilder.append(" WHERE s.APPMODULE_CODE = ?");
            sBuilder.append(" UNION ALL");
            sBuilder.append(" SELECT ");
            entityManager.appendEntitySelectWithoutAlias(Module.class, "np1", sBuilder);
            sBuilder.append(" FROM GN_SEC_APPLICATION_MODULES np1,n_GN_SEC_APPLICATION_MODULES n");
            // This join runs upward, unlike the downward module walks above: each pass adds the
            // parent of a module already collected. For module 12 under 4 under 1, the set is 12,
            // 4 and 1. The walk ends at a module whose PARENT_APPMODULE_CODE is NULL, because NULL
            // matches nothing.
            sBuilder.append(" WHERE n.PARENT_APPMODULE_CODE = np1.APPMODULE_CODE");
            sBuilder.append(" )");
            sBuilder.append(" SELECT ");
            entityManager.appendEntitySelect(Module.class, "APPM", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
            sBuilder.append(" LEFT JOIN");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
            sBuilder.append(" ON");
            sBuilder.append(" GRPGF.GROUP_CODE = URF.GRPFUNCTIONGROUP_CODE");
            sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = URF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND URF.USER_CODE = ?");
            sBuilder.append(" JOIN");
            sBuilder.append(" n_GN_SEC_APPLICATION_MODULES APPM");
            sBuilder.append(" ON GRPGF.APPMODULE_CODE = APPM.APPMODULE_CODE");
            sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");
            sBuilder.append(" AND URF.GRPFUNCTION_SERIAL IS NULL");
            ps = connection.prepareStatement(sBuilder.toString());

            // Bind order is module for the CTE, user for the join, then group in WHERE.
            setLong(ps, 1, moduleCode);
            setLong(ps, 2, userCode);
            setLong(ps, 3, groupCode);
            rs = ps.executeQuery();
            result =  entityManager.fillDTOsList(dtoType, Module.class, "APPM", rs);
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
        return result;
    }

    /**
     * Returns one page of the modules of the DTO's application that the group grants at module
     * level and the user has not revoked, sorted by a Module column chosen by the caller.
     * getModulesCountForUser repeats the same joins and filters to give the total, so a change to
     * one query must also go to the other.
     */
    @Override
    public List<Module> getModulesForUser(UserRulesGroupSearchDTO userRulesGroupSearchDTO) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Module> result = null;
        try {
            // ROW_NUMBER cannot be tested in the WHERE of the SELECT that computes it. The
            // numbered rows are therefore wrapped in the derived table rst and filtered outside
            // it.
            StringBuilder sBuilder = new StringBuilder("SELECT * FROM (");
            sBuilder.append(" SELECT ");
            entityManager.appendEntitySelectWithoutAlias(Module.class, "APPM", sBuilder);
            sBuilder.append(",ROW_NUMBER() OVER (ORDER BY ");
            // the sort column is concatenated into the SQL, so only plain identifiers are accepted
            if (userRulesGroupSearchDTO.getSortColumn() == null
                    || !userRulesGroupSearchDTO.getSortColumn().matches("\\w+"))
                sBuilder.append("APPM.APPMODULE_CODE");
            else {
                // A valid name is still prefixed with APPM., so it must be a column of
                // GN_SEC_APPLICATION_MODULES or the server rejects the query. DESC is added only
                // for a column the caller chose. The default APPMODULE_CODE order is always
                // ascending.
                sBuilder.append("APPM." + userRulesGroupSearchDTO.getSortColumn());
                if (!userRulesGroupSearchDTO.isSortAscending())
                    sBuilder.append(" DESC");
            }
            sBuilder.append(") n");
            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
            sBuilder.append(" LEFT JOIN");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
            sBuilder.append(" ON");
            sBuilder.append(" GRPGF.GROUP_CODE = URF.GRPFUNCTIONGROUP_CODE");
            sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = URF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND URF.USER_CODE = ?");
            sBuilder.append(" JOIN");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
            sBuilder.append(" ON GRPGF.APPMODULE_CODE = APPM.APPMODULE_CODE");
            sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");
            sBuilder.append(" AND APPM.APPLICATION_CODE = ?");
            sBuilder.append(" AND URF.GRPFUNCTION_SERIAL IS NULL");
            // The window is half-open: n runs from startIndex up to, but not including, startIndex
            // + rowCount. ROW_NUMBER starts at 1, so startIndex 11 with rowCount 10 returns rows
            // 11 to 20.
            sBuilder.append(" ) rst WHERE rst.n >= ? and rst.n < ?");

            ps = connection.prepareStatement(sBuilder.toString());

            // The user and application codes from the DTO are bound with setInt, while the group
            // code and both page bounds are bound with setLong.
            setInt(ps, 1, userRulesGroupSearchDTO.getUserCode());
            setLong(ps, 2, userRulesGroupSearchDTO.getGroupCode());
            setInt(ps, 3, userRulesGroupSearchDTO.getApplicationCode());
            setLong(ps, 4, Long.valueOf(userRulesGroupSearchDTO.getStartIndex()));
            setLong(ps, 5, Long.valueOf(userRulesGroupSearchDTO.getStartIndex() + userRulesGroupSearchDTO.getRowCount()));
            rs = ps.executeQuery();
            // The outer SELECT * reads from rst rather than from aliased tables. The rows are
            // therefore mapped with fillDTOsListWithoutAlias, matching the
            // appendEntitySelectWithoutAlias used to build the inner select list.
            result =  entityManager.fillDTOsListWithoutAlias(Module.class, Module.class, rs);
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
        return result;
    }

    /**
     * Counts the rows that getModulesForUser pages through, using the same user, group and
     * application bindings and the same joins and filters, without the row numbering or page
     * window.
     */
    @Override
    public int getModulesCountForUser(UserRulesGroupSearchDTO userRulesGroupSearchDTO) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder(" SELECT ");
            sBuilder.append(" COUNT(*)");
            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
            sBuilder.append(" LEFT JOIN");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
            sBuilder.append(" ON");
            sBuilder.append(" GRPGF.GROUP_CODE = URF.GRPFUNCTIONGROUP_CODE");
            sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = URF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND URF.USER_CODE = ?");
            sBuilder.append(" JOIN");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
            sBuilder.append(" ON GRPGF.APPMODULE_CODE = APPM.APPMODULE_CODE");
            sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");
            sBuilder.append(" AND APPM.APPLICATION_CODE = ?");
            sBuilder.append(" AND URF.GRPFUNCTION_SERIAL IS NULL");
            ps = connection.prepareStatement(sBuilder.toString());

            setInt(ps, 1, userRulesGroupSearchDTO.getUserCode());
            setLong(ps, 2, userRulesGroupSearchDTO.getGroupCode());
            setInt(ps, 3, userRulesGroupSearchDTO.getApplicationCode());
            rs = ps.executeQuery();

            // COUNT(*) with no GROUP BY returns one row even when nothing matches, so the count
            // normally comes from getInt. The zero branch covers a result set with no row.
            if (!rs.next()) {
                return 0;
            } else {
                return rs.getInt(1);
            }
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
    }

    /**
     * Returns one page of the business objects of the DTO's module that have no PARENT_BSNOBJECT,
     * that the group grants at object level, and that the user has not revoked. It has the same
     * row-numbered paging and sort handling as getModulesForUser, and its total comes from
     * getObjectsCountForUser.
     */
    @Override
    public List<BsnObject> getObjectsForUser(UserRulesGroupSearchDTO userRulesGroupSearchDTO) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<BsnObject> result = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT * FROM (");
            sBuilder.append(" SELECT ");
            entityManager.appendEntitySelectWithoutAlias(BsnObject.class, "BSNO", sBuilder);
            sBuilder.append(",ROW_NUMBER() OVER (ORDER BY ");
            // the sort column is concatenated into the SQL, so only plain identifiers are accepted
            if (userRulesGroupSearchDTO.getSortColumn() == null
                    || !userRulesGroupSearchDTO.getSortColumn().matches("\\w+"))
                sBuilder.append("BSNO.BSNOBJECT_CODE");
            else {
                // A valid name is prefixed with BSNO., so it must be a column of
                // GN_SEC_BSN_OBJECTS. DESC is added only for a column the caller chose, and the
                // default BSNOBJECT_CODE order is ascending.
                sBuilder.append("BSNO." + userRulesGroupSearchDTO.getSortColumn());
                if (!userRulesGroupSearchDTO.isSortAscending())
                    sBuilder.append(" DESC");
            }
            sBuilder.append(") n");
            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
            sBuilder.append(" LEFT JOIN");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
            sBuilder.append(" ON");
            sBuilder.append(" GRPGF.GROUP_CODE = URF.GRPFUNCTIONGROUP_CODE");
            sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = URF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND URF.USER_CODE = ?");
            sBuilder.append(" JOIN");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BSNO");
            sBuilder.append(" ON GRPGF.BSNOBJECT_GRANTEDFORM = BSNO.BSNOBJECT_CODE");
            sBuilder.append(" JOIN");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MODO");
            sBuilder.append(" ON BSNO.MODOBJECT_CODE = MODO.MODOBJECT_CODE");
            sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");
            sBuilder.append(" AND MODO.APPMODULE_CODE = ?");
            sBuilder.append(" AND BSNO.PARENT_BSNOBJECT IS NULL");
            sBuilder.append(" AND URF.GRPFUNCTION_SERIAL IS NULL");
            // The same half-open window as getModulesForUser: rows numbered from startIndex up to
            // startIndex + rowCount, exclusive.
            sBuilder.append(" ) rst WHERE rst.n >= ? and rst.n < ?");

            ps = connection.prepareStatement(sBuilder.toString());

            setInt(ps, 1, userRulesGroupSearchDTO.getUserCode());
            setLong(ps, 2, userRulesGroupSearchDTO.getGroupCode());
            // The module code for the MODO filter is read with getModuleCode and bound with
            // setInt, in the slot where the module query binds the application code.
            setInt(ps, 3, userRulesGroupSearchDTO.getModuleCode());
            setLong(ps, 4, Long.valueOf(userRulesGroupSearchDTO.getStartIndex()));
            setLong(ps, 5, Long.valueOf(userRulesGroupSearchDTO.getStartIndex() + userRulesGroupSearchDTO.getRowCount()));


            rs = ps.executeQuery();

            result =  entityManager.fillDTOsListWithoutAlias(BsnObject.class, BsnObject.class, rs);
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
        return result;
    }

    /**
     * Counts the rows that getObjectsForUser pages through, with the same joins, filters and
     * bindings.
     */
    @Override
    public int getObjectsCountForUser(UserRulesGroupSearchDTO userRulesGroupSearchDTO) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder(" SELECT ");
            sBuilder.append(" COUNT(*)");
            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
            sBuilder.append(" LEFT JOIN");
            sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS URF");
            sBuilder.append(" ON");
            sBuilder.append(" GRPGF.GROUP_CODE = URF.GRPFUNCTIONGROUP_CODE");
            sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = URF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND URF.USER_CODE = ?");
            sBuilder.append(" JOIN");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BSNO");
            sBuilder.append(" ON GRPGF.BSNOBJECT_GRANTEDFORM = BSNO.BSNOBJECT_CODE");
            sBuilder.append(" JOIN");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MODO");
            sBuilder.append(" ON BSNO.MODOBJECT_CODE = MODO.MODOBJECT_CODE");
            sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");
            sBuilder.append(" AND MODO.APPMODULE_CODE = ?");
            sBuilder.append(" AND BSNO.PARENT_BSNOBJECT IS NULL");
            sBuilder.append(" AND URF.GRPFUNCTION_SERIAL IS NULL");

            ps = connection.prepareStatement(sBuilder.toString());

            setInt(ps, 1, userRulesGroupSearchDTO.getUserCode());
            setLong(ps, 2, userRulesGroupSearchDTO.getGroupCode());
            setInt(ps, 3, userRulesGroupSearchDTO.getModuleCode());

            rs = ps.executeQuery();

            // As in getModulesCountForUser, COUNT(*) yields a single row, and zero is returned
            // only if the result set comes back empty.
            if (!rs.next()) {
                return 0;
            } else {
                return rs.getInt(1);
            }
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
    }

    @Override
    public <T extends BsnObject> List<T> getGrantedSubObjectsInObjectForUSer(Class<T> dtoType, Long groupCode, Long objectCode, Long userCode) throws DAOException {
        return null;
    }
    
}
