/*
 * Maintains GN_SEC_DEV_OBJ_TYP_HIERARCHY, where each row records that a child object type
 * (CHILD_MODOBJTYPE) sits under a parent type (PARENT_MODOBJTYPE). It reads the types on the child
 * side of those rows from GN_SEC_MOD_OBJ_TYPES. The methods share one pattern: SQL built in a
 * StringBuilder, codes bound with setLong, rows mapped to caller-chosen DTO types through
 * entityManager, SQLException rethrown through getWrappedException, and statement resources handed
 * to cleanDbResources in finally.
 */
package com.ellavel.sec.business.dao.mysql;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.DevObjectContainedTypeDAO;
import com.ellavel.sec.business.entity.DevObjectContainedType;
import com.ellavel.sec.business.entity.DevObjectType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class DevObjectContainedTypeDAOImpl extends MySQLDAODbObject implements
		DevObjectContainedTypeDAO {

	/**
	 * Returns the types directly under the given type: it takes the hierarchy rows that have this
	 * type as parent and joins them to the type table on the child code. Only the MOT columns are
	 * selected and mapped.
	 */
	@Override
	public <T extends DevObjectType> List<T> getByObjectType(
			Class<T> dtoType, DevObjectType devObjectType) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder();

			sBuilder.append("SELECT ");
			entityManager
					.appendEntitySelect(DevObjectType.class, "MOT",
							sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_DEV_OBJ_TYP_HIERARCHY DOCT, GN_SEC_MOD_OBJ_TYPES MOT");
			sBuilder.append(" WHERE");
			sBuilder.append(" DOCT.PARENT_MODOBJTYPE = ?");
			sBuilder.append(" AND");
			// Without this join condition, each child row would pair with every type in
			// GN_SEC_MOD_OBJ_TYPES.
			sBuilder.append(" DOCT.CHILD_MODOBJTYPE = MOT.MODOBJTYPE_CODE");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, devObjectType.getCode());

			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType,
					DevObjectType.class, "MOT", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ellavel.sec.business.dao.DevObjectContainedTypeDAO#getNotLinkedTypes
	 * (java.lang.Class, com.ellavel.sec.business.entity.DevObjectType)
	 */
	@Override
	public <T extends DevObjectType> List<T> getNotLinkedTypes(
			Class<T> dtoType, DevObjectType devObjectType) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder();

			sBuilder.append("SELECT ");
			entityManager.appendEntitySelect(DevObjectType.class, "MOT",
					sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_MOD_OBJ_TYPES MOT");
			sBuilder.append(" LEFT JOIN");
			sBuilder.append(" GN_SEC_DEV_OBJ_TYP_HIERARCHY DOCT");
			sBuilder.append(" ON");
			sBuilder.append(" DOCT.CHILD_MODOBJTYPE = MOT.MODOBJTYPE_CODE");
			sBuilder.append(" AND");
			// The parent test sits in the ON clause rather than the WHERE clause, so types that
			// are children of other parents still appear. Every type with no row under this parent
			// is returned, the given type itself included. Example: with types 1, 2 and 3 and the
			// single row (parent 1, child 2), asking for parent 1 yields 1 and 3.
			sBuilder.append(" DOCT.PARENT_MODOBJTYPE = ?");
			sBuilder.append(" WHERE");
			sBuilder.append(" DOCT.PARENT_MODOBJTYPE IS NULL");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, devObjectType.getCode());
			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType,
					DevObjectType.class, "MOT", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Selects from the hierarchy table where DEVTYPEPROPERTY_CODE equals the given code. It
	 * returns null when no row matches and maps only the first row otherwise.
	 */
	@Override
	public <T extends DevObjectContainedType> DevObjectContainedType getByPK(
			Class<T> dtoType, Long objectTypePropertyCode)
			throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder();

			sBuilder.append("SELECT ");
			entityManager
					.appendEntitySelect(DevObjectContainedType.class, "DT",
							sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_DEV_OBJ_TYP_HIERARCHY DT");
			sBuilder.append(" WHERE");
			sBuilder.append(" DT.DEVTYPEPROPERTY_CODE = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, objectTypePropertyCode);

			rs = ps.executeQuery();

			if (!rs.next()) {
				return null;
			}

			return (DevObjectContainedType) entityManager
					.fillDTO(dtoType, DevObjectContainedType.class, "DT",
							rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Inserts one parent-child row: parentObjectCode goes to PARENT_MODOBJTYPE, and the given
	 * type's code goes to CHILD_MODOBJTYPE.
	 */
	@Override
	public void add(DevObjectType devObjectContainedType, Long parentObjectCode) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;

		try {
			StringBuilder sBuilder = new StringBuilder();

			sBuilder.append("INSERT INTO");
			sBuilder.append(" GN_SEC_DEV_OBJ_TYP_HIERARCHY ");
			sBuilder.append(" (");
			sBuilder.append(" PARENT_MODOBJTYPE, CHILD_MODOBJTYPE");
			sBuilder.append(" )");
			sBuilder.append(" VALUES");
			sBuilder.append(" ( ?,? )");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, parentObjectCode);
			setLong(ps, 2, devObjectContainedType.getCode());

			ps.executeUpdate();

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	/**
	 * The binding order is the reverse of the parameter order: parentObjectCode binds first and
	 * objectTypeCode second, to match the WHERE clause. Swapping them would delete the inverse row
	 * if one exists.
	 */
	@Override
	public void delete(Long objectTypeCode, Long parentObjectCode) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;

		try {
			StringBuilder sBuilder = new StringBuilder();

			sBuilder.append("DELETE X FROM GN_SEC_DEV_OBJ_TYP_HIERARCHY X");
			sBuilder.append(" WHERE");
			sBuilder.append(" PARENT_MODOBJTYPE = ?");
			sBuilder.append(" AND CHILD_MODOBJTYPE = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, parentObjectCode);
			setLong(ps, 2, objectTypeCode);

			ps.executeUpdate();

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			// A delete produces no result set, so null stands in for it.
			cleanDbResources(null, ps);
		}
	}
}
