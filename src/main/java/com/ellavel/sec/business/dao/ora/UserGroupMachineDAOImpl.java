/*
 * Reads, removes and inserts rows of GN_SEC_USER_GROUP_MACHINES, which tie a user and group pair
 * to a machine code, using plain JDBC. Each method takes a connection from the inherited
 * getConnection, builds its SQL in a StringBuilder, and binds parameters in placeholder order with
 * a running index. It releases the statement, and any result set, in a finally block. Any
 * SQLException is turned into a DAOException by getWrappedException. The read method joins the
 * user group and defined machine tables and builds one linked set of DTOs per row, using concrete
 * classes the caller supplies.
 */
package com.ellavel.sec.business.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.UserGroupMachineDAO;
import com.ellavel.sec.business.entity.Machine;
import com.ellavel.sec.business.entity.UserGroup;
import com.ellavel.sec.business.entity.UserGroupMachine;
import com.ellavel.sec.business.entity.UserGroupMachinePK;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Query setup comes from DAODbObject: the connection, entityManager, setLong, getWrappedException
 * and cleanDbResources.
 */
public class UserGroupMachineDAOImpl extends DAODbObject implements UserGroupMachineDAO {

    /**
     * The three Class arguments pick the concrete types that are built. The fixed UserGroup,
     * Machine and UserGroupMachine classes passed alongside them to entityManager drive the column
     * mapping.
     */
    @Override
    public <UGMT extends UserGroupMachine, UGT extends UserGroup,
    MT extends Machine> List<UGMT> getUserMachines(Class<UGMT> userGroupMachineClass,final Class<UGT> ugt,
    final Class<MT> mt, final Long userGroupCode, final Long userCode) throws DAOException {
    	
    	// These aliases are used both to prefix columns in the SELECT and to read them back in
    	// fillDTO.
    	final String UG_MACHINE_ALIAS = "UGMT";
    	final String MACHINE_ALIAS = "MT";
    	final String USER_GROUP_ALIAS = "UGT";
    	
        Connection oConn = getConnection();
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
        List<UGMT> userMachinesList = new ArrayList<UGMT>();
        try {
        	
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            // The three entity column lists are joined with " ," so together they form a single
            // select list.
            super.entityManager.appendEntitySelect(UserGroupMachine.class, UG_MACHINE_ALIAS, sBuilder);
            sBuilder.append(" ,");
            super.entityManager.appendEntitySelect(UserGroup.class, USER_GROUP_ALIAS, sBuilder);
            sBuilder.append(" ,");
            super.entityManager.appendEntitySelect(Machine.class, MACHINE_ALIAS, sBuilder);
            // Inner joins on all three tables: an assignment row is returned only if its
            // user-group row and its defined-machine row both exist. Rows that lack either are
            // silently left out.
            sBuilder.append(" FROM GN_SEC_USER_GROUP_MACHINES "+UG_MACHINE_ALIAS+", GN_SEC_USER_GROUPS "+USER_GROUP_ALIAS+", GN_SEC_DEFINED_MACHINES "+MACHINE_ALIAS);
            sBuilder.append(" WHERE");
            // Only the first two conditions use placeholders, bound below as 1 for userGroupCode
            // and 2 for userCode; the rest are join conditions.
            sBuilder.append(" "+USER_GROUP_ALIAS+".GROUP_CODE=?");
            sBuilder.append(" AND "+USER_GROUP_ALIAS+".USER_CODE=?");
            sBuilder.append(" AND "+UG_MACHINE_ALIAS+".USER_CODE="+USER_GROUP_ALIAS+".USER_CODE");
            sBuilder.append(" AND "+UG_MACHINE_ALIAS+".GROUP_CODE="+USER_GROUP_ALIAS+".GROUP_CODE");
            sBuilder.append(" AND "+UG_MACHINE_ALIAS+".MACHINE_CODE="+MACHINE_ALIAS+".MACHINE_CODE");

            System.out.println(sBuilder.toString());
            // The SQL string is printed to standard output on every call before it is prepared.
            oPreparedStatement = oConn.prepareStatement(sBuilder.toString());
            int i = 1;
            setLong(oPreparedStatement, i++, userGroupCode);
            setLong(oPreparedStatement, i++, userCode);
            oResultSet = oPreparedStatement.executeQuery();
            while (oResultSet.next()) { //loop on the result_set
            	// Each result row feeds three DTOs. The alias tells fillDTO which selected columns
            	// belong to which entity, so the aliases here must match those used in the SELECT.
            	UserGroup userGroup = super.entityManager.fillDTO(ugt, UserGroup.class, USER_GROUP_ALIAS, oResultSet);
            	Machine machine = super.entityManager.fillDTO(mt, Machine.class, MACHINE_ALIAS, oResultSet);
            	UserGroupMachine userGroupMachine = super.entityManager.fillDTO(userGroupMachineClass,UserGroupMachine.class, UG_MACHINE_ALIAS, oResultSet);
            	// Nothing is merged across rows. If a group has three machines, the list holds
            	// three entries, each with its own UserGroup instance for the same group.
            	userGroupMachine.setMachine(machine);
            	userGroupMachine.setUserGroup(userGroup);
            	userMachinesList.add((UGMT) userGroupMachine);
            }
        } catch (SQLException oEx) {
        	oEx.printStackTrace();
            // The stack trace is printed first, then the error is thrown again as a DAOException.
            throw getWrappedException(oEx);
        } finally {
            // This runs on success and on failure, so the result set and statement are released in
            // both cases.
            cleanDbResources(oResultSet, oPreparedStatement);
        }
        
        // When nothing matches, the list is empty rather than null.
        return userMachinesList;
    }

