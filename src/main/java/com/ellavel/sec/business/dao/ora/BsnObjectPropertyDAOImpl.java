package com.ellavel.sec.business.dao.ora;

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

/**
 * <pre>
 * Title: 			BsnObjectPropertyDAOImpl
 * Description: 	BsnObjectPropertyDAOImpl
 * </pre>
 */
public class BsnObjectPropertyDAOImpl
		extends DAODbObject
		implements BsnObjectPropertyDAO {

	/**
	 * @param dtoType DTO Class to use as a return type
	 * @param bsnObject the business object
	 * @return the list of DTOs retrieved from the database
	 * @throws DAOException if any problem occurs
	 */
	@Override
	public <T extends BsnObjectProperty> List<T> getByBsnObject(Class<T> dtoType, BsnObject bsnObject) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(
					BsnObjectProperty.class, // DTO class
					"BOP", // DTO alias
					sBuilder
			);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_BSN_OBJECTS BO, GN_SEC_BSN_OBJ_PROPERTIES BOP");
			sBuilder.append(" WHERE");
			// The join to GN_SEC_BSN_OBJECTS only requires the business object row to exist; all
			// selected columns come from BOP. bsnObject must not be null.
			sBuilder.append(" BO.BSNOBJECT_CODE = ?");
			sBuilder.append(" AND");
			sBuilder.append(" BOP.BSNOBJECT_CODE = BO.BSNOBJECT_CODE");
			// create statement
			ps = connection.prepareStatement(sBuilder.toString());
			setLong(ps, 1, bsnObject.getCode());
			// create resultset
			rs = ps.executeQuery();
			// fill the result
			return entityManager.fillDTOsList(dtoType, BsnObjectProperty.class, "BOP", rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * @param dtoType DTO Class to use as a return type
	 * @param bsnObjectCode the business object's code
	 * @return the list of DTOs retrieved from the database
	 * @throws DAOException if any problem occurs
	 */
	@Override
	public <T extends DevObjectTypeProperty> List<T> getByBsnObjectCode(Class<T> dtoType, Long bsnObjectCode) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			// Only DOP columns are selected, so this returns the linked property definitions
			// without the links' granted and revoked values.
			entityManager.appendEntitySelect(
					DevObjectTypeProperty.class, // DTO class
					"DOP", // DTO alias
					sBuilder
			);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_DEV_OT_PROPERTIES DOP, GN_SEC_BSN_OBJ_PROPERTIES BOP");
			sBuilder.append(" WHERE");
			sBuilder.append(" BOP.BSNOBJECT_CODE = ?");
			sBuilder.append(" AND");
			sBuilder.append(" BOP.DEVTYPEPROPERTY_CODE = DOP.DEVTYPEPROPERTY_CODE");
			// create statement
			ps = connection.prepareStatement(sBuilder.toString());
			setLong(ps, 1, bsnObjectCode);
			// create resultset
			rs = ps.executeQuery();
			// fill the result
			return entityManager.fillDTOsList(dtoType, DevObjectTypeProperty.class, "DOP", rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Returns the properties of the business object's development object type
	 * that are not yet linked to the business object.
	 */
	@Override
	public <T extends DevObjectTypeProperty> List<T> getNotLinkedProperties(Class<T> dtoType, BsnObject bsnObject) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(
					DevObjectTypeProperty.class, // DTO class
					"DOP", // DTO alias
					sBuilder
			);
			sBuilder.append(" FROM");
			// Candidates are limited to the properties of the development object's type. This
			// means bsnObject.getDevObject() must be loaded before the call.
			sBuilder.append(" (select * from GN_SEC_DEV_OT_PROPERTIES where MODOBJTYPE_CODE = ?) DOP");
			sBuilder.append(" LEFT JOIN");
			sBuilder.append(" GN_SEC_BSN_OBJ_PROPERTIES BOP");
			sBuilder.append(" ON");
			sBuilder.append(" BOP.DEVTYPEPROPERTY_CODE = DOP.DEVTYPEPROPERTY_CODE");
			sBuilder.append(" AND");
			// This filter must stay in the ON clause. There it only limits which links are joined,
			// so properties with no link to this object get NULL columns and pass the IS NULL
			// test. Moved to WHERE, it would contradict IS NULL and return nothing.
			sBuilder.append(" BOP.BSNOBJECT_CODE = ?");
			sBuilder.append(" WHERE");
			sBuilder.append(" BOP.BSNOBJECT_CODE IS NULL");
			// create statement
			ps = connection.prepareStatement(sBuilder.toString());
			// Binding order follows the placeholders: type code in the subquery first, then the
			// business object code in the ON clause.
			setLong(ps, 1, bsnObject.getDevObject().getObjectTypeCode());
			setLong(ps, 2, bsnObject.getCode());
			// create resultset
			rs = ps.executeQuery();
			// fill the result
			return entityManager.fillDTOsList(dtoType, DevObjectTypeProperty.class, "DOP", rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * @param dtoType DTO Class to use as a return type
	 * @param bsnObjectPropertyPK the property's primary key
	 * @return the DTO retrieved from the database
	 * @throws DAOException if any problem occurs
	 */
	@Override
	public <T extends BsnObjectProperty> BsnObjectProperty getByPK(Class<T> dtoType, BsnObjectPropertyPK bsnObjectPropertyPK) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(
					BsnObjectProperty.class, // DTO class
					"BOP", // DTO alias
					sBuilder
			);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_BSN_OBJ_PROPERTIES BOP");
			sBuilder.append(" WHERE");
			sBuilder.append(" BOP.DEVTYPEPROPERTY_CODE = ?");
			sBuilder.append(" AND");
			sBuilder.append(" BOP.BSNOBJECT_CODE = ?");
			// create statement
			ps = connection.prepareStatement(
					sBuilder.toString()
			);
			// Binding order here is property code then object code, the reverse of add, update and
			// delete.
			setLong(ps, 1, bsnObjectPropertyPK.propertyCode);
			setLong(ps, 2, bsnObjectPropertyPK.objectCode);

			// create resultset
			rs = ps.executeQuery();

			// fill the result
			if (!rs.next()) {
				return null;
			}
			return entityManager.fillDTO(
					dtoType, // DTO class
					BsnObjectProperty.class, // DTO class
					"BOP", // DTO alias
					rs // result set
			);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * @param bsnObjectProperty the property to save
	 * @throws DAOException if any problem occurs
	 */
	@Override
	public void add(BsnObjectProperty bsnObjectProperty) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		try {
			StringBuilder sBuilder = new StringBuilder("INSERT INTO");
			sBuilder.append(" GN_SEC_BSN_OBJ_PROPERTIES");
			sBuilder.append(" (");
			// The BSNOBJECT_CODE and DEVTYPEPROPERTY_CODE pair identifies a link, as getByPK and
			// delete use it. No check for an existing pair is made here.
			sBuilder.append(" BSNOBJECT_CODE, DEVTYPEPROPERTY_CODE,");
			sBuilder.append(" GRANTEDPROPERTY_VALUE, RVKDPROPERTY_VALUE");
			sBuilder.append(" )");
			sBuilder.append(" VALUES");
			sBuilder.append(" ( ?,?,?,? )");
			// create statement
			ps = connection.prepareStatement(sBuilder.toString());

			// set parameters
			setLong(ps, 1, bsnObjectProperty.getObjectCode());
			setLong(ps, 2, bsnObjectProperty.getPropertyCode());
			ps.setString(3, bsnObjectProperty.getGrantedValue());
			ps.setString(4, bsnObjectProperty.getRevokedValue());
			// execute query
			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}

	}

	/**
	 * @param bsnObjectProperty the property to modify
	 * @throws DAOException if any problem occurs
	 */
	@Override
	public void update(BsnObjectProperty bsnObjectProperty) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		try {
			StringBuilder sBuilder = new StringBuilder("UPDATE");
			sBuilder.append(" GN_SEC_BSN_OBJ_PROPERTIES");
			sBuilder.append(" SET");
			// Only the granted and revoked values change; the key pair locates the row. No
			// matching row means no change and no error.
			sBuilder.append(" GRANTEDPROPERTY_VALUE = ?, RVKDPROPERTY_VALUE = ?");
			sBuilder.append(" WHERE");
			sBuilder.append(" BSNOBJECT_CODE = ?");
			sBuilder.append(" AND");
			sBuilder.append(" DEVTYPEPROPERTY_CODE = ?");
			// create statement
			ps = connection.prepareStatement(sBuilder.toString());

			// set parameters
			ps.setString(1, bsnObjectProperty.getGrantedValue());
			ps.setString(2, bsnObjectProperty.getRevokedValue());
			setLong(ps, 3, bsnObjectProperty.getObjectCode());
			setLong(ps, 4, bsnObjectProperty.getPropertyCode());

			// execute query
			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	/**
	 * @param bsnObjectCode the business object's code
	 * @param devObjectTypePropertyCode the development object type property's code
	 * @throws DAOException if any problem occurs
	 */
	@Override
	public void delete(Long bsnObjectCode, Long devObjectTypePropertyCode) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		try {
			// Removes one link by its key pair. The property definition and the business object
			// are left as they are. No match is not an error.
			StringBuilder sBuilder = new StringBuilder("DELETE ");
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_BSN_OBJ_PROPERTIES BOP");
			sBuilder.append(" WHERE");
			sBuilder.append(" BOP.BSNOBJECT_CODE = ?");
			sBuilder.append(" AND");
			sBuilder.append(" BOP.DEVTYPEPROPERTY_CODE = ?");
			// create statement
			ps = connection.prepareStatement(
					sBuilder.toString()
			);
			setLong(ps, 1, bsnObjectCode);
			setLong(ps, 2, devObjectTypePropertyCode);

			// execute query
			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}
}
