/*
 * Loads and stores development objects in GN_SEC_MODULE_OBJECTS, where each row belongs to a
 * module through APPMODULE_CODE and may point to a parent object through PARENT_MODOBJECT, which
 * together form a tree per module. Most reads build their column list through the inherited
 * entityManager under the MO alias and map rows back with that same alias.
 * getObjectsTreeInParentObject instead walks the tree with a recursive common table expression and
 * unprefixed column names. getByModuleCodesOnly maps a fixed subset of columns by position in its
 * own helper. Each method that runs SQL binds by position, wraps SQLException through
 * getWrappedException and releases its resources in finally.
 */
package com.ellavel.sec.business.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.DevObjectDAO;
import com.ellavel.sec.business.entity.DevObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DevObjectDAOImpl extends DAODbObject implements DevObjectDAO {

    /**
     * Fetches one object by MODOBJECT_CODE. It returns null when no row matches, otherwise the
     * first row mapped onto a dtoType instance.
     */
    @Override
    public <D extends DevObject> DevObject getByPK(Class<D> dtoType, Long devObjectCode) throws DAOException {
        
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            
            this.entityManager.appendEntitySelect(DevObject.class, "MO", sBuilder);
            
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(" WHERE");
            sBuilder.append(" MO.MODOBJECT_CODE=?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            
            this.setLong(ps, 1, devObjectCode);
            
            rs = ps.executeQuery();
            
            if (!rs.next()) {
                return null;
            }

            return (DevObject) this.entityManager.fillDTO(dtoType, DevObject.class, "MO", rs);
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
    }

    @Override
    public <D extends DevObject> DevObject getByUrl(Class<D> dtoType, String devObjectURL, Long moduleCode) throws DAOException {
        return null;
    }

    @Override
    public <D extends DevObject> DevObject getByName(Class<D> dtoType, String devObjectName, Long moduleCode) throws DAOException {
        return null;
    }

    @Override
    public <D extends DevObject> DevObject getByNameAndParent(Class<D> dtoType, String devObjectName, Long devObjectCode, Long moduleCode, Long modObjTypeCode) throws DAOException {
        return null;
    }

    /**
     * Returns every object of the module at any tree depth, mapped under MO. A module with no
     * objects gives an empty list.
     */
    @Override
    public <T extends DevObject> List<T> getByModule(Class<T> dtoType, Long moduleCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            
            this.entityManager.appendEntitySelect(DevObject.class, "MO", sBuilder);
            
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(" WHERE");
            sBuilder.append(" MO.APPMODULE_CODE=?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            
            this.setLong(ps, 1, moduleCode);
            
            rs = ps.executeQuery();

            return this.entityManager.fillDTOsList(dtoType, DevObject.class, "MO", rs);
            
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
    }

    /**
     * Same filter as getByModule plus PARENT_MODOBJECT IS NULL, so only the top-level objects of
     * the module are returned and their descendants are left out.
     */
    @Override
    public <T extends DevObject> List<T> getParentObjectsInMdule(Class<T> dtoType, Long moduleCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            
            this.entityManager.appendEntitySelect(DevObject.class,"MO",sBuilder);
            
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(" WHERE");
            sBuilder.append(" MO.APPMODULE_CODE=?");
            sBuilder.append(" AND");
            sBuilder.append(" MO.PARENT_MODOBJECT IS NULL");
            
            ps = connection.prepareStatement(sBuilder.toString());
            
            this.setLong(ps, 1, moduleCode);
            
            rs = ps.executeQuery();

            return this.entityManager.fillDTOsList(dtoType, DevObject.class, "MO", rs);
            
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
    }

    /**
     * Returns the object with code parentObjectCode together with all of its descendants at any
     * depth. For example, if object 10 has child 11, and 11 has child 12, asking for 10 returns
     * rows 10, 11 and 12. An unknown code gives an empty list.
     */
    @Override
    public <T extends DevObject> List<T> getObjectsTreeInParentObject(Class<T> dtoType, Long parentObjectCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            // The CTE's own column list takes unprefixed names. The anchor and recursive parts
            // below prefix the same columns with their table aliases s and np1.
            StringBuilder sBuilder = new StringBuilder("WITH n_GN_SEC_MODULE_OBJECTS(");
            
            this.entityManager.appendEntitySelectWithoutAlias(DevObject.class, sBuilder);
            
            sBuilder.append(") AS(");
            
            sBuilder.append(" SELECT ");
            
            this.entityManager.appendEntitySelectWithoutAlias(DevObject.class, "s", sBuilder);
            
            sBuilder.append(" FROM GN_SEC_MODULE_OBJECTS s");
            sBuilder.append(" WHERE");
            // The anchor part starts the set from the single requested row. It holds the
            // statement's only placeholder, which is why just one parameter is bound below.
            sBuilder.append(" s.MODOBJECT_CODE=?");
            
            sBuilder.append(" UNION ALL");
            
            sBuilder.append(" SELECT ");
            
            this.entityManager.appendEntitySelectWithoutAlias(DevObject.class, "np1", sBuilder);
            
            sBuilder.append(" FROM GN_SEC_MODULE_OBJECTS np1,n_GN_SEC_MODULE_OBJECTS n");
            sBuilder.append(" WHERE");
            // Each recursive round adds the rows whose parent is already in the set, so the tree
            // grows one level per round until no new children are found.
            sBuilder.append(" n.MODOBJECT_CODE=np1.PARENT_MODOBJECT");
            
            sBuilder.append(")");
            
            sBuilder.append(" SELECT ");
            
            // The outer select reads the CTE by the unprefixed names, which
            // fillDTOsListWithoutAlias then maps without an alias.
            this.entityManager.appendEntitySelectWithoutAlias(DevObject.class, sBuilder);
            
            sBuilder.append(" FROM n_GN_SEC_MODULE_OBJECTS");
            
            
            ps = connection.prepareStatement(sBuilder.toString());
            
            this.setLong(ps, 1, parentObjectCode);
            
            rs = ps.executeQuery();

            return this.entityManager.fillDTOsListWithoutAlias(dtoType, DevObject.class, rs);
            
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
    }

    /**
     * Inserts a new object and, on success, writes its generated MODOBJECT_CODE back onto
     * devObject, so the caller's instance carries its new key afterwards.
     */
    @Override
    public void add(DevObject devObject) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS ");
            sBuilder.append(" (");
            
            sBuilder.append(" MODOBJECT_NAME, MODOBJECT_PROMPT, DATABASE_OBJECT, ");
            sBuilder.append(" MODOBJECT_PAGE, LEAF_FLAG, TREE_LEVEL, ");
            sBuilder.append(" FIRST_PARENT, U_DEV, MODOBJTYPE_CODE, ");
            sBuilder.append(" APPMODULE_CODE, PARENT_MODOBJECT");
            
            sBuilder.append(" )");
            sBuilder.append(" VALUES");
            // The eleven placeholders follow the column list order: the four text columns are
            // bound with setString, and the seven numeric codes and flags with the inherited
            // setLong helper.
            sBuilder.append(" ( ?,?,?,?,?,?,?,?,?,?,? )");
            
            // The INSERT is followed in the same batch by a SELECT of SCOPE_IDENTITY(), which
            // yields the identity value that this insert produced in the current scope.
            sBuilder.append(";SELECT SCOPE_IDENTITY()");
            
            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, devObject.getId());
            ps.setString(2, devObject.getDefaultBsnName());
            ps.setString(3, devObject.getDbObjectCode());
            ps.setString(4, devObject.getPage());
            
            this.setLong(ps, 5, devObject.getLeaf());
            this.setLong(ps, 6, devObject.getTreeLevel());
            this.setLong(ps, 7, devObject.getFirstParentCode());
            this.setLong(ps, 8, devObject.getUnderDevelopment());
            this.setLong(ps, 9, devObject.getObjectTypeCode());
            this.setLong(ps, 10, devObject.getModuleCode());
            this.setLong(ps, 11, devObject.getParentCode());
            
            // execute first yields the insert's update count. getMoreResults then steps past it to
            // the result of the SELECT, which holds the new key in its single row.
            ps.execute();
            
            ps.getMoreResults();
            
            rs = ps.getResultSet();
            
            rs.next();
            
            devObject.setCode(rs.getLong(1));
            
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
    }

    /**
     * A lighter version of getByModule that loads only keys, flags and links. Name, prompt,
     * database object, page and U_DEV are not read, so on the returned objects they keep whatever
     * the new instance holds.
     */
    @Override
    public <T extends DevObject> List<T> getByModuleCodesOnly(Class<T> dtoType, Long moduleCode) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            
            // fillDevObjectList reads these seven columns by position 1 to 7. Adding, removing or
            // reordering a column here must be matched there.
            sBuilder.append(" MO.MODOBJECT_CODE,");
            sBuilder.append(" MO.LEAF_FLAG,");
            sBuilder.append(" MO.TREE_LEVEL,");
            sBuilder.append(" MO.FIRST_PARENT,");
            sBuilder.append(" MO.MODOBJTYPE_CODE,");
            sBuilder.append(" MO.APPMODULE_CODE,");
            sBuilder.append(" MO.PARENT_MODOBJECT");
            
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MODULE_OBJECTS MO");
            sBuilder.append(" WHERE");
            sBuilder.append(" MO.APPMODULE_CODE=?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            
            this.setLong(ps, 1, moduleCode);
            
            rs = ps.executeQuery();

            return this.fillDevObjectList(dtoType, rs);
            
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
    }

    /**
     * Builds one new dtoType instance per row through its no-argument constructor and copies the
     * positional columns onto it. A null result set, or one with no rows, gives an empty list.
     */
    private <T extends DevObject> List<T> fillDevObjectList(Class<T> dtoType, ResultSet rs) throws SQLException {
        List<T> doList = new ArrayList<>();
        
        if(rs != null){
            T devObject = null;
            
            while(rs.next()){
                try{
                    devObject = dtoType.newInstance();
                } catch(Exception e){
                    e.printStackTrace();
                }
                
                // getLong returns 0 for SQL NULL, so a null in columns 1 to 6 reaches the object
                // as 0.
                devObject.setCode(rs.getLong(1));
                devObject.setLeaf(rs.getLong(2));
                devObject.setTreeLevel(rs.getLong(3));
                devObject.setFirstParentCode(rs.getLong(4));
                devObject.setObjectTypeCode(rs.getLong(5));
                devObject.setModuleCode(rs.getLong(6));
                
                // PARENT_MODOBJECT is null for top-level objects. Checking getObject first keeps
                // that null instead of the 0 that getLong alone would give, so root objects can be
                // told apart from children.
                devObject.setParentCode((rs.getObject(7) !=null)?rs.getLong(7):null);
                
                doList.add(devObject);
            }
        }
        
        return doList;
    }
}
