/*
 * Reads and writes rows of GN_SEC_BSN_OBJECTS, which are linked to rows of GN_SEC_MODULE_OBJECTS
 * through MODOBJECT_CODE. Plain lookups select columns through entityManager under an alias and
 * map them back with the same alias. getByDevObject and getSubObjectsInObject instead open a
 * process id with initializeProcess, call a prepare procedure with it, join to a tree table
 * filtered on that id, and end with terminateProcess in finally. getByDevObjectCodesOnly reaches a
 * subtree with a recursive query instead and maps only three columns by position in
 * fillBsnObjectList.
 */
package com.ellavel.sec.business.dao.mysql;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.BsnObjectDAO;
import com.ellavel.sec.business.entity.BsnObject;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BsnObjectDAOImpl extends MySQLDAODbObject implements
		BsnObjectDAO {

	public <T extends BsnObject> BsnObject getByDevObjectAndBsnName(
			Class<T> dtoType, Long devObjectCode, String bsnName)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// As in the ora implementation, only the development object code filters; the name
			// is not applied.
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(BsnObject.class, "BSN", sBuilder);
			sBuilder.append(" FROM GN_SEC_BSN_OBJECTS BSN WHERE BSN.MODOBJECT_CODE = ?");
			ps = connection.prepareStatement(sBuilder.toString());
			setLong(ps, 1, devObjectCode);
			rs = ps.executeQuery();
			// Only the first matching row is mapped. When several objects share the development
			// object code the rest are ignored, and when none match the result is null.
			if (!rs.next()) {
				return null;
			}
			return entityManager.fillDTO(dtoType, BsnObject.class, "BSN", rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	public <T extends BsnObject> List<T> getByDevObject(Class<T> dtoType,
			Long devObjectCode) throws DAOException {

		Connection connection = getConnection();
    	String pid = null;

    	PreparedStatement ps = null;
    	ResultSet rs = null;

    	try {

    		// The pid returned here ties the prepare call and the select together, and it is
    		// handed to terminateProcess in finally.
    		pid = initializeProcess(connection);

        	{
        		CallableStatement cs = null;

        		try{
                	// Must run before the SELECT below on the same connection, because that SELECT
                	// reads only tree rows tagged with this pid and the development object code
                	// reaches the query only through this call.
                	String q = "CALL gn_sec_daos__bsnobject__get_by_devobject__prepare(?,?)";

                	cs = connection.prepareCall(q);

                	cs.setString(1, pid);
        			this.setLong(cs, 2, devObjectCode);

                	cs.execute();
        		} finally {
        			this.cleanDbResources(null, cs);
        			cs = null;
        		}
        	}

        	StringBuilder sBuilder = new StringBuilder("SELECT ");
    		this.entityManager.appendEntitySelect(BsnObject.class,
					"o", sBuilder);
    		sBuilder.append(" FROM");
    		sBuilder.append(" GN_SEC_BSN_OBJECTS o");
    		sBuilder.append(" JOIN");
    		sBuilder.append(" gn_sec_daos__bsnobject__get_by_devobject__dev_obj_tree t");
    		// The pid filter sits in the ON clause of the inner join, so only this process's tree
    		// rows match, and each business object whose MODOBJECT_CODE appears among them is
    		// returned.
    		sBuilder.append(" ON pid=? AND o.MODOBJECT_CODE=t.MODOBJECT_CODE");

    		String q = sBuilder.toString();
    		ps = connection.prepareStatement(q);
        	ps.setString(1, pid);

        	rs = ps.executeQuery();

        	return this.entityManager.fillDTOsList(dtoType, BsnObject.class,
					"o", rs);

    	} catch (SQLException e) {
    		throw getWrappedException(e);
    	} finally{
    		// The list has already been built from rs inside try. terminateProcess runs first,
    		// then the statement and result set are released.
    		terminateProcess(connection, pid);
    		this.cleanDbResources(rs, ps);
    	}
	}

	/**
	 * Unlike getByDevObject, returns only objects attached directly to this development object
	 * code, without descending into child development objects.
	 */
	public <T extends BsnObject> List<T> getParentObjectsInDevObject(
			Class<T> dtoType, Long devObjectCode) throws DAOException {

		Connection connection = getConnection();
    	PreparedStatement ps = null;
    	ResultSet rs = null;

    	try {

    		StringBuilder sBuilder = new StringBuilder("SELECT ");
    		this.entityManager.appendEntitySelect(BsnObject.class,
					"BO", sBuilder);
    		sBuilder.append(" FROM");
    		sBuilder.append(" GN_SEC_BSN_OBJECTS BO");
    		sBuilder.append(" WHERE");
    		sBuilder.append(" BO.MODOBJECT_CODE=?");

    		String q = sBuilder.toString();
    		ps = connection.prepareStatement(q);

    		this.setLong(ps, 1, devObjectCode);

    		rs = ps.executeQuery();

    		return this.entityManager.fillDTOsList(dtoType, BsnObject.class,
					"BO", rs);

    	} catch (SQLException e) {
    		throw this.getWrappedException(e);
    	} finally{
    		this.cleanDbResources(rs, ps);
    	}
	}

	public <T extends BsnObject> BsnObject getByPK(Class<T> dtoType,
			Long objectCode) throws DAOException {

		Connection connection = getConnection();
    	PreparedStatement ps = null;
    	ResultSet rs = null;

    	try {
    		StringBuilder sBuilder = new StringBuilder("SELECT ");
    		this.entityManager.appendEntitySelect(BsnObject.class,
					"BSN", sBuilder);
    		sBuilder.append(" FROM");
    		sBuilder.append(" GN_SEC_BSN_OBJECTS BSN");
    		sBuilder.append(" WHERE");
    		sBuilder.append(" BSN.BSNOBJECT_CODE = ?");

    		String q = sBuilder.toString();
    		ps = connection.prepareStatement(q);

    		this.setLong(ps, 1, objectCode);

    		rs = ps.executeQuery();

    		if (!rs.next()) {
    			return null;
    		}

    		return this.entityManager.fillDTO(dtoType, BsnObject.class,
					"BSN", rs);

    	} catch (SQLException e) {
    		throw this.getWrappedException(e);
    	} finally{
    		this.cleanDbResources(rs, ps);
    	}
	}

	public void add(BsnObject bsnObject) throws DAOException {

		Connection connection = this.getConnection();
    	PreparedStatement ps = null;

    	try {
    		String q = "INSERT INTO GN_SEC_BSN_OBJECTS(BSNOBJECT_NAME,MODOBJECT_CODE,PARENT_BSNOBJECT) VALUES(?,?,?)";

    		ps = connection.prepareStatement(q);

    		ps.setString(1, bsnObject.getName());
        	this.setLong(ps, 2, bsnObject.getDevObjectCode());
        	this.setLong(ps, 3, bsnObject.getParentCode());

        	ps.executeUpdate();
        	// The generated BSNOBJECT_CODE is read through getLastInsertId on the same connection
        	// after the insert and stored on the passed object.
        	bsnObject.setCode(
        			this.getLastInsertId(connection));

    	} catch (SQLException e) {
    		throw this.getWrappedException(e);
    	} finally{
    		this.cleanDbResources(null, ps);
    	}
	}

	public <T extends BsnObject> List<T> getObjectsInModule(Class<T> dtoType,
			Long moduleCode) throws DAOException {

		Connection connection = this.getConnection();
    	PreparedStatement ps = null;
    	ResultSet rs = null;

    	try {

    		StringBuilder sBuilder = new StringBuilder("SELECT ");
    		this.entityManager.appendEntitySelect(BsnObject.class,
					"BSN", sBuilder);
    		sBuilder.append(" FROM");
    		sBuilder.append(" GN_SEC_MODULE_OBJECTS MO,");
    		sBuilder.append(" GN_SEC_BSN_OBJECTS BSN");
    		sBuilder.append(" WHERE");
    		sBuilder.append(" MO.APPMODULE_CODE = ?");
    		sBuilder.append(" AND");
    		sBuilder.append(" MO.MODOBJECT_CODE = BSN.MODOBJECT_CODE");
    		sBuilder.append(" AND");
    		// Only module-object links with no parent count, so the result holds the objects of
    		// the module's top-level development objects, sorted by name.
    		sBuilder.append(" MO.PARENT_MODOBJECT IS NULL");
    		sBuilder.append(" ORDER BY BSN.BSNOBJECT_NAME");

    		String q = sBuilder.toString();
    		ps = connection.prepareStatement(q);

    		this.setLong(ps,1, moduleCode);

    		rs = ps.executeQuery();

    		return this.entityManager.fillDTOsList(dtoType, BsnObject.class,
					"BSN", rs);

    	} catch (SQLException e) {
    		throw this.getWrappedException(e);
    	} finally{
    		this.cleanDbResources(rs, ps);
    	}
	}

	public <T extends BsnObject> List<T> getSubObjectsInObject(
			Class<T> dtoType, Long objectCode) throws DAOException {

		Connection connection = getConnection();
    	String pid = null;

    	PreparedStatement ps = null;
    	ResultSet rs = null;

    	try {

    		pid = initializeProcess(connection);

        	{
        		CallableStatement cs = null;

        		try{

                	// Same sequence as getByDevObject, except the prepare procedure is keyed by a
                	// business object code and the tree table is joined on BSNOBJECT_CODE.
                	String q = "CALL gn_sec_daos__bsnobject__get_subObjects__prepare(?,?)";

                	cs = connection.prepareCall(q);

                	cs.setString(1, pid);
                	this.setLong(cs, 2, objectCode);

                	cs.execute();
        		} finally {
        			this.cleanDbResources(null, cs);
        			cs = null;
        		}
        	}

        	StringBuilder sBuilder = new StringBuilder("SELECT ");
    		this.entityManager.appendEntitySelect(BsnObject.class,
					"o", sBuilder);
    		sBuilder.append(" FROM");
    		sBuilder.append(" GN_SEC_BSN_OBJECTS o");
    		sBuilder.append(" JOIN");
    		sBuilder.append(" gn_sec_daos__bsnobject__get_subObjects__bsn_obj_tree t");
    		sBuilder.append(" ON pid=? AND o.BSNOBJECT_CODE=t.BSNOBJECT_CODE");

    		String q = sBuilder.toString();
    		ps = connection.prepareStatement(q);
        	ps.setString(1, pid);

        	rs = ps.executeQuery();

        	return this.entityManager.fillDTOsList(dtoType, BsnObject.class,
					"o", rs);

    	} catch (SQLException e) {
    		throw this.getWrappedException(e);
    	} finally{
    		this.terminateProcess(connection, pid);
    		this.cleanDbResources(rs, ps);
    	}
	}

	public void update(BsnObject bsnObject) throws DAOException {

		Connection connection = this.getConnection();
    	PreparedStatement ps = null;

    	try {

    		StringBuilder sBuilder = new StringBuilder("UPDATE GN_SEC_BSN_OBJECTS");
    		sBuilder.append(" SET");
    		// Only the name is rewritten; the development object and parent links stay as they
    		// are, and an unknown code updates no row without error.
    		sBuilder.append(" BSNOBJECT_NAME = ?");
    		sBuilder.append(" WHERE");
    		sBuilder.append(" BSNOBJECT_CODE = ?");

    		String q = sBuilder.toString();
    		ps = connection.prepareStatement(q);

    		ps.setString(1, bsnObject.getName());
        	this.setLong(ps,2, bsnObject.getCode());

        	ps.executeUpdate();

    	} catch (SQLException e) {
    		throw this.getWrappedException(e);
    	} finally{
    		this.cleanDbResources(null, ps);
    	}
	}

	/**
	 * Uses a recursive query (WITH RECURSIVE) to collect
	 * the business objects of the given dev object and all its descendants.
	 */
	public <T extends BsnObject> List<T> getByDevObjectCodesOnly(
			Class<T> dtoType, Long devObjectCode) throws DAOException {

		Connection connection = this.getConnection();
    	PreparedStatement ps = null;
    	ResultSet rs = null;

    	try {

    		StringBuilder sBuilder = new StringBuilder("SELECT ");

    		// These three columns are read by position in fillBsnObjectList, so any reordering or
    		// added column here must be matched there.
    		sBuilder.append(" BO.BSNOBJECT_CODE,");
    		sBuilder.append(" BO.MODOBJECT_CODE,");
    		sBuilder.append(" BO.PARENT_BSNOBJECT");
    		sBuilder.append(" FROM");
    		sBuilder.append(" GN_SEC_BSN_OBJECTS BO");
    		sBuilder.append(" WHERE");
    		sBuilder.append(" BO.MODOBJECT_CODE IN ");
    		sBuilder.append(" (");
    		// The anchor is the given code itself, and the recursive step adds each module object
    		// whose parent is already in T. Example: with 2 and 3 under 1 and 4 under 3, code 1
    		// gives T = {1, 2, 3, 4}, and the outer query returns the business objects of all
    		// four. A code absent from GN_SEC_MODULE_OBJECTS gives an empty T and an empty list.
    		sBuilder.append(" WITH RECURSIVE T AS (SELECT MO.MODOBJECT_CODE FROM GN_SEC_MODULE_OBJECTS MO");
    		sBuilder.append(" WHERE MO.MODOBJECT_CODE=?");
    		// The recursive part walks from each row down to the rows whose parent it is.
    		sBuilder.append(" UNION ALL SELECT MO.MODOBJECT_CODE FROM GN_SEC_MODULE_OBJECTS MO");
    		sBuilder.append(" JOIN T ON MO.PARENT_MODOBJECT=T.MODOBJECT_CODE)");
    		sBuilder.append(" SELECT MODOBJECT_CODE FROM T");
    		sBuilder.append(" )");

    		String q = sBuilder.toString();
    		ps = connection.prepareStatement(q);

    		this.setLong(ps, 1, devObjectCode);

    		rs = ps.executeQuery();

    		return this.fillBsnObjectList(dtoType, rs);

    	} catch (SQLException e) {
    		throw this.getWrappedException(e);
    	} finally{
    		this.cleanDbResources(rs, ps);
    	}
	}

	/**
	 * Maps each row onto a new dtoType instance by column position: column 1 is the object code, 2
	 * the development object code, and 3 the parent code. A null result set gives an empty list.
	 */
	private <T extends BsnObject> List<T> fillBsnObjectList(
			Class<T> dtoType, ResultSet rs) throws SQLException {

		List<T> boList = new ArrayList<T>();

		if (rs != null){

			while (rs.next()){

				T bo = null;
				try {
					bo = (T)dtoType.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}

				bo.setCode(rs.getLong(1));
				bo.setDevObjectCode(rs.getLong(2));
				// getLong returns 0 for SQL NULL, so getObject is checked first to keep a missing
				// parent as null rather than 0.
				bo.setParentCode(rs.getObject(3) != null ? rs.getLong(3) : null);

				boList.add(bo);
			}
		}

		return boList;
	}

}
