package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;

/**
 * <p>The Lock Reason  DAO .
 *
 */
public interface LockReasonDAO extends DAOObject {

}
