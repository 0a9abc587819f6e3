/*
 * Reads and writes the link rows in GN_SEC_USER_GROUPS that tie a user to a group, each keyed by
 * group code and user code. Each method that touches the database follows the same pattern. It
 * takes the connection from the inherited getConnection, builds SQL in a StringBuilder, binds
 * parameters by position, throws the result of getWrappedException on SQLException, and hands the
 * statement and any result set to cleanDbResources in finally. Column lists are produced by
 * entityManager.appendEntitySelect under a table alias, and rows are read back by fillDTO or
 * fillDTOsList with that same alias, so the two alias strings must match. Some reads join the user
 * or group table and attach that object to each link.
 */
package com.ellavel.sec.business.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.UserGroupDAO;
import com.ellavel.sec.business.dto.SearchUsersDTO;
import com.ellavel.sec.business.dto.reports.UserRulesGroupSearchDTO;
import com.ellavel.sec.business.entity.Group;
import com.ellavel.sec.business.entity.ParamterDTO;
import com.ellavel.sec.business.entity.Transactions;
import com.ellavel.sec.business.entity.User;
import com.ellavel.sec.business.entity.UserGroup;
import com.ellavel.sec.business.entity.UserGroupPK;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Uses getConnection, setLong, setInt, entityManager, getWrappedException and cleanDbResources,
 * all inherited from DAODbObject.
 */
public class UserGroupDAOImpl extends DAODbObject implements UserGroupDAO
{
	/**
	 * Returns the links of one group, each carrying its user, for users whose USER_DELETED is null
	 * or 0. The name, admin and locked filters are each optional, and a null value switches that
	 * filter off.
	 */
	@Override
	public <UGT extends UserGroup, UT extends User > List<UGT> getUsers(Class<UGT> ugType, Class<UT> uType, Long groupCode,
			String userNameFilter, Long adminFilter, Long lockedFilter) throws DAOException
	{

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<UGT> groupUsersList = new ArrayList<UGT>();
		try
		{
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(UserGroup.class, "UGT", sBuilder);
			sBuilder.append(",");
			entityManager.appendEntitySelect(User.class, "UT", sBuilder);
			sBuilder.append(" FROM GN_SEC_USER_GROUPS UGT, GN_SEC_USERS UT");
			sBuilder.append(" WHERE");
			sBuilder.append(" UGT.GROUP_CODE=?");
			sBuilder.append(" AND UT.USER_CODE=UGT.USER_CODE");
			// Each optional filter is bound twice: once to the "? IS NULL" test and once to the
			// comparison, so a NULL parameter makes the whole condition true. No wildcards are
			// added, so a name filter such as "ab%" must carry its own.
			sBuilder.append(" AND (? IS NULL OR UT.USER_NAME LIKE ?)");
			// With a filter, a row passes if its ADMIN is at least the filter or equals
			// UserGroup.GROUP_NOT_ADMIN_LEVEL (parameter 6). For example, filter 2 keeps admin
			// levels 2, 3 and the not-admin level.
			sBuilder.append(" AND (? IS NULL OR (UGT.ADMIN >= ? OR UGT.ADMIN = ?))");
			sBuilder.append(" AND (? IS NULL OR UGT.LOCKED = ?)");
			sBuilder.append(" AND nvl(USER_DELETED,0)=0 ");

			ps = connection.prepareStatement(sBuilder.toString());
			setLong(ps, 1, groupCode);
			ps.setString(2, userNameFilter);
			ps.setString(3, userNameFilter);
			
			// A null filter goes through setObject, so the IS NULL test sees SQL NULL. Parameter 6
			// is bound in both branches because the SQL text always contains it.
			if(adminFilter != null)
			{
				setLong(ps,4, adminFilter);
				setLong(ps,5, adminFilter);

			}else
			{
			    ps.setObject(4, adminFilter);
			    ps.setObject(5, adminFilter);
			}
			setLong(ps,6,UserGroup.GROUP_NOT_ADMIN_LEVEL);
			
			if(lockedFilter != null){
			
				setLong(ps, 7, lockedFilter);
				setLong(ps, 8, lockedFilter);

			}else{
				
				ps.setObject(7, lockedFilter);
				ps.setObject(8, lockedFilter);
				
			}

			
			rs = ps.executeQuery();
		
			while (rs.next())
			{
				
				// Both objects are filled from the same row, the user from the UT columns and the
				// link from the UGT columns, and the user is then attached to the link.
				UT user = (UT) entityManager.fillDTO(uType, User.class, "UT", rs );
				UGT userGroup = (UGT) entityManager.fillDTO(ugType, UserGroup.class, "UGT", rs );
				userGroup.setUser(user);
                groupUsersList.add(userGroup);
				

			}

		} catch (SQLException e)
		{
			throw getWrappedException(e);
		} finally
		{
			cleanDbResources(rs, ps);
		}

		// Holds an empty list, not null, when no row matches.
		return groupUsersList;
	}

	
	@Override
	public <UGT extends UserGroup, UT extends User> List<UGT> getUsers(
			Class<UGT> ugType, Class<UT> uType, Long groupCode,
			String userNameFilter, Long adminFilter, Long lockedFilter, Long LoggedIngroupCode)
			throws DAOException {
		return null;
	}

