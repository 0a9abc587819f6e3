package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.UserGroupDAO;
import com.ellavel.sec.business.dto.CivilIDUserGroupInfoDTO;
import com.ellavel.sec.business.dto.SearchUsersDTO;
import com.ellavel.sec.business.entity.EmpUserGroup;
import com.ellavel.sec.business.entity.Group;
import com.ellavel.sec.business.entity.ParamterDTO;
import com.ellavel.sec.business.entity.Transactions;
import com.ellavel.sec.business.entity.User;
import com.ellavel.sec.business.entity.UserGroup;
import com.ellavel.sec.business.entity.UserGroupPK;
import com.ellavel.sec.business.exceptions.AdminLevelException;
import com.ellavel.sec.business.exceptions.AdminLevelRequiredException;
import com.ellavel.sec.business.exceptions.EmployeeNotFoundException;
import com.ellavel.sec.business.exceptions.PasswordHashingException;
import com.ellavel.sec.business.exceptions.SecurityCoreException;
import com.ellavel.sec.business.exceptions.UserAlreadyAdminException;
import com.ellavel.sec.business.exceptions.UserAlreadyExistAndDeletedException;
import com.ellavel.sec.business.exceptions.UserAlreadyExistException;
import com.ellavel.sec.business.exceptions.UserGroupAlreadyExpiredException;
import com.ellavel.sec.business.exceptions.UserNameExistsException;
import com.ellavel.sec.business.exceptions.UserNameRequiredException;
import com.ellavel.sec.business.exceptions.UserNotLinkedToGroupException;
import com.ellavel.sec.ldapintegration.dto.LDAPDTOFactory;
import com.ellavel.sec.ldapintegration.exceptions.LDAPUserGroupLinkException;
import com.ellavel.sec.ldapintegration.service.LDAPIntegrationService;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class UserGroupBO.
 * 
 */
public class UserGroupBO extends BaseBO {
	
	/** The Constant USER_NOT_LINKED_TO_GROUP_ERR. */
	private static final String USER_NOT_LINKED_TO_GROUP_ERR = "User with code '%d' is not linked to group with code '%d', it cann't be updated.";
	
	/** The Constant USER_GROUP_ALREADY_EXPIRED. */
	private static final String USER_GROUP_ALREADY_EXPIRED = "User with code '%d' is already expired on group with code '%d', it cann't be deactivated.";
	
	/** The Constant ADMIN_LEVEL_ERR. */
	private static final String ADMIN_LEVEL_ERR = "Logged in user with Admin Level '%d' cann't give another user with level '%d' that is higher than its own level.";
	 /**
	  * These names match the numbers linkUsersToGroup returns as literals. 0 means a new link row
	  * was added, 1 means a deleted user's link was reopened, and 3 means an existing link was
	  * updated.
	  */
	 private static final int SUCCESS_LINK=0 ;
	private static final int UPDATE_DELETED=1;
	private static final int FAIL_LINK=2;
	private static final int UPDATE_LINK=3;
	/** The intsance. */
	private static final UserGroupBO intsance = new UserGroupBO();
	
	/**
	 * Instantiates a new user group bo.
	 */
	private UserGroupBO() {
		// getDAOObject casts to UserGroupDAO, so the class passed here must stay UserGroupDAO.
		super(UserGroupDAO.class);
	}

	/**
	 * Gets the single instance of UserGroupBO.
	 * 
	 * @return single instance of UserGroupBO
	 */
	public static UserGroupBO getInstance() {
		return intsance;
	}

	/**
	 * Gets the group users.
	 * 
	 * @param <UGT> the generic type
	 * @param <UT> the generic type
	 * @param ugType the ug type
	 * @param uType the u type
	 * @param groupCode the group code
	 * @param userNameFilter the user name filter
	 * @param adminFilter the admin filter
	 * @param lockedFilter the locked filter
	 * @return the group users
	 * @throws DAOException the DAO exception
	 */
	public <UGT extends UserGroup, UT extends User> List<UGT> getGroupUsers(Class<UGT> ugType, Class<UT> uType,
			Long groupCode, String userNameFilter, Long adminFilter, Long lockedFilter) throws DAOException {
		UserGroupDAO userGroupDAO = getDAOObject();
		return userGroupDAO.getUsers(ugType, uType, groupCode, userNameFilter, adminFilter, lockedFilter);
	}
     
	
	/**
	 * Same as the overload above, but the logged-in group code is passed to the DAO as an extra
	 * argument.
	 */
	public <UGT extends UserGroup, UT extends User> List<UGT> getGroupUsers(Class<UGT> ugType, Class<UT> uType,
			Long groupCode, String userNameFilter, Long adminFilter, Long lockedFilter,Long LoggedIngroupCode) throws DAOException {
		UserGroupDAO userGroupDAO = getDAOObject();
		return userGroupDAO.getUsers(ugType, uType, groupCode, userNameFilter, adminFilter, lockedFilter,LoggedIngroupCode);
	}
	/**
	 * Unlink.
	 * 
	 * @param userGroupPK the user group pk
	 * @throws DAOException the DAO exception
	 */
	public void unlink(UserGroupPK userGroupPK) throws DAOException {

		// A link is removed only while the user belongs to more than one group, so a count of 1 or
		// 0 does nothing here. Removing the last link together with the user goes through delete.
		if (getUserGroupsCount(userGroupPK.userCode) > 1)
			unlink0(userGroupPK);
	}
	
