/*
 * Manages the link rows in GN_SEC_BSN_OBJ_PROPERTIES that attach property definitions from
 * GN_SEC_DEV_OT_PROPERTIES to a business object. Each link is keyed by BSNOBJECT_CODE plus
 * DEVTYPEPROPERTY_CODE and carries a granted value and a revoked value. Reads build SQL in a
 * StringBuilder, bind codes with the inherited setLong, and let the inherited entityManager both
 * emit the column list and map rows under one table alias. Some reads return the link rows; others
 * return the property definitions on either side of a link. Each method releases its statement,
 * and its result set when it has one, in finally, and reports SQLException as DAOException.
 */
package com.ellavel.sec.business.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.BsnObjectPropertyDAO;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.BsnObjectProperty;
import com.ellavel.sec.business.entity.BsnObjectPropertyPK;
import com.ellavel.sec.business.entity.DevObjectTypeProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class BsnObjectPropertyDAOImpl extends DAODbObject
        implements BsnObjectPropertyDAO {
    
    /**
     * Returns every property link of the given business object. Only bsnObject.getCode() is used.
     * The join to GN_SEC_BSN_OBJECTS drops links whose object row does not exist, and an object
     * with no links gives an empty list.
     */
    @Override
    public <T extends BsnObjectProperty> List<T> getByBsnObject(
            Class<T> dtoType, BsnObject bsnObject)
            throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder(
                    "SELECT ");
            entityManager.appendEntitySelect(BsnObjectProperty.class,
                    "BOP", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_BSN_OBJECTS BO,");
            sBuilder.append(" GN_SEC_BSN_OBJ_PROPERTIES BOP");
            sBuilder.append(" WHERE");
            sBuilder.append(" BO.BSNOBJECT_CODE = ?");
            sBuilder.append(" AND");
            sBuilder.append(" BOP.BSNOBJECT_CODE = BO.BSNOBJECT_CODE");
            
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, bsnObject.getCode());
            rs = ps.executeQuery();
            return entityManager.fillDTOsList(dtoType,
                    BsnObjectProperty.class, "BOP", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }  
    
    
    /**
     * Returns the property definitions, not the link rows, linked to the business object with this
     * code. It finds them by joining the link table to GN_SEC_DEV_OT_PROPERTIES on
     * DEVTYPEPROPERTY_CODE.
     */
    @Override
    public <T extends DevObjectTypeProperty> List<T>
    getByBsnObjectCode(Class<T> dtoType, Long bsnObjectCode)
    throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder(
                    "SELECT ");

            entityManager.appendEntitySelect(DevObjectTypeProperty.class,	"DOP", sBuilder);
                      
            sBuilder.append(" FROM");            
            sBuilder.append(" GN_SEC_DEV_OT_PROPERTIES DOP,");            
            sBuilder.append(" GN_SEC_BSN_OBJ_PROPERTIES BOP");
            sBuilder.append(" WHERE");            
            sBuilder.append(" BOP.BSNOBJECT_CODE = ?");            
            sBuilder.append(" AND");      
            sBuilder.append(" BOP.DEVTYPEPROPERTY_CODE = DOP.DEVTYPEPROPERTY_CODE");         
            
            ps = connection.prepareStatement(
            		sBuilder.toString());
            setLong(ps, 1, bsnObjectCode);
            rs = ps.executeQuery();
            return entityManager.
                    fillDTOsList(dtoType, DevObjectTypeProperty.class, "DOP", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }   
    
    
    /**
     * Returns the property definitions of the business object's module-object type that are not
     * yet linked to this business object, which are the candidates add could still insert.
     * bsnObject.getDevObject() must be set, because its type code selects the definitions.
     */
    @Override
    public <T extends DevObjectTypeProperty> List<T>
    getNotLinkedProperties(Class<T> dtoType, BsnObject bsnObject)
    throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder(
                    "SELECT ");
            
            entityManager.
                    appendEntitySelect(DevObjectTypeProperty.class,	"DOP", sBuilder);
            
            sBuilder.append(" FROM");
            
            // The derived table narrows the definitions to one object type before the join, bound
            // by parameter 1.
            sBuilder.append(" (select * from GN_SEC_DEV_OT_PROPERTIES where MODOBJTYPE_CODE = ?) DOP");     
            
            sBuilder.append(" LEFT JOIN");  
            
            sBuilder.append(" GN_SEC_BSN_OBJ_PROPERTIES BOP");
            
            // The business-object filter sits in the ON clause rather than the WHERE, so links
            // that belong to other business objects do not count. Combined with WHERE
            // BOP.BSNOBJECT_CODE IS NULL, only definitions with no link to this object survive.
            // For example, with type definitions 1, 2 and 3, and object 9 linked to 2, the result
            // is 1 and 3, even if object 4 is linked to 1.
            sBuilder.append(" ON");            
            sBuilder.append(" BOP.DEVTYPEPROPERTY_CODE = DOP.DEVTYPEPROPERTY_CODE");     
            sBuilder.append(" AND");   
            sBuilder.append(" BOP.BSNOBJECT_CODE = ?");                   
            
            sBuilder.append(" WHERE");  
            sBuilder.append(" BOP.BSNOBJECT_CODE IS NULL");
                      
            ps = connection.prepareStatement(sBuilder.toString());            
            // Parameters are bound in the order they appear in the SQL text: the type code for the
            // derived table first, then the business-object code for the ON clause.
            setLong(ps, 1, bsnObject.getDevObject().getObjectTypeCode());
            setLong(ps, 2, bsnObject.getCode());
            
            rs = ps.executeQuery();
            
            return entityManager.
                    fillDTOsList(dtoType, DevObjectTypeProperty.class, "DOP", rs);
            
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }       

    
    /**
     * Fetches one link by its composite key. It returns null when the link is absent; otherwise it
     * maps only the row the cursor sits on.
     */
    @Override
    public <T extends BsnObjectProperty> BsnObjectProperty getByPK(Class<T> dtoType,
            BsnObjectPropertyPK bsnObjectPropertyPK) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder(
                    "SELECT ");
            
            entityManager.
                    appendEntitySelect(
                    BsnObjectProperty.class, "BOP", sBuilder);
            
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_BSN_OBJ_PROPERTIES BOP");
            
            sBuilder.append(" WHERE");
            
            sBuilder.append(" BOP.DEVTYPEPROPERTY_CODE = ?");         
            sBuilder.append(" AND");
            sBuilder.append(" BOP.BSNOBJECT_CODE = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            // propertyCode is bound first and objectCode second to match the WHERE order, which is
            // the reverse of the key column order used in add and update.
            setLong(ps, 1, bsnObjectPropertyPK.propertyCode);
            setLong(ps, 2, bsnObjectPropertyPK.objectCode);
            rs = ps.executeQuery();
            if (!rs.next()) {
                return null;
            }
            
            return (BsnObjectProperty) entityManager.fillDTO(dtoType,
            		BsnObjectProperty.class, "BOP", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    
    /**
     * Inserts one link with its granted and revoked values. Both key codes come from the entity
     * itself, so nothing is read back after the insert, unlike business-object creation.
     */
    @Override
    public void add(BsnObjectProperty bsnObjectProperty) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder(
                    "INSERT INTO");
            sBuilder.append(" GN_SEC_BSN_OBJ_PROPERTIES");
            
            sBuilder.append(" (");
            sBuilder.append(" BSNOBJECT_CODE, DEVTYPEPROPERTY_CODE,");
            sBuilder.append(" GRANTEDPROPERTY_VALUE, RVKDPROPERTY_VALUE");
            sBuilder.append(" )");
            
            sBuilder.append(" VALUES");
            sBuilder.append(" ( ?,?,?,? )");            
            
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, bsnObjectProperty.getObjectCode());
            setLong(ps, 2, bsnObjectProperty.getPropertyCode());
            ps.setString(3, bsnObjectProperty.getGrantedValue());
            ps.setString(4, bsnObjectProperty.getRevokedValue());
            
            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }
    
    /**
     * Overwrites only the granted and revoked values of the link identified by object code and
     * property code. The key columns are never changed, and a missing link updates no row and
     * raises no error.
     */
    @Override
    public void update(BsnObjectProperty bsnObjectProperty) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder(
                    "UPDATE");
            sBuilder.append(" GN_SEC_BSN_OBJ_PROPERTIES");
            sBuilder.append(" SET");
            sBuilder.append(" GRANTEDPROPERTY_VALUE = ?, RVKDPROPERTY_VALUE = ?");
            
            sBuilder.append(" WHERE");
            sBuilder.append(" BSNOBJECT_CODE = ?");
            sBuilder.append(" AND");
            sBuilder.append(" DEVTYPEPROPERTY_CODE = ?");
            
            ps = connection.prepareStatement(sBuilder.toString());            
            ps.setString(1, bsnObjectProperty.getGrantedValue());            
            ps.setString(2, bsnObjectProperty.getRevokedValue());                       
            setLong(ps, 3, bsnObjectProperty.getObjectCode());            
            setLong(ps, 4, bsnObjectProperty.getPropertyCode());
            
            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }
    
    
    /**
     * Removes a single link by its composite key. T-SQL accepts DELETE without FROM. A key that
     * matches nothing deletes zero rows, and the count returned by executeUpdate is ignored.
     */
    @Override
    public void delete(Long bsnObjectCode, Long devObjectTypePropertyCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        
        try {
            
            StringBuilder sBuilder = new StringBuilder(
                    "DELETE GN_SEC_BSN_OBJ_PROPERTIES");
            sBuilder.append(" WHERE");            
            sBuilder.append(" BSNOBJECT_CODE = ?");
            sBuilder.append(" AND DEVTYPEPROPERTY_CODE = ?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, bsnObjectCode);
            setLong(ps, 2, devObjectTypePropertyCode);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    } 
}
