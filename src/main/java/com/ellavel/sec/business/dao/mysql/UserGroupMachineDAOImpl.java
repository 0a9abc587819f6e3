package com.ellavel.sec.business.dao.mysql;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.UserGroupMachineDAO;
import com.ellavel.sec.business.entity.UserGroupMachinePK;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Data access for GN_SEC_USER_GROUP_MACHINES. The Oracle implementation's query and insert (joins
 * in the WHERE clause, values bound as parameters) are plain SQL that MariaDB runs as they are, so
 * they are taken from it; only the delete differs, as MariaDB takes no alias in a single-table
 * DELETE.
 */
public class UserGroupMachineDAOImpl extends com.ellavel.sec.business.dao.ora.UserGroupMachineDAOImpl
        implements UserGroupMachineDAO {

    @Override
    public void delete(UserGroupMachinePK userGroupMachinePK) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            // MySQL multi-table DELETE syntax through the alias UGM; all three key parts match.
            StringBuilder sBuilder = new StringBuilder("DELETE UGM FROM GN_SEC_USER_GROUP_MACHINES UGM");
            sBuilder.append(" WHERE");
            sBuilder.append(" UGM.GROUP_CODE = ?");
            sBuilder.append(" AND UGM.USER_CODE = ?");
            sBuilder.append(" AND UGM.MACHINE_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, userGroupMachinePK.groupCode);
            setLong(ps, 2, userGroupMachinePK.userCode);
            setLong(ps, 3, userGroupMachinePK.machineCode);

            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }
}