	/**
	 * Unlink0.
	 * 
	 * @param userGroupPK the user group pk
	 * @throws DAOException the DAO exception
	 */
	private void unlink0(UserGroupPK userGroupPK) throws DAOException {

		UserGroupDAO userGroupDAO = getDAOObject();
		UserRevokedFunctionBO userRevokedFunctionBO = UserRevokedFunctionBO.getInstance();

		try {
			openTransaction();
			// Revoked functions are deleted before the link row, in one transaction, so a failure
			// keeps both.
			userRevokedFunctionBO.deleteUserRevokedFunctions(userGroupPK.groupCode, userGroupPK.userCode);
			userGroupDAO.delete(userGroupPK);
			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}
	}
	
	/**
	 * Delete.
	 * 
	 * @param userGroupPK the user group pk
	 * @throws DAOException the DAO exception
	 */
	public void delete(UserGroupPK userGroupPK) throws DAOException {
		UserBO userBO = UserBO.getInstance();
		UserGroupDAO userGroupDAO = getDAOObject();
		UserRevokedFunctionBO userRevokedFunctionBO = UserRevokedFunctionBO.getInstance();

		try {
			openTransaction();
			userRevokedFunctionBO.deleteUserRevokedFunctions(userGroupPK.groupCode, userGroupPK.userCode);
			userGroupDAO.delete(userGroupPK);

			// The count is read after the link row is deleted in the same transaction, so 0 means
			// this was the user's last group and the user record goes too.
			if (getUserGroupsCount(userGroupPK.userCode) == 0)
				userBO.delete(userGroupPK.userCode);

			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}
	}
	
	/**
	 * Gets the user groups count.
	 * 
	 * @param userCode the user code
	 * @return the user groups count
	 * @throws DAOException the DAO exception
	 */
	public Long getUserGroupsCount(Long userCode) throws DAOException {

		// A DAO failure here rolls back the open transaction before rethrowing, so a failure while
		// called from delete also undoes that method's earlier deletes.
		UserGroupDAO userGroupDAO = getDAOObject();
		try {
			return userGroupDAO.getUserGroupsCount(userCode);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}

	}
	
	/**
	 * Adds the.
	 * 
	 * @param userGroup the user group
	 * @param loggedInAdminLevel the logged in admin level
	 * @throws DAOException the DAO exception
	 * @throws UserNameRequiredException the user name required exception
	 * @throws UserNameExistsException the user name exists exception
	 * @throws PasswordHashingException the password hashing exception
	 * @throws AdminLevelRequiredException the admin level required exception
	 * @throws AdminLevelException the admin level exception
	 * @throws EmployeeNotFoundException 
	 */
	public User add(UserGroup userGroup, Long loggedInAdminLevel) throws DAOException, UserNameRequiredException,
			UserNameExistsException, PasswordHashingException, AdminLevelRequiredException, AdminLevelException, EmployeeNotFoundException {
		UserBO userBO = UserBO.getInstance();
		UserGroupDAO userGroupDAO = getDAOObject();
		User user = userGroup.getUser();
		User addedUser = new User();
        // The logged-in user's group is copied onto the user because userBO.add receives only the
        // user.
        user.setLoggedInUserGrp(userGroup.getLoggedUserGroup());
		try {
			openTransaction();
			addedUser = userBO.add(user);

			// Getting the admin level to force filter it, if there is no
			// admin level
			Long userAdminLevel = userGroup.getAdminLevel();
			if (userAdminLevel == null) {
				String msg = String.format(
						"Cannot add user with name '%s' on group with code '%s', the admin level required.",
						user.getUserName(), userGroup.getGroupCode());
				closeTransaction(false);
				throw new AdminLevelRequiredException(msg);
			}

			// Validate the admin level, if the Admin Level is
			// greater than the admin level of the logged in user then this is
			// an exception
			// that means it is not allowed to give user with level 1 to user
			// group with level 3.
			if (!userAdminLevel.equals(UserGroup.GROUP_NOT_ADMIN_LEVEL) && (loggedInAdminLevel > userAdminLevel)) {
				String msg = String.format(ADMIN_LEVEL_ERR, loggedInAdminLevel, userAdminLevel);
				closeTransaction(false);
				throw new AdminLevelException(msg);
			}

			userGroup.setUserCode(user.getCode());
			// New links always start unlocked.
			userGroup.setLocked(0l);

			userGroupDAO.add(userGroup);

			try {				
				// An LDAP link failure is printed and ignored, so the database link still commits.
				linkUserToGroupInLDAP(userGroup);
			} catch (LDAPUserGroupLinkException e) {
				e.printStackTrace();
			}

			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}
		return addedUser;
	}
	
