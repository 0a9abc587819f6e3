/*
 * Stores and reads module menu items in the GN_SEC_MOD_MENU_ITEMS table on SQL Server: lookups by
 * module or by key, insert with the generated key read back, full-row update, single-row and
 * one-level deletes, and the highest index among siblings. Every method follows the same pattern:
 * it takes the inherited connection, builds the SQL in a StringBuilder, binds values with the
 * inherited setLong or with setString, turns any SQLException into a DAOException through
 * getWrappedException, and hands its statement and result set to cleanDbResources in finally. Read
 * queries get their column list from entityManager under the alias MMI and map rows back with the
 * same alias.
 */
package com.ellavel.sec.business.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.ModuleMenuItemDAO;
import com.ellavel.sec.business.entity.ModuleMenuItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ModuleMenuItemDAOImpl extends DAODbObject implements ModuleMenuItemDAO {

    /**
     * Returns every item of a module, optionally narrowed to one main item, as instances of
     * dtoType.
     */
    @Override
    public <T extends ModuleMenuItem> List<T> getByModule(Class<T> dtoType, Long moduleCode, Long mainItem) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");

            // The alias "MMI" given here must match the table alias in the FROM clause and the
            // alias passed to fillDTOsList, or the generated columns will not line up with the
            // rows read back.
            entityManager.appendEntitySelect(ModuleMenuItem.class, "MMI", sBuilder);

            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MOD_MENU_ITEMS MMI");
            sBuilder.append(" WHERE");
            sBuilder.append(" MMI.APPMODULE_CODE=?");
            // mainItem is bound twice because each ? is a separate parameter; a null mainItem
            // makes the first test true and returns all items of the module, while for example 5
            // keeps only rows whose MAIN_MNUITEM is 5.
            sBuilder.append(" AND (? IS NULL or MMI.MAIN_MNUITEM=?)");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, moduleCode);
            setLong(ps, 2, mainItem);
            setLong(ps, 3, mainItem);

            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, ModuleMenuItem.class, "MMI", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // Only the result set and statement are passed to cleanup; the connection from
            // getConnection is not released here.
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Looks up one item by MNUITEM_CODE and returns null when no row has that code.
     */
    @Override
    public <T extends ModuleMenuItem> ModuleMenuItem getByPK(Class<T> dtoType, Long moduleMenuItemCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");

            entityManager.appendEntitySelect(ModuleMenuItem.class, "MMI", sBuilder);

            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MOD_MENU_ITEMS MMI");
            sBuilder.append(" WHERE");
            sBuilder.append(" MMI.MNUITEM_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, moduleMenuItemCode);

            rs = ps.executeQuery();

            // The cursor is moved onto the first row before fillDTO reads it, so an unknown key
            // yields null rather than an exception.
            if (!rs.next()) {
                return null;
            }

            return entityManager.fillDTO(dtoType, ModuleMenuItem.class, "MMI", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * MNUITEM_CODE is left out of the column list so the database generates it; the generated
     * value is then written into the passed entity with setCode, so the caller holds the key after
     * the call.
     */
    @Override
    public void add(ModuleMenuItem moduleMenuItem) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" GN_SEC_MOD_MENU_ITEMS");
            sBuilder.append(" (PARENT_MNUITEM, APPMODULE_CODE,BSNOBJECT_CODE, MNUITEM_NAME, MNUITEM_INDEX,MNUITEM_URL,MAIN_MNUITEM)");
            sBuilder.append(" VALUES");
            sBuilder.append(" ( ?, ?, ?, ?, ?, ?, ? )");
            // The second statement runs in the same batch, so SCOPE_IDENTITY returns the identity
            // produced by this insert in this scope, not one produced by a trigger.
            sBuilder.append(";SELECT SCOPE_IDENTITY()");

            ps = connection.prepareStatement(sBuilder.toString());

            // Binding positions 1 to 7 must follow the column order listed in the INSERT.
            setLong(ps, 1, moduleMenuItem.getParentCode());
            setLong(ps, 2, moduleMenuItem.getModuleCode());
            setLong(ps, 3, moduleMenuItem.getBsnObjectCode());
            ps.setString(4, moduleMenuItem.getName());
            setLong(ps, 5, moduleMenuItem.getIndex());
            ps.setString(6, moduleMenuItem.getUrl());
            setLong(ps, 7, moduleMenuItem.getMainItem());

            // skip the insert's update count to reach the SCOPE_IDENTITY() result
            ps.execute();
            ps.getMoreResults();
            rs = ps.getResultSet();
            rs.next();
            moduleMenuItem.setCode(rs.getLong(1));
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Overwrites all seven data columns from the entity, matched on its code, so the entity must
     * already carry the key set by add or loaded by a read; the affected-row count is not checked.
     */
    @Override
    public void update(ModuleMenuItem moduleMenuItem) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("UPDATE");
            sBuilder.append(" GN_SEC_MOD_MENU_ITEMS");
            sBuilder.append(" SET");
            sBuilder.append(" PARENT_MNUITEM = ?");
            sBuilder.append(" , APPMODULE_CODE = ?");
            sBuilder.append(" , BSNOBJECT_CODE = ?");
            sBuilder.append(" , MNUITEM_NAME = ?");
            sBuilder.append(" , MNUITEM_INDEX = ?");
            sBuilder.append(" , MNUITEM_URL = ?");
            sBuilder.append(" , MAIN_MNUITEM = ?");
            sBuilder.append(" WHERE MNUITEM_CODE = ? ");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, moduleMenuItem.getParentCode());
            setLong(ps, 2, moduleMenuItem.getModuleCode());
            setLong(ps, 3, moduleMenuItem.getBsnObjectCode());
            ps.setString(4, moduleMenuItem.getName());
            setLong(ps, 5, moduleMenuItem.getIndex());
            ps.setString(6, moduleMenuItem.getUrl());
            setLong(ps, 7, moduleMenuItem.getMainItem());

            // Position 8 is the key in the WHERE clause, after the seven SET values.
            setLong(ps, 8, moduleMenuItem.getCode());

            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // No result set is opened here, so null is passed in its place.
            cleanDbResources(null, ps);
        }
    }

    /**
     * Deletes one row by key; rows whose PARENT_MNUITEM points to it are not touched by this
     * statement.
     */
    @Override
    public void delete(Long menuItemCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            // T-SQL accepts DELETE followed directly by the table name, without FROM.
            StringBuilder sBuilder = new StringBuilder("DELETE GN_SEC_MOD_MENU_ITEMS");
            sBuilder.append(" WHERE");
            sBuilder.append(" MNUITEM_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, menuItemCode);

            ps.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Deletes only the direct children of the given parent; their own children stay unless this is
     * called again for each of them.
     */
    @Override
    public void deleteLevel(Long parentModuleMenuItemCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;

        StringBuilder sBuilder = new StringBuilder("DELETE GN_SEC_MOD_MENU_ITEMS");
        sBuilder.append(" WHERE PARENT_MNUITEM = ?");

        try {
            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, parentModuleMenuItemCode);

            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Returns the highest MNUITEM_INDEX among the items of one module that share the given parent,
     * with a null parent meaning top-level items.
     */
    @Override
    public Long getMaxIndex(Long moduleCode, Long parentModuleMenuItemCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT MAX(MNUITEM_INDEX) ");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MOD_MENU_ITEMS MNIT");
            sBuilder.append(" WHERE");
            sBuilder.append(" APPMODULE_CODE=?");
            sBuilder.append(" AND");
            // With a null parent only the first branch can hold and it matches rows without a
            // parent; with parent 7 only the second holds and it matches PARENT_MNUITEM = 7. The
            // parent is bound three times for the three placeholders.
            sBuilder.append(" ((? IS null and MNIT.PARENT_MNUITEM IS null)");
            sBuilder.append(" OR");
            sBuilder.append(" (? IS not null AND MNIT.PARENT_MNUITEM = ?))");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, moduleCode);
            setLong(ps, 2, parentModuleMenuItemCode);
            setLong(ps, 3, parentModuleMenuItemCode);
            setLong(ps, 4, parentModuleMenuItemCode);

            rs = ps.executeQuery();
            // An aggregate without GROUP BY returns one row even when nothing matches; MAX is then
            // SQL NULL, which getLong reads as 0.
            if (!rs.next()) {
                return null;
            }

            return rs.getLong(1);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    @Override
    public <T extends ModuleMenuItem> ModuleMenuItem getByMenuItemNameAndMdouleCode(Class<T> dtoType, String menuItemName, Long moduleCode, Long parentMenuItem) throws DAOException {
    
        return null;
    
    }

    @Override
    public <T extends ModuleMenuItem> ModuleMenuItem getByMenuByBsnCode(Class<T> dtoType, Long moduleCode, Long BsnObjCode) throws DAOException {
      
     return null;
    
    }

}
