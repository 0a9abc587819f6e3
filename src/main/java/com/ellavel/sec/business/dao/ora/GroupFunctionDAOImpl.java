package com.ellavel.sec.business.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.GroupFunctionDAO;
import com.ellavel.sec.business.dto.reports.ModuleUsersSearchDTO;
import com.ellavel.sec.business.entity.Application;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.GroupFunction;
import com.ellavel.sec.business.entity.Module;
import com.ellavel.sec.business.entity.User;
import com.ellavel.sec.business.exceptions.NoPrivilegesExistsException;
import com.ellavel.sec.business.exceptions.PrivilegesAlreadyExistsException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.regex.Pattern;

public class GroupFunctionDAOImpl extends DAODbObject
        implements GroupFunctionDAO {

    /**
     * Accepts one or more dot-separated identifiers, each starting with a letter and going on with
     * letters, digits, underscore, dollar or hash. For example "u.USER_NAME" and "USER_CODE"
     * match, while "USER_CODE DESC", "1" and "a,b" do not, since spaces, a leading digit and
     * commas fall outside the pattern.
     */
    private static final Pattern SORT_COLUMN_PATTERN =
            Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*(\\.[A-Za-z][A-Za-z0-9_$#]*)*");

    /**
     * Guards the ORDER BY column of getItemUsers, which has to be appended as text because a bind
     * parameter can carry a value but not a column name. matches() needs the whole string to fit,
     * so a valid name followed by anything else is rejected. The IllegalArgumentException is not a
     * DAOException, and since getItemUsers catches only SQLException it leaves that method
     * unwrapped.
     */
    private static String checkSortColumn(String sortColumn) {
        if (!SORT_COLUMN_PATTERN.matcher(sortColumn).matches()) {
            throw new IllegalArgumentException("Invalid sort column: " + sortColumn);
        }
        return sortColumn;
    }

    /**
     * Lists applications that have an application grant row for exactly groupCode, without walking
     * the group tree, optionally narrowed by a name pattern. The join is not made distinct, so an
     * application with two grant rows for the group comes back twice.
     */
    @Override
    public <T extends Application> List<T> getGrantedApplications(Class<T> dtoType,
            Long groupCode, String applicationNameFilter) throws DAOException {

        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            StringBuilder sBuilder = new StringBuilder("SELECT ");

            entityManager.appendEntitySelect(Application.class, "APP", sBuilder);

            sBuilder.append(" FROM GN_SEC_APPLICATIONS APP, GN_SEC_GROUP_GRANTED_FUNCTIONS GAPP");

            sBuilder.append(" WHERE");
            sBuilder.append(" GAPP.GROUP_CODE=?");
            sBuilder.append(" AND");
            sBuilder.append(" GAPP.APPLICATION_CODE IS NOT NULL");
            sBuilder.append(" AND");
            sBuilder.append(" APP.APPLICATION_CODE=GAPP.APPLICATION_CODE");
            sBuilder.append(" AND");
            // The filter is bound twice: a null applicationNameFilter makes the first test true
            // and every granted application is listed; otherwise LIKE applies the value as given,
            // so the caller supplies the wildcards. "Pay%" matches names starting with Pay, while
            // "Pay" alone matches only that exact name.
            sBuilder.append(" (? IS NULL OR APP.APPLICATION_NAME LIKE ?)");

            ps = connection.prepareStatement(sBuilder.toString());

            // Placeholders are numbered in text order, so the group code is position 1 and the
            // name filter fills 2 and 3; moving a condition in the SQL means renumbering these
            // calls.
            setLong(ps, 1, groupCode);

            ps.setString(2, applicationNameFilter);
            ps.setString(3, applicationNameFilter);

            rs = ps.executeQuery();

            // The alias must be the one given to appendEntitySelect, so the filler reads the same
            // columns the select list wrote.
            return entityManager.fillDTOsList(dtoType, Application.class, "APP", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Removes revoked-sub-object rows, for groupCode and every group below it, whose BsnObject
     * belongs to a nested module object (one with a PARENT_MODOBJECT) in any module of the
     * application. Rows joined through other columns are not matched, since the link to BO goes
     * through BSNOBJECT_RVKDOBJECT.
     */
    @Override
    public void deleteRevokedSubObjectsInApplication(Long groupCode,
            Long applicationCode) throws DAOException {

        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {

            // The DELETE acts on an inline join view, removing the grant rows GF that the join
            // matches; BO, MO, AM and GRP only narrow the match.
            StringBuilder sBuilder = new StringBuilder("DELETE ");
            sBuilder.append(" FROM");
            sBuilder.append(" (");
            sBuilder.append(" SELECT  GF.*");
            sBuilder.append(" FROM  ");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF, GN_SEC_BSN_OBJECTS BO, ");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO, GN_SEC_APPLICATION_MODULES AM");
            sBuilder.append(" , GN_SEC_GROUPS GRP");
            sBuilder.append(" WHERE");
            // START WITH the given group and CONNECT BY PRIOR GROUP_CODE=PARENT_GROUP walk
            // downward: if group 10 has child 11 and 11 has child 12, the set is {10, 11, 12}, so
            // grants of all three are removed while a sibling of 10 keeps its own.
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

            sBuilder.append(" AM.APPLICATION_CODE=?");
            sBuilder.append(" AND ");
            sBuilder.append(" MO.APPMODULE_CODE = AM.APPMODULE_CODE");
            sBuilder.append(" AND");
            // A non-null PARENT_MODOBJECT marks a module object nested under another;
            // deleteGrantedObjectsInApplication takes the IS NULL side, so the two methods split
            // an application's module objects between them.
            sBuilder.append(" MO.PARENT_MODOBJECT IS NOT NULL");
            sBuilder.append(" AND");
            sBuilder.append(" BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" GF.BSNOBJECT_RVKDOBJECT = BO.BSNOBJECT_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" GRP.GROUP_CODE = GF.GROUP_CODE");

            sBuilder.append(" )");

            ps = connection.prepareStatement(sBuilder.toString());

            // The group code feeds START WITH and the application code feeds AM.APPLICATION_CODE,
            // matching the order of the two placeholders in the text.
            setLong(ps, 1, groupCode);
            setLong(ps, 2, applicationCode);

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Removes granted-object rows, for groupCode and its descendant groups, whose BsnObject sits
     * on a top-level module object (PARENT_MODOBJECT null) in a module of the application. The
     * group walk and the delete through an inline view work as in
     * deleteRevokedSubObjectsInApplication.
     */
    @Override
    public void deleteGrantedObjectsInApplication(Long groupCode,
            Long applicationCode) throws DAOException {

        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {

            StringBuilder sBuilder = new StringBuilder("DELETE ");
            sBuilder.append(" FROM");
            sBuilder.append(" (");
            sBuilder.append(" SELECT  GF.*");
            sBuilder.append(" FROM  ");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF, GN_SEC_BSN_OBJECTS BO, ");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO, GN_SEC_APPLICATION_MODULES AM");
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

            sBuilder.append(" AM.APPLICATION_CODE=?");
            sBuilder.append(" AND ");
            sBuilder.append(" MO.APPMODULE_CODE = AM.APPMODULE_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" MO.PARENT_MODOBJECT IS NULL");
            sBuilder.append(" AND");
            sBuilder.append(" BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");
            sBuilder.append(" AND");
            // Rows are picked through BSNOBJECT_GRANTEDFORM; rows that only fill
            // BSNOBJECT_RVKDOBJECT are left to the revoked-sub-object deletes.
            sBuilder.append(" GF.BSNOBJECT_GRANTEDFORM IS NOT NULL");
            sBuilder.append(" AND");
            sBuilder.append(" GF.BSNOBJECT_GRANTEDFORM = BO.BSNOBJECT_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" GF.GROUP_CODE = GRP.GROUP_CODE");

            sBuilder.append(" )");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            setLong(ps, 2, applicationCode);

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Removes module grant rows, for groupCode and its descendant groups, whose module belongs to
     * the application. Every module row with that APPLICATION_CODE counts, nested or not, because
     * AM is matched only by APPLICATION_CODE.
     */
    @Override
    public void deleteGrantedModulesInApplication(Long groupCode,
            Long applicationCode) throws DAOException {

        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {

            StringBuilder sBuilder = new StringBuilder("DELETE ");
            sBuilder.append(" FROM");
            sBuilder.append(" (");
            sBuilder.append(" SELECT  GF.*");
            sBuilder.append(" FROM  ");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF, GN_SEC_APPLICATION_MODULES AM");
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

            sBuilder.append(" AM.APPLICATION_CODE=?");
            sBuilder.append(" AND");
            sBuilder.append(" GF.APPMODULE_CODE IS NOT NULL");
            sBuilder.append(" AND");
            sBuilder.append(" GF.APPMODULE_CODE = AM.APPMODULE_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" GF.GROUP_CODE = GRP.GROUP_CODE");

            sBuilder.append(" )");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            setLong(ps, 2, applicationCode);

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Removes grant rows in the subtree of groupCode, narrowed by whichever of the three codes are
     * non-null. With all three null every row of every group in the subtree goes; with
     * applicationCode 4 only rows whose APPLICATION_CODE is 4 go, because a null column never
     * equals a code. BSNOBJECT_RVKDOBJECT is not tested at all.
     */
    @Override
    public void deleteGrantedFunctionForGroupTree(Long groupCode, Long applicationCode, Long moduleCode, Long objectCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("DELETE ");
            sBuilder.append(" FROM");
            sBuilder.append(" (");
            sBuilder.append(" SELECT  GF.*");
            sBuilder.append(" FROM  ");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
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
            // Each optional filter takes the same value twice: when it is null, "? IS NULL" is
            // true and the column test is skipped; otherwise the column must equal it.
            sBuilder.append(" (? IS NULL OR GF.APPLICATION_CODE = ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR GF.APPMODULE_CODE = ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR GF.BSNOBJECT_GRANTEDFORM = ?)");
            sBuilder.append(" AND");
            sBuilder.append(" GF.GROUP_CODE = GRP.GROUP_CODE");

            sBuilder.append(" )");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            // Null codes are bound through setObject and non-null ones through the inherited
            // setLong; both placeholders of a pair always get the same value, which the IS NULL
            // test relies on.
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
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Removes the application grant row whose APPLICATION_CODE equals applicationCode, for
     * groupCode and each group below it. Module and object grants of that application are
     * untouched; deleteGrantedModulesInApplication and deleteGrantedObjectsInApplication cover
     * those.
     */
    @Override
    public void deleteGrantedApplication(Long groupCode, Long applicationCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {

            StringBuilder sBuilder = new StringBuilder("DELETE ");
            sBuilder.append(" FROM");
            sBuilder.append(" (");
            sBuilder.append(" SELECT  GF.*");
            sBuilder.append(" FROM  ");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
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
            sBuilder.append(" GF.APPLICATION_CODE IS NOT NULL");
            sBuilder.append(" AND");
            sBuilder.append(" GF.APPLICATION_CODE =?");
            sBuilder.append(" AND");
            sBuilder.append(" GF.GROUP_CODE = GRP.GROUP_CODE");

            sBuilder.append(" )");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            setLong(ps, 2, applicationCode);

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Module-tree form of deleteRevokedSubObjectsInApplication: instead of every module of one
     * application it covers moduleCode and all modules below it, removing revoked-sub-object rows
     * on nested module objects across the group subtree.
     */
    @Override
    public void deleteRevokedSubObjectsInModuleTree(Long groupCode,
            Long moduleCode) throws DAOException {

        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {

            StringBuilder sBuilder = new StringBuilder("DELETE ");
            sBuilder.append(" FROM");
            sBuilder.append(" (");
            sBuilder.append(" SELECT  GF.*");
            sBuilder.append(" FROM  ");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF, GN_SEC_BSN_OBJECTS BO, ");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO, GN_SEC_APPLICATION_MODULES AM");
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
            sBuilder.append(" AND ");
            // Walks modules downward from moduleCode through PARENT_APPMODULE_CODE: module 20 with
            // child 21 and grandchild 22 gives {20, 21, 22}, while a parent of 20 is not included.
            sBuilder.append(" AM.APPMODULE_CODE");
            sBuilder.append(" IN");
            sBuilder.append(" (");
            sBuilder.append(" SELECT APPM.APPMODULE_CODE");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
            sBuilder.append(" START WITH");
            sBuilder.append(" APPM.APPMODULE_CODE=?");
            sBuilder.append(" CONNECT BY PRIOR");
            sBuilder.append(" APPM.APPMODULE_CODE=APPM.PARENT_APPMODULE_CODE");
            sBuilder.append(" )");
            sBuilder.append(" AND ");
            sBuilder.append(" MO.APPMODULE_CODE = AM.APPMODULE_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" MO.PARENT_MODOBJECT IS NOT NULL");
            sBuilder.append(" AND");
            sBuilder.append(" BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" GF.BSNOBJECT_RVKDOBJECT = BO.BSNOBJECT_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" GF.GROUP_CODE = GRP.GROUP_CODE");

            sBuilder.append(" )");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            setLong(ps, 2, moduleCode);

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Removes granted-object rows on top-level module objects of moduleCode and its descendant
     * modules, for groupCode and its descendant groups; both hierarchy walks come first and the
     * plain joins then narrow to rows with BSNOBJECT_GRANTEDFORM set.
     */
    @Override
    public void deleteGrantedObjectsInModuleTree(Long groupCode,
            Long moduleCode) throws DAOException {

        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {

            StringBuilder sBuilder = new StringBuilder("DELETE ");
            sBuilder.append(" FROM");
            sBuilder.append(" (");
            sBuilder.append(" SELECT  GF.*");
            sBuilder.append(" FROM  ");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF, GN_SEC_BSN_OBJECTS BO, ");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO, GN_SEC_APPLICATION_MODULES AM");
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
            sBuilder.append(" AND ");
            sBuilder.append(" AM.APPMODULE_CODE");
            sBuilder.append(" IN");
            sBuilder.append(" (");
            sBuilder.append(" SELECT APPM.APPMODULE_CODE");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
            sBuilder.append(" START WITH");
            sBuilder.append(" APPM.APPMODULE_CODE=?");
            sBuilder.append(" CONNECT BY PRIOR");
            sBuilder.append(" APPM.APPMODULE_CODE=APPM.PARENT_APPMODULE_CODE");
            sBuilder.append(" )");
            sBuilder.append(" AND ");
            sBuilder.append(" MO.APPMODULE_CODE = AM.APPMODULE_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" MO.PARENT_MODOBJECT IS NULL");
            sBuilder.append(" AND");
            sBuilder.append(" BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" GF.BSNOBJECT_GRANTEDFORM IS NOT NULL");
            sBuilder.append(" AND");
            sBuilder.append(" GF.BSNOBJECT_GRANTEDFORM = BO.BSNOBJECT_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" GF.GROUP_CODE = GRP.GROUP_CODE");

            sBuilder.append(" )");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            setLong(ps, 2, moduleCode);

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Removes module grant rows for moduleCode and every module under it across the group subtree.
     * Object grants and revoked rows in those modules stay; deleteGrantedObjectsInModuleTree and
     * deleteRevokedSubObjectsInModuleTree remove those.
     */
    @Override
    public void deleteGrantedModuleTree(Long groupCode, Long moduleCode) throws DAOException {

        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {

            StringBuilder sBuilder = new StringBuilder("DELETE ");
            sBuilder.append(" FROM");
            sBuilder.append(" (");
            sBuilder.append(" SELECT  GF.*");
            sBuilder.append(" FROM  ");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF, GN_SEC_APPLICATION_MODULES AM");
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
            sBuilder.append(" AND ");
            sBuilder.append(" AM.APPMODULE_CODE");
            sBuilder.append(" IN");
            sBuilder.append(" (");
            sBuilder.append(" SELECT APPM.APPMODULE_CODE");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
            sBuilder.append(" START WITH");
            sBuilder.append(" APPM.APPMODULE_CODE=?");
            sBuilder.append(" CONNECT BY PRIOR");
            sBuilder.append(" APPM.APPMODULE_CODE=APPM.PARENT_APPMODULE_CODE");
            sBuilder.append(" )");
            sBuilder.append(" AND");

            sBuilder.append(" GF.APPMODULE_CODE IS NOT NULL");
            sBuilder.append(" AND");
            sBuilder.append(" GF.APPMODULE_CODE = AM.APPMODULE_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" GF.GROUP_CODE = GRP.GROUP_CODE");

            sBuilder.append(" )");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            setLong(ps, 2, moduleCode);

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Inserts one grant row with all seven columns taken from groupFunction, then writes the
     * serial the database assigned back onto the same object through setSerial, so the caller can
     * use it after the call.
     */
    @Override
    public void add(GroupFunction groupFunction) throws DAOException {

        Connection connection = getConnection();
        CallableStatement cs = null;
        try {
            // RETURNING ... INTO needs a variable to receive the value, so the INSERT is wrapped
            // in an anonymous PL/SQL block run as a CallableStatement, where the eighth
            // placeholder serves as an OUT parameter.
            StringBuilder sBuilder = new StringBuilder("BEGIN");
            sBuilder.append(" INSERT INTO");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS");
            sBuilder.append(" (GROUP_CODE, ASSIGNER_USER, ASSIGNER_GROUP,");
            sBuilder.append(" APPLICATION_CODE, APPMODULE_CODE,");
            sBuilder.append(" BSNOBJECT_GRANTEDFORM, BSNOBJECT_RVKDOBJECT)");
            sBuilder.append(" VALUES");
            sBuilder.append(" ( ?, ?, ?, ?, ?, ?, ? )");
            sBuilder.append(" RETURNING");
            sBuilder.append(" GRPFUNCTION_SERIAL INTO ?;");
            sBuilder.append(" END;");

            cs = connection.prepareCall(sBuilder.toString());

            setLong(cs, 1, groupFunction.getGroupCode());
            setLong(cs, 2, groupFunction.getAssignerUserCode());
            setLong(cs, 3, groupFunction.getAssignerGroupCode());
            setLong(cs, 4, groupFunction.getGrantedApplicationCode());
            setLong(cs, 5, groupFunction.getGrantedModuleCode());
            setLong(cs, 6, groupFunction.getGrantedObjectCode());
            setLong(cs, 7, groupFunction.getRevokedSubObjectCode());

            // The RETURNING target must be registered before execution; it is registered as
            // NUMERIC and read back with getLong.
            cs.registerOutParameter(8, java.sql.Types.NUMERIC);

            cs.executeUpdate();

            // getLong can only read the OUT value after executeUpdate has run the block; an SQL
            // NULL would come back as 0.
            groupFunction.setSerial(cs.getLong(8));

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, cs);
        }
    }

    /**
     * Returns modules of the application that carry a module grant row for exactly groupCode;
     * descendant groups are not consulted, and a module with several grant rows for the group
     * comes back once per row.
     */
    @Override
    public <T extends Module> List<T> getGrantedModulesInApplication(
            Class<T> dtoType, Long groupCode, Long applicationCode) throws DAOException {

        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            StringBuilder sBuilder = new StringBuilder("SELECT ");

            entityManager.appendEntitySelect(Module.class, "APPM", sBuilder);

            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM,");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
            sBuilder.append(" WHERE");
            sBuilder.append(" APPM.APPMODULE_CODE = GRPGF.APPMODULE_CODE");
            sBuilder.append(" AND APPM.APPLICATION_CODE = ?");
            sBuilder.append(" AND GRPGF.GROUP_CODE= ?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, applicationCode);

            setLong(ps, 2, groupCode);

            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, Module.class, "APPM", rs);

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Copies to groupCode the object grants the logged-in user effectively holds in one module:
     * top-level objects of moduleCode that loggedInGroupCode has granted and that the user has not
     * revoked, with the logged-in user and group written as assigner. Example: if group 5 grants
     * objects A and B in module M and user 9 has a revoke row against the grant for B, only A is
     * inserted for the target group.
     */
    @Override
    public void addUserGrantedObjectsInModule(Long loggedInGroupCode,
            Long loggedInUserCode, Long moduleCode, Long groupCode) throws DAOException {
        Connection connection = getConnection();

        PreparedStatement ps = null;

        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS");
            sBuilder.append(" (GROUP_CODE, ASSIGNER_USER, ASSIGNER_GROUP, BSNOBJECT_GRANTEDFORM)");
            sBuilder.append(" SELECT");
            sBuilder.append(" ?, ?, ?, GRPGF.BSNOBJECT_GRANTEDFORM");
            sBuilder.append("   FROM ");
            sBuilder.append(" (");
            // Inline view of the BsnObject codes on top-level module objects (PARENT_MODOBJECT
            // null) of the module; the join after it keeps only grants whose granted object is in
            // this set.
            sBuilder.append(" SELECT BSNSO.BSNOBJECT_CODE FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MODO");
            sBuilder.append(" JOIN GN_SEC_APPLICATION_MODULES APPM");
            sBuilder.append(" ON MODO.APPMODULE_CODE = APPM.APPMODULE_CODE");
            sBuilder.append(" JOIN GN_SEC_BSN_OBJECTS BSNSO");
            sBuilder.append(" ON BSNSO.MODOBJECT_CODE = MODO.MODOBJECT_CODE");
            sBuilder.append(" WHERE PARENT_MODOBJECT IS NULL");
            sBuilder.append(" AND APPM.APPMODULE_CODE = ?");
            sBuilder.append(" ) BSNSO");
            sBuilder.append(" JOIN");
            sBuilder.append(" (");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
            // For each grant row, the left join looks for a revoke of the same grant (group and
            // serial) made for this user; USER_CODE IS NULL below then keeps the grants that have
            // no such revoke.
            sBuilder.append(" LEFT JOIN GN_SEC_USER_RVKD_FUNCTIONS USRRF");
            sBuilder.append(" ON GRPGF.GROUP_CODE = USRRF.GRPFUNCTIONGROUP_CODE");
            sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = USRRF.GRPFUNCTION_SERIAL");
            // The user test sits in the ON clause so a grant without a revoke still yields a row
            // with null USRRF columns; in WHERE it would drop those rows, and the IS NULL test
            // would then leave nothing.
            sBuilder.append(" AND USRRF.USER_CODE=?");
            sBuilder.append(" )");
            sBuilder.append(" ON BSNSO.BSNOBJECT_CODE=GRPGF.BSNOBJECT_GRANTEDFORM");
            sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");
            sBuilder.append(" AND USRRF.USER_CODE IS NULL");

            ps = connection.prepareStatement(sBuilder.toString());

            // Placeholders in text order: 1 the target group, 2 and 3 the assigner pair written
            // into the new rows, 4 the module, 5 the user whose revokes are excluded, 6 the source
            // group whose grants are read.
            setLong(ps, 1, groupCode);
            setLong(ps, 2, loggedInUserCode);
            setLong(ps, 3, loggedInGroupCode);
            setLong(ps, 4, moduleCode);
            setLong(ps, 5, loggedInUserCode);
            setLong(ps, 6, loggedInGroupCode);

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Copies to groupCode the revoked-sub-object rows of loggedInGroupCode that lie below the
     * objects the logged-in user effectively holds in the module, so the target group gets the
     * same exclusions as the source. The held objects are found as in
     * addUserGrantedObjectsInModule and then expanded to all their descendants.
     */
    @Override
    public void addUserRevokedSubObjectsInModule(Long loggedInGroupCode,
            Long loggedInUserCode, Long moduleCode, Long groupCode) throws DAOException {
        Connection connection = getConnection();

        PreparedStatement ps = null;

        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS");
            sBuilder.append(" (GROUP_CODE, ASSIGNER_USER, ASSIGNER_GROUP, BSNOBJECT_RVKDOBJECT)");
            sBuilder.append(" SELECT");
            sBuilder.append(" ?, ?, ?, GRPGF.BSNOBJECT_RVKDOBJECT");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
            sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");
            sBuilder.append(" AND GRPGF.BSNOBJECT_RVKDOBJECT IN");
            sBuilder.append(" (");
            sBuilder.append(" SELECT BSNSO.BSNOBJECT_CODE FROM");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BSNSO");
            sBuilder.append(" START WITH");
            // START WITH PARENT_BSNOBJECT IN (...) begins at the children of each held object, so
            // only what lies below them is in the set, not the held objects themselves. Example:
            // held object 100 with child 101 and grandchild 102 gives {101, 102}.
            sBuilder.append(" BSNSO.PARENT_BSNOBJECT IN");
            sBuilder.append(" (");
            // This innermost SELECT reuses the aliases GRPGF and BSNSO; inside it they name its
            // own joined tables, not the outer GN_SEC_GROUP_GRANTED_FUNCTIONS read by the INSERT.
            sBuilder.append(" SELECT GRPGF.BSNOBJECT_GRANTEDFORM FROM");
            sBuilder.append(" (");
            sBuilder.append(" SELECT BSNSO.BSNOBJECT_CODE FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MODO");
            sBuilder.append(" JOIN GN_SEC_APPLICATION_MODULES APPM");
            sBuilder.append(" ON MODO.APPMODULE_CODE = APPM.APPMODULE_CODE");
            sBuilder.append(" JOIN GN_SEC_BSN_OBJECTS BSNSO");
            sBuilder.append(" ON BSNSO.MODOBJECT_CODE = MODO.MODOBJECT_CODE");
            sBuilder.append(" WHERE PARENT_MODOBJECT IS NULL");
            sBuilder.append(" AND APPM.APPMODULE_CODE = ?");
            sBuilder.append(" ) BSNSO");
            sBuilder.append(" JOIN");
            sBuilder.append(" (");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
            sBuilder.append(" LEFT JOIN GN_SEC_USER_RVKD_FUNCTIONS USRRF");
            sBuilder.append(" ON GRPGF.GROUP_CODE = USRRF.GRPFUNCTIONGROUP_CODE");
            sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = USRRF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND USRRF.USER_CODE = ?");
            sBuilder.append(" )");
            sBuilder.append(" ON BSNSO.BSNOBJECT_CODE=GRPGF.BSNOBJECT_GRANTEDFORM");
            sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");
            sBuilder.append(" AND USRRF.USER_CODE IS NULL");
            sBuilder.append(" )");
            sBuilder.append(" CONNECT BY PRIOR");
            sBuilder.append(" BSNSO.BSNOBJECT_CODE = BSNSO.PARENT_BSNOBJECT");
            sBuilder.append(" )");

            ps = connection.prepareStatement(sBuilder.toString());

            // Seven placeholders: 1 the target group, 2 and 3 the assigner pair, 4 the source
            // group whose revoked rows are copied, 5 the module, 6 the user, 7 the source group
            // again for the held grants. Positions 3, 4 and 7 all receive loggedInGroupCode.
            setLong(ps, 1, groupCode);
            setLong(ps, 2, loggedInUserCode);
            setLong(ps, 3, loggedInGroupCode);
            setLong(ps, 4, loggedInGroupCode);
            setLong(ps, 5, moduleCode);
            setLong(ps, 6, loggedInUserCode);
            setLong(ps, 7, loggedInGroupCode);

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Returns BsnObjects that exactly groupCode has granted and whose module object sits directly
     * in moduleCode with MODOBJTYPE_CODE 1; sub-modules and descendant groups are not consulted.
     */
    @Override
    public <T extends BsnObject> List<T> getGrantedObjectsInModule(
            Class<T> dtoType, Long groupCode, Long moduleCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            StringBuilder sBuilder = new StringBuilder("SELECT ");

            entityManager.appendEntitySelect(BsnObject.class, "BSNO", sBuilder);

            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MODO,");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BSNO,");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
            sBuilder.append(" WHERE");
            sBuilder.append(" GRPGF.BSNOBJECT_GRANTEDFORM = BSNO.BSNOBJECT_CODE");
            sBuilder.append(" AND BSNO.MODOBJECT_CODE = MODO.MODOBJECT_CODE");
            sBuilder.append(" AND MODO.APPMODULE_CODE = ?");
            sBuilder.append(" AND GRPGF.GROUP_CODE= ?");
            sBuilder.append(" AND MODO.MODOBJTYPE_CODE=1 ");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, moduleCode);
            setLong(ps, 2, groupCode);

            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, BsnObject.class, "BSNO", rs);

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Copies to groupCode the revoked-sub-object rows loggedInGroupCode holds on descendants of
     * objectCode. The walk starts at the children of objectCode, so a revoke on objectCode itself
     * is not copied. Example: object 100 with children 101 and 102, where the source group revokes
     * 102, gives one new row for 102.
     */
    @Override
    public void addUserRevokedSubObjectsInObjectTree(Long loggedInGroupCode,
            Long loggedInUserCode, Long objectCode, Long groupCode) throws DAOException {
        Connection connection = getConnection();

        PreparedStatement ps = null;

        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS");
            sBuilder.append(" (GROUP_CODE, ASSIGNER_USER, ASSIGNER_GROUP, BSNOBJECT_RVKDOBJECT)");
            sBuilder.append(" SELECT");
            sBuilder.append(" ?, ?, ?, GRPGF.BSNOBJECT_RVKDOBJECT");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
            sBuilder.append(" ,(");
            sBuilder.append(" SELECT BSNOBJECT_CODE FROM GN_SEC_BSN_OBJECTS");
            sBuilder.append(" START WITH PARENT_BSNOBJECT = ?");
            sBuilder.append(" CONNECT BY PRIOR BSNOBJECT_CODE = PARENT_BSNOBJECT");
            sBuilder.append(" ) BSNSO");
            sBuilder.append(" WHERE");
            sBuilder.append(" GRPGF.BSNOBJECT_RVKDOBJECT = BSNSO.BSNOBJECT_CODE");
            sBuilder.append(" AND GRPGF.GROUP_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            setLong(ps, 2, loggedInUserCode);
            setLong(ps, 3, loggedInGroupCode);
            // objectCode feeds START WITH and loggedInGroupCode names the group whose revoked rows
            // are read; the target and assigner codes take positions 1 to 3 because they come
            // first in the text.
            setLong(ps, 4, objectCode);
            setLong(ps, 5, loggedInGroupCode);

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Returns the descendants of objectCode, not objectCode itself, that groupCode has no revoke
     * row for. Only the exact revoked object drops out: if 101 is revoked, its child 103 is still
     * returned unless it has a revoke row of its own.
     */
    @Override
    public <T extends BsnObject> List<T> getGrantedSubObjectsInObject(
            Class<T> dtoType, Long groupCode, Long objectCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            StringBuilder sBuilder = new StringBuilder("SELECT ");

            entityManager.appendEntitySelect(BsnObject.class, "BSNO", sBuilder);

            sBuilder.append(" FROM");
            sBuilder.append(" (");
            sBuilder.append(" SELECT * FROM GN_SEC_BSN_OBJECTS");
            sBuilder.append(" START WITH PARENT_BSNOBJECT = ?");
            sBuilder.append(" CONNECT BY PRIOR BSNOBJECT_CODE = PARENT_BSNOBJECT");
            sBuilder.append(" ) BSNO");
            // NOT EXISTS only asks whether the subquery yields a row, so selecting NULL is enough.
            sBuilder.append(" WHERE NOT EXISTS");
            sBuilder.append(" (");
            sBuilder.append(" SELECT NULL FROM GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF ");
            sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");
            sBuilder.append(" AND GRPGF.BSNOBJECT_RVKDOBJECT = BSNO.BSNOBJECT_CODE");
            sBuilder.append(" )");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, objectCode);
            setLong(ps, 2, groupCode);

            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, BsnObject.class, "BSNO", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * True when exactly groupCode has at least one granted-object row for objectCode; descendant
     * groups are not checked, and no row past the first is read.
     */
    @Override
    public Boolean isObjectGranted(Long groupCode, Long objectCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            StringBuilder sBuilder = new StringBuilder("SELECT ");

            sBuilder.append(" GRPGF.GRPFUNCTION_SERIAL");

            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
            sBuilder.append(" WHERE");
            sBuilder.append(" GRPGF.BSNOBJECT_GRANTEDFORM = ?");
            sBuilder.append(" AND GRPGF.GROUP_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, objectCode);
            setLong(ps, 2, groupCode);

            rs = ps.executeQuery();

            if (rs.next()) {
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
     * Removes revoked rows of exactly groupCode on subObjectCode and every object below it. START
     * WITH tests BSNOBJECT_CODE here, so unlike addUserRevokedSubObjectsInObjectTree the starting
     * object is included.
     */
    @Override
    public void deleteRevokedSubObejctTree(Long groupCode, Long subObjectCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {

            StringBuilder sBuilder = new StringBuilder("DELETE ");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS");
            sBuilder.append(" WHERE");
            sBuilder.append(" GRPFUNCTION_SERIAL");
            sBuilder.append(" IN");
            sBuilder.append(" (");
            sBuilder.append(" SELECT");
            sBuilder.append(" GRPGF.GRPFUNCTION_SERIAL");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
            sBuilder.append(" JOIN");
            sBuilder.append(" (");
            sBuilder.append(" SELECT * FROM GN_SEC_BSN_OBJECTS");
            // Example: object 200 with child 201 and grandchild 202 gives {200, 201, 202}, so the
            // group's revokes on all three are removed.
            sBuilder.append(" START WITH BSNOBJECT_CODE = ?");
            sBuilder.append(" CONNECT BY PRIOR BSNOBJECT_CODE = PARENT_BSNOBJECT");
            sBuilder.append(" )BSNO");
            sBuilder.append(" ON GRPGF.BSNOBJECT_RVKDOBJECT = BSNO.BSNOBJECT_CODE");
            sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");
            sBuilder.append(" )");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, subObjectCode);
            setLong(ps, 2, groupCode);

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Removes only the group's revoked row on subObjectCode itself; objects below it keep their
     * revoke rows, unlike deleteRevokedSubObejctTree.
     */
    @Override
    public void deleteRevokedSubObejct(Long groupCode, Long subObjectCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {

            StringBuilder sBuilder = new StringBuilder("DELETE ");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS");
            sBuilder.append(" WHERE");
            sBuilder.append(" GROUP_CODE = ?  ");
            sBuilder.append(" AND BSNOBJECT_RVKDOBJECT = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            setLong(ps, 2, subObjectCode);

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Finds one grant row of exactly groupCode matching every non-null code, with null codes
     * acting as wildcards. It returns null when nothing matches; when several rows match, the
     * first the database returns is used, so with all four codes null any row of the group may
     * come back.
     */
    @Override
    public <T extends GroupFunction> GroupFunction get(Class<T> dtoType, Long groupCode, Long applicationCode, Long moduleCode, Long objectCode, Long subObjectCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            StringBuilder sBuilder = new StringBuilder("SELECT ");

            entityManager.appendEntitySelect(GroupFunction.class, "GRPGF", sBuilder);

            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
            sBuilder.append(" WHERE");
            sBuilder.append(" GRPGF.GROUP_CODE = ?");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR GRPGF.APPLICATION_CODE = ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR GRPGF.APPMODULE_CODE = ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR GRPGF.BSNOBJECT_GRANTEDFORM = ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR GRPGF.BSNOBJECT_RVKDOBJECT = ?)");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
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

            if (subObjectCode != null) {
                setLong(ps, 8, subObjectCode);
                setLong(ps, 9, subObjectCode);
            } else {
                ps.setObject(8, subObjectCode);
                ps.setObject(9, subObjectCode);
            }

            rs = ps.executeQuery();
            // No matching row is reported as null rather than as an exception.
            if (!rs.next()) {
                return null;
            }
            // fillDTO reads the row that rs.next() has just moved to.
            return (GroupFunction) entityManager.fillDTO(dtoType, GroupFunction.class, "GRPGF", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Removes revoked rows on objectCode and every object below it, for groupCode and every group
     * below it; both trees are walked downward before the plain joins match the rows.
     */
    @Override
    public void deleteRevokedSubObjectsInObjectTree(Long groupCode,
            Long objectCode) throws DAOException {

        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("DELETE ");
            sBuilder.append(" FROM");
            sBuilder.append(" (");
            sBuilder.append(" SELECT  GF.*");
            sBuilder.append(" FROM  ");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF, GN_SEC_BSN_OBJECTS BO");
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
            sBuilder.append(" BO.BSNOBJECT_CODE IN");
            sBuilder.append(" (");
            sBuilder.append(" SELECT BO.BSNOBJECT_CODE");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BO");
            sBuilder.append(" START WITH");
            sBuilder.append(" BO.BSNOBJECT_CODE=?");
            sBuilder.append(" CONNECT BY PRIOR");
            sBuilder.append(" BO.BSNOBJECT_CODE=BO.PARENT_BSNOBJECT");
            sBuilder.append(" )");
            sBuilder.append(" AND");
            sBuilder.append(" GF.BSNOBJECT_RVKDOBJECT = BO.BSNOBJECT_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" GRP.GROUP_CODE = GF.GROUP_CODE");

            sBuilder.append(" )");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            setLong(ps, 2, objectCode);

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * True when any group in the subtree of groupCode has a grant naming some module of the
     * application. COUNT without GROUP BY yields one row even when nothing matches, so the answer
     * comes from the count: with groups 10 and 11 in the subtree and one module grant under 11,
     * the count is 1 and the result is true.
     */
    @Override
    public Boolean isApplicationHasGrantedModules(Long groupCode,
            Long applicationCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            StringBuilder sBuilder = new StringBuilder("SELECT ");

            sBuilder.append(" COUNT(GF.GRPFUNCTION_SERIAL) ");

            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_APPLICATIONS APP, GN_SEC_GROUP_GRANTED_FUNCTIONS GF, ");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES AM, GN_SEC_GROUPS GRP");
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
            sBuilder.append(" APP.APPLICATION_CODE = ?");
            sBuilder.append(" AND");
            sBuilder.append(" AM.APPLICATION_CODE = APP.APPLICATION_CODE");
            sBuilder.append(" AND");
            // The join goes through GF.APPMODULE_CODE, so a grant counts only when it names a
            // module of the application; GF.APPLICATION_CODE is not tested.
            sBuilder.append(" GF.APPMODULE_CODE = AM.APPMODULE_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" GRP.GROUP_CODE = GF.GROUP_CODE");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            setLong(ps, 2, applicationCode);

            rs = ps.executeQuery();

            if (rs.next()) {
                return (rs.getInt(1) > 0);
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
     * True when any group in the subtree of groupCode has a granted-object row on a top-level
     * module object of moduleCode itself; modules below moduleCode are not walked, unlike in
     * deleteGrantedObjectsInModuleTree.
     */
    @Override
    public Boolean isModuleHasGrantedObjects(Long groupCode, Long moduleCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            StringBuilder sBuilder = new StringBuilder("SELECT ");

            sBuilder.append(" COUNT(GF.GRPFUNCTION_SERIAL) ");

            sBuilder.append(" FROM");

            sBuilder.append(" GN_SEC_BSN_OBJECTS BO, GN_SEC_MODULE_OBJECTS MO, ");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF, ");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES AM, GN_SEC_GROUPS GRP");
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
            sBuilder.append(" AND ");
            sBuilder.append(" AM.APPMODULE_CODE = ?");
            sBuilder.append(" AND ");
            sBuilder.append(" MO.APPMODULE_CODE = AM.APPMODULE_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" MO.PARENT_MODOBJECT IS NULL");
            sBuilder.append(" AND");
            sBuilder.append(" BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" GF.BSNOBJECT_GRANTEDFORM = BO.BSNOBJECT_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" GRP.GROUP_CODE = GF.GROUP_CODE");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            setLong(ps, 2, moduleCode);

            rs = ps.executeQuery();

            if (rs.next()) {
                return (rs.getInt(1) > 0);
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
     * Returns moduleCode and its ancestor modules for which exactly groupCode has a module grant
     * row. Rows follow the join, so a module with two grant rows for the group appears twice.
     */
    @Override
    public <T extends Module> List<T> getGrantedParentsForModule(Class<T> dtoType,
            Long groupCode, Long moduleCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Module.class, "AM", sBuilder);

            sBuilder.append(" FROM GN_SEC_APPLICATION_MODULES AM, ");
            sBuilder.append("GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
            sBuilder.append(" WHERE");
            sBuilder.append(" GF.GROUP_CODE=?");
            sBuilder.append(" AND");
            sBuilder.append(" AM.APPMODULE_CODE IN");
            sBuilder.append(" (");
            sBuilder.append(" SELECT AM.APPMODULE_CODE");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES AM");
            // PRIOR sits on the parent column, so this walk goes upward: module 22 whose parent is
            // 21, whose parent is 20, gives {22, 21, 20}. Oracle accepts START WITH after CONNECT
            // BY with the same meaning.
            sBuilder.append(" CONNECT BY PRIOR");
            sBuilder.append(" AM.PARENT_APPMODULE_CODE=AM.APPMODULE_CODE");
            sBuilder.append(" START WITH");
            sBuilder.append(" AM.APPMODULE_CODE = ?");
            sBuilder.append(" )");
            sBuilder.append(" AND");
            sBuilder.append(" GF.APPMODULE_CODE = AM.APPMODULE_CODE");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            setLong(ps, 2, moduleCode);

            rs = ps.executeQuery();
            return entityManager.fillDTOsList(dtoType, Module.class, "AM", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Grants to groupCode one module row for every module whose APPLICATION_CODE is
     * ApplicationCode, nested modules included, with the logged-in user and group as assigner. The
     * SELECT does not look at the group's existing rows, so modules it already holds are not
     * filtered out.
     */
    @Override
    public void addAllModulesInApplication(Long loggedInGroupCode, Long loggedInUserCode,
            Long groupCode, Long ApplicationCode) throws DAOException {

        Connection connection = getConnection();
        PreparedStatement ps = null;

        try {

            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS");
            sBuilder.append(" (GROUP_CODE, ASSIGNER_USER, ASSIGNER_GROUP, APPMODULE_CODE)");
            sBuilder.append(" SELECT");
            sBuilder.append(" ?, ?, ?, APPM.APPMODULE_CODE");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
            sBuilder.append(" WHERE");
            // Only the application code is bound here; the target group and the assigner pair fill
            // the three literal-position placeholders in the SELECT list.
            sBuilder.append(" APPM.APPLICATION_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            setLong(ps, 2, loggedInUserCode);
            setLong(ps, 3, loggedInGroupCode);
            setLong(ps, 4, ApplicationCode);

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Grants to groupCode every BsnObject on a top-level module object of any module of the
     * application; objects on nested module objects are left out by PARENT_MODOBJECT IS NULL. Rows
     * the group already holds are not filtered out.
     */
    @Override
    public void addAllObjectsInApplication(Long loggedInGroupCode, Long loggedInUserCode,
            Long groupCode, Long ApplicationCode) throws DAOException {

        Connection connection = getConnection();
        PreparedStatement ps = null;

        try {

            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS");
            sBuilder.append(" (GROUP_CODE, ASSIGNER_USER, ASSIGNER_GROUP, BSNOBJECT_GRANTEDFORM)");
            sBuilder.append(" SELECT");
            sBuilder.append(" ?, ?, ?, BSN.BSNOBJECT_CODE");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM,");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO,");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BSN");
            sBuilder.append(" WHERE");
            sBuilder.append(" APPM.APPLICATION_CODE = ?");
            sBuilder.append(" AND");
            sBuilder.append(" APPM.APPMODULE_CODE = MO.APPMODULE_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" MO.MODOBJECT_CODE = BSN.MODOBJECT_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" MO.PARENT_MODOBJECT IS NULL");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            setLong(ps, 2, loggedInUserCode);
            setLong(ps, 3, loggedInGroupCode);
            setLong(ps, 4, ApplicationCode);

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Works like addAllObjectsInApplication but is limited to the module objects of moduleCode
     * itself; its sub-modules are not walked.
     */
    @Override
    public void addAllObjectsInModule(Long loggedInGroupCode, Long loggedInUserCode,
            Long groupCode, Long moduleCode) throws DAOException {

        Connection connection = getConnection();
        PreparedStatement ps = null;

        try {

            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS");
            sBuilder.append(" (GROUP_CODE, ASSIGNER_USER, ASSIGNER_GROUP, BSNOBJECT_GRANTEDFORM)");
            sBuilder.append(" SELECT");
            sBuilder.append(" ?, ?, ?, BSN.BSNOBJECT_CODE");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO,");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BSN");
            sBuilder.append(" WHERE");
            sBuilder.append(" MO.APPMODULE_CODE = ?");
            sBuilder.append(" AND");
            sBuilder.append(" MO.MODOBJECT_CODE = BSN.MODOBJECT_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" MO.PARENT_MODOBJECT IS NULL");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            setLong(ps, 2, loggedInUserCode);
            setLong(ps, 3, loggedInGroupCode);
            setLong(ps, 4, moduleCode);

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }

    }

    /**
     * Returns one page of users who get a matching grant through group membership, less any user
     * with a revoke against a matching grant. Optional application, module and object codes narrow
     * the grants the same way in both halves, and the page is cut after sorting by the checked
     * sort column; getItemUsersCount gives the matching total.
     */
    @Override
    public <T extends User> List<T> getItemUsers(Class<T> dtoType,
            ModuleUsersSearchDTO moduleUsersSearchDTO) throws DAOException {

        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            // ROWNUM is numbered in the layer just above the sorted query, so the numbers follow
            // the sort order; the range test sits one layer higher because ROWNUM >= 11 tested
            // directly is never true, ROWNUM only reaching 2 once row 1 has been kept.
            StringBuilder sBuilder = new StringBuilder("SELECT rst2.* FROM (SELECT rst1.*, ROWNUM RN FROM ( ");
            sBuilder.append(" SELECT ");

            entityManager.appendEntitySelect(User.class, "u", sBuilder);

            sBuilder.append(" FROM");
            sBuilder.append(" (");
            sBuilder.append(" SELECT ");
            // gu holds each user in a group with a matching grant, once thanks to DISTINCT, found
            // through GN_SEC_USER_GROUPS; the grant's group is matched as is, with no group-tree
            // walk.
            sBuilder.append(" distinct ug.USER_CODE FROM GN_SEC_GROUP_GRANTED_FUNCTIONS gf, GN_SEC_USER_GROUPS ug ");
            sBuilder.append(" WHERE ");
            sBuilder.append(" gf.GROUP_CODE=ug.GROUP_CODE ");
            sBuilder.append(" and (? IS NULL OR gf.APPLICATION_CODE=?) ");
            sBuilder.append(" AND (? IS NULL OR gf.APPMODULE_CODE=?) ");
            sBuilder.append(" AND (? IS NULL OR gf.BSNOBJECT_GRANTEDFORM=?)");
            sBuilder.append(" ) gu");
            sBuilder.append(" ,");
            sBuilder.append(" (");
            sBuilder.append(" SELECT ");
            sBuilder.append(" distinct uf.USER_CODE ");
            // ru holds each user with a revoke row against any matching grant, tied to the grant
            // by its group and serial. A user listed here is dropped even if another of their
            // groups also grants the item.
            sBuilder.append(" FROM GN_SEC_USER_RVKD_FUNCTIONS uf, GN_SEC_GROUP_GRANTED_FUNCTIONS gf");
            sBuilder.append(" WHERE ");
            sBuilder.append(" (uf.GRPFUNCTIONGROUP_CODE=gf.GROUP_CODE and uf.GRPFUNCTION_SERIAL=gf.GRPFUNCTION_SERIAL)");
            sBuilder.append(" and (? IS NULL OR gf.APPLICATION_CODE=?) ");
            sBuilder.append(" AND (? IS NULL OR gf.APPMODULE_CODE=?) ");
            sBuilder.append(" AND (? IS NULL OR gf.BSNOBJECT_GRANTEDFORM=?)");
            sBuilder.append(" ) ru");
            sBuilder.append(" ,");
            sBuilder.append(" GN_SEC_USERS u");
            sBuilder.append(" WHERE ");
            // (+) is Oracle's outer-join marker on ru, so every gu user keeps a row; ru.USER_CODE
            // IS NULL then keeps only users with no matching revoke, giving gu minus ru.
            sBuilder.append(" gu.USER_CODE=ru.USER_CODE(+) ");
            sBuilder.append(" and ru.USER_CODE IS NULL ");
            sBuilder.append(" and gu.USER_CODE=u.USER_CODE");
            sBuilder.append(" ORDER BY ");
            // String.valueOf turns a null sort column into the text "null", which fits the pattern
            // and is appended as it stands.
            sBuilder.append(checkSortColumn(String.valueOf(moduleUsersSearchDTO.getSortColumn())));
            if (moduleUsersSearchDTO.isSortAscending()) {
                sBuilder.append(" ASC");
            } else {
                sBuilder.append(" DESC");
            }
            sBuilder.append(" )rst1)rst2 WHERE rst2.RN >= ? and rst2.RN <= ?");

            ps = connection.prepareStatement(sBuilder.toString());

            // Positions 1 to 6 filter gu and 7 to 12 repeat the same values for ru; both halves
            // need identical codes so that revokes are taken against the same grants the users
            // were found through.
            setLong(ps, 1, moduleUsersSearchDTO.getApplicationCode());
            setLong(ps, 2, moduleUsersSearchDTO.getApplicationCode());
            setLong(ps, 3, moduleUsersSearchDTO.getModuleCode());
            setLong(ps, 4, moduleUsersSearchDTO.getModuleCode());
            setLong(ps, 5, moduleUsersSearchDTO.getObjectCode());
            setLong(ps, 6, moduleUsersSearchDTO.getObjectCode());

            setLong(ps, 7, moduleUsersSearchDTO.getApplicationCode());
            setLong(ps, 8, moduleUsersSearchDTO.getApplicationCode());
            setLong(ps, 9, moduleUsersSearchDTO.getModuleCode());
            setLong(ps, 10, moduleUsersSearchDTO.getModuleCode());
            setLong(ps, 11, moduleUsersSearchDTO.getObjectCode());
            setLong(ps, 12, moduleUsersSearchDTO.getObjectCode());

            setLong(ps, 13, Long.valueOf(moduleUsersSearchDTO.getStartIndex()));
            // Both bounds are inclusive. With startIndex 11 and rowCount 10, the query keeps RN 11
            // through 20. ROWNUM starts at 1, so a startIndex of 0 and of 1 give the same first
            // row.
            setLong(ps, 14, Long.valueOf(moduleUsersSearchDTO.getStartIndex() + moduleUsersSearchDTO.getRowCount() - 1));

            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, User.class, "u", rs);

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }

    }

    /**
     * Counts the users getItemUsers would list over all pages, with the same gu and ru subqueries
     * and bindings. It does not join GN_SEC_USERS, so a user code without a row there is counted
     * but never listed; filter changes have to go into both methods.
     */
    @Override
    public int getItemUsersCount(ModuleUsersSearchDTO moduleUsersSearchDTO) throws DAOException {

        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            StringBuilder sBuilder = new StringBuilder(" SELECT count(gu.USER_CODE) ");

            sBuilder.append(" FROM");
            sBuilder.append(" (");
            sBuilder.append(" SELECT distinct ug.USER_CODE ");
            sBuilder.append(" FROM GN_SEC_GROUP_GRANTED_FUNCTIONS gf, GN_SEC_USER_GROUPS ug ");
            sBuilder.append(" WHERE gf.GROUP_CODE=ug.GROUP_CODE ");
            sBuilder.append(" and (? IS NULL OR gf.APPLICATION_CODE=?) ");
            sBuilder.append(" AND (? IS NULL OR gf.APPMODULE_CODE=?) ");
            sBuilder.append(" AND (? IS NULL OR gf.BSNOBJECT_GRANTEDFORM=?)");
            sBuilder.append(" ) gu");
            sBuilder.append(" ,");
            sBuilder.append(" (");
            sBuilder.append(" SELECT distinct uf.USER_CODE ");
            sBuilder.append(" FROM GN_SEC_USER_RVKD_FUNCTIONS uf, GN_SEC_GROUP_GRANTED_FUNCTIONS gf");
            sBuilder.append(" WHERE (uf.GRPFUNCTIONGROUP_CODE=gf.GROUP_CODE ");
            sBuilder.append(" and uf.GRPFUNCTION_SERIAL=gf.GRPFUNCTION_SERIAL)");
            sBuilder.append(" and (? IS NULL OR gf.APPLICATION_CODE=?) ");
            sBuilder.append(" AND (? IS NULL OR gf.APPMODULE_CODE=?) ");
            sBuilder.append(" AND (? IS NULL OR gf.BSNOBJECT_GRANTEDFORM=?)");
            sBuilder.append(" ) ru");
            // The same outer join as in getItemUsers: ru.USER_CODE IS NULL keeps only users with
            // no matching revoke.
            sBuilder.append(" WHERE gu.USER_CODE=ru.USER_CODE(+) and ru.USER_CODE IS NULL");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, moduleUsersSearchDTO.getApplicationCode());
            setLong(ps, 2, moduleUsersSearchDTO.getApplicationCode());
            setLong(ps, 3, moduleUsersSearchDTO.getModuleCode());
            setLong(ps, 4, moduleUsersSearchDTO.getModuleCode());
            setLong(ps, 5, moduleUsersSearchDTO.getObjectCode());
            setLong(ps, 6, moduleUsersSearchDTO.getObjectCode());

            setLong(ps, 7, moduleUsersSearchDTO.getApplicationCode());
            setLong(ps, 8, moduleUsersSearchDTO.getApplicationCode());
            setLong(ps, 9, moduleUsersSearchDTO.getModuleCode());
            setLong(ps, 10, moduleUsersSearchDTO.getModuleCode());
            setLong(ps, 11, moduleUsersSearchDTO.getObjectCode());
            setLong(ps, 12, moduleUsersSearchDTO.getObjectCode());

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
     * Copies the grant rows of srcGroupCode to dstGroupCode kind by kind, skipping codes the
     * destination already holds, and records the logged-in user and group as assigner and creator.
     * It throws NoPrivilegesExistsException when the source has no rows and
     * PrivilegesAlreadyExistsException when all four inserts add nothing, otherwise returning
     * TRUE. The codes are written into the SQL text, so this path uses a plain Statement and a
     * batch rather than placeholders.
     */
    @Override
    public Boolean copyGroupPrivileges(Long srcGroupCode, Long dstGroupCode, Long loggedInUserCode, Long loggedInGroupCode)
            throws DAOException, NoPrivilegesExistsException, PrivilegesAlreadyExistsException {

        Connection connection = getConnection();

        Statement stm = null;
        ResultSet rs = null;

        try {
            try {
                stm = connection.createStatement();
            } catch (java.sql.SQLException e) {
                throw getWrappedException(e);
            }

            // ---------------------------------------
            // check if the source has privileges
            // ---------------------------------------
            StringBuilder sBuilder = new StringBuilder("SELECT COUNT(*) ");
            sBuilder.append(" FROM GN_SEC_GROUP_GRANTED_FUNCTIONS WHERE GROUP_CODE=");
            // A Long is appended as its decimal digits; a null srcGroupCode is appended as null,
            // GROUP_CODE=null matches no row, the count is 0 and NoPrivilegesExistsException
            // follows.
            sBuilder.append(srcGroupCode);

            rs = stm.executeQuery(sBuilder.toString());

            Long _previligesCount = 0L;

            if (rs.next()) {
                _previligesCount = rs.getLong(1);
            }

            // An empty source stops here, before any insert is queued.
            if (_previligesCount == 0L) {
                throw new NoPrivilegesExistsException();
            }

            // ---------------------------------------
            // Copy Granted Applicaation Privileges
            // ---------------------------------------            	
            sBuilder = BuildApplicationQuery(srcGroupCode, dstGroupCode, loggedInUserCode, loggedInGroupCode);
            // The four inserts are queued in the order application, module, granted object,
            // revoked sub-object, and executeBatch reports their row counts in that same order.
            stm.addBatch(sBuilder.toString());

            // ---------------------------------------
            // Copy Granted Modules Privileges
            // ---------------------------------------
            sBuilder = BuildAppModuleQuery(srcGroupCode, dstGroupCode, loggedInUserCode, loggedInGroupCode);
            stm.addBatch(sBuilder.toString());

            // ---------------------------------------
            // Copy Granted objects Privileges
            // ---------------------------------------
            sBuilder = BuildGrantedFormQuery(srcGroupCode, dstGroupCode, loggedInUserCode, loggedInGroupCode);
            stm.addBatch(sBuilder.toString());

            // ---------------------------------------
            // Copy Revoked Subobjects Privileges
            // ---------------------------------------
            sBuilder = BuildRvkBsnObjectsQuery(srcGroupCode, dstGroupCode, loggedInUserCode, loggedInGroupCode);
            stm.addBatch(sBuilder.toString());

            // ---------------------------------------
            // Execute Batch of queries
            // ---------------------------------------
            int[] batch = stm.executeBatch();

            // Example: the source holds applications 4 and 7 and the destination already has both,
            // with the other kinds likewise present, so all four counts are 0 and the copy is
            // reported as already existing; if application 7 were new, batch[0] would be 1 and
            // TRUE would be returned.
            if ((batch[0] == 0) && (batch[1] == 0) && (batch[2] == 0) && (batch[3] == 0)) {
                throw new PrivilegesAlreadyExistsException();
            }

            return Boolean.TRUE;

        } catch (java.sql.SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, stm);
        }
    }

    /**
     * Builds the insert copying the source group's application rows: dstGroupCode becomes the
     * group, loggedInUserCode the assigner and CREATED_BY, loggedInGroupCode the assigner group,
     * and SYSDATE the creation time. The NOT IN list reflects the destination as it stood when the
     * statement began, so a code that appears twice in the source is copied twice.
     */
    private StringBuilder BuildApplicationQuery(Long srcGroupCode, Long dstGroupCode, Long loggedInUserCode, Long loggedInGroupCode) {
        StringBuilder sBuilder = new StringBuilder("INSERT INTO GN_SEC_GROUP_GRANTED_FUNCTIONS ");
        sBuilder.append(" (GROUP_CODE, ASSIGNER_USER ,ASSIGNER_GROUP,APPLICATION_CODE,CREATED_BY,CREATED_DATE)");
        sBuilder.append(" SELECT ");
        sBuilder.append(dstGroupCode);
        sBuilder.append(" , ");
        sBuilder.append(loggedInUserCode);
        sBuilder.append(" , ");
        sBuilder.append(loggedInGroupCode);
        sBuilder.append(" ,APPLICATION_CODE ");
        sBuilder.append(" , ");
        sBuilder.append(loggedInUserCode);
        sBuilder.append(" ,SYSDATE ");
        sBuilder.append(" FROM  GN_SEC_GROUP_GRANTED_FUNCTIONS ");
        sBuilder.append("WHERE  GROUP_CODE=");
        sBuilder.append(srcGroupCode);
        sBuilder.append(" AND APPLICATION_CODE IS NOT NULL");
        sBuilder.append(" AND APPLICATION_CODE NOT IN ( ");
        // NVL turns the null codes of the destination's other rows into 0, because NOT IN against
        // a list that holds any NULL is never true and would copy nothing. Example: destination
        // codes {4, NULL} would block source code 7, while {4, 0} lets 7 through and still skips
        // 4.
        sBuilder.append("SELECT nvl(APPLICATION_CODE,0) FROM GN_SEC_GROUP_GRANTED_FUNCTIONS");
        sBuilder.append(" WHERE  GROUP_CODE=");
        sBuilder.append(dstGroupCode);
        sBuilder.append(")");

        return sBuilder;
    }

    /**
     * Same shape as BuildApplicationQuery for module rows: it copies each non-null APPMODULE_CODE
     * of the source that the destination lacks, with the same NVL guard in the NOT IN list.
     */
    private StringBuilder BuildAppModuleQuery(Long srcGroupCode, Long dstGroupCode, Long loggedInUserCode, Long loggedInGroupCode) {
        StringBuilder sBuilder = new StringBuilder("INSERT INTO GN_SEC_GROUP_GRANTED_FUNCTIONS ");
        sBuilder.append(" (GROUP_CODE, ASSIGNER_USER ,ASSIGNER_GROUP,APPMODULE_CODE,CREATED_BY,CREATED_DATE)");
        sBuilder.append(" SELECT ");
        sBuilder.append(dstGroupCode);
        sBuilder.append(" , ");
        sBuilder.append(loggedInUserCode);
        sBuilder.append(" , ");
        sBuilder.append(loggedInGroupCode);
        sBuilder.append(" ,APPMODULE_CODE ");
        sBuilder.append(" , ");
        sBuilder.append(loggedInUserCode);
        sBuilder.append(" ,SYSDATE ");
        sBuilder.append(" FROM  GN_SEC_GROUP_GRANTED_FUNCTIONS ");
        sBuilder.append("WHERE  GROUP_CODE=");
        sBuilder.append(srcGroupCode);
        sBuilder.append(" AND APPMODULE_CODE IS NOT NULL");
        sBuilder.append(" AND APPMODULE_CODE NOT IN ( ");
        sBuilder.append("SELECT nvl(APPMODULE_CODE,0) FROM GN_SEC_GROUP_GRANTED_FUNCTIONS");
        sBuilder.append(" WHERE  GROUP_CODE=");
        sBuilder.append(dstGroupCode);
        sBuilder.append(")");

        return sBuilder;
    }

    /**
     * Same shape as BuildApplicationQuery for granted-object rows, comparing BSNOBJECT_GRANTEDFORM
     * with the same NVL guard.
     */
    private StringBuilder BuildGrantedFormQuery(Long srcGroupCode, Long dstGroupCode, Long loggedInUserCode, Long loggedInGroupCode) {
        StringBuilder sBuilder = new StringBuilder("INSERT INTO GN_SEC_GROUP_GRANTED_FUNCTIONS ");
        sBuilder.append(" (GROUP_CODE, ASSIGNER_USER ,ASSIGNER_GROUP,BSNOBJECT_GRANTEDFORM,CREATED_BY,CREATED_DATE)");
        sBuilder.append(" SELECT ");
        sBuilder.append(dstGroupCode);
        sBuilder.append(" , ");
        sBuilder.append(loggedInUserCode);
        sBuilder.append(" , ");
        sBuilder.append(loggedInGroupCode);
        sBuilder.append(" ,BSNOBJECT_GRANTEDFORM ");
        sBuilder.append(" , ");
        sBuilder.append(loggedInUserCode);
        sBuilder.append(" ,SYSDATE ");
        sBuilder.append(" FROM  GN_SEC_GROUP_GRANTED_FUNCTIONS ");
        sBuilder.append("WHERE  GROUP_CODE=");
        sBuilder.append(srcGroupCode);
        sBuilder.append(" AND BSNOBJECT_GRANTEDFORM IS NOT NULL");
        sBuilder.append(" AND BSNOBJECT_GRANTEDFORM NOT IN ( ");
        sBuilder.append("SELECT nvl(BSNOBJECT_GRANTEDFORM,0) FROM GN_SEC_GROUP_GRANTED_FUNCTIONS");
        sBuilder.append(" WHERE  GROUP_CODE=");
        sBuilder.append(dstGroupCode);
        sBuilder.append(")");

        return sBuilder;
    }

    /**
     * Same shape as BuildApplicationQuery for revoked-sub-object rows, comparing
     * BSNOBJECT_RVKDOBJECT with the same NVL guard.
     */
    private StringBuilder BuildRvkBsnObjectsQuery(Long srcGroupCode, Long dstGroupCode, Long loggedInUserCode, Long loggedInGroupCode) {
        StringBuilder sBuilder = new StringBuilder("INSERT INTO GN_SEC_GROUP_GRANTED_FUNCTIONS ");
        sBuilder.append(" (GROUP_CODE, ASSIGNER_USER ,ASSIGNER_GROUP,BSNOBJECT_RVKDOBJECT,CREATED_BY,CREATED_DATE)");
        sBuilder.append(" SELECT ");
        sBuilder.append(dstGroupCode);
        sBuilder.append(" , ");
        sBuilder.append(loggedInUserCode);
        sBuilder.append(" , ");
        sBuilder.append(loggedInGroupCode);
        sBuilder.append(" ,BSNOBJECT_RVKDOBJECT ");
        sBuilder.append(" , ");
        sBuilder.append(loggedInUserCode);
        sBuilder.append(" ,SYSDATE ");
        sBuilder.append(" FROM  GN_SEC_GROUP_GRANTED_FUNCTIONS ");
        sBuilder.append("WHERE  GROUP_CODE=");
        sBuilder.append(srcGroupCode);
        sBuilder.append(" AND BSNOBJECT_RVKDOBJECT IS NOT NULL");
        sBuilder.append(" AND BSNOBJECT_RVKDOBJECT NOT IN ( ");
        sBuilder.append("SELECT nvl(BSNOBJECT_RVKDOBJECT,0) FROM GN_SEC_GROUP_GRANTED_FUNCTIONS");
        sBuilder.append(" WHERE  GROUP_CODE=");
        sBuilder.append(dstGroupCode);
        sBuilder.append(")");

        return sBuilder;
    }

}
