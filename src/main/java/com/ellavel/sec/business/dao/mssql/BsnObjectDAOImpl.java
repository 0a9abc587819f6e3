/*
 * Reads and writes business-object rows in GN_SEC_BSN_OBJECTS on SQL Server. Each method builds
 * its SQL in a StringBuilder, binds parameters with setLong or setString, and runs it on the
 * connection from getConnection. Column lists and row mapping are handed to the inherited
 * entityManager under a table alias, and the same alias must go to appendEntitySelect and to
 * fillDTOsList or fillDTO. Hierarchies are walked in SQL, following PARENT_MODOBJECT for module
 * objects and PARENT_BSNOBJECT for business objects. Methods that run SQL close their result set
 * and statement in finally through cleanDbResources and turn SQLException into DAOException with
 * getWrappedException; the connection is not passed to cleanDbResources.
 */
package com.ellavel.sec.business.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.BsnObjectDAO;
import com.ellavel.sec.business.entity.BsnObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BsnObjectDAOImpl extends DAODbObject implements BsnObjectDAO {
   
    @Override
    public <T extends BsnObject> BsnObject getByDevObjectAndBsnName(
            Class<T> dtoType,
            Long devObjectCode, String bsnName) throws DAOException {
        return null;
    }
    
    /**
     * Returns the business objects attached to the given module object or to any module object
     * below it. The recursive CTE starts from the row whose MODOBJECT_CODE equals the parameter,
     * then keeps adding rows whose PARENT_MODOBJECT is a code already collected. For a tree 10 →
     * 11 → 12, passing 10 collects 10, 11 and 12, and the final join keeps every BO row on one of
     * those codes. No ORDER BY is applied.
     */
    @Override
    public <T extends BsnObject> List<T> getByDevObject(Class<T> dtoType,
            Long devObjectCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder(
                    "WITH n_GN_SEC_MODULE_OBJECTS(MODOBJECT_CODE, PARENT_MODOBJECT) AS(");
            sBuilder.append(" SELECT s.MODOBJECT_CODE, s.PARENT_MODOBJECT FROM GN_SEC_MODULE_OBJECTS s");
            sBuilder.append(" WHERE s.MODOBJECT_CODE=?");
            // UNION ALL does no duplicate check, so a cycle in PARENT_MODOBJECT keeps recursing
            // until SQL Server's recursion limit raises an error, which reaches the caller as
            // DAOException.
            sBuilder.append(" UNION ALL");
            sBuilder.append(" SELECT np1.MODOBJECT_CODE, np1.PARENT_MODOBJECT");
            sBuilder.append(" FROM GN_SEC_MODULE_OBJECTS np1, n_GN_SEC_MODULE_OBJECTS n");
            sBuilder.append(" WHERE np1.PARENT_MODOBJECT=n.MODOBJECT_CODE");
            sBuilder.append(")");
            sBuilder.append(" SELECT ");
            
            // The column list comes from the entity mapping under alias BO, and fillDTOsList below
            // must use the same alias to find those columns.
            entityManager.appendEntitySelect(BsnObject.class, "BO", sBuilder);
            
            sBuilder.append(" FROM GN_SEC_BSN_OBJECTS BO, n_GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(" WHERE");
            sBuilder.append(" BO.MODOBJECT_CODE=MO.MODOBJECT_CODE");          
            
            ps = connection.prepareStatement(sBuilder.toString());
            // The only placeholder is the CTE seed; a code with no module-object row gives an
            // empty list.
            setLong(ps, 1, devObjectCode);
            rs = ps.executeQuery();
            return entityManager.fillDTOsList(dtoType,
                    BsnObject.class, "BO", rs);            
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }
   
    /**
     * Returns only the business objects whose MODOBJECT_CODE equals the given code. It does not
     * walk child module objects and does not filter on PARENT_BSNOBJECT, so nested business
     * objects of that module object are included as well.
     */
    @Override
    public <T extends BsnObject> List<T> getParentObjectsInDevObject(Class<T> dtoType,
            Long devObjectCode)
            throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder(
                    "SELECT ");
            
            entityManager.appendEntitySelect(BsnObject.class, "BO", sBuilder);
            
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BO");
            
            sBuilder.append(" WHERE");
            sBuilder.append(" BO.MODOBJECT_CODE=?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, devObjectCode);
            rs = ps.executeQuery();
            return entityManager.fillDTOsList(dtoType, BsnObject.class, "BO", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Looks up one business object by BSNOBJECT_CODE and returns null when no row matches.
     * Otherwise only the first row is mapped, so rs.next() must have positioned the cursor before
     * fillDTO reads it.
     */
    @Override
    public <T extends BsnObject> BsnObject getByPK(Class<T> dtoType,
            Long objectCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder(
                    "SELECT ");
            
            entityManager.appendEntitySelect(BsnObject.class, "BSN", sBuilder);
            
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BSN");
            
            sBuilder.append(" WHERE");
            sBuilder.append(" BSN.BSNOBJECT_CODE = ?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, objectCode);
            rs = ps.executeQuery();
            if (!rs.next()) {
                return null;
            }
            
            return (BsnObject) entityManager.fillDTO(dtoType,
            		BsnObject.class, "BSN", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }
    
    /**
     * Inserts a business object and writes the identity value the database assigned back into it
     * with setCode, so getCode() is usable after this returns.
     */
    @Override
    public void add(BsnObject bsnObject) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder(
                    "INSERT INTO");
            sBuilder.append(" GN_SEC_BSN_OBJECTS");
            
            sBuilder.append(" (");
            sBuilder.append(" BSNOBJECT_NAME, MODOBJECT_CODE, PARENT_BSNOBJECT");
            sBuilder.append(" )");
            
            sBuilder.append(" VALUES");
            sBuilder.append(" ( ?,?,? )");            
            
            // The INSERT and SELECT SCOPE_IDENTITY() run as one batch on the same statement. The
            // value read is therefore the identity produced by this insert in this scope, not one
            // from another session or from a trigger.
            sBuilder.append(";SELECT SCOPE_IDENTITY()");
            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, bsnObject.getName());
            setLong(ps, 2, bsnObject.getDevObjectCode());
            setLong(ps, 3, bsnObject.getParentCode());
            // execute() first yields the insert's update count; getMoreResults moves on to the
            // SELECT's result set, which holds the new key in column 1.
            ps.execute();
            ps.getMoreResults();
            rs = ps.getResultSet();
            rs.next();
            bsnObject.setCode(rs.getLong(1));
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }
    
    /**
     * Lists the business objects attached to the top-level module objects (PARENT_MODOBJECT IS
     * NULL) of one application module, sorted by BSNOBJECT_NAME. Objects on nested module objects
     * are excluded.
     */
    @Override
    public <T extends BsnObject> List<T> getObjectsInModule(Class<T> dtoType, Long moduleCode)
            throws DAOException {
    	Connection connection = getConnection();
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	
    	try {
    		StringBuilder sBuilder = new StringBuilder(
    				"SELECT ");
    		
            entityManager.appendEntitySelect(BsnObject.class, "BSN", sBuilder);
    		
    		sBuilder.append(" FROM");
    		
    		sBuilder.append(" GN_SEC_MODULE_OBJECTS MO,");
    		sBuilder.append(" GN_SEC_BSN_OBJECTS BSN");
    		
    		sBuilder.append(" WHERE");
    		
    		sBuilder.append(" MO.APPMODULE_CODE = ?");
    		
    		sBuilder.append(" AND");
    		
    		sBuilder.append(" MO.MODOBJECT_CODE = BSN.MODOBJECT_CODE");
    		
    		sBuilder.append(" AND");
    		
    		sBuilder.append(" MO.PARENT_MODOBJECT IS NULL");
    		
    		sBuilder.append(" ORDER BY BSN.BSNOBJECT_NAME");
    		
    		ps = connection.prepareStatement(sBuilder.toString());
    		setLong(ps, 1, moduleCode);
    		rs = ps.executeQuery();
    		return entityManager.fillDTOsList(dtoType, BsnObject.class, "BSN", rs);
    	} catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }
    
    /**
     * Returns the given business object together with all its descendants through
     * PARENT_BSNOBJECT. For example, if 6 and 7 have parent 5 and 8 has parent 7, passing 5 yields
     * 5, 6, 7 and 8.
     */
    @Override
    public <T extends BsnObject> List<T> getSubObjectsInObject(Class<T> dtoType,
            Long objectCode) throws DAOException {
    	Connection connection = getConnection();
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	
    	try {
    		StringBuilder sBuilder = new StringBuilder(
    				"WITH ");
            
    		// The CTE's column list, both recursive SELECTs and the outer SELECT are all generated
    		// from the same entity mapping, so their column count and order line up as UNION ALL
    		// and the CTE column list require.
    		sBuilder.append("n_GN_SEC_BSN_OBJECTS(");
            entityManager.appendEntitySelectWithoutAlias(BsnObject.class, sBuilder);
    		sBuilder.append(")");
    		sBuilder.append(" AS(");
    		sBuilder.append(" SELECT ");
            entityManager.appendEntitySelectWithoutAlias(BsnObject.class, "s",	sBuilder);
    		sBuilder.append(" FROM GN_SEC_BSN_OBJECTS s");
    		sBuilder.append(" WHERE");
    		sBuilder.append(" s.BSNOBJECT_CODE=?");
    		sBuilder.append(" UNION ALL");
    		sBuilder.append(" SELECT ");
            entityManager.appendEntitySelectWithoutAlias(BsnObject.class, "np1",	sBuilder);
    		sBuilder.append(" FROM GN_SEC_BSN_OBJECTS np1,n_GN_SEC_BSN_OBJECTS n");
    		sBuilder.append(" WHERE");
    		sBuilder.append(" n.BSNOBJECT_CODE=np1.PARENT_BSNOBJECT");
    		sBuilder.append(")");
    		sBuilder.append(" SELECT ");
    		// The outer SELECT reads the CTE with no table alias, which is why the rows are mapped
    		// with fillDTOsListWithoutAlias rather than fillDTOsList.
    		entityManager.appendEntitySelectWithoutAlias(BsnObject.class, sBuilder);
    		sBuilder.append(" FROM n_GN_SEC_BSN_OBJECTS");	      
    		
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, objectCode);
    		rs = ps.executeQuery();
    		return entityManager.fillDTOsListWithoutAlias(dtoType, BsnObject.class, rs);
    	} catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }
    
    /**
     * Renames a business object: only BSNOBJECT_NAME changes, and the module-object and parent
     * links stay as stored. A code that matches no row updates nothing and raises no error.
     */
    @Override
    public void update(BsnObject bsnObject) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder(
                    "UPDATE GN_SEC_BSN_OBJECTS");
            sBuilder.append(" SET");            
            sBuilder.append(" BSNOBJECT_NAME = ?");            
            
            sBuilder.append(" WHERE");
            sBuilder.append(" BSNOBJECT_CODE = ?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, bsnObject.getName());
            setLong(ps, 2, bsnObject.getCode());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // No result set is opened here, so null is passed in its place.
            cleanDbResources(null, ps);
        }
    }
    
    
    /**
     * Loads lightweight business objects that carry only the code, the module-object code and the
     * parent code. It covers every module object reached from the given one by the START WITH /
     * CONNECT BY subquery. The entity mapping is bypassed, and fillBsnObjectList reads the columns
     * by position.
     */
    @Override
    public <T extends BsnObject> List<T> getByDevObjectCodesOnly(Class<T> dtoType,
            Long devObjectCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder(
                    "SELECT ");
            sBuilder.append(" BO.BSNOBJECT_CODE, BO.MODOBJECT_CODE,");
            sBuilder.append(" BO.PARENT_BSNOBJECT");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BO");
            sBuilder.append(" WHERE");
            sBuilder.append(" BO.MODOBJECT_CODE IN ");
            sBuilder.append(" (");
            
            sBuilder.append(" SELECT MO.MODOBJECT_CODE");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(" START WITH");
            sBuilder.append(" MO.MODOBJECT_CODE=?");
            sBuilder.append(" CONNECT BY PRIOR");
            sBuilder.append(" MO.MODOBJECT_CODE=MO.PARENT_MODOBJECT");
            
            sBuilder.append(" )");
            
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, devObjectCode);
            rs = ps.executeQuery();
            
            return fillBsnObjectList(dtoType, rs);            
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }
    
    /**
     * Maps each row by position: column 1 to code, 2 to module-object code, 3 to parent code. It
     * therefore depends on the SELECT order in getByDevObjectCodesOnly. dtoType needs an
     * accessible no-argument constructor for newInstance, and an empty result gives an empty list.
     */
    private <T extends BsnObject> List<T> fillBsnObjectList(Class<T> dtoType, ResultSet rs)
            throws SQLException {
        List<T> boList = new ArrayList<T>();
        if (rs != null) {
            while (rs.next()) {
                T bo = null;
                try {
                    bo = dtoType.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bo.setCode(rs.getLong(1));
                bo.setDevObjectCode(rs.getLong(2));
                // getLong returns 0 for SQL NULL, so the column is checked with getObject first;
                // this keeps a missing parent as null instead of 0.
                bo.setParentCode(rs.getObject(3) != null
                        ? rs.getLong(3) : null);
                
                boList.add(bo);
            }
        }
        return boList;
    }   
}
