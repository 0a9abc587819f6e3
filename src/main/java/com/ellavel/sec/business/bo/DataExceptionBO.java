/*
 * Records that one group is excluded from another, checking both group codes before making a
 * single DAO call inside its own transaction.
 */
package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.DataExceptionDAO;
import com.ellavel.sec.business.exceptions.GroupCodeRequiredException;

public class DataExceptionBO extends BaseBO {

	private static final DataExceptionBO intsance = new DataExceptionBO();

	public DataExceptionBO() {
		super(DataExceptionDAO.class);
	}

	public static DataExceptionBO getInstance() {
		return intsance;
	}

	protected DataExceptionDAO getDAOObject() {
		return (DataExceptionDAO) super.getDAOObject();
	}

	/**
	 * Both codes are checked before any transaction opens, so a null code raises
	 * GroupCodeRequiredException and nothing is sent to the DAO.
	 */
	public void excludeGroup(Long groupCode, Long excludedGroupCode) throws DAOException, GroupCodeRequiredException {
		if (groupCode == null) {
			throw new GroupCodeRequiredException("The code of parent group is required.");
		}

		if (excludedGroupCode == null) {
			throw new GroupCodeRequiredException("The code of excluded group is required.");
		}

		DataExceptionDAO dataExceptionDAO = getDAOObject();

		try {
			openTransaction();
			dataExceptionDAO.excludeGroup(groupCode, excludedGroupCode);
			closeTransaction(true);
		} catch (DAOException th) {
			closeTransaction(false);

			throw th;
		}
	}
}
