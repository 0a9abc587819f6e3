/*
 * Writes business-operation audit records: a main transaction row, then parameter rows and
 * user-data rows linked to it by the transaction ID. addtrans has to run first, because the ID it
 * stores on the Transactions object is what the other add methods receive as transID. User data is
 * either bound directly from the caller's values or copied from GN_SEC_USERS, for one user or for
 * the non-deleted members of a group, in a single INSERT ... SELECT. cleantrans and
 * setTransInSession call functions of SEC_LOG_ID_PKG through a SELECT from DUAL.
 */
package com.ellavel.sec.business.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.BsnLogDAO;
import com.ellavel.sec.business.entity.ParamterDTO;
import com.ellavel.sec.business.entity.Transactions;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class BsnLogDAOImpl extends DAODbObject implements BsnLogDAO {

	public void addtrans(Transactions dto) throws DAOException {
		Connection connection = getConnection();
		CallableStatement cs = null;
		try {

			// The anonymous block lets RETURNING hand the database-generated LOG_TRX_ID back
			// through placeholder 4.
			StringBuilder sBuilder = new StringBuilder(" BEGIN ");
			sBuilder.append(" INSERT INTO ");
			sBuilder.append(" LOG_MAIN_TRANSACTIONS(BSN_OPER_TYPE,LOG_LOGGED_USER,LOG_LOGGED_GROUP)");
			sBuilder.append(" VALUES(?,?,?)");
			sBuilder.append(" RETURNING ");
			sBuilder.append(" LOG_TRX_ID INTO ?; ");
			sBuilder.append(" end; ");

			cs = connection.prepareCall(sBuilder.toString());
			cs.setLong(1, dto.getOperType());
			cs.setLong(2, dto.getUserCode());
			cs.setLong(3, dto.getGroupCode());
			cs.registerOutParameter(4, java.sql.Types.NVARCHAR);

			cs.executeUpdate();
			// The ID is stored on the dto only after the insert succeeds; callers pass this value
			// as transID to addParam and the addUserData methods.
			dto.setTranscationID(cs.getLong(4));
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, cs);
		}
	}

	/**
	 * Writes one row per parameter, linked to its transaction by transID.
	 */
	public void addParam(Long transID, ParamterDTO paramDTO) throws DAOException {
		Connection connection = getConnection();
		CallableStatement cs = null;
		try {

			StringBuilder sBuilder = new StringBuilder(" ");
			sBuilder.append(" INSERT INTO ");
			sBuilder.append(" LOG_TRANS_OPER_PARAMTER(LOG_MAINTRANS,LOG_PARAM_NAME,LOG_PARAM_VALUE)");
			sBuilder.append(" VALUES(?,?,?)");

			cs = connection.prepareCall(sBuilder.toString());
			cs.setLong(1, transID);
			// A null key is written as SQL NULL with an explicit VARCHAR type; the value is bound
			// the same way in both branches.
			if (paramDTO.getParamKey() != null) {
				cs.setString(2, paramDTO.getParamKey());
				cs.setString(3, paramDTO.getParamValue());
			} else {
				cs.setNull(2, java.sql.Types.VARCHAR);
				cs.setString(3, paramDTO.getParamValue());
			}

			cs.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, cs);
		}
	}

	public void addUserData(Long transID, String userName, String civilCode, String groupCode) throws DAOException {
		Connection connection = getConnection();
		CallableStatement cs = null;
		try {

			StringBuilder sBuilder = new StringBuilder(" ");
			sBuilder.append(" INSERT INTO ");
			sBuilder.append(" LOG_USERDATA(LOG_TRX_TRX_ID,LOG_USER_NAME,LOG_CIVIL_ID,LOG_GROUP_CODE)");
			sBuilder.append(" VALUES(?,?,?,?)");

			cs = connection.prepareCall(sBuilder.toString());
			cs.setLong(1, transID);
			cs.setString(2, userName);
			// civilCode and groupCode arrive as strings and are parsed here; a null or non-numeric
			// string throws NumberFormatException, which is not an SQLException, so it escapes
			// unwrapped and no row is written, though the finally block still runs.
			cs.setLong(3, Long.parseLong(civilCode));
			cs.setLong(4, Long.parseLong(groupCode));

			cs.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, cs);
		}
	}

	/**
	 * Copies user_code, user_name and civil_id from GN_SEC_USERS for the given user, while the
	 * group code comes from the caller. Placeholder 1 is transID, 2 the logged group code, 3 the
	 * user filter. If no user matches, nothing is inserted.
	 */
	public void addUserDatabyUserAndGrp(Long transID, String groupCode, String userCode) throws DAOException {
		Connection connection = getConnection();
		CallableStatement cs = null;
		try {

			StringBuilder sBuilder = new StringBuilder(" ");
			sBuilder.append(" INSERT INTO ");
			sBuilder.append(" LOG_USERDATA(LOG_TRX_TRX_ID,Log_user_code,LOG_USER_NAME,LOG_CIVIL_ID,LOG_GROUP_CODE)");
			sBuilder.append(" select ");
			sBuilder.append("?");
			sBuilder.append(",user_code,user_name,civil_id,");
			sBuilder.append("?");
			sBuilder.append("  from GN_SEC_USERS where User_Code=");
			sBuilder.append("?");
			cs = connection.prepareCall(sBuilder.toString());
			cs.setLong(1, transID);
			cs.setString(2, groupCode);
			cs.setString(3, userCode);
			cs.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, cs);
		}
	}

	/**
	 * Every value comes from the caller. userCode is bound before userName to follow the column
	 * order, and a null Long argument throws NullPointerException on unboxing.
	 */
	public void addUserDatabyGrpCodeAndCivil(Long transID, String userName, Long userCode, Long civilCode, Long groupCode) throws DAOException {
		Connection connection = getConnection();
		CallableStatement cs = null;
		try {

			StringBuilder sBuilder = new StringBuilder(" ");
			sBuilder.append(" INSERT INTO ");
			sBuilder.append(" LOG_USERDATA(LOG_TRX_TRX_ID,LOG_USER_CODE,LOG_USER_NAME,LOG_CIVIL_ID,LOG_GROUP_CODE)");
			sBuilder.append(" VALUES(?,?,?,?,?)");

			cs = connection.prepareCall(sBuilder.toString());
			cs.setLong(1, transID);
			cs.setLong(2, userCode);
			cs.setString(3, userName);
			cs.setLong(4, civilCode);
			cs.setLong(5, groupCode);

			cs.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, cs);
		}
	}

	/**
	 * Inserts one log row for each member of the group. groupCode fills both placeholder 2, as the
	 * logged value, and placeholder 3, as the join filter. nvl(USER_DELETED,0)=0 treats a null
	 * flag as not deleted, so a group of three members with one marked deleted yields two rows.
	 */
	public void addUserDatabyGroup(Long transID, String groupCode) throws DAOException {
		Connection connection = getConnection();
		CallableStatement cs = null;
		try {
			StringBuilder sBuilder = new StringBuilder(" ");
			sBuilder.append(" INSERT INTO ");
			sBuilder.append(" LOG_USERDATA(LOG_TRX_TRX_ID,Log_user_code,LOG_USER_NAME,LOG_CIVIL_ID,LOG_GROUP_CODE)");
			sBuilder.append(" select ");
			sBuilder.append("?");
			sBuilder.append(",usr.user_code,user_name,civil_id,");
			sBuilder.append("?");
			sBuilder.append("  from GN_SEC_USERS  usr join GN_SEC_USER_GROUPS grp on usr.user_Code=grp.user_code and nvl(USER_DELETED,0)=0 and GROUP_CODE=");
			sBuilder.append("?");
			cs = connection.prepareCall(sBuilder.toString());
			cs.setLong(1, transID);
			cs.setString(2, groupCode);
			cs.setString(3, groupCode);
			cs.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, cs);
		}
	}

	/**
	 * Calls SET_TRX_IDToNULL; an SQLException is printed to standard error and not rethrown, so
	 * this method returns normally even when the call fails.
	 */
	public void cleantrans() throws DAOException {
		Connection con = getConnection();
		String SQL = "SELECT Secr_owner.SEC_LOG_ID_PKG.SET_TRX_IDToNULL FROM DUAL";
		PreparedStatement stm = null;
		try {
			stm = con.prepareStatement(SQL);
			stm.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			cleanDbResources(null, stm);
		}

	}

	/**
	 * Binds trxID into SEC_LOG_ID_PKG.SET_TRX_ID; with no catch block, an SQLException reaches the
	 * caller after the statement is passed to cleanDbResources.
	 */
	private static void setTransInSession(Connection con, Long trxID) throws SQLException {
		String SQL = "SELECT SEC_LOG_ID_PKG.SET_TRX_ID(?) FROM DUAL";
		PreparedStatement stm = null;
		try {
			stm = con.prepareStatement("SELECT SEC_LOG_ID_PKG.SET_TRX_ID(?) FROM DUAL");
			stm.setLong(1, trxID);
			stm.executeUpdate();
		} finally {
			cleanDbResources(null, stm);
		}
	}

}