	@Override
	public <UGT extends UserGroup, UT extends User> List<UGT> searchUsers(
			Class<UGT> ugType, Class<UT> uType, Long groupCode,
			Long civilID, String userNameFilter, Long adminFilter,
			Long lockedFilter, String civilName, Long loggedInGroupCode)
			throws DAOException {
		return null;
	}
	
	@Override
	public <UGT extends UserGroup, UT extends User> List<UGT> getUsersForLink(
			Class<UGT> ugType, Class<UT> utType, SearchUsersDTO searchDTO,
			Long adminFilter, Long lockedFilter) throws DAOException {
		return null;
	}

	/**
	 * Removes link rows for one user. A null group code makes the "? IS NULL" test true, so every
	 * link of that user is deleted, while a non-null code deletes just that one link.
	 */
	@Override
	public void delete(UserGroupPK userGroupPK) throws DAOException
	{

		Connection connection = getConnection();
		PreparedStatement ps = null;
		try
		{
			StringBuilder sBuilder = new StringBuilder("DELETE GN_SEC_USER_GROUPS");
			sBuilder.append(" WHERE");
			sBuilder.append(" (? IS NULL OR GROUP_CODE =?)");
			sBuilder.append(" AND USER_CODE = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			
			if(userGroupPK.groupCode != null)
			{
				setLong(ps,1, userGroupPK.groupCode);
				setLong(ps,2, userGroupPK.groupCode);

			}else
			{
			    ps.setObject(1, userGroupPK.groupCode);
			    ps.setObject(2, userGroupPK.groupCode);
			}
		    setLong(ps,3, userGroupPK.userCode);
		    ps.executeUpdate();

		} catch (SQLException e)
		{
			throw getWrappedException(e);
		} finally
		{
			cleanDbResources(null, ps);
		}
	}

	
	/**
	 * Counts every link row of the user, with no expiry or validity filter, so deactivated links
	 * are included.
	 */
	@Override
	public Long getUserGroupsCount(Long userCode) throws DAOException
	{

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			StringBuilder sBuilder = new StringBuilder("SELECT COUNT(*)");
			sBuilder.append(" FROM GN_SEC_USER_GROUPS UG");
			sBuilder.append(" WHERE");
			sBuilder.append(" UG.USER_CODE=?");

			ps = connection.prepareStatement(sBuilder.toString());
			setLong(ps,1, userCode);

			rs = ps.executeQuery();
			// COUNT(*) always yields one row; the 0L after the try is reached only if no row comes
			// back.
			if (rs.next())
				return rs.getLong(1);

		} catch (SQLException e)
		{
			throw getWrappedException(e);
		} finally
		{
			cleanDbResources(rs, ps);
		}

		return 0L;
		

	}

