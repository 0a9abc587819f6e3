package com.ellavel.sec.business.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.DataExceptionDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 *
 * <pre>
 * Title: DataExceptionDAOImpl
 * Description: DataExceptionDAOImpl
 * </pre>
 */
public class DataExceptionDAOImpl
        extends DAODbObject
        implements DataExceptionDAO {

    /**
     * @param groupCode the group's code
     * @param excludedGroupCode the excluded group's code
     * @throws DAOException if any database problem occurs
     */
    @Override
    public void excludeGroup(Long groupCode, Long excludedGroupCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            // The ID comes from SharedUtils.generateUniqueId in Java, not from the database.
            StringBuilder sBuilder = new StringBuilder("INSERT INTO ");
            sBuilder.append(" GN_SEC_DATA_EXCEPTIONS(ID,GROUP_CODE,EXCLUDED_GROUP_CODE)"); // fields
            sBuilder.append(" VALUES(?,?,?)"); // parms

            // create an statement object
            ps = connection.prepareStatement(sBuilder.toString());

            // set query parameters
            String generatedId = SharedUtils.generateUniqueId();
            ps.setString(1, generatedId);
            // Plain ps.setLong unboxes the Long arguments, so both codes must be non-null or a
            // NullPointerException is thrown before the insert runs.
            ps.setLong(2, groupCode);
            ps.setLong(3, excludedGroupCode);

            // execute the query
            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }
}
