/*
 * Reads and rewrites a SQL Server table of group privilege rows, GN_SEC_GROUP_GRANTED_FUNCTIONS,
 * in which each row belongs to a group and names a granted application, module or object, or a
 * revoked sub-object. Every method builds one statement in a StringBuilder, binds its placeholders
 * by position, runs it on the connection from the base class, and wraps any SQLException as a
 * DAOException. Many deletes and counts reach a whole subtree through recursive common table
 * expressions. They walk from a group down to its descendant groups, or from a module or business
 * object down to its children, and one query walks from a module up to its ancestors. The add
 * methods copy rows from the logged-in group to a target group and record the logged-in user and
 * group as the assigner. The getItemUsers and getItemUsersCount pair apply the same filter, so a
 * caller can page through users and also get the total.
 */
package com.ellavel.sec.business.dao.mssql;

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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Relies on the base class for getConnection, entityManager, setLong, getWrappedException and
 * cleanDbResources. Each method passes only its statement and result set to cleanDbResources in
 * finally. The connection is never handed to cleanDbResources, so the connection's lifetime is
 * managed outside these methods.
 */
public class GroupFunctionDAOImpl extends DAODbObject implements GroupFunctionDAO {

	/**
	 * Lists the applications granted directly to groupCode, and does not look at descendant
	 * groups. A null applicationNameFilter returns all of them. Otherwise the filter is used as a
	 * LIKE pattern exactly as given, so the caller supplies any wildcards; for example "Sal%"
	 * keeps names that begin with Sal.
	 */
	@Override
	public <T extends Application> List<T> getGrantedApplications(Class<T> dtoType, Long groupCode, String applicationNameFilter) throws DAOException {

		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			StringBuilder sBuilder = new StringBuilder("SELECT ");
			// Writes the Application select list under alias APP. fillDTOsList at the end reads
			// the rows back with the same class and alias, so a change to one alias must be made
			// to both.
			entityManager.appendEntitySelect(Application.class, "APP", sBuilder);

			sBuilder.append(" FROM GN_SEC_APPLICATIONS APP, GN_SEC_GROUP_GRANTED_FUNCTIONS GAPP");

			sBuilder.append(" WHERE");

			sBuilder.append(" GAPP.GROUP_CODE=?");

			sBuilder.append(" AND");
			// Limits the join to application rows, so module, object and revocation rows of the
			// same group never join to an application.
			sBuilder.append(" GAPP.APPLICATION_CODE IS NOT NULL");

			sBuilder.append(" AND");
			sBuilder.append(" APP.APPLICATION_CODE=GAPP.APPLICATION_CODE");

			sBuilder.append(" AND");
			// The same filter value is bound to both placeholders. When it is null, "? IS NULL" is
			// true and the LIKE test is skipped.
			sBuilder.append(" (? IS NULL OR APP.APPLICATION_NAME LIKE ?)");

			ps = connection.prepareStatement(sBuilder.toString());

			this.setLong(ps, 1, groupCode);
			// Placeholders 2 and 3 carry the same value because JDBC numbers each question mark
			// separately.
			ps.setString(2, applicationNameFilter);
			ps.setString(3, applicationNameFilter);

			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, Application.class, "APP", rs);
		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(rs, ps);
		}
	}

	/**
	 * Deletes the revocation rows that groupCode and all of its descendant groups hold on objects
	 * belonging to child module objects (PARENT_MODOBJECT set) of any module of applicationCode.
	 * It is the revocation counterpart of deleteGrantedObjectsInApplication, which clears the
	 * top-level object grants.
	 */
	@Override
	public void deleteRevokedSubObjectsInApplication(Long groupCode, Long applicationCode) throws DAOException {

		Connection connection = this.getConnection();
		PreparedStatement ps = null;

		try {

			// The recursive expression starts at groupCode and joins each found group to the rows
			// whose PARENT_GROUP points at it. If group 5 has child 7 and 7 has child 9, it yields
			// 5, 7 and 9, so the delete covers the whole subtree.
			StringBuilder sBuilder = new StringBuilder("WITH n_GN_SEC_GROUPS(GROUP_CODE,PARENT_GROUP) AS(");
			sBuilder.append(" SELECT s.GROUP_CODE,s.PARENT_GROUP");
			sBuilder.append(" FROM GN_SEC_GROUPS s");
			sBuilder.append(" WHERE s.GROUP_CODE = ?");
			sBuilder.append(" UNION ALL");
			sBuilder.append(" SELECT np1.GROUP_CODE,np1.PARENT_GROUP");
			sBuilder.append(" FROM GN_SEC_GROUPS np1,n_GN_SEC_GROUPS n");
			sBuilder.append(" WHERE n.GROUP_CODE = np1.PARENT_GROUP");
			sBuilder.append(" )");

			// Uses the T-SQL DELETE ... FROM form: the rows of GN_SEC_GROUP_GRANTED_FUNCTIONS that
			// the joined FROM list matches through alias GF are the ones removed.
			sBuilder.append(" DELETE GN_SEC_GROUP_GRANTED_FUNCTIONS");
			sBuilder.append(" FROM");

			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
			sBuilder.append(",GN_SEC_BSN_OBJECTS BO");
			sBuilder.append(",GN_SEC_MODULE_OBJECTS MO");
			sBuilder.append(",GN_SEC_APPLICATION_MODULES AM");
			sBuilder.append(",n_GN_SEC_GROUPS GRP");

			sBuilder.append(" WHERE");

			// The group placeholder inside the WITH clause comes first in the text, which is why
			// the application code is the second one bound.
			sBuilder.append(" AM.APPLICATION_CODE=?");// ?2

			sBuilder.append(" AND MO.APPMODULE_CODE = AM.APPMODULE_CODE");

			// Keeps only module objects that have a parent. Top-level module objects are handled
			// by the grant deletes, which test PARENT_MODOBJECT IS NULL instead.
			sBuilder.append(" AND MO.PARENT_MODOBJECT IS NOT NULL");

			sBuilder.append(" AND BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");

			// Matches on the revoked-object column, so rows that grant an object are left in place
			// here.
			sBuilder.append(" AND GF.BSNOBJECT_RVKDOBJECT = BO.BSNOBJECT_CODE");

			sBuilder.append(" AND GRP.GROUP_CODE = GF.GROUP_CODE");

			ps = connection.prepareStatement(sBuilder.toString());

			// The bind order follows the text order: the group in the WITH clause first, then the
			// application in the main WHERE.
			this.setLong(ps, 1, groupCode);
			this.setLong(ps, 2, applicationCode);

			ps.executeUpdate();

		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(null, ps);
		}

	}

	/**
	 * Deletes the object grants that groupCode and its descendant groups hold on objects of
	 * top-level module objects in any module of applicationCode. Module, application and
	 * revocation rows stay untouched.
	 */
	@Override
	public void deleteGrantedObjectsInApplication(Long groupCode, Long applicationCode) throws DAOException {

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

			sBuilder.append(" DELETE GN_SEC_GROUP_GRANTED_FUNCTIONS");

			sBuilder.append(" FROM");

			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
			sBuilder.append(",GN_SEC_BSN_OBJECTS BO");
			sBuilder.append(",GN_SEC_MODULE_OBJECTS MO");
			sBuilder.append(",GN_SEC_APPLICATION_MODULES AM");
			sBuilder.append(",n_GN_SEC_GROUPS GRP");

			sBuilder.append(" WHERE");

			sBuilder.append(" AM.APPLICATION_CODE=?");// ?2

			sBuilder.append(" AND MO.APPMODULE_CODE = AM.APPMODULE_CODE");

			// Restricts the delete to module objects without a parent, the same top-level set that
			// addAllObjectsInApplication inserts grants for.
			sBuilder.append(" AND MO.PARENT_MODOBJECT IS NULL");

			sBuilder.append(" AND BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");

			// Excludes rows whose granted-object column is empty, so only object grant rows can
			// match the following equality.
			sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM IS NOT NULL");

			sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM = BO.BSNOBJECT_CODE");

			sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");

			ps = connection.prepareStatement(sBuilder.toString());

			this.setLong(ps, 1, groupCode);
			this.setLong(ps, 2, applicationCode);

			ps.executeUpdate();

		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(null, ps);
		}

	}

	/**
	 * Deletes the module grant rows that groupCode and its descendant groups hold for any module
	 * whose APPLICATION_CODE is applicationCode. Object and revocation rows inside those modules
	 * are not touched here.
	 */
	@Override
	public void deleteGrantedModulesInApplication(Long groupCode, Long applicationCode) throws DAOException {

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

			sBuilder.append(" DELETE GN_SEC_GROUP_GRANTED_FUNCTIONS");

			sBuilder.append(" FROM");

			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
			sBuilder.append(",GN_SEC_APPLICATION_MODULES AM");
			sBuilder.append(",n_GN_SEC_GROUPS GRP");

			sBuilder.append(" WHERE");

			sBuilder.append(" AM.APPLICATION_CODE=?");// ?2

			// Excludes rows with no module, so only module grant rows are matched against the
			// application's modules.
			sBuilder.append(" AND GF.APPMODULE_CODE IS NOT NULL");

			sBuilder.append(" AND GF.APPMODULE_CODE = AM.APPMODULE_CODE");

			sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");

			ps = connection.prepareStatement(sBuilder.toString());

			this.setLong(ps, 1, groupCode);
			this.setLong(ps, 2, applicationCode);

			ps.executeUpdate();

		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(null, ps);
		}
	}

	/**
	 * Deletes rows held by groupCode and its descendant groups, narrowed by whichever of
	 * applicationCode, moduleCode and objectCode are given. Each null argument drops its filter.
	 * With all three null, every row of the group subtree matches; with only applicationCode 12
	 * given, every row whose APPLICATION_CODE is 12 goes.
	 */
	@Override
	public void deleteGrantedFunctionForGroupTree(Long groupCode, Long applicationCode, Long moduleCode, Long objectCode) throws DAOException {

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

			sBuilder.append(" DELETE GN_SEC_GROUP_GRANTED_FUNCTIONS");

			sBuilder.append(" FROM");

			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
			sBuilder.append(",n_GN_SEC_GROUPS GRP");

			sBuilder.append(" WHERE");

			// Each optional filter uses two placeholders, and they take numbers 2 to 7 because the
			// group placeholder in the WITH clause is number 1.
			sBuilder.append(" (? IS NULL OR GF.APPLICATION_CODE = ?)");// ?2
			sBuilder.append(" AND (? IS NULL OR GF.APPMODULE_CODE = ?)");// ?4
			sBuilder.append(" AND (? IS NULL OR GF.BSNOBJECT_GRANTEDFORM = ?)");// ?6

			sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");

			ps = connection.prepareStatement(sBuilder.toString());

			this.setLong(ps, 1, groupCode);

			// A null code is bound through setObject to both of its placeholders, so "? IS NULL"
			// holds and that column is not compared; a present code goes through setLong to both.
			if (applicationCode != null) {
				this.setLong(ps, 2, applicationCode);
				this.setLong(ps, 3, applicationCode);
			} else {
				ps.setObject(2, applicationCode);
				ps.setObject(3, applicationCode);
			}

			if (moduleCode != null) {
				this.setLong(ps, 4, moduleCode);
				this.setLong(ps, 5, moduleCode);
			} else {
				ps.setObject(4, moduleCode);
				ps.setObject(5, moduleCode);
			}

			if (objectCode != null) {
				this.setLong(ps, 6, objectCode);
				this.setLong(ps, 7, objectCode);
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
	 * Deletes the application grant rows for applicationCode held by groupCode or any of its
	 * descendant groups. Module and object rows carrying a different or empty APPLICATION_CODE are
	 * not affected.
	 */
	@Override
	public void deleteGrantedApplication(Long groupCode, Long applicationCode) throws DAOException {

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

			sBuilder.append(" DELETE GN_SEC_GROUP_GRANTED_FUNCTIONS");

			sBuilder.append(" FROM");

			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
			sBuilder.append(",n_GN_SEC_GROUPS GRP");

			sBuilder.append(" WHERE");

			sBuilder.append(" GF.APPLICATION_CODE =?");// ?2
			sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");

			ps = connection.prepareStatement(sBuilder.toString());

			this.setLong(ps, 1, groupCode);
			this.setLong(ps, 2, applicationCode);

			ps.executeUpdate();

		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(null, ps);
		}
	}

	/**
	 * Deletes the revocation rows that groupCode and its descendant groups hold on objects of
	 * child module objects in moduleCode and every module below it. It works like
	 * deleteRevokedSubObjectsInApplication, except the module set comes from a tree walk.
	 */
	@Override
	public void deleteRevokedSubObjectsInModuleTree(Long groupCode, Long moduleCode) throws DAOException {

		Connection connection = this.getConnection();
		PreparedStatement ps = null;

		try {

			StringBuilder sBuilder = new StringBuilder("WITH");

			sBuilder.append(" n_GN_SEC_GROUPS(GROUP_CODE,PARENT_GROUP) AS(");
			sBuilder.append(" SELECT s.GROUP_CODE,s.PARENT_GROUP");
			sBuilder.append(" FROM GN_SEC_GROUPS s");
			sBuilder.append(" WHERE s.GROUP_CODE = ?");// ?1
			sBuilder.append(" UNION ALL");
			sBuilder.append(" SELECT np1.GROUP_CODE,np1.PARENT_GROUP");
			sBuilder.append(" FROM GN_SEC_GROUPS np1,n_GN_SEC_GROUPS n");
			sBuilder.append(" WHERE n.GROUP_CODE = np1.PARENT_GROUP");
			sBuilder.append(" )");

			// The second recursive expression starts at moduleCode and repeatedly adds modules
			// whose PARENT_APPMODULE_CODE points at one already found. If module 3 has children 4
			// and 6, the set is 3, 4 and 6.
			sBuilder.append(",n_GN_SEC_APPLICATION_MODULES(APPMODULE_CODE,PARENT_APPMODULE_CODE) AS(");
			sBuilder.append(" SELECT s.APPMODULE_CODE,s.PARENT_APPMODULE_CODE");
			sBuilder.append(" FROM GN_SEC_APPLICATION_MODULES s");
			sBuilder.append(" WHERE s.APPMODULE_CODE = ?"); // ?2
			sBuilder.append(" UNION ALL");
			sBuilder.append(" SELECT np1.APPMODULE_CODE,np1.PARENT_APPMODULE_CODE");
			sBuilder.append(" FROM GN_SEC_APPLICATION_MODULES np1,n_GN_SEC_APPLICATION_MODULES n");
			sBuilder.append(" WHERE n.APPMODULE_CODE = np1.PARENT_APPMODULE_CODE");
			sBuilder.append(" )");

			sBuilder.append(" DELETE GN_SEC_GROUP_GRANTED_FUNCTIONS");

			sBuilder.append(" FROM");

			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
			sBuilder.append(",GN_SEC_BSN_OBJECTS BO");
			sBuilder.append(",GN_SEC_MODULE_OBJECTS MO");
			// AM is the module subtree rather than the base table, so every module in the tree is
			// matched.
			sBuilder.append(",n_GN_SEC_APPLICATION_MODULES AM");
			sBuilder.append(",n_GN_SEC_GROUPS GRP");

			sBuilder.append(" WHERE");

			sBuilder.append(" MO.APPMODULE_CODE = AM.APPMODULE_CODE");

			sBuilder.append(" AND MO.PARENT_MODOBJECT IS NOT NULL");

			sBuilder.append(" AND BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");

			sBuilder.append(" AND GF.BSNOBJECT_RVKDOBJECT = BO.BSNOBJECT_CODE");

			sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");

			ps = connection.prepareStatement(sBuilder.toString());

			// Placeholder 1 belongs to the group expression and placeholder 2 to the module
			// expression, following their order in the text.
			this.setLong(ps, 1, groupCode);
			this.setLong(ps, 2, moduleCode);

			ps.executeUpdate();

		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(null, ps);
		}

	}

	/**
	 * Deletes the object grants that groupCode and its descendant groups hold on objects of
	 * top-level module objects in moduleCode and all modules below it.
	 */
	@Override
	public void deleteGrantedObjectsInModuleTree(Long groupCode, Long moduleCode) throws DAOException {

		Connection connection = this.getConnection();
		PreparedStatement ps = null;

		try {

			StringBuilder sBuilder = new StringBuilder("WITH");

			sBuilder.append(" n_GN_SEC_GROUPS(GROUP_CODE,PARENT_GROUP) AS(");
			sBuilder.append(" SELECT s.GROUP_CODE,s.PARENT_GROUP");
			sBuilder.append(" FROM GN_SEC_GROUPS s");
			sBuilder.append(" WHERE s.GROUP_CODE = ?");// ?1
			sBuilder.append(" UNION ALL");
			sBuilder.append(" SELECT np1.GROUP_CODE,np1.PARENT_GROUP");
			sBuilder.append(" FROM GN_SEC_GROUPS np1,n_GN_SEC_GROUPS n");
			sBuilder.append(" WHERE n.GROUP_CODE = np1.PARENT_GROUP");
			sBuilder.append(" )");

			sBuilder.append(",n_GN_SEC_APPLICATION_MODULES(APPMODULE_CODE,PARENT_APPMODULE_CODE) AS(");
			sBuilder.append(" SELECT s.APPMODULE_CODE,s.PARENT_APPMODULE_CODE");
			sBuilder.append(" FROM GN_SEC_APPLICATION_MODULES s");
			sBuilder.append(" WHERE s.APPMODULE_CODE = ?"); // ?2
			sBuilder.append(" UNION ALL");
			sBuilder.append(" SELECT np1.APPMODULE_CODE,np1.PARENT_APPMODULE_CODE");
			sBuilder.append(" FROM GN_SEC_APPLICATION_MODULES np1,n_GN_SEC_APPLICATION_MODULES n");
			sBuilder.append(" WHERE n.APPMODULE_CODE = np1.PARENT_APPMODULE_CODE");
			sBuilder.append(" )");

			sBuilder.append(" DELETE GN_SEC_GROUP_GRANTED_FUNCTIONS");

			sBuilder.append(" FROM");

			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
			sBuilder.append(",GN_SEC_BSN_OBJECTS BO");
			sBuilder.append(",GN_SEC_MODULE_OBJECTS MO");
			sBuilder.append(",n_GN_SEC_APPLICATION_MODULES AM");
			sBuilder.append(",n_GN_SEC_GROUPS GRP");

			sBuilder.append(" WHERE");

			sBuilder.append(" MO.APPMODULE_CODE = AM.APPMODULE_CODE");

			// Top-level module objects only. The matching revocation cleanup for child module
			// objects is deleteRevokedSubObjectsInModuleTree.
			sBuilder.append(" AND MO.PARENT_MODOBJECT IS NULL");

			sBuilder.append(" AND BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");

			sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM IS NOT NULL");

			sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM = BO.BSNOBJECT_CODE");

			sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");

			ps = connection.prepareStatement(sBuilder.toString());

			this.setLong(ps, 1, groupCode);
			this.setLong(ps, 2, moduleCode);

			ps.executeUpdate();

		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(null, ps);
		}
	}

	/**
	 * Deletes the module grant rows that groupCode and its descendant groups hold for moduleCode
	 * and every module below it. Object and revocation rows are not matched, because only
	 * APPMODULE_CODE is compared.
	 */
	@Override
	public void deleteGrantedModuleTree(Long groupCode, Long moduleCode) throws DAOException {

		Connection connection = this.getConnection();
		PreparedStatement ps = null;

		try {

			StringBuilder sBuilder = new StringBuilder("WITH");

			sBuilder.append(" n_GN_SEC_GROUPS(GROUP_CODE,PARENT_GROUP) AS(");
			sBuilder.append(" SELECT s.GROUP_CODE,s.PARENT_GROUP");
			sBuilder.append(" FROM GN_SEC_GROUPS s");
			sBuilder.append(" WHERE s.GROUP_CODE = ?");// ?1
			sBuilder.append(" UNION ALL");
			sBuilder.append(" SELECT np1.GROUP_CODE,np1.PARENT_GROUP");
			sBuilder.append(" FROM GN_SEC_GROUPS np1,n_GN_SEC_GROUPS n");
			sBuilder.append(" WHERE n.GROUP_CODE = np1.PARENT_GROUP");
			sBuilder.append(" )");

			sBuilder.append(",n_GN_SEC_APPLICATION_MODULES(APPMODULE_CODE,PARENT_APPMODULE_CODE) AS(");
			sBuilder.append(" SELECT s.APPMODULE_CODE,s.PARENT_APPMODULE_CODE");
			sBuilder.append(" FROM GN_SEC_APPLICATION_MODULES s");
			sBuilder.append(" WHERE s.APPMODULE_CODE = ?"); // ?2
			sBuilder.append(" UNION ALL");
			sBuilder.append(" SELECT np1.APPMODULE_CODE,np1.PARENT_APPMODULE_CODE");
			sBuilder.append(" FROM GN_SEC_APPLICATION_MODULES np1,n_GN_SEC_APPLICATION_MODULES n");
			sBuilder.append(" WHERE n.APPMODULE_CODE = np1.PARENT_APPMODULE_CODE");
			sBuilder.append(" )");

			sBuilder.append(" DELETE GN_SEC_GROUP_GRANTED_FUNCTIONS");

			sBuilder.append(" FROM");

			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
			sBuilder.append(",n_GN_SEC_APPLICATION_MODULES AM");
			sBuilder.append(",n_GN_SEC_GROUPS GRP");

			sBuilder.append(" WHERE");
			// A row whose APPMODULE_CODE is null never equals a module code, so only module grant
			// rows are removed.
			sBuilder.append(" GF.APPMODULE_CODE = AM.APPMODULE_CODE");
			sBuilder.append(" AND GF.GROUP_CODE = GRP.GROUP_CODE");

			ps = connection.prepareStatement(sBuilder.toString());

			this.setLong(ps, 1, groupCode);
			this.setLong(ps, 2, moduleCode);

			ps.executeUpdate();

		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(null, ps);
		}
	}

	/**
	 * Inserts one privilege row built from every target column of groupFunction. On return, the
	 * serial the database generated for that row has been written back into groupFunction.
	 */
	@Override
	public void add(GroupFunction groupFunction) throws DAOException {

		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			StringBuilder sBuilder = new StringBuilder("INSERT INTO");
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS");
			// The seven columns are bound in this order: target group, assigner user, assigner
			// group, application, module, granted object and revoked object. The setLong calls
			// below follow the same order.
			sBuilder.append(" (GROUP_CODE, ASSIGNER_USER, ASSIGNER_GROUP,");
			sBuilder.append(" APPLICATION_CODE, APPMODULE_CODE,");
			sBuilder.append(" BSNOBJECT_GRANTEDFORM, BSNOBJECT_RVKDOBJECT)");
			sBuilder.append(" VALUES");
			sBuilder.append(" ( ?, ?, ?, ?, ?, ?, ? )");

			// second statement returns the generated serial
			sBuilder.append(";SELECT SCOPE_IDENTITY()");

			ps = connection.prepareStatement(sBuilder.toString());

			this.setLong(ps, 1, groupFunction.getGroupCode());
			this.setLong(ps, 2, groupFunction.getAssignerUserCode());
			this.setLong(ps, 3, groupFunction.getAssignerGroupCode());

			this.setLong(ps, 4, groupFunction.getGrantedApplicationCode());
			this.setLong(ps, 5, groupFunction.getGrantedModuleCode());

			this.setLong(ps, 6, groupFunction.getGrantedObjectCode());
			this.setLong(ps, 7, groupFunction.getRevokedSubObjectCode());

			// The batch yields two results. execute leaves the insert's update count as the
			// current result.
			ps.execute();

			// Moves past the update count to the result set of SELECT SCOPE_IDENTITY(), which
			// returns the identity value created in the same scope.
			ps.getMoreResults();
			rs = ps.getResultSet();

			// The identity select returns exactly one row, so the cursor is advanced once before
			// reading column 1.
			rs.next();

			groupFunction.setSerial(rs.getLong(1));

		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(rs, ps);
		}

	}

	/**
	 * Lists the modules of applicationCode that have a module grant row held directly by
	 * groupCode. Grants held through parent or child groups are not considered.
	 */
	@Override
	public <T extends Module> List<T> getGrantedModulesInApplication(Class<T> dtoType, Long groupCode, Long applicationCode) throws DAOException {

		Connection connection = this.getConnection();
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

			// The application is bound first and the group second, matching the order of the
			// placeholders in the WHERE clause.
			this.setLong(ps, 1, applicationCode);

			this.setLong(ps, 2, groupCode);

			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, Module.class, "APPM", rs);
		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(rs, ps);
		}
	}

	/**
	 * Copies to groupCode the grants that loggedInGroupCode holds on objects of top-level module
	 * objects in moduleCode. Grants revoked for loggedInUserCode are skipped. The logged-in user
	 * and group are recorded as assigner on every new row.
	 */
	@Override
	public void addUserGrantedObjectsInModule(Long loggedInGroupCode, Long loggedInUserCode, Long moduleCode, Long groupCode) throws DAOException {

		Connection connection = this.getConnection();
		PreparedStatement ps = null;

		try {

			StringBuilder sBuilder = new StringBuilder("INSERT INTO");
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS");
			sBuilder.append(" (GROUP_CODE, ASSIGNER_USER, ASSIGNER_GROUP, BSNOBJECT_GRANTEDFORM)");

			sBuilder.append(" SELECT");
			// The new rows take their object from the source group's grant row, so only grant rows
			// that join to an object of the module are copied.
			sBuilder.append(" ?, ?, ?, GRPGF.BSNOBJECT_GRANTEDFORM");
			sBuilder.append("   FROM ");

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
			// The LEFT JOIN together with the later "USRRF.USER_CODE IS NULL" keeps only grant
			// rows that have no revocation entry for the logged-in user.
			sBuilder.append(" LEFT JOIN GN_SEC_USER_RVKD_FUNCTIONS USRRF");

			sBuilder.append(" ON GRPGF.GROUP_CODE = USRRF.GRPFUNCTIONGROUP_CODE");
			sBuilder.append(" AND GRPGF.GRPFUNCTION_SERIAL = USRRF.GRPFUNCTION_SERIAL");
			// The user test sits in the ON clause rather than the WHERE clause. Revocations by
			// other users then leave the row unmatched instead of removing it, and the row is
			// still copied.
			sBuilder.append(" AND USRRF.USER_CODE=?");

			sBuilder.append(" )");

			sBuilder.append(" ON BSNSO.BSNOBJECT_CODE=GRPGF.BSNOBJECT_GRANTEDFORM");

			sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");

			sBuilder.append(" AND USRRF.USER_CODE IS NULL");

			ps = connection.prepareStatement(sBuilder.toString());

			// Placeholders 1 to 3 are the values inserted, 4 is the module, and 5 and 6 are the
			// user for the revocation join and the group whose grants are read.
			this.setLong(ps, 1, groupCode);

			this.setLong(ps, 2, loggedInUserCode);
			this.setLong(ps, 3, loggedInGroupCode);

			this.setLong(ps, 4, moduleCode);

			this.setLong(ps, 5, loggedInUserCode);
			this.setLong(ps, 6, loggedInGroupCode);

			ps.executeUpdate();

		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(null, ps);
		}
	}

	/**
	 * Copies to groupCode the revocation rows that loggedInGroupCode holds on any object under the
	 * top-level objects it grants in moduleCode. Top-level grants revoked for loggedInUserCode are
	 * left out. This carries over the exceptions that go with the grants copied by
	 * addUserGrantedObjectsInModule.
	 */
	@Override
	public void addUserRevokedSubObjectsInModule(Long loggedInGroupCode, Long loggedInUserCode, Long moduleCode, Long groupCode) throws DAOException {

		Connection connection = this.getConnection();
		PreparedStatement ps = null;

		try {

			// The anchor is the set of root business objects (PARENT_BSNOBJECT null) in moduleCode
			// that the logged-in group grants and that are not revoked for the logged-in user.
			StringBuilder sBuilder = new StringBuilder("WITH n_GN_SEC_BSN_OBJECTS(BSNOBJECT_CODE,PARENT_BSNOBJECT) AS(");
			sBuilder.append(" SELECT s.BSNOBJECT_CODE,s.PARENT_BSNOBJECT");
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");

			sBuilder.append(" LEFT JOIN");
			sBuilder.append(" GN_SEC_USER_RVKD_FUNCTIONS USRRF");

			sBuilder.append(" ON GRPGF.GRPFUNCTION_SERIAL = USRRF.GRPFUNCTION_SERIAL AND GRPGF.GROUP_CODE = USRRF.GRPFUNCTIONGROUP_CODE "
					+ " AND USRRF.USER_CODE = ?");// ?1//loggedInUserCode

			sBuilder.append(" JOIN");
			sBuilder.append(" GN_SEC_BSN_OBJECTS s");
			sBuilder.append(" ON GRPGF.BSNOBJECT_GRANTEDFORM = s.BSNOBJECT_CODE");

			sBuilder.append(" JOIN");
			sBuilder.append(" GN_SEC_MODULE_OBJECTS MODO");
			sBuilder.append(" ON s.MODOBJECT_CODE = MODO.MODOBJECT_CODE");

			sBuilder.append(" JOIN");
			sBuilder.append(" GN_SEC_APPLICATION_MODULES APPM");
			sBuilder.append(" ON MODO.APPMODULE_CODE = APPM.APPMODULE_CODE");

			sBuilder.append(" WHERE");
			sBuilder.append(" GRPGF.GROUP_CODE = ?");// ?2//loggedInGroupCode

			sBuilder.append(" AND APPM.APPMODULE_CODE = ?");// ?3//moduleCode

			sBuilder.append(" AND s.PARENT_BSNOBJECT IS NULL");

			sBuilder.append(" AND USRRF.USER_CODE IS NULL");

			// The recursive part adds every object whose PARENT_BSNOBJECT is in the set. A granted
			// root 20 with child 21 and grandchild 22 yields 20, 21 and 22.
			sBuilder.append(" UNION ALL");
			sBuilder.append(" SELECT np1.BSNOBJECT_CODE,np1.PARENT_BSNOBJECT");
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_BSN_OBJECTS np1,n_GN_SEC_BSN_OBJECTS n");
			sBuilder.append(" WHERE n.BSNOBJECT_CODE=np1.PARENT_BSNOBJECT");
			sBuilder.append(" )");

			// Only rows of the logged-in group that revoke an object in that tree are copied, each
			// one keeping its revoked-object code.
			sBuilder.append(" INSERT INTO GN_SEC_GROUP_GRANTED_FUNCTIONS (GROUP_CODE, ASSIGNER_USER, ASSIGNER_GROUP, BSNOBJECT_RVKDOBJECT)");
			sBuilder.append(" SELECT ?, ?, ?, GRPGF.BSNOBJECT_RVKDOBJECT");// ?4,?5,?6
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF,n_GN_SEC_BSN_OBJECTS BSNO");
			sBuilder.append(" WHERE GRPGF.BSNOBJECT_RVKDOBJECT=BSNO.BSNOBJECT_CODE AND GRPGF.GROUP_CODE = ?");// ?7

			ps = connection.prepareStatement(sBuilder.toString());

			// Placeholder 1 is the user in the revocation join, 2 the logged-in group, and 3 the
			// module. Placeholders 4–6 are the target group and the assigner user and group for
			// the inserted rows, 7 the group the revoked rows are read from.
			this.setLong(ps, 1, loggedInUserCode);
			this.setLong(ps, 2, loggedInGroupCode);
			this.setLong(ps, 3, moduleCode);

			this.setLong(ps, 4, groupCode);
			this.setLong(ps, 5, loggedInUserCode);
			this.setLong(ps, 6, loggedInGroupCode);
			this.setLong(ps, 7, loggedInGroupCode);

			ps.executeUpdate();

		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(null, ps);
		}

	}

	/**
	 * Lists the root business objects (PARENT_BSNOBJECT null) of module objects in moduleCode that
	 * groupCode itself grants. Descendant groups are not included.
	 */
	@Override
	public <T extends BsnObject> List<T> getGrantedObjectsInModule(Class<T> dtoType, Long groupCode, Long moduleCode) throws DAOException {

		Connection connection = this.getConnection();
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

			sBuilder.append(" AND MODO.APPMODULE_CODE = ?");// ?1

			sBuilder.append(" AND GRPGF.GROUP_CODE= ?");// ?2

			// Child objects are left out, so the list holds only the roots that
			// addAllObjectsInModule and addUserGrantedObjectsInModule grant.
			sBuilder.append(" AND BSNO.PARENT_BSNOBJECT IS NULL");

			ps = connection.prepareStatement(sBuilder.toString());

			this.setLong(ps, 1, moduleCode);

			this.setLong(ps, 2, groupCode);

			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, BsnObject.class, "BSNO", rs);

		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(rs, ps);
		}
	}

	/**
	 * Copies to groupCode the revocation rows that loggedInGroupCode holds on any descendant of
	 * objectCode. The logged-in user and group are recorded as assigner.
	 */
	@Override
	public void addUserRevokedSubObjectsInObjectTree(Long loggedInGroupCode, Long loggedInUserCode, Long objectCode, Long groupCode)
			throws DAOException {

		Connection connection = this.getConnection();
		PreparedStatement ps = null;

		try {

			StringBuilder sBuilder = new StringBuilder("WITH n_GN_SEC_BSN_OBJECTS(BSNOBJECT_CODE,PARENT_BSNOBJECT) AS(");
			sBuilder.append(" SELECT s.BSNOBJECT_CODE,s.PARENT_BSNOBJECT");
			sBuilder.append(" FROM GN_SEC_BSN_OBJECTS s");
			// The anchor is the direct children of objectCode, not objectCode itself. A revocation
			// on the object itself is therefore never copied here.
			sBuilder.append(" WHERE s.PARENT_BSNOBJECT = ?");// ?1--//objectCode
			sBuilder.append(" UNION ALL");
			sBuilder.append(" SELECT np1.BSNOBJECT_CODE,np1.PARENT_BSNOBJECT");
			sBuilder.append(" FROM GN_SEC_BSN_OBJECTS np1,n_GN_SEC_BSN_OBJECTS n");
			sBuilder.append(" WHERE n.BSNOBJECT_CODE = np1.PARENT_BSNOBJECT");
			sBuilder.append(" )");
			sBuilder.append(" INSERT INTO GN_SEC_GROUP_GRANTED_FUNCTIONS(GROUP_CODE, ASSIGNER_USER, ASSIGNER_GROUP, BSNOBJECT_RVKDOBJECT)");
			sBuilder.append(" SELECT ?, ?, ?, GRPGF.BSNOBJECT_RVKDOBJECT");// ?2,?3,?4/ /groupcode,loggeduser,loggedgroup
			// Only the logged-in group's revocation rows are read, through placeholder 5, while
			// placeholder 2 is the group the copies are written for.
			sBuilder.append(" FROM GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF,n_GN_SEC_BSN_OBJECTS BSNSO");
			sBuilder.append(" WHERE");
			sBuilder.append(" GRPGF.BSNOBJECT_RVKDOBJECT = BSNSO.BSNOBJECT_CODE");
			sBuilder.append(" AND GRPGF.GROUP_CODE = ?");// ?5//loggedgroup

			ps = connection.prepareStatement(sBuilder.toString());

			this.setLong(ps, 1, objectCode);

			this.setLong(ps, 2, groupCode);
			this.setLong(ps, 3, loggedInUserCode);
			this.setLong(ps, 4, loggedInGroupCode);

			this.setLong(ps, 5, loggedInGroupCode);

			ps.executeUpdate();
		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(null, ps);
		}
	}

	/**
	 * Lists every descendant of objectCode (not the object itself) that groupCode has no
	 * revocation row for, returning each as a full business object.
	 */
	@Override
	public <T extends BsnObject> List<T> getGrantedSubObjectsInObject(Class<T> dtoType, Long groupCode, Long objectCode) throws DAOException {

		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			StringBuilder sBuilder = new StringBuilder("WITH n_GN_SEC_BSN_OBJECTS(");
			// The expression's column list and both of its SELECT lists are built from the same
			// BsnObject mapping. UNION ALL pairs columns by position, so the three lists must stay
			// in the same order.
			entityManager.appendEntitySelectWithoutAlias(BsnObject.class, sBuilder);
			sBuilder.append(") AS(");
			sBuilder.append(" SELECT ");
			entityManager.appendEntitySelectWithoutAlias(BsnObject.class, "s", sBuilder);
			sBuilder.append(" FROM GN_SEC_BSN_OBJECTS s");
			sBuilder.append(" WHERE s.PARENT_BSNOBJECT = ?");// objectCode //?1
			sBuilder.append(" UNION ALL");
			sBuilder.append(" SELECT ");
			entityManager.appendEntitySelectWithoutAlias(BsnObject.class, "np1", sBuilder);
			sBuilder.append(" FROM GN_SEC_BSN_OBJECTS np1,n_GN_SEC_BSN_OBJECTS n");
			sBuilder.append(" WHERE n.BSNOBJECT_CODE = np1.PARENT_BSNOBJECT");
			sBuilder.append(" )");

			sBuilder.append(" SELECT ");
			entityManager.appendEntitySelect(BsnObject.class, "BSNO", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" n_GN_SEC_BSN_OBJECTS BSNO");
			// NOT EXISTS drops any descendant with a revocation row for exactly groupCode.
			// Revocations held by parent or child groups do not hide anything.
			sBuilder.append(" WHERE NOT EXISTS");
			sBuilder.append(" (");
			sBuilder.append(" SELECT 1 FROM GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF ");
			sBuilder.append(" WHERE");
			sBuilder.append(" GRPGF.GROUP_CODE = ?");// groupcode // ?2
			sBuilder.append(" AND GRPGF.BSNOBJECT_RVKDOBJECT = BSNO.BSNOBJECT_CODE");
			sBuilder.append(" )");

			ps = connection.prepareStatement(sBuilder.toString());

			// objectCode seeds the recursion and groupCode is only used inside the NOT EXISTS
			// test, following their order in the text.
			this.setLong(ps, 1, objectCode);
			this.setLong(ps, 2, groupCode);

			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, BsnObject.class, "BSNO", rs);

		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(rs, ps);
		}
	}

	/**
	 * Reports whether groupCode itself has at least one grant row for objectCode. Group
	 * inheritance is not followed, and duplicate rows still give a single true.
	 */
	@Override
	public Boolean isObjectGranted(Long groupCode, Long objectCode) throws DAOException {

		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			StringBuilder sBuilder = new StringBuilder("SELECT ");

			sBuilder.append(" GRPGF.GRPFUNCTION_SERIAL");
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");

			sBuilder.append(" WHERE");

			sBuilder.append(" GRPGF.BSNOBJECT_GRANTEDFORM = ?");// ?1

			sBuilder.append(" AND GRPGF.GROUP_CODE = ?");// ?2

			ps = connection.prepareStatement(sBuilder.toString());

			this.setLong(ps, 1, objectCode);
			this.setLong(ps, 2, groupCode);

			rs = ps.executeQuery();

			// The first row is enough to answer true, so later rows are never read.
			if (rs.next())
				return true;

			return false;

		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(rs, ps);
		}
	}

	/**
	 * Deletes the revocation rows that groupCode itself holds for subObjectCode and every object
	 * below it. Descendant groups are not touched, unlike deleteRevokedSubObjectsInObjectTree.
	 */
	@Override
	public void deleteRevokedSubObejctTree(Long groupCode, Long subObjectCode) throws DAOException {

		Connection connection = this.getConnection();
		PreparedStatement ps = null;

		try {

			StringBuilder sBuilder = new StringBuilder("WITH");

			sBuilder.append(" n_GN_SEC_BSN_OBJECTS(BSNOBJECT_CODE,PARENT_BSNOBJECT) AS(");
			sBuilder.append(" SELECT s.BSNOBJECT_CODE,s.PARENT_BSNOBJECT");
			sBuilder.append(" FROM GN_SEC_BSN_OBJECTS s");
			// The anchor is subObjectCode itself, so its own revocation row is deleted along with
			// those of its descendants.
			sBuilder.append(" WHERE s.BSNOBJECT_CODE = ?");// subObjectCode //--?1
			sBuilder.append(" UNION ALL");
			sBuilder.append(" SELECT np1.BSNOBJECT_CODE,np1.PARENT_BSNOBJECT");
			sBuilder.append(" FROM GN_SEC_BSN_OBJECTS np1,n_GN_SEC_BSN_OBJECTS n");
			sBuilder.append(" WHERE n.BSNOBJECT_CODE = np1.PARENT_BSNOBJECT");
			sBuilder.append(" )");

			sBuilder.append(" DELETE GN_SEC_GROUP_GRANTED_FUNCTIONS");

			sBuilder.append(" FROM");

			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");

			sBuilder.append(" JOIN");

			sBuilder.append(" n_GN_SEC_BSN_OBJECTS BSNO");

			sBuilder.append(" ON GRPGF.BSNOBJECT_RVKDOBJECT = BSNO.BSNOBJECT_CODE");
			sBuilder.append(" WHERE GRPGF.GROUP_CODE = ?");// ?2//groupCode

			ps = connection.prepareStatement(sBuilder.toString());

			this.setLong(ps, 1, subObjectCode);
			this.setLong(ps, 2, groupCode);

			ps.executeUpdate();

		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(null, ps);
		}
	}

	/**
	 * Deletes only the revocation row, or duplicate rows, that groupCode itself holds for exactly
	 * subObjectCode. Descendant objects and descendant groups are not affected.
	 */
	@Override
	public void deleteRevokedSubObejct(Long groupCode, Long subObjectCode) throws DAOException {

		Connection connection = this.getConnection();
		PreparedStatement ps = null;

		try {

			StringBuilder sBuilder = new StringBuilder("DELETE GN_SEC_GROUP_GRANTED_FUNCTIONS");
			sBuilder.append(" WHERE");

			sBuilder.append(" GROUP_CODE = ?");
			sBuilder.append(" AND BSNOBJECT_RVKDOBJECT = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			this.setLong(ps, 1, groupCode);
			this.setLong(ps, 2, subObjectCode);

			ps.executeUpdate();

		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(null, ps);
		}
	}

	/**
	 * Fetches one privilege row of groupCode, narrowed by whichever of the four codes are
	 * non-null. Returns null when nothing matches. When several rows match, only the first one the
	 * database returns is mapped.
	 */
	@Override
	public <T extends GroupFunction> GroupFunction get(Class<T> dtoType, Long groupCode, Long applicationCode, Long moduleCode, Long objectCode,
			Long subObjectCode) throws DAOException {

		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(GroupFunction.class, "GRPGF", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GRPGF");
			sBuilder.append(" WHERE");
			sBuilder.append(" GRPGF.GROUP_CODE = ?");
			// Each optional filter has two placeholders. A null code makes "? IS NULL" true, which
			// disables that filter, so all four null match any row of the group.
			sBuilder.append(" AND (? IS NULL OR GRPGF.APPLICATION_CODE = ?)");
			sBuilder.append(" AND (? IS NULL OR GRPGF.APPMODULE_CODE = ?)");
			sBuilder.append(" AND (? IS NULL OR GRPGF.BSNOBJECT_GRANTEDFORM = ?)");
			sBuilder.append(" AND (? IS NULL OR GRPGF.BSNOBJECT_RVKDOBJECT = ?)");

			ps = connection.prepareStatement(sBuilder.toString());

			this.setLong(ps, 1, groupCode);

			if (applicationCode != null) {
				this.setLong(ps, 2, applicationCode);
				this.setLong(ps, 3, applicationCode);
			} else {
				ps.setObject(2, applicationCode);
				ps.setObject(3, applicationCode);
			}

			if (moduleCode != null) {
				this.setLong(ps, 4, moduleCode);
				this.setLong(ps, 5, moduleCode);
			} else {
				ps.setObject(4, moduleCode);
				ps.setObject(5, moduleCode);
			}
			if (objectCode != null) {
				this.setLong(ps, 6, objectCode);
				this.setLong(ps, 7, objectCode);
			} else {
				ps.setObject(6, objectCode);
				ps.setObject(7, objectCode);
			}

			if (subObjectCode != null) {
				this.setLong(ps, 8, subObjectCode);
				this.setLong(ps, 9, subObjectCode);
			} else {
				ps.setObject(8, subObjectCode);
				ps.setObject(9, subObjectCode);
			}

			rs = ps.executeQuery();

			// A missing row gives null rather than an exception, so callers can use this as an
			// existence check.
			if (!rs.next())
				return null;

			return entityManager.fillDTO(dtoType, GroupFunction.class, "GRPGF", rs);
		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(rs, ps);
		}

	}

	/**
	 * Deletes the revocation rows that groupCode or any of its descendant groups hold for
	 * objectCode or any object below it. Both trees include their starting node.
	 */
	@Override
	public void deleteRevokedSubObjectsInObjectTree(Long groupCode, Long objectCode) throws DAOException {

		Connection connection = this.getConnection();
		PreparedStatement ps = null;

		try {

			StringBuilder sBuilder = new StringBuilder("WITH");

			sBuilder.append(" n_GN_SEC_GROUPS(GROUP_CODE,PARENT_GROUP) AS(");
			sBuilder.append(" SELECT s.GROUP_CODE,s.PARENT_GROUP");
			sBuilder.append(" FROM GN_SEC_GROUPS s");
			sBuilder.append(" WHERE s.GROUP_CODE = ?");// ?1
			sBuilder.append(" UNION ALL");
			sBuilder.append(" SELECT np1.GROUP_CODE,np1.PARENT_GROUP");
			sBuilder.append(" FROM GN_SEC_GROUPS np1,n_GN_SEC_GROUPS n");
			sBuilder.append(" WHERE n.GROUP_CODE = np1.PARENT_GROUP");
			sBuilder.append(" )");

			// This expression starts at objectCode itself, unlike the one in
			// addUserRevokedSubObjectsInObjectTree, which starts at its children.
			sBuilder.append(",n_GN_SEC_BSN_OBJECTS(BSNOBJECT_CODE,PARENT_BSNOBJECT) AS(");
			sBuilder.append(" SELECT s.BSNOBJECT_CODE,s.PARENT_BSNOBJECT");
			sBuilder.append(" FROM GN_SEC_BSN_OBJECTS s");
			sBuilder.append(" WHERE s.BSNOBJECT_CODE = ?");// ?2
			sBuilder.append(" UNION ALL");
			sBuilder.append(" SELECT np1.BSNOBJECT_CODE,np1.PARENT_BSNOBJECT");
			sBuilder.append(" FROM GN_SEC_BSN_OBJECTS np1,n_GN_SEC_BSN_OBJECTS n");
			sBuilder.append(" WHERE n.BSNOBJECT_CODE = np1.PARENT_BSNOBJECT");
			sBuilder.append(" )");

			sBuilder.append(" DELETE GN_SEC_GROUP_GRANTED_FUNCTIONS");

			sBuilder.append(" FROM");

			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
			sBuilder.append(",n_GN_SEC_BSN_OBJECTS BO");
			sBuilder.append(",n_GN_SEC_GROUPS GRP");

			sBuilder.append(" WHERE");

			sBuilder.append(" GF.BSNOBJECT_RVKDOBJECT = BO.BSNOBJECT_CODE");

			sBuilder.append(" AND GRP.GROUP_CODE = GF.GROUP_CODE");

			ps = connection.prepareStatement(sBuilder.toString());

			this.setLong(ps, 1, groupCode);
			this.setLong(ps, 2, objectCode);

			ps.executeUpdate();

		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(null, ps);
		}
	}

	/**
	 * Reports whether groupCode or any of its descendant groups holds a module grant for some
	 * module of applicationCode.
	 */
	@Override
	public Boolean isApplicationHasGrantedModules(Long groupCode, Long applicationCode) throws DAOException {

		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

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

			// COUNT always returns one row, so a group with no matching grants yields 0 and the
			// answer is false.
			sBuilder.append(" SELECT COUNT(GF.GRPFUNCTION_SERIAL) ");
			sBuilder.append(" FROM");

			sBuilder.append(" GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
			sBuilder.append(",GN_SEC_APPLICATION_MODULES AM");
			sBuilder.append(",n_GN_SEC_GROUPS GRP");

			sBuilder.append(" WHERE");

			sBuilder.append(" AM.APPLICATION_CODE = ?");

			sBuilder.append(" AND GF.APPMODULE_CODE = AM.APPMODULE_CODE");

			sBuilder.append(" AND GRP.GROUP_CODE = GF.GROUP_CODE");

			ps = connection.prepareStatement(sBuilder.toString());

			this.setLong(ps, 1, groupCode);
			this.setLong(ps, 2, applicationCode);

			rs = ps.executeQuery();

			if (rs.next())
				return rs.getInt(1) > 0;

			return false;
		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(rs, ps);
		}
	}

	/**
	 * Reports whether groupCode or any of its descendant groups grants an object belonging to a
	 * top-level module object of moduleCode.
	 */
	@Override
	public Boolean isModuleHasGrantedObjects(Long groupCode, Long moduleCode) throws DAOException {

		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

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

			// The count covers grant rows only. Revocation rows do not match, because only the
			// granted-object column is joined.
			sBuilder.append(" SELECT COUNT(GF.GRPFUNCTION_SERIAL) ");
			sBuilder.append(" FROM");

			sBuilder.append(" GN_SEC_BSN_OBJECTS BO");
			sBuilder.append(",GN_SEC_MODULE_OBJECTS MO");
			sBuilder.append(",GN_SEC_GROUP_GRANTED_FUNCTIONS GF");
			sBuilder.append(",n_GN_SEC_GROUPS GRP");

			sBuilder.append(" WHERE");

			sBuilder.append(" MO.APPMODULE_CODE = ?");// ?2

			sBuilder.append(" AND MO.PARENT_MODOBJECT IS NULL");

			sBuilder.append(" AND BO.MODOBJECT_CODE = MO.MODOBJECT_CODE");

			sBuilder.append(" AND GF.BSNOBJECT_GRANTEDFORM = BO.BSNOBJECT_CODE");

			sBuilder.append(" AND GRP.GROUP_CODE = GF.GROUP_CODE");

			ps = connection.prepareStatement(sBuilder.toString());

			this.setLong(ps, 1, groupCode);
			this.setLong(ps, 2, moduleCode);

			rs = ps.executeQuery();

			if (rs.next())
				return rs.getInt(1) > 0;

			return false;
		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(rs, ps);
		}
	}

	/**
	 * Lists moduleCode and each of its ancestor modules that groupCode itself holds a module grant
	 * for, each as a full Module.
	 */
	@Override
	public <T extends Module> List<T> getGrantedParentsForModule(Class<T> dtoType, Long groupCode, Long moduleCode) throws DAOException {

		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			// The column list of the recursive expression and both of its SELECT lists come from
			// the Module mapping in the same order, which UNION ALL requires.
			StringBuilder sBuilder = new StringBuilder("WITH n_GN_SEC_APPLICATION_MODULES(");
			entityManager.appendEntitySelectWithoutAlias(Module.class, sBuilder);
			sBuilder.append(") AS(");
			sBuilder.append(" SELECT ");
			entityManager.appendEntitySelectWithoutAlias(Module.class, "s", sBuilder);
			sBuilder.append(" FROM GN_SEC_APPLICATION_MODULES s");
			sBuilder.append(" WHERE s.APPMODULE_CODE = ?");// ?1---moduleCode
			sBuilder.append(" UNION ALL");
			sBuilder.append(" SELECT ");
			entityManager.appendEntitySelectWithoutAlias(Module.class, "np1", sBuilder);
			sBuilder.append(" FROM GN_SEC_APPLICATION_MODULES np1,n_GN_SEC_APPLICATION_MODULES n");
			// This walk goes upward: each step adds the module whose code is the current module's
			// parent. Module 6 under 3 under 1 yields 6, 3 and 1.
			sBuilder.append(" WHERE n.PARENT_APPMODULE_CODE = np1.APPMODULE_CODE");
			sBuilder.append(" )");

			sBuilder.append(" SELECT ");
			entityManager.appendEntitySelect(Module.class, "AM", sBuilder);
			sBuilder.append(" FROM n_GN_SEC_APPLICATION_MODULES AM, GN_SEC_GROUP_GRANTED_FUNCTIONS GF");

			sBuilder.append(" WHERE");
			sBuilder.append(" GF.GROUP_CODE=?");// ?2
			sBuilder.append(" AND GF.APPMODULE_CODE = AM.APPMODULE_CODE");

			ps = connection.prepareStatement(sBuilder.toString());

			this.setLong(ps, 1, moduleCode);
			this.setLong(ps, 2, groupCode);

			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, Module.class, "AM", rs);
		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(rs, ps);
		}
	}

	/**
	 * Inserts a module grant for groupCode on every module whose APPLICATION_CODE is
	 * applicationCode, with the logged-in user and group as assigner. Modules already granted get
	 * another row, since nothing here checks for existing ones.
	 */
	@Override
	public void addAllModulesInApplication(Long loggedInGroupCode, Long loggedInUserCode, Long groupCode, Long applicationCode) throws DAOException {

		Connection connection = this.getConnection();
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
			sBuilder.append(" APPM.APPLICATION_CODE = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			this.setLong(ps, 1, groupCode);
			this.setLong(ps, 2, loggedInUserCode);
			this.setLong(ps, 3, loggedInGroupCode);
			this.setLong(ps, 4, applicationCode);

			ps.executeUpdate();

		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(null, ps);
		}
	}

	/**
	 * Inserts an object grant for groupCode on every business object attached to a top-level
	 * module object in any module of applicationCode.
	 */
	@Override
	public void addAllObjectsInApplication(Long loggedInGroupCode, Long loggedInUserCode, Long groupCode, Long applicationCode) throws DAOException {

		Connection connection = this.getConnection();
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
			sBuilder.append(" AND APPM.APPMODULE_CODE = MO.APPMODULE_CODE");
			sBuilder.append(" AND MO.MODOBJECT_CODE = BSN.MODOBJECT_CODE");
			// Objects of child module objects are left out. The revocation paths cover those, and
			// the delete paths clear them.
			sBuilder.append(" AND MO.PARENT_MODOBJECT IS NULL");

			ps = connection.prepareStatement(sBuilder.toString());

			this.setLong(ps, 1, groupCode);
			this.setLong(ps, 2, loggedInUserCode);
			this.setLong(ps, 3, loggedInGroupCode);

			this.setLong(ps, 4, applicationCode);

			ps.executeUpdate();

		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(null, ps);
		}

	}

	/**
	 * Inserts an object grant for groupCode on every business object attached to a top-level
	 * module object of moduleCode. It works like addAllObjectsInApplication, but for a single
	 * module with no application join.
	 */
	@Override
	public void addAllObjectsInModule(Long loggedInGroupCode, Long loggedInUserCode, Long groupCode, Long moduleCode) throws DAOException {

		Connection connection = this.getConnection();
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
			sBuilder.append(" AND MO.MODOBJECT_CODE = BSN.MODOBJECT_CODE");
			sBuilder.append(" AND MO.PARENT_MODOBJECT IS NULL");

			ps = connection.prepareStatement(sBuilder.toString());

			this.setLong(ps, 1, groupCode);
			this.setLong(ps, 2, loggedInUserCode);
			this.setLong(ps, 3, loggedInGroupCode);

			this.setLong(ps, 4, moduleCode);

			ps.executeUpdate();

		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(null, ps);
		}

	}

	/**
	 * Returns one page of users who belong to a group with a matching grant and have none of the
	 * matching grants revoked for them. The same optional application, module and object filters
	 * apply to both halves. The total for the same search comes from getItemUsersCount.
	 */
	@Override
	public <T extends User> List<T> getItemUsers(Class<T> dtoType, ModuleUsersSearchDTO moduleUsersSearchDTO) throws DAOException {

		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			// The outer SELECT exists only to filter on the row number n, which cannot be tested
			// in the same SELECT that computes it.
			StringBuilder sBuilder = new StringBuilder("SELECT * FROM (");

			sBuilder.append(" SELECT ");
			entityManager.appendEntitySelectWithoutAlias(User.class, "u", sBuilder);
			sBuilder.append(",ROW_NUMBER() OVER (ORDER BY ");
			// With no usable sort column the rows are numbered by USER_CODE ascending. The
			// isSortAscending flag only takes effect when a column name was accepted.
			String sortColumn = moduleUsersSearchDTO.getSortColumn();
			// the sort column is put into the SQL text, so only plain column names are accepted
			if (sortColumn == null || !sortColumn.matches("\\w+")) {// default
				sBuilder.append("u.USER_CODE");
			} else {
				sBuilder.append("u." + sortColumn);
				if (!moduleUsersSearchDTO.isSortAscending())
					sBuilder.append(" DESC");
			}
			sBuilder.append(") n");

			sBuilder.append(" FROM");
			sBuilder.append(" (");
			sBuilder.append(" SELECT ");
			// gu holds each user once, even when several of the user's groups grant the filtered
			// item.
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
			// ru holds each user who has any revocation of a grant that matches the same filters.
			// A user with one revoked match is excluded even if another matching grant still
			// applies.
			sBuilder.append(" FROM GN_SEC_USER_RVKD_FUNCTIONS uf, GN_SEC_GROUP_GRANTED_FUNCTIONS gf");
			sBuilder.append(" WHERE ");
			sBuilder.append(" (uf.GRPFUNCTIONGROUP_CODE=gf.GROUP_CODE and uf.GRPFUNCTION_SERIAL=gf.GRPFUNCTION_SERIAL)");
			sBuilder.append(" and (? IS NULL OR gf.APPLICATION_CODE=?) ");
			sBuilder.append(" AND (? IS NULL OR gf.APPMODULE_CODE=?) ");
			sBuilder.append(" AND (? IS NULL OR gf.BSNOBJECT_GRANTEDFORM=?)");
			sBuilder.append(" ) ru");

			sBuilder.append(" ON gu.USER_CODE=ru.USER_CODE");

			sBuilder.append(" JOIN");
			sBuilder.append(" GN_SEC_USERS u");
			sBuilder.append(" ON gu.USER_CODE=u.USER_CODE");

			sBuilder.append(" WHERE ");
			// Together with the LEFT JOIN, this keeps only users who have no entry in ru.
			sBuilder.append(" ru.USER_CODE IS NULL ");
			// The window is half-open and ROW_NUMBER starts at 1. A start index of 11 with a row
			// count of 10 returns rows 11 through 20.
			sBuilder.append(" ) rst WHERE rst.n >= ? and rst.n < ?");

			ps = connection.prepareStatement(sBuilder.toString());

			// Placeholders 1 to 6 and 7 to 12 repeat the same three filters, once for the granted
			// set and once for the revoked set, so a change to one half must be made to the other.
			this.setLong(ps, 1, moduleUsersSearchDTO.getApplicationCode());
			this.setLong(ps, 2, moduleUsersSearchDTO.getApplicationCode());
			this.setLong(ps, 3, moduleUsersSearchDTO.getModuleCode());
			this.setLong(ps, 4, moduleUsersSearchDTO.getModuleCode());
			this.setLong(ps, 5, moduleUsersSearchDTO.getObjectCode());
			this.setLong(ps, 6, moduleUsersSearchDTO.getObjectCode());

			this.setLong(ps, 7, moduleUsersSearchDTO.getApplicationCode());
			this.setLong(ps, 8, moduleUsersSearchDTO.getApplicationCode());
			this.setLong(ps, 9, moduleUsersSearchDTO.getModuleCode());
			this.setLong(ps, 10, moduleUsersSearchDTO.getModuleCode());
			this.setLong(ps, 11, moduleUsersSearchDTO.getObjectCode());
			this.setLong(ps, 12, moduleUsersSearchDTO.getObjectCode());

			this.setLong(ps, 13, (long) moduleUsersSearchDTO.getStartIndex());
			this.setLong(ps, 14, (long) (moduleUsersSearchDTO.getStartIndex() + moduleUsersSearchDTO.getRowCount()));

			rs = ps.executeQuery();

			// The rows are read with the alias-free variant, which matches the alias-free User
			// column list written into the inner SELECT.
			return entityManager.fillDTOsListWithoutAlias(dtoType, User.class, rs);

		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(rs, ps);
		}
	}

	/**
	 * Counts the users that getItemUsers can page through, using the same granted and revoked
	 * subqueries and filter binding, but with no sort or window.
	 */
	@Override
	public int getItemUsersCount(ModuleUsersSearchDTO moduleUsersSearchDTO) throws DAOException {

		Connection connection = this.getConnection();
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

			sBuilder.append(" WHERE ru.USER_CODE IS NULL");

			ps = connection.prepareStatement(sBuilder.toString());

			this.setLong(ps, 1, moduleUsersSearchDTO.getApplicationCode());
			this.setLong(ps, 2, moduleUsersSearchDTO.getApplicationCode());
			this.setLong(ps, 3, moduleUsersSearchDTO.getModuleCode());
			this.setLong(ps, 4, moduleUsersSearchDTO.getModuleCode());
			this.setLong(ps, 5, moduleUsersSearchDTO.getObjectCode());
			this.setLong(ps, 6, moduleUsersSearchDTO.getObjectCode());

			this.setLong(ps, 7, moduleUsersSearchDTO.getApplicationCode());
			this.setLong(ps, 8, moduleUsersSearchDTO.getApplicationCode());
			this.setLong(ps, 9, moduleUsersSearchDTO.getModuleCode());
			this.setLong(ps, 10, moduleUsersSearchDTO.getModuleCode());
			this.setLong(ps, 11, moduleUsersSearchDTO.getObjectCode());
			this.setLong(ps, 12, moduleUsersSearchDTO.getObjectCode());

			rs = ps.executeQuery();

			// The COUNT query returns one row. The zero branch only applies if no row comes back
			// at all.
			if (!rs.next())
				return 0;

			return rs.getInt(1);

		} catch (SQLException e) {
			throw this.getWrappedException(e);
		} finally {
			this.cleanDbResources(rs, ps);
		}

	}

	@Override
	public Boolean copyGroupPrivileges(Long srcGroupCode, Long dstGroupCode, Long loggedInUserCode, Long loggedInGroupCode)
			throws DAOException, NoPrivilegesExistsException, PrivilegesAlreadyExistsException {

		return null;
	}

}
