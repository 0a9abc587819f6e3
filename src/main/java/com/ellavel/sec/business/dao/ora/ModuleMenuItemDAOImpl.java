/*
 * Reads and writes rows of the GN_SEC_MOD_MENU_ITEMS table through JDBC, using the inherited
 * getConnection, setLong binding, entity manager and cleanDbResources helpers. Each method builds
 * its SQL text in a StringBuilder, binds positional parameters in the order the placeholders
 * appear, and runs the statement. Read methods let the entity manager both generate the aliased
 * column list and map result rows into the caller-chosen subclass. Any SQLException is rethrown as
 * a DAOException, and each finally block releases the statement and result set while leaving the
 * connection open.
 */
package com.ellavel.sec.business.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.ModuleMenuItemDAO;
import com.ellavel.sec.business.entity.ModuleMenuItem;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

public class ModuleMenuItemDAOImpl extends DAODbObject implements ModuleMenuItemDAO {


    /**
     * Returns every item of one module, optionally narrowed to those whose MAIN_MNUITEM equals
     * menuItemCode. The entity manager turns each row of the result set into an instance of
     * moduleMenuItemClass and collects them into the returned list.
     */
    @Override
    public <T extends ModuleMenuItem> List<T> getByModule(Class<T> moduleMenuItemClass, Long appModuleCode, Long menuItemCode) throws DAOException {

        // The same alias is given to the select-list builder, used in FROM and WHERE, and passed
        // to the row mapper, so all three refer to one set of qualified columns.
        final String ALIAS_NAME = "MMI";

        Connection oConn = getConnection();

        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;

        try {

            StringBuilder sBuilder = new StringBuilder("SELECT ");

            // The column list is generated from the ModuleMenuItem mapping whatever T is; only the
            // row mapping uses the requested subclass.
            super.entityManager.appendEntitySelect(ModuleMenuItem.class, ALIAS_NAME, sBuilder);

            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MOD_MENU_ITEMS " + ALIAS_NAME);
            sBuilder.append(" WHERE");
            sBuilder.append(" " + ALIAS_NAME + ".APPMODULE_CODE=?");
            // This is an optional filter. When menuItemCode binds as SQL NULL, "? IS NULL" is true
            // and every item of the module qualifies; otherwise only rows whose MAIN_MNUITEM
            // equals it pass.
            sBuilder.append(" AND (? IS NULL or " + ALIAS_NAME + ".MAIN_MNUITEM=?)");

            oPreparedStatement = oConn.prepareStatement(sBuilder.toString());

            int i = 1;
            // Binding order follows the placeholders: 1 is the module code, and 2 and 3 both take
            // the same menu item code, because each placeholder needs its own binding.
            setLong(oPreparedStatement, i++, appModuleCode);
            setLong(oPreparedStatement, i++, menuItemCode);
            setLong(oPreparedStatement, i++, menuItemCode);

            oResultSet = oPreparedStatement.executeQuery();
            return super.entityManager.fillDTOsList(moduleMenuItemClass,ModuleMenuItem.class, ALIAS_NAME, oResultSet);
        } catch (SQLException oEx) {
            throw getWrappedException(oEx);
        } finally {
            cleanDbResources(oResultSet, oPreparedStatement);
        }
    }

    /**
     * Looks up one item by MNUITEM_CODE and maps the first row, if any, into modulMenuItemClass;
     * returns null when no row matches.
     */
    @Override
    public <T extends ModuleMenuItem> ModuleMenuItem getByPK(Class<T> modulMenuItemClass, Long moduleMenuItemCodeParam) throws DAOException {

        final String ALIAS_NAME = "MMI";

        Connection oConn = getConnection();
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;

        try {

            StringBuilder sBuilder = new StringBuilder("SELECT ");
            super.entityManager.appendEntitySelect(ModuleMenuItem.class,ALIAS_NAME, sBuilder);

            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MOD_MENU_ITEMS " + ALIAS_NAME);
            sBuilder.append(" WHERE");
            sBuilder.append(" " + ALIAS_NAME + ".MNUITEM_CODE = ?");

            oPreparedStatement = oConn.prepareStatement(sBuilder.toString());

            int i = 1;
            setLong(oPreparedStatement, i++, moduleMenuItemCodeParam);

            oResultSet = oPreparedStatement.executeQuery();
            if (oResultSet.next()) {

                return super.entityManager.fillDTO(modulMenuItemClass,ModuleMenuItem.class, ALIAS_NAME, oResultSet);
            }

            return null;
        } catch (SQLException oEx) {
            throw getWrappedException(oEx);
        } finally {
            cleanDbResources(oResultSet, oPreparedStatement);
        }
    }

