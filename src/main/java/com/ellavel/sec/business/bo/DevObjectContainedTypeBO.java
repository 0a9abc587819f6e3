/*
 * Manages which development object types a given type may contain, as a singleton over
 * DevObjectContainedTypeDAO. The two readers return the types linked and not linked to a given
 * type, built as the caller's class. add and delete each change one link between a contained type
 * and a parent object code inside their own transaction, closing it with false and rethrowing when
 * the DAO fails.
 */
package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.DevObjectContainedTypeDAO;
import com.ellavel.sec.business.entity.DevObjectType;

import java.util.List;

public class DevObjectContainedTypeBO extends BaseBO {

	private static final DevObjectContainedTypeBO intsance = new DevObjectContainedTypeBO();

	private DevObjectContainedTypeBO() {
		super(DevObjectContainedTypeDAO.class);
	}

	public static DevObjectContainedTypeBO getInstance() {
		return intsance;
	}

	/**
	 * The list comes straight from the DAO; nothing is filtered or copied here.
	 */
	public <T extends DevObjectType> List<T> getByObjectType(Class<T> dtoType, DevObjectType devObjectType)
			throws DAOException {
		DevObjectContainedTypeDAO devObjectContainedTypeDAO = getDAOObject();
		List<T> devObjectTypesList = devObjectContainedTypeDAO.getByObjectType(dtoType, devObjectType);

		return devObjectTypesList;
	}

	public <T extends DevObjectType> List<T> getNotLinkedTypes(Class<T> dtoType, DevObjectType devObjectType)
			throws DAOException {
		DevObjectContainedTypeDAO devObjectContainedTypeDAO = getDAOObject();
		List<T> devObjectTypesList = devObjectContainedTypeDAO.getNotLinkedTypes(dtoType, devObjectType);

		return devObjectTypesList;
	}

	/**
	 * Closing with true runs only after the DAO call returns; a DAOException skips it, closes with
	 * false and is rethrown as is.
	 */
	public void add(DevObjectType devObjectContainedType, Long parentObjectCode) throws DAOException {
		DevObjectContainedTypeDAO devObjectContainedTypeDAO = getDAOObject();

		try {
			openTransaction();
			devObjectContainedTypeDAO.add(devObjectContainedType, parentObjectCode);
			closeTransaction(true);
		}

		catch (DAOException th) {
			closeTransaction(false);
			throw th;
		}
	}

	public void delete(Long devObjectContainedTypeCode, Long parentObjectCode) throws DAOException {
		DevObjectContainedTypeDAO devObjectContainedTypeDAO = getDAOObject();

		try {
			openTransaction();
			devObjectContainedTypeDAO.delete(devObjectContainedTypeCode, parentObjectCode);
			closeTransaction(true);
		}

		catch (DAOException th) {
			closeTransaction(false);
			throw th;
		}
	}

	/**
	 * The cast matches the DAO class passed to BaseBO in the constructor.
	 */
	protected DevObjectContainedTypeDAO getDAOObject() {
		return (DevObjectContainedTypeDAO) super.getDAOObject();
	}
}