	/**
	 * Update.
	 * 
	 * @param userGroup the user group
	 * @param loggedInAdminLevel the logged in admin level
	 * @throws AdminLevelRequiredException the admin level required exception
	 * @throws DAOException the DAO exception
	 * @throws AdminLevelException the admin level exception
	 * @throws UserNotLinkedToGroupException the user not linked to group exception
	 */
	public void update(UserGroup userGroup, Long loggedInAdminLevel) throws DAOException,AdminLevelRequiredException, AdminLevelException, UserNotLinkedToGroupException {
		
		// Getting the admin level to filter it, if there is no
		// admin level
		Long userAdminLevel = userGroup.getAdminLevel();
		if (userAdminLevel == null) {
			String msg = String.format("Cannot update user with code '%s' on group with code '%s', the admin level required.",
					userGroup.getUserCode(), userGroup.getGroupCode());
			throw new AdminLevelRequiredException(msg);
		}

		// This is the same level rule as add. For example, a caller at level 3 asking for level 1
		// is rejected.
		if (!userAdminLevel.equals(UserGroup.GROUP_NOT_ADMIN_LEVEL) && (loggedInAdminLevel > userAdminLevel)) {
			String msg = String.format(ADMIN_LEVEL_ERR, loggedInAdminLevel, userAdminLevel);
			throw new AdminLevelException(msg);
		}

		UserGroupDAO userGroupDAO = getDAOObject();
		// The stored row is read only to prove the link exists. The passed object is what gets
		// written.
		UserGroup entityFromDB = userGroupDAO.getByPK(UserGroup.class,
				new UserGroupPK(userGroup.getGroupCode(), userGroup.getUserCode()));

		if (entityFromDB == null) {
			String msg = String.format(USER_NOT_LINKED_TO_GROUP_ERR, userGroup.getUserCode(),
					userGroup.getGroupCode());
			throw new UserNotLinkedToGroupException(msg);
		}

		UserBO userBO = UserBO.getInstance();
		try {
			openTransaction();
			// The civil ID change and the link update commit or roll back together.
			userBO.changeCivilId(userGroup, userGroup.getUser().getCivilNo());
			userGroupDAO.update(userGroup);
			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}
	}
	
	/**
	 * Gets the not linked users.
	 * 
	 * @param ugType the ug type
	 * @param groupCode the group code
	 * @param loggedInGroupCode the logged in group code
	 * @return the not linked users
	 * @throws DAOException the DAO exception
	 * @throws SecurityCoreException the security core exception
	 */
	public List<UserGroup> getNotLinkedUsers(Class<?> ugType, Long groupCode, Long loggedInGroupCode) throws DAOException, SecurityCoreException{
		UserGroupDAO userGroupDAO = getDAOObject();
		// Candidates are all users in the logged-in group's tree. The result holds those with no
		// link to groupCode, each wrapped in a new ugType instance.
		List<User> gruopTreeUsers = userGroupDAO.getUsersInGroupTree(User.class, loggedInGroupCode);
		List<UserGroup> groupUsers = userGroupDAO.getUsers(UserGroup.class, User.class, groupCode, null, null, null);

		List<UserGroup> notLinkedUsers = new ArrayList<UserGroup>();
		boolean userNotLinked;

		for (User user : gruopTreeUsers) {
			userNotLinked = true;
			// The index loop breaks right after a removal, so removing from the list while looping
			// does not skip entries.
			for (int i = 0; i < groupUsers.size(); i++) {
				UserGroup groupUser = groupUsers.get(i);
				if (SharedUtils.equalsObjects(user.getCode(), groupUser.getUser().getCode())) {
					userNotLinked = false;
					// a user found in the group is removed from the temp
					// list, so later users are compared against fewer entries.
					groupUsers.remove(i);
					// user found break the loop and check the next user.
					break;
				}
			}

			if (userNotLinked) {
				try {
					// ugType must be a UserGroup with a no-argument constructor. A failure to
					// create it, or a failed cast, is wrapped in SecurityCoreException.
					UserGroup userGroup = (UserGroup) ugType.newInstance();
					userGroup.setGroupCode(groupCode);
					userGroup.setUserCode(user.getCode());
					userGroup.setUser(user);
					notLinkedUsers.add(userGroup);
				} catch (Exception e) {
					throw new SecurityCoreException(e);
				}
			}
		}
		return notLinkedUsers;
	}
	
