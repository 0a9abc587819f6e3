package com.ellavel.sec.business.dao.mysql;

import com.ellavel.sec.business.dao.UserGroupMachineDAO;

/**
 * Data access for GN_SEC_USER_GROUP_MACHINES. The Oracle implementation's statements (joins in the
 * WHERE clause, values bound as parameters) are plain SQL that MariaDB runs as they are, so this
 * class takes all of its behaviour from it.
 */
public class UserGroupMachineDAOImpl extends com.ellavel.sec.business.dao.ora.UserGroupMachineDAOImpl
		implements UserGroupMachineDAO {
}
