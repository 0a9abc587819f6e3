/*
 * Reads and writes rows of GN_SEC_BSN_OBJ_PROPERTIES, each of which links a business object code
 * to a device object type property code and holds a granted value and a revoked value. Every
 * method builds its SQL in a StringBuilder, binds the codes through the inherited setLong, runs
 * the statement and, for queries, maps the rows into a DTO class the caller chooses, through
 * entityManager. Any SQLException is rethrown as the result of getWrappedException. The statement,
 * and the result set where there is one, go to cleanDbResources in a finally block, so this runs
 * on both success and failure.
 */
package com.ellavel.sec.business.dao.mysql;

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

public class BsnObjectPropertyDAOImpl extends MySQLDAODbObject implements
		BsnObjectPropertyDAO {

	/**
	 * Returns every link row stored for the given business object, matched on its code and mapped
	 * to dtoType.
	 */
	@Override
	public <T extends BsnObjectProperty> List<T> getByBsnObject(
			Class<T> dtoType, BsnObject bsnObject) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder();

			sBuilder.append("SELECT ");
			// The alias "BOP" used here is also used in the FROM clause and passed again to
			// fillDTOsList, so all three must change together.
			entityManager
					.appendEntitySelect(BsnObjectProperty.class, "BOP",
							sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_BSN_OBJ_PROPERTIES BOP");
			sBuilder.append(" WHERE");
			sBuilder.append(" BOP.BSNOBJECT_CODE = ?");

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
	 * Returns the property definitions (DOP columns), not the link rows, for each property linked
	 * to the given business object code, found by an inner join on DEVTYPEPROPERTY_CODE.
	 */
	@Override
	public <T extends DevObjectTypeProperty> List<T> getByBsnObjectCode(
			Class<T> dtoType, Long bsnObjectCode) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder();

			sBuilder.append("SELECT ");
			entityManager.appendEntitySelect(DevObjectTypeProperty.class,
					"DOP", sBuilder);
			sBuilder.append(" FROM");
			// This is a comma join whose join condition sits in the WHERE clause below; without
			// that condition every DOP row would pair with every link row of the object.
			sBuilder.append(" GN_SEC_DEV_OT_PROPERTIES DOP, GN_SEC_BSN_OBJ_PROPERTIES BOP");
			sBuilder.append(" WHERE");
			sBuilder.append(" BOP.BSNOBJECT_CODE = ?");
			sBuilder.append(" AND");
			sBuilder.append(" BOP.DEVTYPEPROPERTY_CODE = DOP.DEVTYPEPROPERTY_CODE");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, bsnObjectCode);

			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType,
					DevObjectTypeProperty.class, "DOP", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Lists the properties of the business object's device object type that have no link row for
	 * this business object.
	 */
	@Override
	public <T extends DevObjectTypeProperty> List<T> getNotLinkedProperties(
			Class<T> dtoType, BsnObject bsnObject) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder();

			sBuilder.append("SELECT ");
			entityManager.appendEntitySelect(DevObjectTypeProperty.class,
					"DOP", sBuilder);
			sBuilder.append(" FROM");
			// The subquery first narrows the properties to the object's type, and its placeholder
			// is parameter 1.
			sBuilder.append(" (select * from GN_SEC_DEV_OT_PROPERTIES where MODOBJTYPE_CODE = ?) DOP");
			sBuilder.append(" LEFT JOIN");
			sBuilder.append(" GN_SEC_BSN_OBJ_PROPERTIES BOP");
			sBuilder.append(" ON");
			sBuilder.append(" BOP.DEVTYPEPROPERTY_CODE = DOP.DEVTYPEPROPERTY_CODE");
			sBuilder.append(" AND");
			// The object-code test must stay in the ON clause rather than the WHERE clause, so
			// that a property linked only to other business objects still counts as unlinked for
			// this one. Example: type 5 has properties 10, 11 and 12, and object 7 has rows for 10
			// and 12, so only 11 has a null BOP side and is returned.
			sBuilder.append(" BOP.BSNOBJECT_CODE = ?");
			sBuilder.append(" WHERE");
			sBuilder.append(" BOP.BSNOBJECT_CODE IS NULL");

			ps = connection.prepareStatement(sBuilder.toString());

			// Bind order follows the placeholders in the SQL text: the type code from the subquery
			// comes first, then the object code from the ON clause. A null getDevObject() ends in
			// a NullPointerException here.
			setLong(ps, 1, bsnObject.getDevObject().getObjectTypeCode());
			setLong(ps, 2, bsnObject.getCode());
			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType,
					DevObjectTypeProperty.class, "DOP", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Looks up one link by its two-part key: the key's propertyCode binds to DEVTYPEPROPERTY_CODE
	 * and its objectCode to BSNOBJECT_CODE.
	 */
	@Override
	public <T extends BsnObjectProperty> BsnObjectProperty getByPK(
			Class<T> dtoType, BsnObjectPropertyPK bsnObjectPropertyPK)
			throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder();

			sBuilder.append("SELECT ");
			entityManager
					.appendEntitySelect(BsnObjectProperty.class, "BOP",
							sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_BSN_OBJ_PROPERTIES BOP");
			sBuilder.append(" WHERE");
			sBuilder.append(" BOP.DEVTYPEPROPERTY_CODE = ?");
			sBuilder.append(" AND");
			sBuilder.append(" BOP.BSNOBJECT_CODE = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, bsnObjectPropertyPK.propertyCode);
			setLong(ps, 2, bsnObjectPropertyPK.objectCode);

			rs = ps.executeQuery();

			// A null return means there is no link; only the first row is mapped.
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
	 * Inserts one link row. The placeholder order matches the column list: object code, property
	 * code, granted value, revoked value.
	 */
	@Override
	public void add(BsnObjectProperty bsnObjectProperty) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;

		try {
			StringBuilder sBuilder = new StringBuilder();

			sBuilder.append("INSERT INTO");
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
			// No result set exists for an insert, so null is passed in its place.
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Overwrites only the granted and revoked values of the row keyed by the object and property
	 * codes. The key columns are never changed, and the update count is not checked, so a missing
	 * row goes unnoticed.
	 */
	@Override
	public void update(BsnObjectProperty bsnObjectProperty)
			throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;

		try {
			StringBuilder sBuilder = new StringBuilder();

			sBuilder.append("UPDATE");
			sBuilder.append(" GN_SEC_BSN_OBJ_PROPERTIES");
			sBuilder.append(" SET");
			sBuilder.append(" GRANTEDPROPERTY_VALUE = ?, RVKDPROPERTY_VALUE = ?");
			sBuilder.append(" WHERE");
			sBuilder.append(" BSNOBJECT_CODE = ?");
			sBuilder.append(" AND");
			sBuilder.append(" DEVTYPEPROPERTY_CODE = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			// The SET placeholders come before the WHERE placeholders, so the values bind to 1 and
			// 2 and the key binds to 3 and 4.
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
	 * Removes the link between one business object and one property, using the aliased "DELETE X
	 * FROM ... X" form. A missing row changes nothing and raises no error.
	 */
	@Override
	public void delete(Long bsnObjectCode, Long devObjectTypePropertyCode)
			throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;

		try {
			StringBuilder sBuilder = new StringBuilder();

			sBuilder.append("DELETE X FROM GN_SEC_BSN_OBJ_PROPERTIES X");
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