	/**
	 * Link.
	 * 
	 * @param userGroup the user group
	 * @param loggedInAdminLevel the logged in admin level
	 * @throws DAOException the DAO exception
	 * @throws AdminLevelRequiredException the admin level required exception
	 * @throws AdminLevelException the admin level exception
	 * @throws UserAlreadyAdminException the user already admin exception
	 */
	public void link(UserGroup userGroup, Long loggedInAdminLevel)
			throws DAOException, AdminLevelRequiredException, AdminLevelException, UserAlreadyAdminException {
		
		// Getting the admin level to filter it, if there is no
		// admin level
		Long userAdminLevel = userGroup.getAdminLevel();
		if (userAdminLevel == null) {
			String msg = String.format("Cannot link user with code '%s' on group with code '%s', the admin level required.",
					userGroup.getUserCode(), userGroup.getGroupCode());
			throw new AdminLevelRequiredException(msg);
		}

		if (!userAdminLevel.equals(UserGroup.GROUP_NOT_ADMIN_LEVEL) && (loggedInAdminLevel > userAdminLevel)) {
			String msg = String.format(ADMIN_LEVEL_ERR, loggedInAdminLevel, userAdminLevel);
			throw new AdminLevelException(msg);
		}

		UserGroupDAO userGroupDAO = getDAOObject();
		UserGroup userGroupForLink;
		try {

			userGroupForLink = userGroupDAO.getByPK(UserGroup.class,
					new UserGroupPK(userGroup.getGroupCode(), userGroup.getUserCode()));

			// The method proceeds only when no link exists or the stored link has
			// GROUP_NOT_ADMIN_LEVEL, and then adds or overwrites it. A stored super-admin link
			// throws UserAlreadyAdminException. Any other stored admin level leaves everything
			// unchanged without an error. The stored link's admin level must be non-null.
			if (userGroupForLink == null || userGroupForLink.getAdminLevel().equals(UserGroup.GROUP_NOT_ADMIN_LEVEL)) {
				// When a stored user exists, it replaces the passed one. userGroup.getUser() must
				// be non-null here.
				User user = UserBO.getInstance().getByPK(User.class, userGroup.getUser().getCode());

				if (user != null)
					userGroup.setUser(user);

				openTransaction();

				// When no user code was given, it is taken from the user object.
				if (userGroup.getUserCode() == null) {
					userGroup.setUserCode(userGroup.getUser().getCode());
				}

				if (userGroupForLink == null)
					userGroupDAO.add(userGroup);
				else
					userGroupDAO.update(userGroup);
				
				try {					
					linkUserToGroupInLDAP(userGroup);
				} catch (LDAPUserGroupLinkException e) {
					e.printStackTrace();
				}

				closeTransaction(true);
			} else if (userGroupForLink != null && UserGroup.GROUP_SUPER_ADMIN_LEVEL.equals(userGroupForLink.getAdminLevel())) {
				throw new UserAlreadyAdminException();
			}
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}
	}

	/**
	 * Gets the user groups.
	 * 
	 * @param <UGT> the generic type
	 * @param <GT> the generic type
	 * @param ugType the ug type
	 * @param gType the g type
	 * @param userCode the user code
	 * @return the user groups
	 * @throws DAOException the DAO exception
	 */
	public <UGT extends UserGroup, GT extends Group> List<UGT> getUserGroups(Class<UGT> ugType, Class<GT> gType, Long userCode)
	throws DAOException {
		UserGroupDAO userGroupDAO = getDAOObject();
		return userGroupDAO.getUserGroups(ugType, gType, userCode);
	}
	
