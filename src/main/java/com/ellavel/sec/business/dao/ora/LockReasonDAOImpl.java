/*
 * Declares no members; all behaviour comes from DAODbObject and LockReasonDAO.
 */
package com.ellavel.sec.business.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.sec.business.dao.LockReasonDAO;

public class LockReasonDAOImpl extends DAODbObject implements LockReasonDAO {
}
