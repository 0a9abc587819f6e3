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
import com.ellavel.sec.business.shared.ISecCoreConstants;
import com.ellavel.sec.ldapintegration.dto.LDAPDTOFactory;
import com.ellavel.sec.ldapintegration.exceptions.LDAPUserDeleteException;
import com.ellavel.sec.ldapintegration.exceptions.LDAPUserGroupLinkException;
import com.ellavel.sec.ldapintegration.service.LDAPIntegrationService;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserGroupBO extends BaseBO {

	/**
	 * Format arguments are the user code, then the group code.
	 */
	private static final String USER_NOT_LINKED_TO_GROUP_ERR = "User with code '%d' " + "is not linked to group with code '%d', it cann't be updated.";

	private static final String USER_GROUP_ALREADY_EXPIRED = "User with code '%d' " + "is already expired on group with code '%d', it cann't be deactivated.";

	/**
	 * The first %d is the logged-in admin's level, the second the requested level.
	 */
	private static final String ADMIN_LEVEL_ERR = "Logged in user with Admin Level '%d' cann't "
			+ "give another user with level '%d' that is higher than its own level.";

	/**
	 * Return codes of linkUsersToGroup.
	 */
	private static final int SUCCESS_LINK = 0;

	private static final int UPDATE_DELETED = 1;

	private static final int FAIL_LINK = 2;

	private static final int UPDATE_LINK = 3;

	/**
	 * Created eagerly. The private constructor leaves getInstance as the only access.
	 */
	private final static UserGroupBO intsance = new UserGroupBO();

	private UserGroupBO() {
		super(UserGroupDAO.class);
	}

	public static UserGroupBO getInstance() {
		return intsance;
	}

	public <UGT extends UserGroup, UT extends User> List<UGT> getGroupUsers(
			Class<UGT> ugType, Class<UT> uType, Long groupCode,
			String userNameFilter, Long adminFilter, Long lockedFilter)
			throws DAOException {
		final UserGroupDAO userGroupDAO = getDAOObject();
		return userGroupDAO.getUsers(ugType, uType, groupCode, userNameFilter,
				adminFilter, lockedFilter);
	}

	public <UGT extends UserGroup, UT extends User> List<UGT> getGroupUsers(
			Class<UGT> ugType, Class<UT> uType, Long groupCode,
			String userNameFilter, Long adminFilter, Long lockedFilter,
			Long LoggedIngroupCode) throws DAOException {
		final UserGroupDAO userGroupDAO = getDAOObject();
		return userGroupDAO.getUsers(ugType, uType, groupCode, userNameFilter,
				adminFilter, lockedFilter, LoggedIngroupCode);
	}

	// Unlinks the user from the group and removes its assigned exceptions
	// revoked functions if any.
	public void unlink(UserGroupPK userGroupPK) throws DAOException {
		// Only unlink if the user linked to more than one group.
		Long groupsCount = getUserGroupsCount(userGroupPK.userCode);
		if (groupsCount > 1)
			unlink0(userGroupPK);
	}

	/**
	 * Revoked functions for this user and group go first, then the link, both in one transaction.
	 * A DAOException rolls back both.
	 */
	private void unlink0(UserGroupPK userGroupPK) throws DAOException {
		final UserGroupDAO userGroupDAO = getDAOObject();

		final UserRevokedFunctionBO userRevokedFunctionBO = UserRevokedFunctionBO
				.getInstance();

		try {
			openTransaction();
			// 1st Remove user revoked functions assigned to this user.
			userRevokedFunctionBO.deleteUserRevokedFunctions(
					userGroupPK.groupCode, userGroupPK.userCode);

			// 2nd Remove the user group link.
			userGroupDAO.delete(userGroupPK);

			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}
	}

	// Removes the user link and user itself if the user doesn't
	// belong to any more groups.
	public void delete(UserGroupPK userGroupPK) throws DAOException {
		final UserBO userBO = UserBO.getInstance();
		final UserGroupDAO userGroupDAO = getDAOObject();

		final UserRevokedFunctionBO userRevokedFunctionBO = UserRevokedFunctionBO
				.getInstance();

		try {
			openTransaction();
			// 1st Remove user revoked functions assigned to this user.
			userRevokedFunctionBO.deleteUserRevokedFunctions(
					userGroupPK.groupCode, userGroupPK.userCode);
			// 2nd Remove the user group link.
			userGroupDAO.delete(userGroupPK);

			// 3rd Remove the user if not belong to any groups any more.
			Long groupsCount = getUserGroupsCount(userGroupPK.userCode);
			if (groupsCount == 0) {
				userBO.delete(userGroupPK.userCode);
			}

			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}
	}

	/**
	 * Called standalone and from inside delete's transaction. On DAOException it closes the
	 * current transaction with rollback before rethrowing.
	 */
	public Long getUserGroupsCount(Long userCode) throws DAOException {
		final UserGroupDAO userGroupDAO = getDAOObject();

		try {
			return userGroupDAO.getUserGroupsCount(userCode);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}
	}

	/**
	 * The admin check only allows the same or a larger level number. A logged-in admin at level 2
	 * can grant 2 or 3 but not 1. GROUP_NOT_ADMIN_LEVEL is never checked, so any admin may add a
	 * plain user.
	 */
	public User add(UserGroup userGroup, Long loggedInAdminLevel)
			throws DAOException, UserNameRequiredException,
			UserNameExistsException, PasswordHashingException,
			AdminLevelRequiredException, AdminLevelException,
			EmployeeNotFoundException {
		final UserBO userBO = UserBO.getInstance();
		final UserGroupDAO userGroupDAO = getDAOObject();
		final User user = userGroup.getUser();
		User addedUser = new User();
		// The creator's group is copied onto the user before userBO.add runs.
		user.setLoggedInUserGrp(userGroup.getLoggedUserGroup());

		try {
			openTransaction();
			// 1st Create the user itself (will be calling userBO.add(user)).
			addedUser = userBO.add(user);

			// 2nd Check if logged in admin has rights to give this user admin
			// rights or not.
			Long userAdminLevel = userGroup.getAdminLevel();
			if (null == userAdminLevel) {
				String msg = String
						.format("Cannot add user with name '%s' on group with code '%s', the admin level required.",
								user.getUserName(), userGroup.getGroupCode());
				throw new AdminLevelRequiredException(msg);
			} else if (!userAdminLevel.equals(UserGroup.GROUP_NOT_ADMIN_LEVEL)
					&& loggedInAdminLevel > userAdminLevel) {
				String msg = String.format(ADMIN_LEVEL_ERR, loggedInAdminLevel,
						userAdminLevel);
				throw new AdminLevelException(msg);
			}

			// 3rd Create the user group link.
			userGroup.setUserCode(user.getCode());
			// A newly created link always starts unlocked.
			userGroup.setLocked(0L);
			userGroupDAO.add(userGroup);

			// 4th link user to group in LDAP.
			try {
				linkUserToGroupInLDAP(userGroup);
			} catch (LDAPUserGroupLinkException e) {
				e.printStackTrace();
			}
			closeTransaction(true);
		} catch (Exception e) {
			closeTransaction(false);
			throw e;
		}

		return addedUser;
	}

	/**
	 * Both checks run before any transaction opens, so a rejected call leaves nothing to close.
	 * userGroup.getUser() must not be null.
	 */
	public void update(UserGroup userGroup, Long loggedInAdminLevel)
			throws DAOException, AdminLevelRequiredException,
			AdminLevelException, UserNotLinkedToGroupException {
		// Check if logged in admin has rights to give this user admin rights
		// or not.
		Long userAdminLevel = userGroup.getAdminLevel();
		if (null == userAdminLevel) {
			String msg = String
					.format("Cannot update user with code '%s' on group with code '%s', the admin level required.",
							userGroup.getUserCode(), userGroup.getGroupCode());
			throw new AdminLevelRequiredException(msg);
		} else if (!userAdminLevel.equals(UserGroup.GROUP_NOT_ADMIN_LEVEL)
				&& loggedInAdminLevel > userAdminLevel) {
			String msg = String.format(ADMIN_LEVEL_ERR, loggedInAdminLevel,
					userAdminLevel);
			throw new AdminLevelException(msg);
		}

		final UserGroupDAO userGroupDAO = getDAOObject();
		UserGroupPK pk = new UserGroupPK(userGroup.getGroupCode(),
				userGroup.getUserCode());
		if (userGroupDAO.getByPK(UserGroup.class, pk) == null) {
			String msg = String.format(USER_NOT_LINKED_TO_GROUP_ERR,
					userGroup.getUserCode(), userGroup.getGroupCode());
			throw new UserNotLinkedToGroupException(msg);
		}

		final UserBO userBO = UserBO.getInstance();
		try {
			openTransaction();

			// Send both user group and civilId to update
			// method to check if updating user name, check
			// to update civilId as well.
			userBO.changeCivilId(userGroup, userGroup.getUser().getCivilNo());
			userGroupDAO.update(userGroup);
			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}
	}

	// Returns a list of all users under a specific
	// group and all subgroups that are not linked to the current group. All
	// users under a specific group is fetched from users for the current group
	// and the other list in users in group and sub tress, the difference is
	// returned.

	public List<UserGroup> getNotLinkedUsers(Class<?> ugType, Long groupCode,
			Long loggedInGroupCode) throws DAOException, SecurityCoreException {
		final UserGroupDAO userGroupDAO = getDAOObject();

		List<User> gruopTreeUsers = userGroupDAO.getUsersInGroupTree(
				User.class, loggedInGroupCode);

		List<UserGroup> groupUsers = userGroupDAO.getUsers(UserGroup.class,
				User.class, groupCode, null, null, null);

		List<UserGroup> notLinkedUsers = new ArrayList<UserGroup>();
		for (User user : gruopTreeUsers) {
			boolean userNotLinked = true;
			for (int i = 0; i < groupUsers.size(); i++) {
				UserGroup groupUser = groupUsers.get(i);
				if (SharedUtils.equalsObjects(user.getCode(),
						groupUser.getUser().getCode())) {
					userNotLinked = false;
					// No need to search again
					// after finding the matching item
					// as the list has no more than
					// one item that needs to be excluded.
					// Also remove from the list to keep the list small.
					groupUsers.remove(i);
					break;
				}
			}
			if (userNotLinked) {
				try {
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
	 * When a link already exists with an admin level, only a super admin link throws; any other
	 * admin link returns without changing anything. A missing link is added and an existing
	 * non-admin link is overwritten with the given values.
	 */
	public void link(UserGroup userGroup, Long loggedInAdminLevel)
			throws DAOException, AdminLevelRequiredException,
			AdminLevelException, UserAlreadyAdminException {

		// Check if logged in admin has rights to give this user admin rights
		// or not.
		Long userAdminLevel = userGroup.getAdminLevel();
		if (null == userAdminLevel) {
			String msg = String
					.format("Cannot link user with code '%s' on group with code '%s', the admin level required.",
							userGroup.getUserCode(), userGroup.getGroupCode());
			throw new AdminLevelRequiredException(msg);
		} else if (!userAdminLevel.equals(UserGroup.GROUP_NOT_ADMIN_LEVEL)
				&& loggedInAdminLevel > userAdminLevel) {
			String msg = String.format(ADMIN_LEVEL_ERR, loggedInAdminLevel,
					userAdminLevel);
			throw new AdminLevelException(msg);
		}

		final UserGroupDAO userGroupDAO = getDAOObject();
		try {
			UserGroup userGroupForLink = userGroupDAO.getByPK(
					UserGroup.class,
					new UserGroupPK(userGroup.getGroupCode(), userGroup
							.getUserCode()));
			if (userGroupForLink != null
					&& !userGroupForLink.getAdminLevel().equals(
							UserGroup.GROUP_NOT_ADMIN_LEVEL)) {

				if (userGroupForLink != null
						&& UserGroup.GROUP_SUPER_ADMIN_LEVEL
								.equals(userGroupForLink.getAdminLevel())) {
					throw new UserAlreadyAdminException();
				}

			} else {

				// User already exists, but not linked to any group.
				User user = UserBO.getInstance().getByPK(User.class,
						userGroup.getUser().getCode());
				if (null != user) {
					userGroup.setUser(user);
				}
				openTransaction();
				// The user code falls back to the user object when it is not set on the link.
				if (userGroup.getUserCode() == null)
					userGroup.setUserCode(userGroup.getUser().getCode());
				if (userGroupForLink == null) {
					userGroupDAO.add(userGroup);
				} else
					userGroupDAO.update(userGroup);
				try {
					linkUserToGroupInLDAP(userGroup);
				} catch (LDAPUserGroupLinkException e) {
					e.printStackTrace();
				}
				closeTransaction(true);
			}
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}
	}

	// Gets all groups that a user is linked to.
	public <UGT extends UserGroup, GT extends Group> List<UGT> getUserGroups(
			Class<UGT> ugType, Class<GT> gType, Long userCode)
			throws DAOException {
		final UserGroupDAO userGroupDAO = getDAOObject();
		return userGroupDAO.getUserGroups(ugType, gType, userCode);

	}

	// Gets the user group by pk.
	public <UGT extends UserGroup> UserGroup getByPK(Class<UGT> ugType,
			UserGroupPK pk) throws DAOException {
		final UserGroupDAO userGroupDAO = getDAOObject();
		return userGroupDAO.getByPK(ugType, pk);
	}

	// Transfers user group record in user revoked function from dept A to dept
	// B.
	// this to keep all revoked functions and only
	// change the department. Deactivate + Link
	public void transfer(UserGroupPK oldUserGroupPK, UserGroup newUserGroup,
			Long loggedInAdminLevel) throws DAOException,
			AdminLevelRequiredException, AdminLevelException,
			UserNotLinkedToGroupException, UserGroupAlreadyExpiredException {

		getDAOObject();
		UserRevokedFunctionBO.getInstance();
		try {
			openTransaction();

			// Deactivate the old group user link.
			deactivate(oldUserGroupPK);

			// Link the user to the new group with the given parameters.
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

	// TODO: What if it is wanted to activate a group link but not the user
	// itself, i.e, the user is deactivated on group A and link on A is active
	// but the user itself is not.
	public void activate(UserGroup userGroup) throws DAOException,
			UserNotLinkedToGroupException {
		final UserGroupDAO userGroupDAO = getDAOObject();
		UserBO userBO = UserBO.getInstance();
		if (null == userGroup) {
			String msg = String.format(USER_NOT_LINKED_TO_GROUP_ERR,
					null, null);
			throw new UserNotLinkedToGroupException(msg);
		}
		// Set expiry date to null but let the user author sets the expiry date
		// and not user or department if deactivated before.
		userGroup.setActualExpiryDate(null);

		try {
			openTransaction();
			userGroupDAO.update(userGroup);
			userBO.UndoDelete(userGroup); // affect LDAP
			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}
	}

	/**
	 * Precondition: the link must exist and be active by the same rule as isActive. The actual
	 * expiry becomes today and the link is locked (1). A link whose valid-until date is before
	 * today counts as already expired and throws.
	 */
	public void deactivate(UserGroupPK userGroupPK) throws DAOException,
			UserNotLinkedToGroupException, UserGroupAlreadyExpiredException {
		final UserGroupDAO userGroupDAO = getDAOObject();

		UserGroup userGroup = userGroupDAO.getByPK(UserGroup.class,
				userGroupPK);
		if (null == userGroup) {
			String msg = String.format(USER_NOT_LINKED_TO_GROUP_ERR,
					userGroupPK.userCode, userGroupPK.groupCode);
			throw new UserNotLinkedToGroupException(msg);
		}

		Date today = SharedUtils.getSqlDateOnly();
		if (userGroup.getActualExpiryDate() == null
				&& (userGroup.getValidUntilDate() == null || !userGroup
						.getValidUntilDate().before(today))) {
			// The expiry date is set on the object before the transaction opens. If the update
			// fails, the object still carries today's date.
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
		} else {
			String msg = String.format(USER_GROUP_ALREADY_EXPIRED,
					userGroup.getUserCode(), userGroup.getGroupCode());
			throw new UserGroupAlreadyExpiredException(msg);
		}
	}

	/**
	 * Same rule as the key-based overload, but it uses the state of the given object without
	 * reloading it.
	 */
	public void deactivate(UserGroup userGroup) throws DAOException,
			UserNotLinkedToGroupException, UserGroupAlreadyExpiredException {
		final UserGroupDAO userGroupDAO = getDAOObject();
		if (null == userGroup) {
			String msg = String.format(USER_NOT_LINKED_TO_GROUP_ERR,
					null, null);
			throw new UserNotLinkedToGroupException(msg);
		}

		Date today = SharedUtils.getSqlDateOnly();
		if (userGroup.getActualExpiryDate() == null
				&& (userGroup.getValidUntilDate() == null || !userGroup
						.getValidUntilDate().before(today))) {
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
		} else {
			String msg = String.format(USER_GROUP_ALREADY_EXPIRED,
					userGroup.getUserCode(), userGroup.getGroupCode());
			throw new UserGroupAlreadyExpiredException(msg);
		}
	}

	/**
	 * Adding through the raw List lets each Group go into a List<G>. The group's actual type is
	 * the one dtoType made the DAO load.
	 */
	public <G extends Group> List<G> getUserGroups(Class<G> dtoType,
			Long userCode) throws DAOException {
		List<G> groups = new ArrayList<G>();
		List<UserGroup> userGroups = getUserGroups(UserGroup.class, dtoType,
				userCode);
		for (UserGroup userGroup : userGroups) {
			((List) groups).add(userGroup.getGroup());
		}
		return groups;
	}

	@Override
	protected UserGroupDAO getDAOObject() {
		return (UserGroupDAO) super.getDAOObject();
	}

	/**
	 * The group is loaded and stored on userGroup when missing, because the LDAP link is built
	 * from it. This mutates the caller's object.
	 */
	private void linkUserToGroupInLDAP(UserGroup userGroup)
			throws LDAPUserGroupLinkException, DAOException {
		LDAPIntegrationService ldapIntegrationService = (LDAPIntegrationService) Factory
				.getImplInstance(LDAPIntegrationService.class);
		if (userGroup.getGroup() == null) {
			GroupBO groupBO = GroupBO.getInstance();
			userGroup.setGroup(groupBO.getByPK(Group.class,
					userGroup.getGroupCode()));
		}
		ldapIntegrationService.linkUserToGroup(LDAPDTOFactory.getInstance()
				.getLDAPIntegrationUserGroup(userGroup));
	}

	/**
	 * Active means no actual expiry date, and a valid-until date that is null or not before
	 * SharedUtils.getSqlDateOnly().
	 */
	public boolean isActive(UserGroup userGroup) {
		Date today = SharedUtils.getSqlDateOnly();
		return (userGroup.getActualExpiryDate() == null && (userGroup
				.getValidUntilDate() == null || !userGroup.getValidUntilDate()
				.before(today)));
	}

	public void updateMachineEnforcement(UserGroup userGroup)
			throws DAOException {
		final UserGroupDAO userGroupDAO = getDAOObject();
		userGroupDAO.updateMachineEnforcement(userGroup);
	}

	/**
	 * The DAO value gets a "U" prefix: "105" becomes "U105". A null from the DAO becomes "Unull"
	 * by string concatenation.
	 */
	public String getMaxUserName(Long userGroup) throws DAOException {
		final UserGroupDAO userGroupDAO = getDAOObject();
		String userName = userGroupDAO.getMaxUserName(userGroup);
		userName = "U" + userName;
		return userName;
	}

	/**
	 * One employee-name lookup runs per user. The name is left unset when the lookup returns null,
	 * and every entry starts unchecked.
	 */
	public List<CivilIDUserGroupInfoDTO> getUsersInGroupTree(Long groupCode)
			throws DAOException {
		final UserGroupDAO userGroupDAO = getDAOObject();
		final UserBO userbo = UserBO.getInstance();

		List lstRes = new ArrayList();

		List<User> grpTreeUsers = userGroupDAO.getUsersInGroupTree(User.class,
				groupCode);
		for (Iterator iterator = grpTreeUsers.iterator(); iterator.hasNext();) {
			User usrdto = (User) iterator.next();
			CivilIDUserGroupInfoDTO dto = new CivilIDUserGroupInfoDTO();
			String empName = userbo.getEmpName(usrdto.getCivilNo());
			if (empName != null)
				dto.setEmpName(empName);
			dto.setUser(usrdto);
			dto.setChecked(false);
			lstRes.add(dto);
		}
		return lstRes;
	}

	/**
	 * Same shaping as getUsersInGroupTree, over getUsersForLink with no admin or locked filter.
	 */
	public List<CivilIDUserGroupInfoDTO> getUsersInGroup(SearchUsersDTO searchDTO)
			throws DAOException {
		final UserGroupDAO userGroupDAO = getDAOObject();
		final UserBO userbo = UserBO.getInstance();

		List lstRes = new ArrayList();

		List<EmpUserGroup> grpTreeUsers = userGroupDAO.getUsersForLink(
				EmpUserGroup.class, User.class, searchDTO, null, null);
		for (Iterator iterator = grpTreeUsers.iterator(); iterator.hasNext();) {
			EmpUserGroup usrdto = (EmpUserGroup) iterator.next();
			CivilIDUserGroupInfoDTO dto = new CivilIDUserGroupInfoDTO();
			String empName = userbo.getEmpName(usrdto.getUser().getCivilNo());
			if (empName != null)
				dto.setEmpName(empName);
			dto.setUser(usrdto.getUser());
			dto.setChecked(false);
			lstRes.add(dto);
		}
		return lstRes;
	}

	public Long getGroupAdminsCount(Long userGroup) throws DAOException {
		final UserGroupDAO userGroupDAO = getDAOObject();
		return userGroupDAO.getGroupAdminsCount(userGroup);
	}

	public String getGroupWorkCenter(Long groupCode) throws DAOException {
		final UserGroupDAO userGroupDAO = getDAOObject();
		return userGroupDAO.getGroupWorkCenter(groupCode);
	}

	public <UGT extends UserGroup, UT extends User> List<UGT> getUsersForLink(
			Class<UGT> ugType, Class<UT> uType, SearchUsersDTO searchDTO,
			Long adminFilter, Long lockedFilter) throws DAOException {
		final UserGroupDAO userGroupDAO = getDAOObject();
		return userGroupDAO.getUsersForLink(ugType, uType, searchDTO,
				adminFilter, lockedFilter);
	}

	/**
	 * Unlike getMaxUserName, no prefix is added here.
	 */
	public String getMaxUserNameForGrp(Long userGroup, int isAdmin)
			throws DAOException {
		final UserGroupDAO userGroupDAO = getDAOObject();
		String userName = userGroupDAO.getMaxUserNameForGrp(userGroup, isAdmin);
		return userName;
	}

	/**
	 * The deleted flag and the locking of all the user's links commit or roll back together.
	 */
	public void updateUserDeleted(Long userCode, Long isDeleted, Date expireDate)
			throws DAOException {
		final UserBO userBO = UserBO.getInstance();
		final UserGroupDAO userGroupDAO = getDAOObject();
		try {
			openTransaction();
			userBO.updateUserDeleted(userCode, isDeleted);
			// In case of user was deleted then deactivated from all linked
			// groups with actual expiry date = deletion date
			userGroupDAO.lockUser(userCode, expireDate);
			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}

	}

	public void updateUserDeleted(UserGroup userCode, Long isDeleted,
			Date expireDate) throws DAOException {
		final UserBO userBO = UserBO.getInstance();
		final UserGroupDAO userGroupDAO = getDAOObject();
		try {
			openTransaction();
			userBO.updateUserDeleted(userCode, isDeleted);
			// In case of user was deleted then deactivated from all linked
			// groups with actual expiry date = deletion date
			userGroupDAO.lockUser(userCode, expireDate);
			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}

	}

	public <UGT extends UserGroup, UT extends User> List<UGT> getGroupUsersTreeForLink(
			Class<UGT> ugType, Class<UT> uType, SearchUsersDTO searchDTO,
			Long lockedFilter, Long deletedFilter, boolean deletionCheck)
			throws DAOException {
		final UserGroupDAO userGroupDAO = getDAOObject();
		return userGroupDAO.getGroupUsersTreeForLink(ugType, uType, searchDTO,
				lockedFilter, deletedFilter, deletionCheck);
	}

	/**
	 * Returns SUCCESS_LINK for a new row, UPDATE_DELETED when an existing link of a deleted user
	 * is revived, and UPDATE_LINK when only the admin level changes. Equal admin levels throw
	 * instead of returning.
	 */
	public int linkUsersToGroup(UserGroup userGroup, Long loggedInAdminLevel,
			boolean deletionCheck) throws DAOException,
			AdminLevelRequiredException, AdminLevelException,
			UserAlreadyAdminException, UserAlreadyExistException,
			UserAlreadyExistAndDeletedException {
		// Check if logged in admin has rights to give this user admin rights
		// or not.
		Long userAdminLevel = userGroup.getAdminLevel();
		if (null == userAdminLevel) {
			String msg = String
					.format("Cannot link user with code '%s' on group with code '%s', the admin level required.",
							userGroup.getUserCode(), userGroup.getGroupCode());
			throw new AdminLevelRequiredException(msg);
		} else if (!userAdminLevel.equals(UserGroup.GROUP_NOT_ADMIN_LEVEL)
				&& loggedInAdminLevel > userAdminLevel) {
			String msg = String.format(ADMIN_LEVEL_ERR, loggedInAdminLevel,
					userAdminLevel);
			throw new AdminLevelException(msg);
		}

		final UserGroupDAO userGroupDAO = getDAOObject();
		try {
			UserGroup userGroupForLink = userGroupDAO.getByPK(
					UserGroup.class,
					new UserGroupPK(userGroup.getGroupCode(), userGroup
							.getUserCode()));
			if (userGroupForLink == null) {
				openTransaction();
				// Take the user code from the user object when it is not
				// set on the user group itself.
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
				// The deleted flag is cleared only after the link is committed, in a separate
				// transaction. If that step fails, the new link stays in place.
				if (deletionCheck && userGroup.getUser().isDeleted() == true)
					updateUserDeletedAfterLink(userGroup.getUser().getCode(),
							User.USER_NOT_DELETED);
				return SUCCESS_LINK;
			} else {
				if (userGroupForLink == null) {
					return FAIL_LINK;
				} else {
					// For an existing link, a deleted user is revived before admin levels are
					// compared and regardless of deletionCheck.
					if (userGroup.getUser().isDeleted()) {
						userGroup.setLocked(User.USER_NOT_LOCKED);
						userGroup.setActualExpiryDate(null);
						userGroupDAO.update(userGroup);
						updateUserDeletedAfterLink(userGroup.getUser()
								.getCode(), User.USER_NOT_DELETED);
						return UPDATE_DELETED;
					}
					// Equal levels mean there is nothing to change. A super admin gets its own
					// exception so callers can report it separately.
					if (userGroup.getAdminLevel().equals(
							userGroupForLink.getAdminLevel())) {
						if (UserGroup.GROUP_SUPER_ADMIN_LEVEL.equals(userGroup
								.getAdminLevel()))
							throw new UserAlreadyAdminException();
						else
							throw new UserAlreadyExistException();
					} else { // Link by changing the admin level, ex: from admin
								// to non-admin or from non-super admin to super
								// admin or vice-versa.
						userGroup.setLocked(User.USER_NOT_LOCKED);
						userGroup.setActualExpiryDate(null);
						userGroupDAO.update(userGroup);
						return UPDATE_LINK;
					}
				}
			}
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}
	}

	public void updateUserDeletedAfterLink(Long userCode, Long isDeleted)
			throws DAOException {
		final UserBO userBO = UserBO.getInstance();
		getDAOObject();
		try {
			openTransaction();
			userBO.updateUserDeletedAfterLink(userCode, isDeleted);

			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}

	}

	/**
	 * Returns true if the name exists in LDAP or in the database. The database is queried only
	 * when LDAP reports no such user. Any exception other than DAOException is printed and the
	 * result is true, so the name is treated as taken.
	 */
	public Boolean checkUserExist(String userName) throws DAOException {
		final UserBO userBO = UserBO.getInstance();
		try {
			if (!userBO.checkLDAPUser(userName) && userBO.getByUserName(User.class, userName) == null)
				return false;

		} catch (DAOException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public <UGT extends UserGroup, UT extends User> List<UGT> searchUsers(
			Class<UGT> ugType, Class<UT> uType, Long groupCode, Long civilID,
			String userNameFilter, Long adminFilter, Long lockedFilter,
			String civilName, Long loggedInGroupCode) throws DAOException {
		final UserGroupDAO userGroupDAO = getDAOObject();
		return userGroupDAO.searchUsers(ugType, uType, groupCode, civilID,
				userNameFilter, adminFilter, lockedFilter, civilName,
				loggedInGroupCode);
	}

	public <UGT extends UserGroup, UT extends User> List<UGT> searchUsers(
			Class<UGT> ugType, Class<UT> uType, Long groupCode, Long civilID,
			String userNameFilter, Long adminFilter, Long lockedFilter,
			String civilName) throws DAOException {
		final UserGroupDAO userGroupDAO = getDAOObject();
		return userGroupDAO.searchUsers(ugType, uType, groupCode, civilID,
				userNameFilter, adminFilter, lockedFilter, civilName);
	}

	// Handling user movement or terminate user page logic.
	public String handleUserMovOrEos(
			ISecCoreConstants.permissionOption permissionOpt, Long civilID,
			Long oldGroupCode, Long newGroupCode) throws DAOException {
		String usrname = "";
		switch (permissionOpt) {
		case STOP_PERMISSION:
			closeUserEos(civilID);
			break;
		case UNDO_STOP_PERMISSION:
			undoCloseUserEos(civilID, oldGroupCode);
			break;
		case CLOSE_OLD_CREATE_NEW:
			usrname = movUserToNewGroup(civilID, oldGroupCode, newGroupCode);
			return usrname;
		case CREATE_NEW_LINK_OLD:
			usrname = movUserToNewGrpAndLinkOldGrp(civilID, oldGroupCode,
					newGroupCode);
			return usrname;
		}
		return "";
	}

	// Moves a user from one department to another: the old user is deleted
	// logically, re-created with a new user name and linked to the new group.
	public String movUserToNewGroup(Long civilID, Long oldGroupCode,
			Long newGroupCode) throws DAOException {
		final UserBO userBO = UserBO.getInstance();
		final UserGroupDAO userGroupDAO = getDAOObject();
		User newUser;
		try {
			openTransaction();
			User user = userBO.getUserByCivilId(User.class, civilID);
			Long oldUserCode = user.getCode();
			UserGroupPK oldGrpPk = new UserGroupPK(oldGroupCode, oldUserCode);
			UserGroup userGroup = userGroupDAO.getByPK(UserGroup.class,
					oldGrpPk);
			// DELETE USER AFTER MOVMENT
			userBO.updateUserDeleted(user.getCode(), Long.valueOf(1L));
			// setOldUserCode runs before userBO.add, so the new record keeps the code of the
			// record it replaces.
			user.setOldUserCode(user.getCode());
			user.setUserName(userBO
					.getValidUserName("", newGroupCode));
			newUser = userBO.add(user);
			// UPDATE userGroup for new Grp after ADDING NEW USER
			userGroup.setUserCode(newUser.getCode());
			java.util.Date utilDate = new java.util.Date();
			Date validFrom = new Date(utilDate.getTime());
			userGroup.setValidFromDate(validFrom);
			userGroup.setValidUntilDate(null);
			userGroup.setGroupCode(newGroupCode);
			userGroupDAO.add(userGroup);

			closeTransaction(true);
			return newUser.getUserName();
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		} catch (UserNameRequiredException e) {
			// this cannot happen.
		} catch (UserNameExistsException e) {
			// this cannot happen
		} catch (PasswordHashingException e) {
			// this cannot happen
		} catch (EmployeeNotFoundException e) {
			// this cannot happen.
		}
		closeTransaction(false);
		return "";
	}

	/**
	 * The database flag is set first and LDAP deletion follows. An LDAP failure is printed and the
	 * flag still commits.
	 */
	public void closeUserEos(Long civilID) throws DAOException {
		final UserBO userBO = UserBO.getInstance();
		try {
			openTransaction();
			User user = userBO.getUserByCivilId(User.class, civilID);

			// DELETE USER AFTER EOS
			userBO.updateUserDeleted(user.getCode(), Long.valueOf(1L));

			// delete user in LDAP.
			try {
				userBO.deleteUserFromLDAP(user.getUserName());
			} catch (LDAPUserDeleteException e) {
				e.printStackTrace();
			}
			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}
	}

	/**
	 * Needs the user's link to groupCode, which drives both the undo and the LDAP re-add.
	 */
	public void undoCloseUserEos(Long civilID, Long groupCode)
			throws DAOException {
		final UserBO userBO = UserBO.getInstance();
		try {
			openTransaction();
			User user = userBO.getUserByCivilId(User.class, civilID);

			UserGroupPK oldGrpPk = new UserGroupPK(groupCode, user.getCode());
			UserGroup userGroup = getDAOObject().getByPK(UserGroup.class,
					oldGrpPk);
			// getByPK reads the link alone; the undo and the directory re-add work on its user.
			userGroup.setUser(user);
			// UNDO DELETE USER AFTER EOS
			userBO.UndoDelete(userGroup);
			// ADD user in LDAP
			userBO.addUserToLDAP(userGroup);

			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		} catch (UserNotLinkedToGroupException e) {
			// this cannot happen
		}
	}

	/**
	 * The old user is flagged deleted and removed from LDAP. Then the same User object is added
	 * again under a new name and linked twice, first to newGroupCode and then to oldGroupCode.
	 * Each add takes the group code set just before it.
	 */
	private String movUserToNewGrpAndLinkOldGrp(Long civilID,
			Long oldGroupCode, Long newGroupCode) throws DAOException {
		final UserBO userBO = UserBO.getInstance();
		final UserGroupDAO userGroupDAO = getDAOObject();
		try {
			openTransaction();
			User user = userBO.getUserByCivilId(User.class, civilID);
			Long oldUserCode = user.getCode();
			UserGroupPK oldGrpPk = new UserGroupPK(oldGroupCode, oldUserCode);
			UserGroup userGroup = userGroupDAO.getByPK(UserGroup.class,
					oldGrpPk);

			// DELETE USER AFTER MOVEMENT
			userBO.updateUserDeleted(user.getCode(), Long.valueOf(1L));
			// delete user in LDAP
			try {
				userBO.deleteUserFromLDAP(user.getUserName());
			} catch (LDAPUserDeleteException e2) {
				e2.printStackTrace();
			}

			// Insert the current user again as new user with another user name

			user.setOldUserCode(user.getCode());
			user.setUserName(userBO
					.getValidUserName("", newGroupCode));
			user = userBO.add(user);

			// UPDATE userGroup for new Grp after ADDING NEW USER
			userGroup.setUser(user);
			userGroup.setUserCode(user.getCode());
			java.util.Date utilDate = new java.util.Date();
			Date validFrom = new Date(utilDate.getTime());
			userGroup.setValidFromDate(validFrom);
			userGroup.setValidUntilDate(null);
			userGroup.setGroupCode(newGroupCode);
			userGroupDAO.add(userGroup);

			userGroup.setGroupCode(oldGroupCode);
			userGroupDAO.add(userGroup);

			closeTransaction(true);
			return user.getUserName();
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		} catch (UserNameRequiredException e) {
			// this cannot happen
		} catch (UserNameExistsException e) {
			// this cannot happen
		} catch (PasswordHashingException e) {
			// this cannot happen
		} catch (EmployeeNotFoundException e) {
			// this cannot happen
		}
		closeTransaction(false);
		return "";
	}

	public List<Long> getCertificatsForUser(Long groupCode, Long userCode)
			throws DAOException {
		final UserGroupDAO userGroupDAO = getDAOObject();
		return userGroupDAO.getCertificatsForUser(groupCode, userCode);
	}
}
