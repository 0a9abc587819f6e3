package com.ellavel.sec.business.dao.mysql;

import com.ellavel.common.dao.db.DAODbObject;

/**
 * Declares no members of its own; all behaviour comes from DAODbObject.
 */
public class UserGroupMachineDAOImpl extends DAODbObject {
}