    @Override
    public void delete(final UserGroupMachinePK userGroupMachinePK) throws DAOException {
    	
    	final String ALIAS_CODE = "UGM";
    	
        Connection oConn = getConnection();
        PreparedStatement oPreparedStatement = null;
        try {
            StringBuilder sBuilder = new StringBuilder("DELETE ");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_USER_GROUP_MACHINES "+ALIAS_CODE);
            sBuilder.append(" WHERE");
            // All three key parts take part in the match, so only the exact group, user and
            // machine combination is removed.
            sBuilder.append(" "+ALIAS_CODE+".GROUP_CODE =?");
            sBuilder.append(" AND "+ALIAS_CODE+".USER_CODE = ?");
            sBuilder.append(" AND "+ALIAS_CODE+".MACHINE_CODE = ?");
            oPreparedStatement = oConn.prepareStatement(sBuilder.toString());
            int i = 1;
            // The bind order must follow the WHERE clause: groupCode, then userCode, then
            // machineCode.
            setLong(oPreparedStatement, i++, userGroupMachinePK.groupCode);
            setLong(oPreparedStatement, i++, userGroupMachinePK.userCode);
            setLong(oPreparedStatement, i++, userGroupMachinePK.machineCode);
            // The affected row count is ignored, so deleting a combination that does not exist
            // ends without error.
            oPreparedStatement.executeUpdate();
        } catch (SQLException oEx) {
            throw getWrappedException(oEx);
        } finally {
            cleanDbResources(null, oPreparedStatement);
        }
    }

	/**
	 * Inserts a single assignment row from the entity's three codes and its active flag.
	 */
	@Override
	public void add(UserGroupMachine userGroupMachine) throws DAOException {
		
        Connection oConnection = getConnection();
        PreparedStatement oPreparedStatement = null;
        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" GN_SEC_USER_GROUP_MACHINES ");
            sBuilder.append(" (");
            // The column order here sets the bind order below: the three codes go to parameters 1
            // to 3 and ACTIVE to 4.
            sBuilder.append(" GROUP_CODE, USER_CODE, MACHINE_CODE, ACTIVE");
            sBuilder.append(" )");
            sBuilder.append(" VALUES");
            sBuilder.append(" ( ?,?,?,? )");

            oPreparedStatement = oConnection.prepareStatement(sBuilder.toString());

            int i = 1;
            setLong(oPreparedStatement, i++, userGroupMachine.getGroupCode());
            setLong(oPreparedStatement, i++, userGroupMachine.getUserCode());
            setLong(oPreparedStatement, i++, userGroupMachine.getMachineCode());
            // ACTIVE is written through setBoolean, so the flag goes in with the driver's boolean
            // mapping for that column.
            oPreparedStatement.setBoolean(i++, userGroupMachine.getActive());
            // If the database rejects the row, the SQLException surfaces as a DAOException from
            // the catch below.
            oPreparedStatement.executeUpdate();
        } catch (SQLException oEx) {
            throw getWrappedException(oEx);
        } finally {
            // Only the statement is passed for cleanup; this insert opens no result set.
            cleanDbResources(null, oPreparedStatement);
        }
	}
}
