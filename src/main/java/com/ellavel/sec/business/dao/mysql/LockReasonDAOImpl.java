/*
 * Empty MySQL lock-reason DAO; all its behavior comes from MySQLDAODbObject.
 */
package com.ellavel.sec.business.dao.mysql;

import com.ellavel.sec.business.dao.LockReasonDAO;

public class LockReasonDAOImpl extends MySQLDAODbObject implements LockReasonDAO {
}