    /**
     * Inserts an item inside an anonymous PL/SQL block so the RETURNING clause can pass the
     * generated MNUITEM_CODE back through an OUT parameter. That code is then stored on the passed
     * entity, so the caller's object is changed as a side effect.
     */
    @Override
    public void add(ModuleMenuItem moduleMenuItem) throws DAOException {

        Connection oConn = getConnection();
        CallableStatement oCallableStatement = null;
        try {
            StringBuilder sBuilder = new StringBuilder("BEGIN");
            sBuilder.append(" INSERT INTO");
            sBuilder.append(" GN_SEC_MOD_MENU_ITEMS");
            sBuilder.append(" (PARENT_MNUITEM, APPMODULE_CODE,BSNOBJECT_CODE, MNUITEM_NAME, MNUITEM_INDEX,MNUITEM_URL,MAIN_MNUITEM)");
            sBuilder.append(" VALUES");
            sBuilder.append(" ( ?, ?, ?, ?, ?, ?, ? )");
            sBuilder.append(" RETURNING");
            sBuilder.append(" MNUITEM_CODE INTO ?;");
            sBuilder.append(" END;");



            // prepareCall is needed rather than prepareStatement because the block carries an OUT
            // parameter that has to be registered before execution.
            oCallableStatement = oConn.prepareCall(sBuilder.toString());


            int i=1;
            setLong(oCallableStatement, i++, moduleMenuItem.getParentCode());
            setLong(oCallableStatement, i++, moduleMenuItem.getModuleCode());
            setLong(oCallableStatement, i++, moduleMenuItem.getBsnObjectCode());
            oCallableStatement.setString(i++, moduleMenuItem.getName());
            setLong(oCallableStatement, i++, moduleMenuItem.getIndex());
            oCallableStatement.setString(i++, moduleMenuItem.getUrl());
            setLong(oCallableStatement, i++, moduleMenuItem.getMainItem());

            // After the seven inputs i is 8, so the OUT parameter sits at index 8. The hard-coded
            // getLong(8) below depends on that count and must move if columns are added.
            oCallableStatement.registerOutParameter(i++, Types.NUMERIC);

            oCallableStatement.executeUpdate();

            // If the OUT value comes back as SQL NULL, JDBC getLong yields 0 and that is what gets
            // stored as the code.
            moduleMenuItem.setCode(oCallableStatement.getLong(8));

        } catch (SQLException oEx) {
            throw getWrappedException(oEx);
        } finally {
            cleanDbResources(null, oCallableStatement);
        }
    }

