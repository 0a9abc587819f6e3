/*
 * Binds LockReasonDAO to the shared database base class without declaring any queries of its own.
 */
package com.ellavel.sec.business.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.sec.business.dao.LockReasonDAO;

public class LockReasonDAOImpl extends DAODbObject implements LockReasonDAO {

	public LockReasonDAOImpl() {
	}

}