	/**
	 * Gets the by pk.
	 * 
	 * @param <UGT> the generic type
	 * @param ugType the ug type
	 * @param pk the pk
	 * @return the by pk
	 * @throws DAOException the DAO exception
	 */
	public <UGT extends UserGroup> UserGroup getByPK(Class<UGT> ugType, UserGroupPK pk) throws DAOException {
		UserGroupDAO userGroupDAO = getDAOObject();
		return userGroupDAO.getByPK(ugType, pk);
	}
	/**
	 * Transfer.
	 * 
	 * @param oldUserGroupPK the old user group pk
	 * @param newUserGroup the new user group
	 * @param loggedInAdminLevel the logged in admin level
	 * @throws DAOException the DAO exception
	 * @throws AdminLevelRequiredException the admin level required exception
	 * @throws AdminLevelException the admin level exception
	 * @throws UserNotLinkedToGroupException the user not linked to group exception
	 * @throws UserGroupAlreadyExpiredException the user group already expired exception
	 */	
	public void transfer(UserGroupPK oldUserGroupPK, UserGroup newUserGroup, Long loggedInAdminLevel) throws 
	DAOException, AdminLevelRequiredException, AdminLevelException, UserNotLinkedToGroupException, 
	UserGroupAlreadyExpiredException{
		UserGroupDAO userGroupDAO = getDAOObject();
		UserRevokedFunctionBO userRevokedFunctionBO = UserRevokedFunctionBO.getInstance();
		try {
			openTransaction();
			//first deactivate the user on the current group
			deactivate(oldUserGroupPK);
			//then linking the user in the new group
			link(newUserGroup, loggedInAdminLevel);
			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		} catch (UserAlreadyAdminException e) {
			// The user already holds the new group as super admin: that link is kept and the
			// old one stays deactivated.
			closeTransaction(true);
		}
	}
	/**
	 * Activate.
	 * 
	 * @param userGroup the user group
	 * @throws DAOException the DAO exception
	 * @throws UserNotLinkedToGroupException the user not linked to group exception
	 */	
	public void activate(UserGroup userGroup) throws DAOException, UserNotLinkedToGroupException{
		UserGroupDAO userGroupDAO = getDAOObject();
		UserBO userBO = UserBO.getInstance();
		
		if(userGroup == null){
			String msg = String.format(USER_NOT_LINKED_TO_GROUP_ERR, null, null);
			throw new UserNotLinkedToGroupException(msg); 
		}
				
		// Clearing the actual expiry date makes the link active again by the isActive rule,
		// provided its valid-until date has not passed.
		userGroup.setActualExpiryDate(null);
	
		try {
			openTransaction();
			userGroupDAO.update(userGroup);
			// The user's deletion is undone in the same transaction as the link update.
			userBO.UndoDelete(userGroup);
			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}		
	}
	/**
	 * Deactivate.
	 * 
	 * @param userGroupPK the user group pk
	 * @throws DAOException the DAO exception
	 * @throws UserNotLinkedToGroupException the user not linked to group exception
	 * @throws UserGroupAlreadyExpiredException the user group already expired exception
	 */
	public void deactivate(UserGroupPK userGroupPK) throws DAOException, UserNotLinkedToGroupException, UserGroupAlreadyExpiredException {
		UserGroupDAO userGroupDAO = getDAOObject();
		UserGroup userGroup = userGroupDAO.getByPK(UserGroup.class, userGroupPK);

		if (userGroup == null) {
			String msg = String.format(USER_NOT_LINKED_TO_GROUP_ERR, userGroupPK.userCode,
					userGroupPK.groupCode);
			throw new UserNotLinkedToGroupException(msg);
		}

		// Only an active link can be deactivated, i.e. the actual expiry date
		// is null and the valid until date is not before today
		Date today = SharedUtils.getSqlDateOnly();
		if (userGroup.getActualExpiryDate() != null
				|| (userGroup.getValidUntilDate() != null && userGroup.getValidUntilDate().before(today))) {
			String msg = String.format(USER_GROUP_ALREADY_EXPIRED, userGroup.getUserCode(),
					userGroup.getGroupCode());
			throw new UserGroupAlreadyExpiredException(msg);
		}

		// The expiry date is set to today and the link is locked together in one update.
		userGroup.setActualExpiryDate(today);

		try {
			openTransaction();
			userGroup.setLocked(1L);
			userGroupDAO.update(userGroup);
			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}
	}
	/**
	 * 
	 * @param userGroup
	 * @throws DAOException
	 * @throws UserNotLinkedToGroupException
	 * @throws UserGroupAlreadyExpiredException
	 */
	public void deactivate(UserGroup userGroup) throws DAOException, UserNotLinkedToGroupException, UserGroupAlreadyExpiredException {
		// Unlike the primary-key overload, this checks and writes the passed object without
		// reloading it from the database.
		UserGroupDAO userGroupDAO = getDAOObject();

		if (userGroup == null) {
			String msg = String.format(USER_NOT_LINKED_TO_GROUP_ERR, null,
					null);
			throw new UserNotLinkedToGroupException(msg);
		}

		// Only an active link can be deactivated, i.e. the actual expiry date
		// is null and the valid until date is not before today
		Date today = SharedUtils.getSqlDateOnly();
		if (userGroup.getActualExpiryDate() != null
				|| (userGroup.getValidUntilDate() != null && userGroup.getValidUntilDate().before(today))) {
			String msg = String.format(USER_GROUP_ALREADY_EXPIRED, userGroup.getUserCode(),
					userGroup.getGroupCode());
			throw new UserGroupAlreadyExpiredException(msg);
		}

		userGroup.setActualExpiryDate(today);

		try {
			openTransaction();
			userGroup.setLocked(1L);
			userGroupDAO.update(userGroup);
			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}
	}
	/**
	 * Gets the user groups.
	 * 
	 * @param <G> the generic type
	 * @param dtoType the dto type
	 * @param userCode the user code
	 * @return the user groups
	 * @throws DAOException the DAO exception
	 */
	public <G extends Group> List<G> getUserGroups(Class<G> dtoType, Long userCode) throws DAOException {
		List<G> groups = new ArrayList<G>();
		List<UserGroup> userGroups = getUserGroups(UserGroup.class, dtoType, userCode);

		// each UserGroup carries a group created with the given dtoType
		for (UserGroup userGroup : userGroups) {
			groups.add((G) userGroup.getGroup());
		}
		return groups;
	}
	
	
	/**
	 * Gets the dAO object.
	 * 
	 * @return the dAO object
	 */
	@Override
	protected UserGroupDAO getDAOObject() {
		// This cast holds because the constructor registers UserGroupDAO.
		return (UserGroupDAO) super.getDAOObject();
	}
	/**
	 * Linking user to a group in LDAP service
	 * 
	 * @return void
	 */
	private void linkUserToGroupInLDAP(UserGroup userGroup) throws LDAPUserGroupLinkException, DAOException {		
		LDAPIntegrationService ldapIntegrationService = (LDAPIntegrationService)Factory.getImplInstance(LDAPIntegrationService.class);
		
		// The group is loaded when missing so the LDAP DTO is built with group data. A
		// DAOException from this lookup reaches the caller's rollback.
		if(userGroup.getGroup() == null) {
            GroupBO groupBO = GroupBO.getInstance();
            userGroup.setGroup(groupBO.getByPK(Group.class, userGroup.getGroupCode()));
		}	
		
		ldapIntegrationService.linkUserToGroup(LDAPDTOFactory.getInstance().getLDAPIntegrationUserGroup(userGroup));
	}
  /**
   * A link is active when it has no actual expiry date and its valid-until date is absent or not
   * before today. deactivate uses the same rule.
   */
  public boolean isActive(UserGroup userGroup)  
   {
	    Date today = SharedUtils.getSqlDateOnly();
			return (userGroup.getActualExpiryDate() == null && 
					(userGroup.getValidUntilDate() == null || !userGroup.getValidUntilDate().before(today)));
   }
 public void updateMachineEnforcement(UserGroup userGroup) throws DAOException {
	UserGroupDAO userGroupDAO=getDAOObject(); 
	userGroupDAO.updateMachineEnforcement(userGroup);
	return;
  }
public String getMaxUserName(Long userGroup) throws DAOException{
	UserGroupDAO userGroupDAO = getDAOObject();
	String userName = userGroupDAO.getMaxUserName(userGroup);
	// The DAO's value is prefixed with "U". A null from the DAO yields "Unull".
	userName="U"+userName; 
   return userName;
}

public List<CivilIDUserGroupInfoDTO> getUsersInGroupTree(Long groupCode) throws DAOException{
	UserGroupDAO userGroupDAO = getDAOObject();
	UserBO userbo=UserBO.getInstance();
	CivilIDUserGroupInfoDTO dto;
	List<CivilIDUserGroupInfoDTO> lstRes = new ArrayList<CivilIDUserGroupInfoDTO>();
	String empName;
	List<User> grpTreeUsers = userGroupDAO.getUsersInGroupTree(User.class, groupCode);
	for(User usrdto : grpTreeUsers){
		dto = new CivilIDUserGroupInfoDTO();
		// The employee name is set only when one is found for the civil ID.
		empName = userbo.getEmpName(usrdto.getCivilNo());
		if(empName != null)
			dto.setEmpName(empName);
		dto.setUser(usrdto);
		dto.setChecked(false);
		lstRes.add(dto);
	}
	return lstRes;
}

public List<CivilIDUserGroupInfoDTO> getUsersInGroup(SearchUsersDTO searchDTO) throws DAOException{
	UserGroupDAO userGroupDAO = getDAOObject();
	UserBO userbo=UserBO.getInstance();
	CivilIDUserGroupInfoDTO dto;
	List<CivilIDUserGroupInfoDTO> lstRes = new ArrayList<CivilIDUserGroupInfoDTO>();
	String empName;
	// Null admin and locked filters are passed through.
	List<EmpUserGroup> grpTreeUsers = userGroupDAO.getUsersForLink(EmpUserGroup.class, User.class, searchDTO, null, null);
	for(EmpUserGroup usrdto : grpTreeUsers){
		dto = new CivilIDUserGroupInfoDTO();
		empName = userbo.getEmpName(usrdto.getUser().getCivilNo());
		if(empName != null)
			dto.setEmpName(empName);
		dto.setUser(usrdto.getUser());
		dto.setChecked(false);
		lstRes.add(dto);
	}
	
	return lstRes;
}

public Long getGroupAdminsCount(Long userGroup) throws DAOException{
	UserGroupDAO userGroupDAO = getDAOObject();
	return userGroupDAO.getGroupAdminsCount(userGroup);
}
/**
 * get group work center
 * @param groupCode
 * @return string
 * @throws DAOException
 */
public String getGroupWorkCenter(Long groupCode) throws DAOException{
	UserGroupDAO userGroupDAO = getDAOObject();
	return userGroupDAO.getGroupWorkCenter(groupCode);
}

public <UGT extends UserGroup, UT extends User> List<UGT> getUsersForLink(Class<UGT> ugType, Class<UT> uType, 
		SearchUsersDTO searchDTO, Long adminFilter, Long lockedFilter) throws DAOException{
	UserGroupDAO userGroupDAO = getDAOObject();
	return userGroupDAO.getUsersForLink(ugType, uType, searchDTO, adminFilter, lockedFilter);
}

public String getMaxUserNameForGrp(Long userGroup, int isAdmin) throws DAOException{
	UserGroupDAO userGroupDAO = getDAOObject();
	String userName = userGroupDAO.getMaxUserNameForGrp(userGroup, isAdmin);
   return userName;
}
/**
 * change user is_deleted 
 * @param userCode
 * @param isDeleted
 * @param expireDate
 * @throws DAOException
 */
public void updateUserDeleted(Long userCode, Long isDeleted, Date expireDate) throws DAOException{
	UserBO userBO = UserBO.getInstance();
	UserGroupDAO userGroupDAO = getDAOObject();
	
	
	try {
		openTransaction();
		userBO.updateUserDeleted(userCode, isDeleted);
		userGroupDAO.lockUser(userCode, expireDate);
		closeTransaction(true);
	} catch (DAOException e) {
		closeTransaction(false);
		throw e;
	}
}
public void updateUserDeleted(UserGroup userCode, Long isDeleted, Date expireDate) throws DAOException{
	UserBO userBO = UserBO.getInstance();
	UserGroupDAO userGroupDAO = getDAOObject();
	
	
	try {
		openTransaction();
		userBO.updateUserDeleted(userCode, isDeleted);
		userGroupDAO.lockUser(userCode,expireDate);
		closeTransaction(true);
	} catch (DAOException e) {
		closeTransaction(false);
		throw e;
	}
}

public <UGT extends UserGroup, UT extends User> List<UGT> getGroupUsersTreeForLink(Class<UGT> ugType, Class<UT> uType,
		SearchUsersDTO searchDTO, Long lockedFilter, Long deletedFilter, boolean deletionCheck) throws DAOException {
	UserGroupDAO userGroupDAO = getDAOObject();
	return userGroupDAO.getGroupUsersTreeForLink(ugType, uType, searchDTO, lockedFilter, deletedFilter, deletionCheck);
}

public int linkUsersToGroup(UserGroup userGroup, Long loggedInAdminLevel, boolean deletionCheck) throws DAOException,
		AdminLevelRequiredException, AdminLevelException, UserAlreadyAdminException, UserAlreadyExistException, UserAlreadyExistAndDeletedException {

	// Getting the admin level to filter it, if there is no
	// admin level
	Long userAdminLevel = userGroup.getAdminLevel();
	if (userAdminLevel == null) {
		String msg = String.format("Cannot link user with code '%s' on group with code '%s', the admin level required.",
				userGroup.getUserCode(), userGroup.getGroupCode());
		throw new AdminLevelRequiredException(msg);
	}

	if (!userAdminLevel.equals(UserGroup.GROUP_NOT_ADMIN_LEVEL) && (loggedInAdminLevel > userAdminLevel)) {
		String msg = String.format(ADMIN_LEVEL_ERR, loggedInAdminLevel, userAdminLevel);
		throw new AdminLevelException(msg);
	}

	UserGroupDAO userGroupDAO = getDAOObject();
	UserGroup userGroupForLink;
	try {
		userGroupForLink = userGroupDAO.getByPK(UserGroup.class,
				new UserGroupPK(userGroup.getGroupCode(), userGroup.getUserCode()));
         // A new link is forced unlocked and unexpired before it is added. An LDAP failure is
         // printed and ignored. The user's deleted flag is cleared only after the commit, in its
         // own transaction, and only when deletionCheck is set. Returns 0.
         if(userGroupForLink == null){
        	 openTransaction();
				if (userGroup.getUserCode() == null)
					userGroup.setUserCode(userGroup.getUser().getCode());
        		userGroup.setLocked(User.USER_NOT_LOCKED);
    			userGroup.setActualExpiryDate(null);
				userGroupDAO.add(userGroup);
				try {					
					linkUserToGroupInLDAP(userGroup);
				} catch (LDAPUserGroupLinkException e) {
					e.printStackTrace();
				}
				closeTransaction(true);
				if (deletionCheck && userGroup.getUser().isDeleted()) {
					updateUserDeletedAfterLink(userGroup.getUser().getCode(), User.USER_NOT_DELETED);
				}
					return 0;
         }
		else if(userGroupForLink == null) 
		{
			return 2;
		}
		else{
			// An existing link for a deleted user is reopened whatever its admin level: unlocked,
			// expiry cleared, updated, and the user undeleted. Returns 1. Unlike the new-link
			// branch, this path makes no LDAP call.
			if(userGroup.getUser().isDeleted()){
				userGroup.setLocked(User.USER_NOT_LOCKED);
            	userGroup.setActualExpiryDate(null);
				userGroupDAO.update(userGroup);
				updateUserDeletedAfterLink(userGroup.getUser().getCode(), User.USER_NOT_DELETED);
				return 1;
			} else if(userGroup.getAdminLevel().equals(userGroupForLink.getAdminLevel())){
				if (UserGroup.GROUP_SUPER_ADMIN_LEVEL.equals(userGroup.getAdminLevel()))
					throw new UserAlreadyAdminException();
				else 
					throw new UserAlreadyExistException();
			}
			// An existing link with a different admin level is reopened and overwritten with the
			// requested level. Returns 3.
			userGroup.setLocked(User.USER_NOT_LOCKED);
			userGroup.setActualExpiryDate(null);
			userGroupDAO.update(userGroup);
			return 3;
		}
	} catch (DAOException e) {
		closeTransaction(false);
		throw e;
	}             
    
}

public void updateUserDeletedAfterLink(Long userCode, Long isDeleted) throws DAOException{
	UserBO userBO = UserBO.getInstance();
	UserGroupDAO userGroupDAO = getDAOObject();
	
	
	try {
		openTransaction();
		userBO.updateUserDeletedAfterLink(userCode, isDeleted);
		closeTransaction(true);
	} catch (DAOException e) {
		closeTransaction(false);
		throw e;
	}
}

public Boolean checkUserExist(String userName) throws DAOException{
	UserBO userBO = UserBO.getInstance();
	
	try {
		// Returns false only when the name is found neither in LDAP nor in the database. Any
		// non-DAO exception counts as existing, so a failed check blocks the name.
		if(!userBO.checkLDAPUser(userName) && userBO.getByUserName(User.class, userName) == null)
			return false;
		else
			return true;
	} catch (DAOException e) {
		throw e;
		}
	catch(Exception e)
	{
		e.printStackTrace();
		return true;
	}
			
}
	public <UGT extends UserGroup, UT extends User> List<UGT> searchUsers(Class<UGT> ugType, Class<UT> uType, Long groupCode, Long civilID, 
			String userNameFilter, Long adminFilter, Long lockedFilter, String civilName, Long loggedInGroupCode) throws DAOException {
		UserGroupDAO userGroupDAO = getDAOObject();
		return userGroupDAO.searchUsers(ugType, uType, groupCode, civilID, userNameFilter, adminFilter, lockedFilter, civilName, loggedInGroupCode);
	}
	/************************* 
	 * Log Transaction
	 ************************/
	public void registerTransactionForLog(Long operType , UserGroup loggedUserGroup )
	{
		// Log failures are printed and never thrown, so callers carry on.
		// loggedUserGroup.getUser() must be non-null.
		Transactions dto= new Transactions();
		dto.setOperType(operType);
		dto.setUserCode(loggedUserGroup.getUserCode());
		dto.setGroupCode(loggedUserGroup.getGroupCode());
		dto.setUserName(loggedUserGroup.getUser().getUserName());
		try
		{
			UserGroupDAO userGroupDAO = getDAOObject();
			userGroupDAO.addtrans(dto);
		}
		catch(DAOException e)
		{
			System.out.println(e.getMessage());
		}
		System.out.println(dto.getTranscationID());
	}
	public void registerTransactionForLog(Long operType , Long loggedUserCode,Long LoggedGroupCode )
	{
		Transactions dto= new Transactions();
		dto.setOperType(operType);
		dto.setUserCode(loggedUserCode);
		dto.setGroupCode(LoggedGroupCode);
		// The user name is left empty when only codes are known.
		dto.setUserName("");
		try
		{
			UserGroupDAO userGroupDAO = getDAOObject();
			userGroupDAO.addtrans(dto);
		}
		catch(DAOException e)
		{
			System.out.println(e.getMessage());
		}
		System.out.println(dto.getTranscationID());
	}
	public void registerTransactionForLog(Transactions transDTO )
	{
		try
		{
			UserGroupDAO userGroupDAO = getDAOObject();
			userGroupDAO.addtrans(transDTO);
			// Parameters are written after the transaction row and keyed by the ID read from
			// transDTO.
			if(transDTO.getParamtersList()!=null)
				registerParamListforLog(transDTO.getTranscationID(),transDTO.getParamtersList());
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
		System.out.println(transDTO.getTranscationID());
		
	}
	private void registerParamListforLog(Long transID,List<ParamterDTO>paramList)
	{
		try
		{
			UserGroupDAO userGroupDAO = getDAOObject();
			// A failure on one parameter stops the remaining ones.
			for(ParamterDTO DTO : paramList)
				userGroupDAO.addParam(transID, DTO);
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
	}
	public void cleanTransactionForLog(Transactions transDTO )
	{
		try
		{
			UserGroupDAO userGroupDAO = getDAOObject();
			userGroupDAO.cleantrans(transDTO);
		
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
		
	}
	
	/*
	 * Move User to New Group for new EOS users
	 */
	
	public String movUserToNewGroup(Long civilID ,Long oldGroupCode, Long newGroupCode) throws DAOException {
		UserBO userBO = UserBO.getInstance();
		UserGroupDAO userGroupDAO = getDAOObject();

		try {
			openTransaction();
			// The old user is marked deleted. A new user is then added that carries the old code
			// as oldUserCode and a freshly generated name for the new group.
			User user = userBO.getUserByCivilId(User.class, civilID);
			Long oldUserCode = user.getCode();
			UserGroupPK oldGrpPk = new UserGroupPK(oldGroupCode,oldUserCode);
			UserGroup userGroup = userGroupDAO.getByPK(UserGroup.class, oldGrpPk);
			userBO.updateUserDeleted(user.getCode(), 1L);
			user.setOldUserCode(user.getCode());
			user.setUserName(userBO.getValidUserName("", newGroupCode));
			user = userBO.add(user);
			
			// The old link row serves as the template for the new one: it is pointed at the new
			// user and group, valid from now with no end date, and added as a new row. The old row
			// is not removed here.
			userGroup.setUser(user);
			userGroup.setUserCode(user.getCode());
			java.util.Date utilDate = new java.util.Date();
		    java.sql.Date validFrom = new java.sql.Date(utilDate.getTime());
			userGroup.setValidFromDate(validFrom);
			userGroup.setValidUntilDate(null);			
			userGroup.setGroupCode(newGroupCode);
			userGroupDAO.add(userGroup);
						
			closeTransaction(true);
			return user.getUserName();
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		} catch (UserNameRequiredException e) {
		} catch (UserNameExistsException e) {
		} catch (PasswordHashingException e) {
		} catch (EmployeeNotFoundException e) {
		}
		
		// Returns an empty name when one of the user validation exceptions is caught.
		closeTransaction(false);
		return "";
	}
public void closeUserEos(Long civilID ,Long oldGroupCode) throws DAOException {
		
		
		UserBO userBO = UserBO.getInstance();
		
		try {
			openTransaction();
			User user = userBO.getUserByCivilId(User.class, civilID);

			// The user found by civil ID is marked deleted with flag 1.
			userBO.updateUserDeleted(user.getCode(), 1L);
			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}
	}

}