    /**
     * Overwrites all seven data columns of the row whose MNUITEM_CODE equals the entity's code,
     * including any values the entity holds as null. The row count from executeUpdate is not read,
     * so a code that matches no row changes nothing and raises no error.
     */
    @Override
    public void update(ModuleMenuItem moduleMenuItem) throws DAOException {

        Connection oConn = getConnection();
        PreparedStatement oPreparedStatement = null;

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

            oPreparedStatement = oConn.prepareStatement(sBuilder.toString());

            int i = 1;
            setLong(oPreparedStatement, i++, moduleMenuItem.getParentCode());
            setLong(oPreparedStatement, i++, moduleMenuItem.getModuleCode());
            setLong(oPreparedStatement, i++, moduleMenuItem.getBsnObjectCode());
            oPreparedStatement.setString(i++, moduleMenuItem.getName());
            setLong(oPreparedStatement, i++, moduleMenuItem.getIndex());
            oPreparedStatement.setString(i++, moduleMenuItem.getUrl());
            setLong(oPreparedStatement, i++, moduleMenuItem.getMainItem());
            // The key is bound last, as parameter 8, to match the WHERE placeholder that follows
            // the seven SET placeholders.
            setLong(oPreparedStatement, i++, moduleMenuItem.getCode());

            oPreparedStatement.executeUpdate();

        } catch (SQLException oEx) {
            throw getWrappedException(oEx);
        } finally {
            cleanDbResources(null, oPreparedStatement);
        }
    }

    /**
     * Removes the single item with the given code. Rows that point to it through PARENT_MNUITEM
     * are not touched by this statement.
     */
    @Override
    public void delete(final Long menuItemCode) throws DAOException {

        Connection oConn = getConnection();
        PreparedStatement oPreparedStatement = null;

        try {
            StringBuilder sBuilder = new StringBuilder("DELETE ");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MOD_MENU_ITEMS");
            sBuilder.append(" WHERE");
            sBuilder.append(" MNUITEM_CODE = ?");

            oPreparedStatement = oConn.prepareStatement(sBuilder.toString());

            int i = 1;
            setLong(oPreparedStatement, i++, menuItemCode);

            oPreparedStatement.executeUpdate();

        } catch (SQLException oEx) {
            throw getWrappedException(oEx);
        } finally {
            cleanDbResources(null, oPreparedStatement);
        }
    }

    /**
     * Deletes the direct children of one parent, one level only, so grandchildren stay. With SQL
     * NULL bound, PARENT_MNUITEM = NULL is never true and nothing is deleted, so root items can't
     * be removed this way. Oracle accepts DELETE without FROM.
     */
    @Override
    public void deleteLevel(Long parentModuleMenuItemCode) throws DAOException {

        Connection oConn = getConnection();
        PreparedStatement oPreparedStatement = null;
        StringBuilder sBuilder = new StringBuilder("DELETE GN_SEC_MOD_MENU_ITEMS");

        sBuilder.append(" WHERE PARENT_MNUITEM = ?");

        try {
            oPreparedStatement = oConn.prepareStatement(sBuilder.toString());

            int i = 1;
            setLong(oPreparedStatement, i++, parentModuleMenuItemCode);
            oPreparedStatement.executeUpdate();

        } catch (SQLException oEx) {
            throw getWrappedException(oEx);
        } finally {
            cleanDbResources(null, oPreparedStatement);
        }
    }

    /**
     * Finds the highest MNUITEM_INDEX among the siblings that share a module and parent. For
     * example, siblings with indices 1, 2 and 5 give 5.
     */
    @Override
    public Long getMaxIndex(Long moduleCode, Long parentModuleMenuItemCode)
            throws DAOException {

        final String ALIAS_CODE = "MNIT";

        Connection oConn = getConnection();
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT MAX(MNUITEM_INDEX) ");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MOD_MENU_ITEMS " + ALIAS_CODE);
            sBuilder.append(" WHERE");
            sBuilder.append(" APPMODULE_CODE=?");
            sBuilder.append(" AND");
            // In the parent filter, a null parent selects the module's root items (PARENT_MNUITEM
            // IS NULL), and a non-null parent selects its children. The parent value is bound
            // three times, once per placeholder.
            sBuilder.append(" ((? IS null and " + ALIAS_CODE + ".PARENT_MNUITEM IS null)");
            sBuilder.append(" OR");
            sBuilder.append(" (? IS not null AND " + ALIAS_CODE + ".PARENT_MNUITEM = ?))");



            oPreparedStatement = oConn.prepareStatement(sBuilder.toString());

            int i = 1;
            setLong(oPreparedStatement, i++, moduleCode);
            setLong(oPreparedStatement, i++, parentModuleMenuItemCode);
            setLong(oPreparedStatement, i++, parentModuleMenuItemCode);
            setLong(oPreparedStatement, i++, parentModuleMenuItemCode);

            oResultSet = oPreparedStatement.executeQuery();
            // MAX without GROUP BY always yields one row. When no sibling exists its value is SQL
            // NULL, which getLong reads as 0, so an empty level returns 0.
            if (oResultSet.next()) {
                return oResultSet.getLong(1);
            }

            return null;
        } catch (SQLException oEx) {
            throw getWrappedException(oEx);
        } finally {
            cleanDbResources(oResultSet, oPreparedStatement);
        }
    }

    /**
     * Finds an item by name within a module at one level, where a null parent means the root
     * level. Only the first matching row is mapped.
     */
    @Override
    public <T extends ModuleMenuItem> ModuleMenuItem getByMenuItemNameAndMdouleCode(Class<T> modulMenuItemClass,String menuItemname, Long appModulecode, Long parentModuleMenuItemCode)
            throws DAOException {

        String LANG_ALIAS_CODE = "MMI";

        Connection oConn = getConnection();
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            super.entityManager.appendEntitySelect(ModuleMenuItem.class,LANG_ALIAS_CODE, sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MOD_MENU_ITEMS " + LANG_ALIAS_CODE);
            sBuilder.append(" WHERE" );
            sBuilder.append(" appmodule_code = ? and " + LANG_ALIAS_CODE + ".MNUITEM_NAME = ? ");



            // The SQL differs by parent because "= NULL" would never match. The statement
            // therefore has two or three placeholders, and the binding below must take the same
            // branch.
            if (parentModuleMenuItemCode == null) {
                sBuilder.append( "and PARENT_MNUITEM is null");

            } else {
                sBuilder.append("and PARENT_MNUITEM= ?");
            }


            oPreparedStatement = oConn.prepareStatement(sBuilder.toString());
            int i = 1;
            setLong(oPreparedStatement, i++, appModulecode);
            oPreparedStatement.setString(i++, menuItemname);

            // The third parameter is bound only when the WHERE text above contains its
            // placeholder; an extra binding would exceed the placeholder count.
            if (parentModuleMenuItemCode != null) {
                setLong(oPreparedStatement, i++, parentModuleMenuItemCode);
            }

            oResultSet = oPreparedStatement.executeQuery();
            if (oResultSet.next()) {

                return super.entityManager.fillDTO(modulMenuItemClass,ModuleMenuItem.class, LANG_ALIAS_CODE, oResultSet);
            }

            return null;
        } catch (SQLException oEx) {
            throw getWrappedException(oEx);
        } finally {
            cleanDbResources(oResultSet, oPreparedStatement);
        }
    }

    /**
     * Returns the first item of the module linked to the given business object code, mapped into
     * modulMenuItemClass, or null when no item is linked to it.
     */
    @Override
    public <T extends ModuleMenuItem> ModuleMenuItem getByMenuByBsnCode( Class<T> modulMenuItemClass, Long appModulecode,
                                                                         Long BsnObjCode) throws DAOException {

        String LANG_ALIAS_CODE = "MMI";

        Connection oConn = getConnection();
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            super.entityManager.appendEntitySelect(ModuleMenuItem.class,LANG_ALIAS_CODE, sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_MOD_MENU_ITEMS " + LANG_ALIAS_CODE);
            sBuilder.append(" WHERE" );
            sBuilder.append(" appmodule_code = ? and " + LANG_ALIAS_CODE + ".BSNOBJECT_CODE = ?");


            oPreparedStatement = oConn.prepareStatement(sBuilder.toString());
            int i = 1;
            setLong(oPreparedStatement, i++, appModulecode);
            setLong(oPreparedStatement, i++, BsnObjCode);
            oResultSet = oPreparedStatement.executeQuery();
            if (oResultSet.next()) {
                return super.entityManager.fillDTO(modulMenuItemClass,ModuleMenuItem.class, LANG_ALIAS_CODE, oResultSet);
            }

            return null;
        } catch (SQLException oEx) {
            throw getWrappedException(oEx);
        } finally {
            cleanDbResources(oResultSet, oPreparedStatement);
        }
    }


}
