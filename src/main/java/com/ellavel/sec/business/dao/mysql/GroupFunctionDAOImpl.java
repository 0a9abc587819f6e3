/*
 * Reads and writes a group's rows in GN_SEC_GROUP_GRANTED_FUNCTIONS on MySQL. These rows record
 * which applications, modules and business objects a group is granted, and which sub-objects are
 * revoked from it. Each method takes a connection from getConnection, builds SQL with ?
 * placeholders in a StringBuilder, binds values, turns any SQLException into getWrappedException's
 * result and releases its statements in finally. Many methods first get a pid from
 * initializeProcess, pass it to a stored procedure, join a helper table (group tree, module tree
 * or object tree) on rows whose pid equals it, and end it with terminateProcess. Reads that return
 * DTOs let entityManager write the select list for an alias and fill the caller's type from the
 * result set under that alias.
 */
package com.ellavel.sec.business.dao.mysql;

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
import java.util.List;

/**
 * GroupFunctionDAO MySQL Implementation
 */
public class GroupFunctionDAOImpl extends MySQLDAODbObject implements GroupFunctionDAO {
        
    /**
     * {@inheritDoc}
     *
     */
    @Override
    public <T extends Application> List<T> getGrantedApplications(Class<T> dtoType, Long groupCode, String applicationNameFilter)
            throws DAOException {
        
        // Lists the applications that have an application-level grant row for exactly groupCode;
        // unlike the delete methods, no group tree is consulted here. There is no DISTINCT, so two
        // grant rows naming the same application yield two entries in the returned list.
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {            
            
            StringBuilder sBuilder = new StringBuilder();

            sBuilder.append("SELECT ");
            // The APP alias given here must match the one later passed to fillDTOsList, because
            // the select list is written and read back under that alias.
            entityManager.appendEntitySelect(Application.class, "APP", sBuilder);

            sBuilder.append(" FROM GN_SEC_APPLICATIONS APP, GN_SEC_GROUP_GRANTED_FUNCTIONS GAPP");

            sBuilder.append(" WHERE");
            sBuilder.append(" GAPP.GROUP_CODE=?");
            sBuilder.append(" AND");
            // Only rows that carry an application code take part, so a grant row whose
            // APPLICATION_CODE is null, such as one naming only a module or object, never appears
            // in this list.
            sBuilder.append(" GAPP.APPLICATION_CODE IS NOT NULL");
            sBuilder.append(" AND");
            sBuilder.append(" APP.APPLICATION_CODE=GAPP.APPLICATION_CODE");
            sBuilder.append(" AND");
            // The filter is bound twice. A null filter makes the first test true and every granted
            // application is returned. Otherwise it is used as a LIKE pattern exactly as given, so
            // wildcards must come from the caller: "Pay" matches only that exact name, "Pay%"
            // every name starting with it.
            sBuilder.append(" (? IS NULL OR APP.APPLICATION_NAME LIKE ?)");


            ps = connection.prepareStatement(sBuilder.toString());

            // Position 1 is the group; positions 2 and 3 carry the same name filter, once for the
            // null test and once for the LIKE.
            setLong(ps, 1, groupCode);
            ps.setString(2, applicationNameFilter);
            ps.setString(3, applicationNameFilter);

            rs = ps.executeQuery();

            // The rows are turned into dtoType objects by entityManager under the same APP alias
            // the select list was written with.
            return entityManager.fillDTOsList(dtoType, Application.class, "APP", rs);

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * {@inheritDoc}
     *
     */    
    @Override
    public void deleteRevokedSubObjectsInApplication(Long groupCode, Long applicationCode) throws DAOException {
        
        // Removes revocation rows for each group in the tree the prepare procedure builds from
        // groupCode. Only business objects whose module object lies in a module of applicationCode
        // and has a parent module object are affected. pid stays null if initializeProcess throws,
        // and that null is what terminateProcess in finally then receives.
        Connection connection = getConnection();
        String pid = null;
        PreparedStatement ps = null;
        
        try {
            // Get all objects from group tree belong to full tree
            pid = initializeProcess(connection);
            
            CallableStatement cs=null;
            
            try {
                // The procedure gets the pid and the group code. It must run before the delete,
                // which joins only helper rows whose pid equals this one, so without it the join
                // is empty and nothing is deleted.
                String q = "CALL gn_sec_daos__grp__fnc_del_r_sobjs_in_app__prepare(?,?)";
                
                cs = connection.prepareCall(q);
                
                cs.setString(1, pid);
                setLong(cs, 2, groupCode);
                
                cs.execute();
            } finally {
                // Releasing the callable statement in its own finally frees it before the delete
                // is prepared, whether or not the call succeeded; an exception from the call still
                // reaches the outer catch.
                cleanDbResources(null, cs);
                cs = null;
            }
        
            StringBuilder sBuilder = new StringBuilder();

            sBuilder.append("DELETE GF");

            sBuilder.append(" FROM");

            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
            sBuilder.append(",GN_SEC_BSN_OBJECTS BO");
            sBuilder.append(",GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(",GN_SEC_APPLICATION_MODULES AM");
            // The comma joins make this a MySQL multi-table DELETE: only GF, the alias named after
            // DELETE, loses rows, while the other tables only narrow which GF rows match.
            sBuilder.append(",gn_sec_daos__grp__fnc_del_r_sobjs_in_app__group_tree GRP");

            sBuilder.append(" WHERE");
            sBuilder.append(" AM.APPLICATION_CODE=?");
            sBuilder.append(" AND MO.APPMODULE_CODE = AM.APPMODULE_CODE");
            // Requiring a parent module object restricts this delete to sub-objects;
            // deleteGrantedObjectsInApplication uses the opposite test for top-level objects.
            sBuilder.append(" AND MO.PARENT_MODOBJECT IS NOT NULL");
            sBuilder.append(" AND BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");
            sBuilder.append(" AND GF.BSNOBJECT_RVKDOBJECT = BO.BSNOBJECT_CODE");
            sBuilder.append(" AND GRP.GROUP_CODE = GF.GROUP_CODE");
            // Position 1 is the application and position 2 the pid that selects this call's
            // group-tree rows.
            sBuilder.append(" AND GRP.pid=?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            
            setLong(ps, 1, applicationCode);
            ps.setString(2, pid);
            
            // The number of deleted rows is discarded, so the caller gets no signal when nothing
            // matched.
            ps.executeUpdate();
            
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // The pid is ended before the statement is released, and both steps run whether the
            // delete succeeded or threw.
            terminateProcess(connection, pid);
            cleanDbResources(null, ps);
        }
    }

    /**
     * {@inheritDoc}
     *
     */    
    @Override
    public void deleteGrantedObjectsInApplication(Long groupCode, Long applicationCode) 
        throws DAOException {
        
        // Counterpart of deleteRevokedSubObjectsInApplication for form grants. It deletes
        // BSNOBJECT_GRANTEDFORM rows, for each group in the tree built from groupCode, whose
        // object hangs off a top-level module object in a module of applicationCode.
        Connection connection = getConnection();
        String pid = null;
        PreparedStatement ps = null;
        
        try {
            
            // Get all objects from group tree belong to full tree
            pid = initializeProcess(connection);
            
            CallableStatement cs=null;
            
            try {
                String q = "CALL gn_sec_daos__grp__fnc_del_g_objs_in_app__prepare(?,?)";
                
                cs = connection.prepareCall(q);
                
                cs.setString(1, pid);
                setLong(cs, 2, groupCode);
                
                cs.execute();
            } finally {
                cleanDbResources(null, cs);
                cs = null;
            }
        
            StringBuilder sBuilder = new StringBuilder();

            sBuilder.append("DELETE GF");

            sBuilder.append(" FROM");

            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
            sBuilder.append(",GN_SEC_BSN_OBJECTS BO");
            sBuilder.append(",GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(",GN_SEC_APPLICATION_MODULES AM");
            sBuilder.append(",gn_sec_daos__grp__fnc_del_g_objs_in_app__group_tree GRP");

            sBuilder.append(" WHERE");
            sBuilder.append(" AM.APPLICATION_CODE=?");
            sBuilder.append(" AND MO.APPMODULE_CODE = AM.APPMODULE_CODE");
            // Only module objects without a parent count here, which is the reverse of the revoked
            // sub-object delete above.
            sBuilder.append(" AND MO.PARENT_MODOBJECT IS NULL");
            sBuilder.append(" AND BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");
            sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM IS NOT NULL");
            sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM = BO.BSNOBJECT_CODE");
            sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
            sBuilder.append(" AND GRP.pid=?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            
            setLong(ps, 1, applicationCode);
            ps.setString(2, pid);
            
            ps.executeUpdate();
            
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            terminateProcess(connection, pid);
            cleanDbResources(null, ps);
        }
        
    }

    /**
     * {@inheritDoc}
     *
     */    
    @Override
    public void deleteGrantedModulesInApplication(Long groupCode, Long applicationCode)
            throws DAOException {

        // Deletes module-level grant rows for each group in the tree built from groupCode where
        // the granted module belongs to applicationCode. Application, object and revocation rows
        // survive unless they also carry one of those module codes, since the match is on
        // GF.APPMODULE_CODE.
        Connection connection = getConnection();
        String pid = null;
        PreparedStatement ps = null;
        
        try {
            
            // Get all objects from group tree belong to full tree
            pid = initializeProcess(connection);
            
            CallableStatement cs=null;
            
            try {
                String q = "CALL gn_sec_daos__grp__fnc_del_g_mods_in_app__prepare(?,?)";
                
                cs = connection.prepareCall(q);
                
                cs.setString(1, pid);
                setLong(cs, 2, groupCode);
                
                cs.execute();
            } finally {
                cleanDbResources(null, cs);
                cs = null;
            }
        
            StringBuilder sBuilder = new StringBuilder();

            sBuilder.append("DELETE GF");

            sBuilder.append(" FROM");

            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
            // Only the application's module list is joined; module objects are not needed because
            // the grant row names the module directly.
            sBuilder.append(",GN_SEC_APPLICATION_MODULES AM");
            sBuilder.append(",gn_sec_daos__grp__fnc_del_g_mods_in_app__group_tree GRP");

            sBuilder.append(" WHERE");
            sBuilder.append(" AM.APPLICATION_CODE=?");
            sBuilder.append(" AND GF.APPMODULE_CODE IS NOT NULL");
            sBuilder.append(" AND GF.APPMODULE_CODE = AM.APPMODULE_CODE");
            sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
            sBuilder.append(" AND GRP.pid=?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            
            setLong(ps, 1, applicationCode);
            ps.setString(2, pid);
            
            ps.executeUpdate();
            
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            terminateProcess(connection, pid);
            cleanDbResources(null, ps);
        }
        
    }

    /**
     * {@inheritDoc}
     *
     */    
    @Override
    public void deleteGrantedFunctionForGroupTree(Long groupCode, Long applicationCode, Long moduleCode, Long objectCode)
            throws DAOException {

        // Deletes grant rows across the whole group tree of groupCode, filtered by any mix of
        // application, module and object code. Example: applicationCode null, moduleCode 7,
        // objectCode null deletes each row with APPMODULE_CODE 7 for every group in the tree; with
        // all three null, every row of those groups goes, revocations included.
        Connection connection = getConnection();
        String pid = null;
        PreparedStatement ps = null;
        
        try {
            // Get all objects from group tree belong to full tree
            pid = initializeProcess(connection);
            
            CallableStatement cs=null;
            
            try {
                String q = "CALL gn_sec_daos__grp__fnc_del_g_fnc_grp_tree__prepare(?,?)";
                
                cs = connection.prepareCall(q);
                
                cs.setString(1, pid);
                setLong(cs, 2, groupCode);
                
                cs.execute();
            } finally {
                cleanDbResources(null, cs);
                cs = null;
            }

            // A null application/module/object code is not used as a criteria for the delete

            StringBuilder sBuilder = new StringBuilder();

            sBuilder.append("DELETE GF");

            sBuilder.append(" FROM");

            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
            sBuilder.append(",gn_sec_daos__grp__fnc_del_g_fnc_grp_tree__group_tree GRP");

            sBuilder.append(" WHERE");
            // Each code is bound twice, once for the null test and once for the equality, so
            // positions run in pairs: 1-2 application, 3-4 module, 5-6 object, then 7 the pid.
            sBuilder.append(" (? IS NULL OR GF.APPLICATION_CODE = ?)");
            sBuilder.append(" AND (? IS NULL OR GF.APPMODULE_CODE = ?)");
            sBuilder.append(" AND (? IS NULL OR GF.BSNOBJECT_GRANTEDFORM = ?)");
            sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
            sBuilder.append(" AND GRP.pid=?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            
            setLong(ps, 1, applicationCode);
            setLong(ps, 2, applicationCode);
            setLong(ps, 3, moduleCode);
            setLong(ps, 4, moduleCode);
            setLong(ps, 5, objectCode);
            setLong(ps, 6, objectCode);
            
            ps.setString(7, pid);
            
            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            terminateProcess(connection, pid);
            cleanDbResources(null, ps);
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void deleteGrantedApplication(Long groupCode, Long applicationCode)
            throws DAOException {

        // Deletes rows whose APPLICATION_CODE equals applicationCode for each group the prepare
        // procedure places in the tree of groupCode. Rows granting modules or objects of that
        // application match only if they also carry the application code.
        Connection connection = getConnection();
        String pid = null;
        PreparedStatement ps = null;
        
        try {
            // Get all objects from group tree belong to full tree
            pid = initializeProcess(connection);
            
            CallableStatement cs=null;
            
            try {                
                String q = "CALL gn_sec_daos__grp__fnc_del_g_app__prepare(?,?)";
                
                cs = connection.prepareCall(q);
                
                cs.setString(1, pid);
                setLong(cs, 2, groupCode);
                
                cs.execute();
            } finally {
                cleanDbResources(null, cs);
                cs = null;
            }
            
            StringBuilder sBuilder = new StringBuilder();
            
            sBuilder.append("DELETE GF");
            
            sBuilder.append(" FROM");
            
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
            sBuilder.append(",gn_sec_daos__grp__fnc_del_g_app__group_tree GRP");

            sBuilder.append(" WHERE");

            // Position 1 is the application and position 2 the pid that picks the group-tree rows.
            sBuilder.append(" GF.APPLICATION_CODE =?");
            sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");
            sBuilder.append(" AND GRP.pid=?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            
            setLong(ps, 1, applicationCode);
            
            ps.setString(2, pid);
            
            ps.executeUpdate();
            
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            
            terminateProcess(connection, pid);
            
            cleanDbResources(null, ps);
        }
    }

    /**
     * {@inheritDoc}
     *
     */    
    @Override
    public void deleteRevokedSubObjectsInModuleTree(Long groupCode, Long moduleCode)
            throws DAOException {

        // Unlike the application variants, the prepare procedure also receives the module code.
        // The delete joins two helper tables under one pid: AM supplies module codes and GRP group
        // codes. Revocation rows are removed where the revoked object's module object lies in one
        // of those modules and has a parent.
        Connection connection = getConnection();
        String pid = null;
        PreparedStatement ps = null;
        
        try {
            // Get all objects from group tree belong to full tree
            pid = initializeProcess(connection);
            
            CallableStatement cs=null;
            
            try {                
                String q = "CALL gn_sec_daos__grp__fnc_del_r_sobjs_mod_tree__prepare(?,?,?)";
                
                cs = connection.prepareCall(q);
                
                cs.setString(1, pid);
                setLong(cs, 2, groupCode);
                setLong(cs, 3, moduleCode);
                
                cs.execute();
            } finally {
                cleanDbResources(null, cs);
                cs = null;
            }

            StringBuilder sBuilder = new StringBuilder();
            
            sBuilder.append("DELETE GF");
            
            sBuilder.append(" FROM");
            
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
            sBuilder.append(",GN_SEC_BSN_OBJECTS BO");
            sBuilder.append(",GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(",gn_sec_daos__grp__fnc_del_r_sobjs_mod_tree__mod_tree AM");
            sBuilder.append(",gn_sec_daos__grp__fnc_del_r_sobjs_mod_tree__group_tree GRP");

            sBuilder.append(" WHERE");

            sBuilder.append(" MO.APPMODULE_CODE = AM.APPMODULE_CODE");
            sBuilder.append(" AND MO.PARENT_MODOBJECT IS NOT NULL");
            sBuilder.append(" AND BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");

            sBuilder.append(" AND GF.BSNOBJECT_RVKDOBJECT = BO.BSNOBJECT_CODE");

            sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");

            // The same pid is bound to both helper tables, so helper rows stored under any other
            // pid take no part in the join.
            sBuilder.append(" AND AM.pid=? AND GRP.pid=?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            
            ps.setString(1, pid);
            ps.setString(2, pid);
            
            ps.executeUpdate();
            
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {

            terminateProcess(connection, pid);
            
            cleanDbResources(null, ps);
        }
        
    }

    /**
     * {@inheritDoc}
     *
     */    
    @Override
    public void deleteGrantedObjectsInModuleTree(Long groupCode, Long moduleCode)
            throws DAOException {

        // Same two-tree shape as deleteRevokedSubObjectsInModuleTree, but it deletes form grants
        // on top-level module objects of the modules in the module tree, for each group in the
        // group tree.
        Connection connection = getConnection();
        String pid = null;
        PreparedStatement ps = null;
        
        try {
            // Get all objects from group tree belong to full tree
            pid = initializeProcess(connection);
            
            CallableStatement cs=null;
            
            try {
                String q = "CALL gn_sec_daos__grp__fnc_del_g_objs_mod_tree__prepare(?,?,?)";
                
                cs = connection.prepareCall(q);
                
                cs.setString(1, pid);
                setLong(cs, 2, groupCode);
                setLong(cs, 3, moduleCode);
                
                cs.execute();
            } finally {
                cleanDbResources(null, cs);
                cs = null;
            }
            
            StringBuilder sBuilder = new StringBuilder();
            
            sBuilder.append("DELETE GF");
            
            sBuilder.append(" FROM");
            
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
            sBuilder.append(",GN_SEC_BSN_OBJECTS BO");
            sBuilder.append(",GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(",gn_sec_daos__grp__fnc_del_g_objs_mod_tree__mod_tree AM");
            sBuilder.append(",gn_sec_daos__grp__fnc_del_g_objs_mod_tree__group_tree GRP");

            sBuilder.append(" WHERE");

            sBuilder.append(" MO.APPMODULE_CODE = AM.APPMODULE_CODE");
            // Top-level module objects only, mirroring the parent test used by
            // addAllObjectsInModule when such grants are created.
            sBuilder.append(" AND MO.PARENT_MODOBJECT IS NULL");
            sBuilder.append(" AND BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");

            sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM IS NOT NULL");
            sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM = BO.BSNOBJECT_CODE");

            sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");

            sBuilder.append(" AND AM.pid=? AND GRP.pid=?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            
            ps.setString(1, pid);
            ps.setString(2, pid);
            
            ps.executeUpdate();
            
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {

        terminateProcess(connection, pid);
        
        cleanDbResources(null, ps);
        }
        
    }

    /**
     * {@inheritDoc}
     *
     */    
    @Override
    public void deleteGrantedModuleTree(Long groupCode, Long moduleCode)
            throws DAOException {

        // Deletes module grant rows for every module in the module tree built from moduleCode,
        // across every group in the group tree built from groupCode. No object tables are joined
        // because the grant row names the module itself.
        Connection connection = getConnection();
        String pid = null;
        PreparedStatement ps = null;
        
        try {
            // Get all objects from group tree belong to full tree
            pid = initializeProcess(connection);
            
            CallableStatement cs=null;
            
            try {
                String q = "CALL gn_sec_daos__grp__fnc_del_g_mod_tree__prepare(?,?,?)";
                
                cs = connection.prepareCall(q);
                
                cs.setString(1, pid);
                setLong(cs, 2, groupCode);
                setLong(cs, 3, moduleCode);
                
                cs.execute();
            } finally {
                cleanDbResources(null, cs);
                cs = null;
            }
            
            StringBuilder sBuilder = new StringBuilder();
            
            sBuilder.append("DELETE GF");
            
            sBuilder.append(" FROM");
            
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
            sBuilder.append(",gn_sec_daos__grp__fnc_del_g_mod_tree__mod_tree AM");
            sBuilder.append(",gn_sec_daos__grp__fnc_del_g_mod_tree__group_tree GRP");

            sBuilder.append(" WHERE");

            // Both helper tables narrow GF; neither loses rows, since only GF is named after
            // DELETE.
            sBuilder.append(" GF.APPMODULE_CODE = AM.APPMODULE_CODE");
            sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");

            sBuilder.append(" AND AM.pid=? AND GRP.pid=?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            
            ps.setString(1, pid);
            ps.setString(2, pid);
            
            ps.executeUpdate();
            
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {

            terminateProcess(connection, pid);
            
            cleanDbResources(null, ps);
        }
    }

    /**
     * {@inheritDoc}
     *
     */    
    @Override
    public void add(GroupFunction groupFunction) throws DAOException {
        // Inserts one grant row with all four target columns bound from the DTO, so the caller
        // decides whether the row names an application, a module, a granted form or a revoked
        // sub-object.
        Connection connection = getConnection();
        PreparedStatement ps = null;

        try {
            String q = "INSERT INTO GN_SEC_GROUP_GRANTED_FUNCTIONS(GROUP_CODE,ASSIGNER_USER,ASSIGNER_GROUP,APPLICATION_CODE,APPMODULE_CODE,BSNOBJECT_GRANTEDFORM,BSNOBJECT_RVKDOBJECT) VALUES(?,?,?,?,?,?,?)";
            
            ps = connection.prepareStatement(q);
            
            setLong(ps, 1, groupFunction.getGroupCode());
            
            setLong(ps, 2, groupFunction.getAssignerUserCode());
            setLong(ps, 3, groupFunction.getAssignerGroupCode());
            
            setLong(ps, 4, groupFunction.getGrantedApplicationCode());
            setLong(ps, 5, groupFunction.getGrantedModuleCode());
            setLong(ps, 6, groupFunction.getGrantedObjectCode());
            setLong(ps, 7, groupFunction.getRevokedSubObjectCode());
            
            // The insert must succeed before the id is read; on failure the catch wraps the
            // exception and the DTO's serial is left untouched.
            ps.executeUpdate();
            
            // The generated id is read through the same connection straight after the insert and
            // stored back into the DTO, so the caller can use the serial once add returns.
            groupFunction.setSerial(getLastInsertId(connection));
            
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * {@inheritDoc}
     *
     */    
    @Override
    public <T extends Module> List<T> getGrantedModulesInApplication(Class<T> dtoType, Long groupCode, Long applicationCode) 
        throws DAOException {

        // Returns the modules of applicationCode that have a module grant row for exactly
        // groupCode. As in getGrantedApplications there is no DISTINCT, so duplicate grant rows
        // repeat a module.
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            // Prepare the statement
            StringBuilder sBuilder= new StringBuilder();
            
            sBuilder.append("SELECT ");
            entityManager.appendEntitySelect(Module.class, "APPM", sBuilder);
            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM,");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
            
            sBuilder.append(" WHERE");
            sBuilder.append(" APPM.APPMODULE_CODE = GRPGF.APPMODULE_CODE");
            sBuilder.append(" AND APPM.APPLICATION_CODE = ?");
            sBuilder.append(" AND GRPGF.GROUP_CODE= ?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            
            // The application is bound first because the WHERE clause names it before the group.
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
     * {@inheritDoc}
     *
     */    
    @Override
    public void addUserGrantedObjectsInModule(Long loggedInGroupCode, Long loggedInUserCode,
                                              Long moduleCode, Long groupCode)
            throws DAOException {

        // Copies into groupCode the form grants that the logged-in group holds on top-level
        // objects of moduleCode, leaving out any revoked for the logged-in user. Each new row
        // records the logged-in user and group as assigner. Rows already present in groupCode are
        // not checked, so repeating the call inserts them again.
        Connection connection = getConnection();
        PreparedStatement ps = null;
        
        try {
            // Prepare the statement
            StringBuilder sBuilder = new StringBuilder();

            sBuilder.append("INSERT INTO");

            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS");
            sBuilder.append(" (GROUP_CODE, ASSIGNER_USER, ASSIGNER_GROUP, BSNOBJECT_GRANTEDFORM)");

            sBuilder.append(" SELECT");
            sBuilder.append(" ?, ?, ?, GRPGF.BSNOBJECT_GRANTEDFORM");
            sBuilder.append("   FROM ");
            
            sBuilder.append(" (");
            
            // The derived table BSNSO lists business objects whose module object has no parent and
            // belongs to moduleCode.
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
            // This LEFT JOIN, together with the USER_CODE IS NULL test below, keeps only grants
            // that have no revocation row for the logged-in user; a revocation is matched to its
            // grant by group code and serial.
            sBuilder.append(" LEFT JOIN GN_SEC_USER_RVKD_FUNCTIONS USRRF");
            sBuilder.append(" ON GRPGF.GROUP_CODE = USRRF.GRPFUNCTIONGROUP_CODE");
            sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = USRRF.GRPFUNCTION_SERIAL");
            sBuilder.append(" AND USRRF.USER_CODE=?");
            sBuilder.append(" )");
            sBuilder.append(" ON BSNSO.BSNOBJECT_CODE=GRPGF.BSNOBJECT_GRANTEDFORM");
                        
            sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");
            sBuilder.append(" AND USRRF.USER_CODE IS NULL");

            ps = connection.prepareStatement(sBuilder.toString());

            // Positions 1-3 build the new row, 4 is the module, 5 the user whose revocations are
            // excluded and 6 the group the grants are read from. Example: logged-in group 2, user
            // 9, module 4, target 30 copies group 2's unrevoked top-level grants in module 4 into
            // group 30.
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
     * {@inheritDoc}
     *
     */    
    @Override
    public void addUserRevokedSubObjectsInModule(Long loggedInGroupCode, Long loggedInUserCode,
                                                 Long moduleCode, Long groupCode)
            throws DAOException {

        // Copies into groupCode the revocation rows the logged-in group holds for objects in the
        // tree the prepare procedure builds from the module, logged-in group and logged-in user.
        // The target group is never passed to the procedure.
        Connection connection = getConnection();
        String pid = null;
        PreparedStatement ps = null;
        
        try {
            // Get all objects from group tree belong to full tree
            pid = initializeProcess(connection);
            
            CallableStatement cs=null;
            
            try {
                // The argument order here differs from the delete procedures: pid, module,
                // logged-in group, logged-in user.
                String q = "CALL gn_sec_daos__grp_fnc__add_usr_r_sobjs_mod__prepare(?,?,?,?)";
                
                cs = connection.prepareCall(q);
                
                cs.setString(1, pid);
                setLong(cs, 2, moduleCode);
                setLong(cs, 3, loggedInGroupCode);
                setLong(cs, 4, loggedInUserCode);
                
                cs.execute();
            } finally {
                cleanDbResources(null, cs);
                cs = null;
            }

            
            // Now, copy the subobjects to be revoked
            
            StringBuilder sBuilder = new StringBuilder();

            sBuilder.append("INSERT INTO GN_SEC_GROUP_GRANTED_FUNCTIONS (GROUP_CODE, ASSIGNER_USER, ASSIGNER_GROUP, BSNOBJECT_RVKDOBJECT)");
            sBuilder.append(" SELECT ?, ?, ?, GRPGF.BSNOBJECT_RVKDOBJECT");
            sBuilder.append(" FROM");

            // Only the logged-in group's revoked rows under the pid-tagged object tree are copied,
            // one new row for each.
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF,gn_sec_daos__grp_fnc__add_usr_r_sobjs_mod__g_objs_tree BSNO");

            sBuilder.append(" WHERE GRPGF.BSNOBJECT_RVKDOBJECT=BSNO.BSNOBJECT_CODE AND BSNO.pid=? AND GRPGF.GROUP_CODE=?");

            ps = connection.prepareStatement(sBuilder.toString());
            
            // Positions 1-3 are the new row's group and assigner, position 4 is the pid of the
            // prepared tree and 5 the group the revoked rows are read from.
            setLong(ps, 1, groupCode);
            setLong(ps, 2, loggedInUserCode);
            setLong(ps, 3, loggedInGroupCode);
            
            ps.setString(4, pid);
            setLong(ps, 5, loggedInGroupCode);

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {

            terminateProcess(connection, pid);
            
            cleanDbResources(null, ps);
        }
    }    

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public <T extends BsnObject> List<T> getGrantedObjectsInModule(Class<T> dtoType, Long groupCode, Long moduleCode)
            throws DAOException {
        // Lists business objects of moduleCode that have a form grant for exactly groupCode,
        // limited to objects with no parent business object.
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // Prepare the statement
            StringBuilder sBuilder = new StringBuilder();

            sBuilder.append("SELECT ");
            entityManager.appendEntitySelect(BsnObject.class, "BSNO", sBuilder);

            sBuilder.append(" FROM ");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MODO,");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BSNO,");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");

            sBuilder.append(" WHERE");
            sBuilder.append(" GRPGF.BSNOBJECT_GRANTEDFORM = BSNO.BSNOBJECT_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" BSNO.MODOBJECT_CODE = MODO.MODOBJECT_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" MODO.APPMODULE_CODE = ?");
            sBuilder.append(" AND");
            sBuilder.append(" GRPGF.GROUP_CODE= ?");
            sBuilder.append(" AND");
            // The top-level test here is on the business object's own parent column, whereas the
            // add and delete methods test the module object's parent.
            sBuilder.append(" BSNO.PARENT_BSNOBJECT IS NULL");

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
     * {@inheritDoc}
     *
     */    
    @Override
    public void addUserRevokedSubObjectsInObjectTree(Long loggedInGroupCode, Long loggedInUserCode,
                                                     Long objectCode, Long groupCode)
            throws DAOException {

        // Copies into groupCode the logged-in group's revocation rows for objects in the tree the
        // prepare procedure builds from objectCode alone; neither group nor user reaches the
        // procedure.
        Connection connection = getConnection();
        String pid = null;
        PreparedStatement ps = null;
        
        try {
            pid = initializeProcess(connection);

            CallableStatement cs=null;
            
            try {            
                String q = "CALL gn_sec_daos__grp_fnc__add_usr_r_sobjs_obj__prepare(?,?)";
                
                cs = connection.prepareCall(q);
                
                cs.setString(1, pid);
                setLong(cs, 2, objectCode);
                
                cs.execute();
            } finally {
                cleanDbResources(null, cs);
                cs = null;
            }

            StringBuilder sBuilder = new StringBuilder();
            
            sBuilder.append("INSERT INTO GN_SEC_GROUP_GRANTED_FUNCTIONS(GROUP_CODE, ASSIGNER_USER, ASSIGNER_GROUP, BSNOBJECT_RVKDOBJECT)");
            sBuilder.append(" SELECT ?, ?, ?, GRPGF.BSNOBJECT_RVKDOBJECT");
            sBuilder.append(" FROM GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF,gn_sec_daos__grp_fnc__add_usr_r_sobjs_obj__obj_tree BSNSO");
            sBuilder.append(" WHERE");
            sBuilder.append(" GRPGF.BSNOBJECT_RVKDOBJECT = BSNSO.BSNOBJECT_CODE");
            sBuilder.append(" AND");
            sBuilder.append(" GRPGF.GROUP_CODE = ? AND BSNSO.pid=?");

            ps = connection.prepareStatement(sBuilder.toString());

            // Positions 1-3 build the new row, 4 is the logged-in group whose revocations are read
            // and 5 the pid.
            setLong(ps, 1, groupCode);
            setLong(ps, 2, loggedInUserCode);
            setLong(ps, 3, loggedInGroupCode);
            setLong(ps, 4, loggedInGroupCode);

            ps.setString(5, pid);

            ps.executeUpdate();
            
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            terminateProcess(connection, pid);
            cleanDbResources(null, ps);
        }
    }    

    /**
     * {@inheritDoc}
     *
     */    
    @Override
    public <T extends BsnObject> List<T> getGrantedSubObjectsInObject(Class<T> dtoType, Long groupCode, Long objectCode)
            throws DAOException {
        // Returns every business object in the tree built from objectCode that has no revocation
        // row for exactly groupCode, so an object in the tree counts as granted unless revoked.
        // When no helper rows carry the pid, the list is empty.
        Connection connection = getConnection();
        String pid = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            pid = initializeProcess(connection);
            
            CallableStatement cs=null;
            
            try {
                String q = "CALL gn_sec_daos__grp_fnc__g_sobjs_in_obj__prepare(?,?)";
                
                cs = connection.prepareCall(q);
                
                cs.setString(1, pid);
                setLong(cs, 2, objectCode);
             
                cs.execute();
            } finally {
                cleanDbResources(null, cs);
                cs = null;
            }
            
            StringBuilder sBuilder = new StringBuilder();

            sBuilder.append("SELECT ");
            entityManager.appendEntitySelect(BsnObject.class, "BSNO", sBuilder);
            
            sBuilder.append(" FROM");
            // The pid test sits in the JOIN condition, so position 1 is the pid and position 2 the
            // group inside NOT EXISTS.
            sBuilder.append(" GN_SEC_BSN_OBJECTS BSNO JOIN gn_sec_daos__grp_fnc__g_sobjs_in_obj__bsn_obj_tree t on t.pid=? AND BSNO.BSNOBJECT_CODE=t.BSNOBJECT_CODE");
            
            sBuilder.append(" WHERE NOT EXISTS");
            
            sBuilder.append(" (");
            
            sBuilder.append(" SELECT 1 FROM GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF ");
            
            sBuilder.append(" WHERE");
            
            sBuilder.append(" GRPGF.GROUP_CODE = ?");
            
            sBuilder.append(" AND");
            
            sBuilder.append(" GRPGF.BSNOBJECT_RVKDOBJECT = BSNO.BSNOBJECT_CODE");
            
            sBuilder.append(" )");
            
            ps = connection.prepareStatement(sBuilder.toString());

            ps.setString(1, pid);
            
            setLong(ps, 2, groupCode);
            
            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, BsnObject.class, "BSNO", rs);
            
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // terminateProcess runs before the result set is released; the DTO list has already
            // been built by the time finally runs.
            terminateProcess(connection, pid);
            
            cleanDbResources(rs, ps);
        }
    }

    /**
     * {@inheritDoc}
     *
     */    
    @Override
    public Boolean isObjectGranted(Long groupCode, Long objectCode) throws DAOException {
        // Answers whether groupCode holds at least one form grant row for objectCode. Only the
        // first row is examined, and neither revocations nor group trees play a part.
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            // Prepare the statement
            StringBuilder sBuilder= new StringBuilder();
            
            sBuilder.append("SELECT ");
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
            
            if ( rs.next() ) {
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
     * {@inheritDoc}
     *
     */    
    @Override
    public void deleteRevokedSubObejctTree(Long groupCode, Long subObjectCode)
            throws DAOException {

        // Deletes groupCode's revocation rows for each object in the tree the prepare procedure
        // builds from subObjectCode. Only that one group is touched, not a group tree.
        Connection connection = getConnection();
        String pid = null;
        PreparedStatement ps = null;
        
        try {
            
            pid = initializeProcess(connection);
            
            CallableStatement cs=null;
            
            try {
                String q = "CALL gn_sec_daos__grp_fnc__del_r_obj_tree__prepare(?,?)";
                
                cs = connection.prepareCall(q);
                
                cs.setString(1, pid);
                setLong(cs, 2, subObjectCode);
                
                cs.execute();
            } finally {
                cleanDbResources(null, cs);
                cs = null;
            }
            
            StringBuilder sBuilder = new StringBuilder();
            
            sBuilder.append("DELETE GRPGF");
            
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
            
            sBuilder.append(" JOIN");
            sBuilder.append(" gn_sec_daos__grp_fnc__del_r_obj_tree__bsn_obj_tree BSNO");
            
            sBuilder.append(" ON GRPGF.BSNOBJECT_RVKDOBJECT = BSNO.BSNOBJECT_CODE");
            
            // Position 1 is the group and position 2 the pid of the object-tree rows.
            sBuilder.append(" WHERE GRPGF.GROUP_CODE = ? AND BSNO.pid=?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            
            setLong(ps, 1, groupCode);
            ps.setString(2, pid);

            ps.executeUpdate();
            
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            terminateProcess(connection, pid);
            cleanDbResources(null, ps);
        }
    }

    /**
     * {@inheritDoc}
     *
     */    
    @Override
    public void deleteRevokedSubObejct(Long groupCode, Long subObjectCode)
            throws DAOException {

        // Single-object counterpart of deleteRevokedSubObejctTree: it deletes only groupCode's
        // revocation of subObjectCode itself, with no helper table or pid.
        Connection connection = getConnection();
        PreparedStatement ps = null;
        
        try {            
            StringBuilder sBuilder = new StringBuilder();

            sBuilder.append("DELETE X FROM GN_SEC_GROUP_GRANTED_FUNCTIONS X");
            
            sBuilder.append(" WHERE");
            
            sBuilder.append(" GROUP_CODE = ?");
            
            sBuilder.append(" AND");
            
            sBuilder.append(" BSNOBJECT_RVKDOBJECT = ?");
            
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
     * {@inheritDoc}
     *
     */    
    @Override
    public <T extends GroupFunction> GroupFunction get(Class<T> dtoType, Long groupCode, Long applicationCode, Long moduleCode, Long objectCode, Long subObjectCode)
            throws DAOException {
        
        // Finds a grant row of groupCode matching the given codes, where each null code drops its
        // filter. Only the first matching row is returned, or null when none match.
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder();
            
            sBuilder.append("SELECT ");
            entityManager.appendEntitySelect(GroupFunction.class, "GRPGF", sBuilder);
            
            sBuilder.append(" FROM");

            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");

            sBuilder.append(" WHERE");

            sBuilder.append(" GRPGF.GROUP_CODE = ?");
            sBuilder.append(" AND (? IS NULL OR GRPGF.APPLICATION_CODE = ?)");
            sBuilder.append(" AND (? IS NULL OR GRPGF.APPMODULE_CODE = ?)");
            sBuilder.append(" AND (? IS NULL OR GRPGF.BSNOBJECT_GRANTEDFORM = ?)");
            sBuilder.append(" AND (? IS NULL OR GRPGF.BSNOBJECT_RVKDOBJECT = ?)");

            ps = connection.prepareStatement(sBuilder.toString());
            
            setLong(ps, 1, groupCode);
            // A null code is bound through setObject so that "? IS NULL" holds and the equality is
            // skipped. Example: applicationCode 5 with the rest null binds 5, 5 and then three
            // null pairs, giving the first row of the group with APPLICATION_CODE 5.
            if ( applicationCode != null ) {
                setLong(ps, 2, applicationCode);
                setLong(ps, 3, applicationCode);
            } else {
                ps.setObject(2, applicationCode);
                ps.setObject(3, applicationCode);
            }

            if ( moduleCode != null ) {
                setLong(ps, 4, moduleCode);
                setLong(ps, 5, moduleCode);
            } else {
                ps.setObject(4, moduleCode);
                ps.setObject(5, moduleCode);
            }
                
            if ( objectCode != null ) {
                setLong(ps, 6, objectCode);
                setLong(ps, 7, objectCode);
            } else {
                ps.setObject(6, objectCode);
                ps.setObject(7, objectCode);
            }
                
            if ( subObjectCode != null ) {
                setLong(ps, 8, subObjectCode);
                setLong(ps, 9, subObjectCode);
            } else {
                ps.setObject(8, subObjectCode);
                ps.setObject(9, subObjectCode);
            }
                
            rs = ps.executeQuery();
            
            // There is no ORDER BY, so when several rows match, which one comes first is left to
            // MySQL.
            if ( !rs.next() ) {
                return null;
            }
            
            // fillDTO is reached only after rs.next() has placed the cursor on the first row.
            return entityManager.fillDTO(dtoType, GroupFunction.class, "GRPGF", rs);

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }
    
    /**
     * {@inheritDoc}
     *
     */    
    @Override
    public void deleteRevokedSubObjectsInObjectTree(Long groupCode, Long objectCode)
            throws DAOException {

        // Deletes revocation rows for each object of the object tree and each group of the group
        // tree. Both trees come from one prepare call given groupCode and objectCode, and both are
        // joined under the same pid.
        Connection connection = getConnection();
        String pid = null;
        PreparedStatement ps = null;
        
        try {
            // Get all objects from group tree belong to full tree
            pid = initializeProcess(connection);
            
            CallableStatement cs=null;
            
            try {                
                String q = "CALL gn_sec_daos__grp__fnc_del_r_sobjs_obj_tree__prepare(?,?,?)";
                
                cs = connection.prepareCall(q);
                
                cs.setString(1, pid);
                setLong(cs, 2, groupCode);
                setLong(cs, 3, objectCode);
                
                cs.execute();
            } finally {
                cleanDbResources(null, cs);
                cs = null;
            }
            
            StringBuilder sBuilder = new StringBuilder();
            
            sBuilder.append("DELETE GF");
            
            sBuilder.append(" FROM");
            
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
            sBuilder.append(",gn_sec_daos__grp__fnc_del_r_sobjs_obj_tree__obj_tree BO");
            sBuilder.append(",gn_sec_daos__grp__fnc_del_r_sobjs_obj_tree__group_tree GRP");

            sBuilder.append(" WHERE");

            sBuilder.append(" GF.BSNOBJECT_RVKDOBJECT = BO.BSNOBJECT_CODE");

            sBuilder.append(" AND GRP.GROUP_CODE = GF.GROUP_CODE");

            sBuilder.append(" AND BO.pid=? AND GRP.pid=?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            
            ps.setString(1, pid);
            ps.setString(2, pid);
            
            ps.executeUpdate();
            
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            terminateProcess(connection, pid);
            cleanDbResources(null, ps);
        }
    }
    
    /**
     * {@inheritDoc}
     *
     */    
    @Override
    public Boolean isApplicationHasGrantedModules(Long groupCode, Long applicationCode) throws DAOException {
        // Counts module grant rows, across groupCode's group tree, on modules of applicationCode
        // and answers true when the count is above zero.
        Connection connection = getConnection();
        String pid = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            // Get all objects from group tree belong to group tree
            pid = initializeProcess(connection);
            
            CallableStatement cs=null;
            
            try {
                String q = "CALL gn_sec_daos__grp_fnc__app_has_g_mods__prepare(?,?)";
                
                cs = connection.prepareCall(q);
                
                cs.setString(1, pid);
                setLong(cs, 2, groupCode);
                
                cs.execute();
            } finally {
                cleanDbResources(null, cs);
                cs = null;
            }
                        
            // Prepare the statement
            StringBuilder sBuilder= new StringBuilder();

            sBuilder.append("SELECT COUNT(GF.GRPFUNCTION_SERIAL)");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
            sBuilder.append(",GN_SEC_APPLICATION_MODULES AM");
            sBuilder.append(",gn_sec_daos__grp_fnc__app_has_g_mods__grp_tree GRP");
            
            sBuilder.append(" WHERE");
            sBuilder.append(" AM.APPLICATION_CODE = ?"); // applicationCode
            sBuilder.append(" AND GF.APPMODULE_CODE = AM.APPMODULE_CODE");
            sBuilder.append(" AND GRP.GROUP_CODE = GF.GROUP_CODE");
            sBuilder.append(" AND GRP.pid=?");
            
            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, applicationCode);
            ps.setString(2, pid);
            
            rs = ps.executeQuery();
            
            // COUNT returns one row even when nothing matches, so the answer comes from the count;
            // the false after finally is reached only if no row comes back.
            if ( rs.next() ) {
                return (rs.getInt(1) > 0);
            }
            
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            terminateProcess(connection, pid);
            cleanDbResources(rs, ps);
        }
        
        return false;
    }
    
    /**
     * {@inheritDoc}
     *
     */    
    @Override
    public Boolean isModuleHasGrantedObjects(Long groupCode, Long moduleCode) throws DAOException {
        // Counts form grants across the group tree of groupCode on objects of top-level module
        // objects in moduleCode, and answers true when at least one exists.
        Connection connection = getConnection();
        String pid = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            // Get all objects from group tree belong to full tree
            pid = initializeProcess(connection);
            
            CallableStatement cs=null;
            
            try {
                String q = "CALL gn_sec_daos__grp_fnc__mod_has_g_objs__prepare(?,?)";
                
                cs = connection.prepareCall(q);
                
                cs.setString(1, pid);
                setLong(cs, 2, groupCode);
                
                cs.execute();
            } finally {
                cleanDbResources(null, cs);
                cs = null;
            }
            
            StringBuilder sBuilder= new StringBuilder();

            sBuilder.append("SELECT COUNT(GF.GRPFUNCTION_SERIAL)");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BO");
            sBuilder.append(",GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(",GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
            sBuilder.append(",gn_sec_daos__grp_fnc__mod_has_g_objs__grp_tree GRP");

            sBuilder.append(" WHERE");
            sBuilder.append(" MO.APPMODULE_CODE = ?"); // moduleCode
            // The same top-level test as the object delete and add methods, so only grants those
            // methods can create or remove are counted here.
            sBuilder.append(" AND MO.PARENT_MODOBJECT IS NULL");
            sBuilder.append(" AND BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");
            sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM = BO.BSNOBJECT_CODE");
            sBuilder.append(" AND GRP.GROUP_CODE = GF.GROUP_CODE");
            sBuilder.append(" AND GRP.pid=?");
              
            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, moduleCode);
            ps.setString(2, pid);
            
            rs = ps.executeQuery();
            
            if ( rs.next() ) {
                return (rs.getInt(1) > 0);
            }
            
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            terminateProcess(connection, pid);
            cleanDbResources(rs, ps);
        }
        
        return false;
    }
    
    /**
     * {@inheritDoc}
     *
     */    
    @Override
    public <T extends Module> List<T> getGrantedParentsForModule(Class<T> dtoType, Long groupCode, Long moduleCode)
        throws DAOException {

        // Returns the modules in the tree the prepare procedure builds from moduleCode that hold a
        // module grant for exactly groupCode; the group code is not given to the procedure.
        Connection connection = getConnection();
        String pid = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // Get all parent modules for the module from its child
            pid = initializeProcess(connection);

            CallableStatement cs = null;

            try {
                String q = "CALL gn_sec_daos__grp_fnc__g_parents_for_mod__prepare(?,?)";

                cs = connection.prepareCall(q);

                cs.setString(1, pid);
                setLong(cs, 2, moduleCode);

                cs.execute();
            } finally {
                cleanDbResources(null, cs);
                cs = null;
            }

            // Prepare the statement
            
            StringBuilder sBuilder = new StringBuilder();

            sBuilder.append(" SELECT ");
            entityManager.appendEntitySelect(Module.class, "AM", sBuilder);

            sBuilder.append(" FROM GN_SEC_GROUP_GRANTED_FUNCTIONS GF, GN_SEC_APPLICATION_MODULES AM,");
            sBuilder.append(" gn_sec_daos__grp_fnc__g_parents_for_mod__mod_tree t");
            
            sBuilder.append(" WHERE");
            // Position 1 is the group, and position 2 the pid that picks the module-tree rows.
            sBuilder.append(" GF.GROUP_CODE=?"); // group code
            sBuilder.append(" AND GF.APPMODULE_CODE = AM.APPMODULE_CODE");
            sBuilder.append(" AND AM.APPMODULE_CODE = t.APPMODULE_CODE");
            sBuilder.append(" AND t.pid=?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            ps.setString(2, pid);

            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, Module.class, "AM", rs);

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            terminateProcess(connection, pid);
            cleanDbResources(rs, ps);
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void addAllModulesInApplication(Long loggedInGroupCode, Long loggedInUserCode, Long groupCode, Long applicationCode)
            throws DAOException {
        // Inserts one module grant row for groupCode per module of applicationCode, each stamped
        // with the logged-in user and group as assigner. Existing rows are not checked, so a
        // second call adds every module again. An application with no modules inserts nothing.
        Connection connection = getConnection();
        PreparedStatement ps = null;

        try {

            StringBuilder sBuilder = new StringBuilder();

            sBuilder.append("INSERT INTO");

            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS");
            sBuilder.append(" (GROUP_CODE, ASSIGNER_USER, ASSIGNER_GROUP, APPMODULE_CODE)");

            sBuilder.append(" SELECT");
            sBuilder.append(" ?, ?, ?, APPM.APPMODULE_CODE");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");

            sBuilder.append(" WHERE");
            sBuilder.append(" APPM.APPLICATION_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            setLong(ps, 2, loggedInUserCode);
            setLong(ps, 3, loggedInGroupCode);
            setLong(ps, 4, applicationCode);

            // One INSERT ... SELECT handles all modules in a single statement, so no per-module
            // round trip is needed.
            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void addAllObjectsInApplication(Long loggedInGroupCode, Long loggedInUserCode, Long groupCode, Long applicationCode)
            throws DAOException {
        // Inserts a form grant for groupCode on every business object attached to a top-level
        // module object in any module of applicationCode. Example: two modules with three such
        // objects each insert six rows; duplicates are not filtered.
        Connection connection = getConnection();
        PreparedStatement ps = null;

        try {

            StringBuilder sBuilder = new StringBuilder();

            sBuilder.append("INSERT INTO");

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
            sBuilder.append(" AND APPM.APPMODULE_CODE = MO.APPMODULE_CODE");
            sBuilder.append(" AND MO.MODOBJECT_CODE = BSN.MODOBJECT_CODE");

            // Objects under child module objects get no grant here; they stay granted or revoked
            // through the revocation rows instead.
            sBuilder.append(" AND MO.PARENT_MODOBJECT IS NULL");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, groupCode);
            setLong(ps, 2, loggedInUserCode);
            setLong(ps, 3, loggedInGroupCode);
            setLong(ps, 4, applicationCode);

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void addAllObjectsInModule(Long loggedInGroupCode, Long loggedInUserCode, Long groupCode, Long moduleCode)
            throws DAOException {
        // Same as addAllObjectsInApplication but limited to one module, so the module list table
        // is not joined.
        Connection connection = getConnection();
        PreparedStatement ps = null;

        try {

            StringBuilder sBuilder = new StringBuilder();

            sBuilder.append("INSERT INTO");

            sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS");
            sBuilder.append(" (GROUP_CODE, ASSIGNER_USER, ASSIGNER_GROUP, BSNOBJECT_GRANTEDFORM)");

            sBuilder.append(" SELECT");
            sBuilder.append(" ?, ?, ?, BSN.BSNOBJECT_CODE");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO,");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BSN");

            sBuilder.append(" WHERE");
            sBuilder.append(" MO.APPMODULE_CODE = ?");
            sBuilder.append(" AND MO.MODOBJECT_CODE = BSN.MODOBJECT_CODE");

            sBuilder.append(" AND MO.PARENT_MODOBJECT IS NULL");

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
     * {@inheritDoc}
     *
     */
    @Override
    public <T extends User> List<T> getItemUsers(Class<T> dtoType, ModuleUsersSearchDTO moduleUsersSearchDTO) throws DAOException {		
        // Pages through users who belong to a group holding a grant that matches the search codes
        // and who hold no revocation on a matching grant. getItemUsersCount repeats the same
        // filters for the total.
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder();
            
            sBuilder.append("SELECT ");
            entityManager.appendEntitySelectWithoutAlias(User.class, "u", sBuilder);
                        
            sBuilder.append(" FROM");
            
            sBuilder.append(" (");
            
            sBuilder.append(" SELECT ");
            
            // gu lists distinct users in any group holding a grant row that passes the three
            // optional filters; a null code in the search DTO drops its filter.
            sBuilder.append(" distinct ug.USER_CODE FROM GN_SEC_GROUP_GRANTED_FUNCTIONS gf, GN_SEC_USER_GROUPS ug ");
            
            sBuilder.append(" WHERE ");
            
            sBuilder.append(" gf.GROUP_CODE=ug.GROUP_CODE ");
            sBuilder.append(" and (? IS NULL OR gf.APPLICATION_CODE=?) ");
            sBuilder.append(" AND (? IS NULL OR gf.APPMODULE_CODE=?) ");
            sBuilder.append(" AND (? IS NULL OR gf.BSNOBJECT_GRANTEDFORM=?)");

            sBuilder.append(" ) gu");
            
            sBuilder.append(" LEFT JOIN");

            sBuilder.append(" (");

            sBuilder.append(" SELECT ");

            sBuilder.append(" distinct uf.USER_CODE ");

            // ru lists distinct users with a revocation on some grant passing the same filters;
            // each revocation is tied to its grant by group code and serial.
            sBuilder.append(" FROM GN_SEC_USER_RVKD_FUNCTIONS uf, GN_SEC_GROUP_GRANTED_FUNCTIONS gf");

            sBuilder.append(" WHERE ");
            sBuilder.append(" (uf.GRPFUNCTIONGROUP_CODE=gf.GROUP_CODE ");
            sBuilder.append(" and uf.GRPFUNCTION_SERIAL=gf.GRPFUNCTION_SERIAL)");
            sBuilder.append(" and (? IS NULL OR gf.APPLICATION_CODE=?) ");
            sBuilder.append(" AND (? IS NULL OR gf.APPMODULE_CODE=?) ");
            sBuilder.append(" AND (? IS NULL OR gf.BSNOBJECT_GRANTEDFORM=?)");

            sBuilder.append(" ) ru");

            sBuilder.append(" ON gu.USER_CODE=ru.USER_CODE");

            sBuilder.append(" JOIN");

            sBuilder.append(" GN_SEC_USERS u");

            sBuilder.append(" ON gu.USER_CODE=u.USER_CODE");
                        
            sBuilder.append(" WHERE ");
            
            // Keeping rows where ru is null removes every user found in ru, so one matching
            // revocation hides the user even when another matching grant of theirs is unrevoked.
            sBuilder.append(" ru.USER_CODE IS NULL ");

            // Add order by according to sort column, direction and procedure parameter start index offset
            
            sBuilder.append(" ORDER BY ");
            
            // When the column is missing or rejected, the requested direction is ignored as well
            // and the order is ascending.
            if (moduleUsersSearchDTO.getSortColumn()==null || !moduleUsersSearchDTO.getSortColumn().matches("\\w+")) {
                // Use USER_CODE by default; the sort column goes into the SQL text, so only plain identifiers are taken
                sBuilder.append("u.USER_CODE");
            } else {
                sBuilder.append("u."+moduleUsersSearchDTO.getSortColumn());

                if (!moduleUsersSearchDTO.isSortAscending())
                    sBuilder.append(" DESC");
            }
            
            // MySQL's two-argument LIMIT takes the row offset first and the row count second.
            sBuilder.append(" LIMIT ?,?");

            ps = connection.prepareStatement(sBuilder.toString());
                
            // Positions 1-6 feed gu and 7-12 feed ru with the same three codes, each bound twice
            // for the null test and the equality.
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
                
            // startIndex is one-based: startIndex 1 with rowCount 20 gives LIMIT 0,20, rows 1-20,
            // and startIndex 21 gives LIMIT 20,20.
            setLong(ps, 13, Long.valueOf(moduleUsersSearchDTO.getStartIndex() - 1L));
            setInt(ps, 14, moduleUsersSearchDTO.getRowCount());

            rs = ps.executeQuery();
            
            // The select list was written without aliases, so the list is filled with the matching
            // WithoutAlias call.
            return entityManager.fillDTOsListWithoutAlias(dtoType, User.class, rs);
            
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }
    
    /**
     * {@inheritDoc}
     *
     */
    @Override
    public int getItemUsersCount(ModuleUsersSearchDTO moduleUsersSearchDTO) throws DAOException {
        // Counts the users of the same gu and ru sets as getItemUsers, using the same twelve
        // bindings, but without paging, sorting or the join to the users table.
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder();
            
            sBuilder.append(" SELECT ");
            
            sBuilder.append(" count(gu.USER_CODE) ");

            sBuilder.append(" FROM");
            
            sBuilder.append(" (");
            
            sBuilder.append(" SELECT distinct ug.USER_CODE ");
            
            sBuilder.append(" FROM GN_SEC_GROUP_GRANTED_FUNCTIONS gf, GN_SEC_USER_GROUPS ug ");
            sBuilder.append(" WHERE gf.GROUP_CODE=ug.GROUP_CODE ");
            sBuilder.append(" and (? IS NULL OR gf.APPLICATION_CODE=?) ");
            sBuilder.append(" AND (? IS NULL OR gf.APPMODULE_CODE=?) ");
            sBuilder.append(" AND (? IS NULL OR gf.BSNOBJECT_GRANTEDFORM=?)");
            
            sBuilder.append(" ) gu");
            
            sBuilder.append(" LEFT JOIN");

            sBuilder.append(" (");

            sBuilder.append(" SELECT distinct uf.USER_CODE ");

            sBuilder.append(" FROM GN_SEC_USER_RVKD_FUNCTIONS uf, GN_SEC_GROUP_GRANTED_FUNCTIONS gf");

            sBuilder.append(" WHERE (uf.GRPFUNCTIONGROUP_CODE=gf.GROUP_CODE ");
            sBuilder.append(" and uf.GRPFUNCTION_SERIAL=gf.GRPFUNCTION_SERIAL)");

            sBuilder.append(" and (? IS NULL OR gf.APPLICATION_CODE=?) ");
            sBuilder.append(" AND (? IS NULL OR gf.APPMODULE_CODE=?) ");
            sBuilder.append(" AND (? IS NULL OR gf.BSNOBJECT_GRANTEDFORM=?)");

            sBuilder.append(" ) ru");

            sBuilder.append(" ON gu.USER_CODE=ru.USER_CODE");
            
            // The same anti-join as in getItemUsers: any user with a matching revocation is left
            // out of the count.
            sBuilder.append(" WHERE ru.USER_CODE IS NULL");
            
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
            
            // COUNT yields a single row, so 0 is returned here only when the result comes back
            // empty.
            if ( !rs.next() ) {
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
     * {@inheritDoc}
     *
     */
    @Override
    public Boolean copyGroupPrivileges(Long srcGroupCode, Long dstGroupCode, Long loggedInUserCode,
            Long loggedInGroupCode) throws DAOException, NoPrivilegesExistsException, PrivilegesAlreadyExistsException {
        // Copies the grant and revocation rows of srcGroupCode into dstGroupCode, stamping the
        // logged-in user and group as assigner. It throws NoPrivilegesExistsException when the
        // source has no rows and PrivilegesAlreadyExistsException when nothing was copied;
        // otherwise it returns true. Both exceptions pass the SQLException catch untouched, and
        // finally still releases resources.
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // COUNT(*) counts all of the source group's rows, whatever columns they carry.
            ps = connection.prepareStatement("SELECT COUNT(*) FROM GN_SEC_GROUP_GRANTED_FUNCTIONS WHERE GROUP_CODE = ?");
            setLong(ps, 1, srcGroupCode);
            rs = ps.executeQuery();
            // Nothing is written when the source holds no rows.
            if (!rs.next() || rs.getLong(1) == 0L) {
                throw new NoPrivilegesExistsException();
            }
            int copied = 0;
            // Each kind of row (application, module, granted form, revoked sub-object) is copied
            // unless the destination already holds that code.
            for (String column : new String[] {"APPLICATION_CODE", "APPMODULE_CODE", "BSNOBJECT_GRANTEDFORM", "BSNOBJECT_RVKDOBJECT"}) {
                // Releases the previous statement before the next one is prepared: the count query
                // on the first pass, the prior insert afterwards. Setting rs to null keeps finally
                // from releasing the count's result set a second time.
                cleanDbResources(rs, ps);
                rs = null;
                // The column name is concatenated into the SQL, but it only ever comes from the
                // fixed array above. IFNULL turns the destination's nulls into 0 because a NULL in
                // a NOT IN list makes the test unknown for every value, which would copy nothing.
                // Each copied row carries only the one column of its pass.
                ps = connection.prepareStatement("INSERT INTO GN_SEC_GROUP_GRANTED_FUNCTIONS (GROUP_CODE, ASSIGNER_USER, ASSIGNER_GROUP, "
                        + column + ") SELECT ?, ?, ?, " + column + " FROM GN_SEC_GROUP_GRANTED_FUNCTIONS WHERE GROUP_CODE = ? AND "
                        + column + " IS NOT NULL AND " + column + " NOT IN (SELECT IFNULL(" + column
                        + ", 0) FROM GN_SEC_GROUP_GRANTED_FUNCTIONS WHERE GROUP_CODE = ?)");
                // Example: the source holds application 3 and modules 10 and 11, and the
                // destination holds module 10. The application pass copies 3, the module pass
                // copies 11 and the other passes copy nothing, so copied is 2 and true is
                // returned.
                setLong(ps, 1, dstGroupCode);
                setLong(ps, 2, loggedInUserCode);
                setLong(ps, 3, loggedInGroupCode);
                setLong(ps, 4, srcGroupCode);
                setLong(ps, 5, dstGroupCode);
                // executeUpdate's row counts are summed over the four passes to tell whether
                // anything was copied at all.
                copied += ps.executeUpdate();
            }
            // The destination already held every code of the source.
            if (copied == 0) {
                throw new PrivilegesAlreadyExistsException();
            }
            return Boolean.TRUE;
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }
    
}