	/**
	 * Inserts one link. The 13 bound positions follow the column order listed in the SQL, so
	 * adding a column means shifting every later index. ACTUAL_EXPIRY_DATE is not written, so a
	 * new link starts out not deactivated.
	 */
	@Override
	public void add(UserGroup userGroup) throws DAOException
	{
		Connection connection = getConnection();
		PreparedStatement ps = null;

		try
		{
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" GN_SEC_USER_GROUPS ");
            sBuilder.append(" (");
            sBuilder.append(" GROUP_CODE, USER_CODE, ADMIN, PRIORITY, LOCKED, ");
            sBuilder.append(" USEINVACATIONS, USEOUTSIDEWORKHOURS, ");
            sBuilder.append(" ENFORCE_ATTENDANCE, LOCKREASON_CODE, ");
            sBuilder.append(" LOCKEDBY_USER, LOCKEDBY_GROUP, VALID_FROM_DATE, VALID_UNTIL_DATE");
            sBuilder.append(" )");
            sBuilder.append(" VALUES");
            sBuilder.append(" ( ?,?,?,?,?,?,?,?,?,?,?,?,? )");

			ps = connection.prepareStatement(sBuilder.toString());
			setLong(ps,1, userGroup.getGroupCode());
			setLong(ps,2, userGroup.getUserCode());
			setLong(ps,3, userGroup.getAdminLevel());
			ps.setString(4, userGroup.getPriority());
			setLong(ps,5, userGroup.getLocked());
			
			setLong(ps,6, userGroup.getUseInVacations());
			setLong(ps,7, userGroup.getUseOutsideWorkHours());
			setLong(ps,8, userGroup.getEnforceAttendance());
			
			// The lock reason, locked-by user and locked-by group are optional and are bound as
			// SQL NULL through setObject when absent.
			Long lockReason = userGroup.getLockReasonCode();
			if(lockReason != null)
				setLong(ps,9, lockReason);
			else
				ps.setObject(9, lockReason);
			
			Long lockedByUser = userGroup.getLockedByUserCode();
			if(lockedByUser != null)
				setLong(ps,10, lockedByUser);
			else
				ps.setObject(10, lockedByUser);

			Long lockedByGroup = userGroup.getLockedByGroupCode();
			if(lockedByGroup != null)
				setLong(ps,11, lockedByGroup);
			else
				ps.setObject(11, lockedByGroup);
				
			// Valid-from is passed straight to setDate, with no null branch.
			ps.setDate(12, userGroup.getValidFromDate());
			if(userGroup.getValidUntilDate() != null)
				ps.setDate(13, userGroup.getValidUntilDate());
			else
				ps.setObject(13, userGroup.getValidUntilDate());

			ps.executeUpdate();

		} catch (SQLException e)
		{
			throw getWrappedException(e);
		} finally
		{
			cleanDbResources(null, ps);
		}
	}


	/**
	 * Overwrites every non-key column of the link matching the group and user codes. The twelve
	 * SET values take positions 1 to 12 and the key takes 13 and 14.
	 */
	@Override
	public void update(UserGroup userGroup) throws DAOException
	{
		Connection connection = getConnection();
		PreparedStatement ps = null;

		try
		{
            StringBuilder sBuilder = new StringBuilder("UPDATE GN_SEC_USER_GROUPS");
            sBuilder.append(" SET");
            sBuilder.append(" ADMIN = ?, PRIORITY = ?, LOCKED = ?, ");
            sBuilder.append(" USEINVACATIONS = ?, USEOUTSIDEWORKHOURS = ?, ");
            sBuilder.append(" ENFORCE_ATTENDANCE = ?, LOCKREASON_CODE = ?, ");
            sBuilder.append(" LOCKEDBY_USER = ?, LOCKEDBY_GROUP = ?, ACTUAL_EXPIRY_DATE = ?, ");
            sBuilder.append(" VALID_FROM_DATE = ?, VALID_UNTIL_DATE = ? ");
            sBuilder.append(" WHERE");
            sBuilder.append(" GROUP_CODE = ?");
            sBuilder.append(" AND USER_CODE = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			setLong(ps, 1, userGroup.getAdminLevel());
			ps.setString(2, userGroup.getPriority());
			setLong(ps, 3, userGroup.getLocked());
			setLong(ps,4, userGroup.getUseInVacations());
			setLong(ps,5, userGroup.getUseOutsideWorkHours());
			setLong(ps,6, userGroup.getEnforceAttendance());
			
			Long lockReason = userGroup.getLockReasonCode();
			if(lockReason != null)
				setLong(ps,7, lockReason);
			else
				ps.setObject(7, lockReason);
			
			Long lockedByUser = userGroup.getLockedByUserCode();
			if(lockedByUser != null)
				setLong(ps,8, lockedByUser);
			else
				ps.setObject(8, lockedByUser);

			Long lockedByGroup = userGroup.getLockedByGroupCode();
			if(lockedByGroup != null)
				setLong(ps,9, lockedByGroup);
			else
				ps.setObject(9, lockedByGroup);
				
			// ACTUAL_EXPIRY_DATE is taken from the object, so passing null clears an earlier
			// deactivation and a date sets one.
			ps.setDate(10, userGroup.getActualExpiryDate());
			ps.setDate(11, userGroup.getValidFromDate());
			ps.setDate(12, userGroup.getValidUntilDate());
			
			setLong(ps,13,userGroup.getGroupCode());
			setLong(ps,14,userGroup.getUserCode());
			ps.executeUpdate();

		} catch (SQLException e)
		{
			throw getWrappedException(e);
		} finally
		{
			cleanDbResources(null, ps);
		}
	}


	/**
	 * Returns the distinct users linked to the given group or to any group below it. The link rows
	 * are not filtered by expiry or validity dates.
	 */
	@Override
	public <UT extends User> List<UT> getUsersInGroupTree(Class<UT> uType, Long groupCode) throws DAOException
	{

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try
		{
			// Recursive CTE: the anchor row is the given group, and each step adds groups whose
			// PARENT_GROUP is a group already found. For example, with 10 as the parent of 11 and
			// 11 as the parent of 12, starting at 10 yields 10, 11 and 12.
			StringBuilder sBuilder = new StringBuilder("WITH n_GN_SEC_GROUPS(GROUP_CODE,PARENT_GROUP) AS(");
			sBuilder.append(" SELECT s.GROUP_CODE,s.PARENT_GROUP");
			sBuilder.append(" FROM GN_SEC_GROUPS s");
			sBuilder.append(" WHERE");
			sBuilder.append(" s.GROUP_CODE=?");
			sBuilder.append(" UNION ALL");
			sBuilder.append(" SELECT np1.GROUP_CODE,np1.PARENT_GROUP");
			sBuilder.append(" FROM GN_SEC_GROUPS np1,n_GN_SEC_GROUPS n");
			sBuilder.append(" WHERE");
			sBuilder.append(" n.GROUP_CODE=np1.PARENT_GROUP");
			sBuilder.append(")");
			// DISTINCT keeps a user once even when linked to several groups in the subtree, such
			// as to both 10 and 12 above.
			sBuilder.append(" SELECT DISTINCT ");
			entityManager.appendEntitySelect(User.class, "U", sBuilder);
			sBuilder.append(" FROM n_GN_SEC_GROUPS G, GN_SEC_USER_GROUPS UG, GN_SEC_USERS U");
			sBuilder.append(" WHERE G.GROUP_CODE=UG.GROUP_CODE AND UG.USER_CODE=U.USER_CODE");
			

			ps = connection.prepareStatement(sBuilder.toString());
			setLong(ps, 1, groupCode);

			rs = ps.executeQuery();
			return entityManager.fillDTOsList(uType, User.class, "U", rs);


		} catch (SQLException sqle)
		{
			throw getWrappedException(sqle);
		} finally
		{
			cleanDbResources(rs, ps);
		}
	}


	/**
	 * Fetches one link by its full key and returns null when no row matches. Only the first row is
	 * read.
	 */
	@Override
	public <T extends UserGroup> UserGroup getByPK(Class<T> dtoType, UserGroupPK userGroupPK) throws DAOException
	{
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try
		{
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(UserGroup.class, "UG", sBuilder);
			sBuilder.append(" FROM GN_SEC_USER_GROUPS UG");
			sBuilder.append(" WHERE");
			sBuilder.append(" UG.GROUP_CODE=?");
			sBuilder.append(" AND UG.USER_CODE=?");
			
			ps = connection.prepareStatement(sBuilder.toString());
			setLong(ps, 1, userGroupPK.groupCode);
			setLong(ps, 2, userGroupPK.userCode);
			
			rs = ps.executeQuery();
			
			if (!rs.next())
				return null;

			return (UserGroup) entityManager.fillDTO(dtoType, UserGroup.class, "UG", rs);
			
		} catch (SQLException sqle)
		{
			throw getWrappedException(sqle);
		} finally
		{
			cleanDbResources(rs, ps);
		}


	}

	
	/**
	 * Returns the user's current links, each carrying its group. A link counts as current when it
	 * has no ACTUAL_EXPIRY_DATE, has started, and has not ended.
	 */
	@Override
	public <UGT extends UserGroup, GT extends Group> List<UGT> getUserGroups(Class<UGT> ugType, Class<GT> gType, Long userCode) throws DAOException{

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<UGT> groupUsersList = new ArrayList<UGT>();

		try
		{
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(UserGroup.class, "UGT", sBuilder);
			sBuilder.append(" ,");
			entityManager.appendEntitySelect(Group.class, "GT", sBuilder);
			sBuilder.append(" FROM GN_SEC_USER_GROUPS UGT, GN_SEC_GROUPS GT");
			sBuilder.append(" WHERE");
			sBuilder.append(" UGT.USER_CODE=?");
			sBuilder.append(" AND UGT.ACTUAL_EXPIRY_DATE IS NULL");
		    sBuilder.append(" AND GT.GROUP_CODE = UGT.GROUP_CODE");
		    // Valid-from is compared with the current date and time, while valid-until is compared
		    // with today's date. A link whose VALID_UNTIL_DATE is today therefore still counts for
		    // the whole day.
		    sBuilder.append(" AND (UGT.VALID_FROM_DATE <= GETDATE() AND (UGT.VALID_UNTIL_DATE IS NULL OR UGT.VALID_UNTIL_DATE >= CAST(GETDATE() AS DATE)))");


			ps = connection.prepareStatement(sBuilder.toString());
			setLong(ps, 1, userCode);

			rs = ps.executeQuery();
		
			while (rs.next()){

				GT group = (GT) entityManager.fillDTO(gType, Group.class, "GT", rs);
				UGT userGroup = (UGT) entityManager.fillDTO(ugType, UserGroup.class, "UGT", rs );
				userGroup.setGroup(group);
                groupUsersList.add(userGroup);
				

			}

		} catch (SQLException e)
		{
			throw getWrappedException(e);
		} finally
		{
			cleanDbResources(rs, ps);
		}

		return groupUsersList;
	}


	/**
	 * Returns users with no link row to the group. Any link row, deactivated or not, counts as
	 * linked, and the deleted flag is not checked.
	 */
	@Override
	public <T extends User> List<T> getNotLinkedUsers(Class<T> dtoType, Long groupCode) throws DAOException
	{
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try
		{

			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(User.class, "USR", sBuilder);
		
			sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_USERS USR");
            sBuilder.append(" WHERE");
            sBuilder.append(" USR.USER_CODE NOT IN");
            sBuilder.append(" (");
            sBuilder.append(" SELECT UG.USER_CODE");
            sBuilder.append(" FROM GN_SEC_USER_GROUPS UG");
            sBuilder.append(" WHERE UG.GROUP_CODE = ?");
            sBuilder.append(" )");
    
            ps = connection.prepareStatement(sBuilder.toString());
		    setLong(ps, 1, groupCode);
		   
			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, User.class, "USR", rs);
			
		} catch (SQLException e)
		{
			throw getWrappedException(e);
		} finally
		{
			cleanDbResources(rs, ps);

		}

	}

	
	/**
	 * Soft removal: stamps ACTUAL_EXPIRY_DATE with SharedUtils.getSqlDate() instead of deleting
	 * the row. Returns false when no link with that key exists.
	 */
	@Override
	public boolean deactivate(UserGroupPK userGroupPK) throws DAOException
	{

		Connection connection = getConnection();
		PreparedStatement ps = null;
		try
		{
			StringBuilder sBuilder = new StringBuilder("UPDATE GN_SEC_USER_GROUPS");
			sBuilder.append(" SET");
			sBuilder.append(" ACTUAL_EXPIRY_DATE = ?");
            sBuilder.append(" WHERE");
            sBuilder.append(" GROUP_CODE = ?");
            sBuilder.append(" AND USER_CODE = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setDate(1, SharedUtils.getSqlDate());
			setLong(ps,2, userGroupPK.groupCode);
			setLong(ps,3, userGroupPK.userCode);


			return ps.executeUpdate() > 0;

		} catch (SQLException e)
		{
			throw getWrappedException(e);
		} finally
		{
			cleanDbResources(null, ps);
		}

	}


	/**
	 * Returns one page of the user's non-deactivated groups. ROW_NUMBER numbers the rows from 1 in
	 * sort order, and the outer query keeps n from startIndex up to but not including startIndex +
	 * rowCount. For example, start 11 with row count 10 keeps rows 11 to 20.
	 */
	@Override
	public List<Group> search(UserRulesGroupSearchDTO userRulesGroupSearchDTO) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			StringBuilder sBuilder = new StringBuilder(" SELECT * FROM (");
			sBuilder.append(" SELECT ");
			// The alias-free column select here is paired with fillDTOsListWithoutAlias below,
			// because the outer SELECT * exposes the inner columns under their plain names.
			entityManager.appendEntitySelectWithoutAlias(Group.class,"GT",sBuilder);
			sBuilder.append(",ROW_NUMBER() OVER (ORDER BY GT.");
			// the sort column goes into the SQL text, so only plain column names are accepted
			String sortColumn = userRulesGroupSearchDTO.getSortColumn();
			// A missing sort column falls back to GROUP_CODE. The name is always prefixed with
			// "GT.", so it must be a column of GN_SEC_GROUPS.
			if(sortColumn == null || !sortColumn.matches("\\w+"))
				sBuilder.append("GROUP_CODE");
			else
				sBuilder.append(sortColumn);
			sBuilder.append(") n");
			sBuilder.append(" FROM GN_SEC_USER_GROUPS UGT, GN_SEC_GROUPS GT");
			sBuilder.append(" WHERE");
			sBuilder.append(" UGT.USER_CODE= ?");
			sBuilder.append(" AND  UGT.ACTUAL_EXPIRY_DATE IS NULL");
			sBuilder.append(" AND  GT.GROUP_CODE = UGT.GROUP_CODE");
			sBuilder.append(" ) rst WHERE rst.n >= ? and rst.n <?");

			ps = connection.prepareStatement(sBuilder.toString());
			setInt(ps, 1, userRulesGroupSearchDTO.getUserCode());
			setLong(ps,2, Long.valueOf(userRulesGroupSearchDTO.getStartIndex()));
			// The upper bound is exclusive, which is why it is start plus count with no minus one.
			setLong(ps,3,Long.valueOf( userRulesGroupSearchDTO.getStartIndex()+userRulesGroupSearchDTO.getRowCount()));


			rs = ps.executeQuery();
			return entityManager.fillDTOsListWithoutAlias(Group.class,Group.class,rs);


		} catch (SQLException e)
		{
			throw getWrappedException(e);
		} finally
		{
			cleanDbResources(rs, ps);
		}



	}


	/**
	 * Counts with the same user, expiry and join conditions as search but without paging, so the
	 * total matches the rows that search pages through. The user code is bound with setInt, as in
	 * search.
	 */
	@Override
	public int getSearchCount(UserRulesGroupSearchDTO userRulesGroupSearchDTO) throws DAOException {

		StringBuilder sBuilder = new StringBuilder();
		Connection con = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try
		{
			sBuilder.append(" SELECT ");
			sBuilder.append(" COUNT(*)");
			sBuilder.append(" FROM ");
			sBuilder.append(" GN_SEC_USER_GROUPS UGT, GN_SEC_GROUPS GT");
			sBuilder.append(" WHERE");
			sBuilder.append(" UGT.USER_CODE= ?");
			sBuilder.append(" AND UGT.ACTUAL_EXPIRY_DATE IS NULL");
			sBuilder.append(" AND GT.GROUP_CODE = UGT.GROUP_CODE");
			

			ps = con.prepareStatement(sBuilder.toString());
			setInt(ps, 1, userRulesGroupSearchDTO.getUserCode());

			rs = ps.executeQuery();
			if (rs.next())
				return rs.getInt(1);
			return 0;

		} catch (SQLException e)
		{
			throw getWrappedException(e);
		}

		finally
		{
			
			cleanDbResources(rs, ps);
		}
	}


	@Override
	public void updateMachineEnforcement(UserGroup userGroup)
			throws DAOException {
		
	}

	
	@Override
	public String getMaxUserName (Long userGroup) throws DAOException {
		return "";
	}

	@Override
	public Long getGroupAdminsCount(Long userGroup) throws DAOException {
		return 0l;
	}


	@Override
	public String getGroupWorkCenter(Long groupCode) throws DAOException {
		return "";
	}


	@Override
	public String getMaxUserNameForGrp(Long userGroup, int isAdmin) throws DAOException {
		return "";
	}


	@Override
	public void lockUser(Long userCode, Date expireDate) throws DAOException {
		
	}


	@Override
	public <UGT extends UserGroup, UT extends User> List<UGT> getGroupUsersTreeForLink(Class<UGT> ugType,
			Class<UT> utType, SearchUsersDTO searchDTO, 
			Long lockedFilter, Long deletedFilter, boolean deletionCheck) throws DAOException {
		return Collections.emptyList();
	}


	@Override
	public void lockUser(UserGroup userGroup, Date expireDate)
	   throws DAOException {
		
	}


	public void addtrans(Transactions dto) {
			
	}

	public void addParam(Long transID,ParamterDTO paramDTO) throws DAOException {
			
	}

	
	public void cleantrans(Transactions dto) throws DAOException {
	
	}

	
	@Override
	public <UGT extends UserGroup, UT extends User> List<UGT> searchUsers(
			Class<UGT> ugType, Class<UT> uType, Long groupCode, Long civilID,
			String userNameFilter, Long adminFilter, Long lockedFilter,
			String civilName) throws DAOException 
	{
		return Collections.emptyList();
		
	}



	@Override
	public <UGT extends UserGroup, UT extends User> List<UGT> getUsersCscOnly(
			Class<UGT> ugType, Class<UT> uType, Long groupCode,
			String userNameFilter, Long adminFilter, Long lockedFilter)
			throws DAOException {
		return Collections.emptyList();
		
	}


	@Override
	public List<Long> getCertificatsForUser(Long groupCode, Long userCode)
			throws DAOException {
		
		return null;
	}
	
}
