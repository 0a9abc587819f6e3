/*
 * Extends DAODbObject without declaring any members of its own.
 */
package com.ellavel.sec.business.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;

public class UserGroupMachineDAOImpl extends DAODbObject
{

}
