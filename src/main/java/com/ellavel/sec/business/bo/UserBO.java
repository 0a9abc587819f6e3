package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.UserDAO;
import com.ellavel.sec.business.dto.CivilIDUserGroupInfoDTO;
import com.ellavel.sec.business.dto.SearchUsersDTO;
import com.ellavel.sec.business.dto.reports.UserRulesSearchDTO;
import com.ellavel.sec.business.entity.User;
import com.ellavel.sec.business.entity.UserGroup;
import com.ellavel.sec.business.entity.UserGroupPK;
import com.ellavel.sec.business.exceptions.EmployeeNotFoundException;
import com.ellavel.sec.business.exceptions.InvalidUserOrPasswordException;
import com.ellavel.sec.business.exceptions.LockedUserException;
import com.ellavel.sec.business.exceptions.NewPasswordRequiredException;
import com.ellavel.sec.business.exceptions.OldPasswordRequiredException;
import com.ellavel.sec.business.exceptions.PasswordExpiredException;
import com.ellavel.sec.business.exceptions.PasswordHashingException;
import com.ellavel.sec.business.exceptions.PasswordRequiredException;
import com.ellavel.sec.business.exceptions.UserNameExistsException;
import com.ellavel.sec.business.exceptions.UserNameRequiredException;
import com.ellavel.sec.business.exceptions.UserNotExistsException;
import com.ellavel.sec.business.exceptions.UserNotLinkedToGroupException;
import com.ellavel.sec.business.exceptions.WrongPasswordException;
import com.ellavel.sec.ldapintegration.dto.LDAPDTOFactory;
import com.ellavel.sec.ldapintegration.exceptions.LDAPUserCreationException;
import com.ellavel.sec.ldapintegration.exceptions.LDAPUserDeleteException;
import com.ellavel.sec.ldapintegration.exceptions.LDAPUserUpdateException;
import com.ellavel.sec.ldapintegration.exceptions.LDAPUsersListException;
import com.ellavel.sec.ldapintegration.service.LDAPIntegrationService;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;

/**
 * User business object class.
 */
public class UserBO extends BaseBO {

  /**
   * Fallback reset password, used only when the resources bundle cannot be read or its
   * resetPassword entry is missing or blank.
   */
  private static final String DEFAULT_PASSWORD = "CHANGE_ME";

  /**
   * Lifetime of a chosen or changed password, added to today's date, so a password set on 1 March
   * expires on 30 May.
   */
  private static final int PASSWORD_EXPIRY_DAYS = 90;
  /**
   * Eagerly created shared instance; the lazily loaded reset password below is cached on it.
   */
  private static final UserBO instance = new UserBO();
  /**
   * Null until the first getResetPassword call and never null after it, so the bundle is read at
   * most once per instance.
   */
  private String resetPassword;

  protected UserBO() {
    super(UserDAO.class);

  }
  /**
   * Returns null when no employee exists for the civil ID; validateCivilId and
   * getCivilIDUserGroupInfo rely on that null.
   */
  public String getEmpName(Long civilId) throws DAOException {
    UserDAO userDAO = getDAOObject();
    return userDAO.getEmpName(civilId);
  }

  /**
   * Returns a singleton instance.
   *
   * @return a singleton instance
   */
  public static UserBO getInstance() {
    return instance;
  }

  /**
   * Gets the user by code.
   *
   * @param dtoType the entity type
   * @param userCode the code
   * @return the user
   * @throws DAOException if unable to execute the operation
   */
  public <T extends User> User getByPK(Class<T> dtoType, Long userCode) throws DAOException {
    UserDAO userDAO = getDAOObject();
    return userDAO.getByPK(dtoType, userCode);
  }

  /**
   * Search for the users using the machine code.
   *
   * @param dtoType the entity type
   * @param machineCode the machine code
   * @return a list of users (if found any)
   * @throws DAOException if unable to execute the operation
   */
  public <T extends User> List<T> getByMachineCode(Class<T> dtoType, Long machineCode) throws DAOException {
    UserDAO userDAO = getDAOObject();
    return userDAO.getByMachineCode(dtoType, machineCode);
  }

  /**
   * Gets the user by user name.
   *
   * @param dtoType the entity type
   * @param userName the user name
   * @return the user
   * @throws DAOException if unable to execute the operation
   */
  public <T extends User> User getByUserName(Class<T> dtoType, String userName) throws DAOException {
    UserDAO userDAO = getDAOObject();
    return userDAO.getByName(dtoType, userName);
  }

  /**
   * Deletes user(s) from the system. This method will delete associated
   * data(s) with that user.
   *
   * @param userCode the user code assoc. to the user(s) to be deleted
   * @throws DAOException if unable to execute the operation
   */
  public void delete(Long userCode) throws DAOException {
    UserDAO userDAO = getDAOObject();
    try {
      // The delete runs in its own transaction and is rolled back before the DAOException is
      // rethrown.
      openTransaction();
      userDAO.delete(userCode);
      closeTransaction(true);
    } catch (DAOException e) {
      closeTransaction(false);
      throw e;
    }

  }

  /**
   * Adds a new user to the system.
   *
   * @param user the user
   * @return the added user
   * @throws DAOException if unable to execute the operation
   * @throws UserNameRequiredException if the user name is not set
   * @throws UserNameExistsException a user with this name already exists
   * @throws PasswordHashingException if unable to hash the user password
   **/

  public User add(User user) throws DAOException, UserNameRequiredException,
    UserNameExistsException, PasswordHashingException, EmployeeNotFoundException {
    UserDAO userDAO = getDAOObject();

    User addedUser = new User();

    // trimToNull maps null, empty and whitespace-only names to null, so this one check rejects all
    // three.
    String userName = StringUtils.trimToNull(user.getUserName());
    if (userName == null) {
      throw new UserNameRequiredException("Cannot add a new user, the user name required.");
    }

    // checkValidUserName returning false means the name is already taken.
    if (!userDAO.checkValidUserName(userName)) {
      String msg = String.format("Cannot add a new user, user with name '%s' already exists.", userName);
      throw new UserNameExistsException(msg);
    }

    // Hashes are keyed by the lowercased name here and in login, resetPassword and changePassword,
    // so "Ali" and "ali" produce the same stored hash.
    userName = userName.toLowerCase();

    try {
      String _resetPassword = getResetPassword();
      // A new user always starts with the reset password; any password already set on the argument
      // is overwritten.
      user.setPassword(getHashedPassword(userName, _resetPassword));
      // Login rejects a password whose date-only expiry is before today, so a user added on the
      // 10th gets expiry the 9th and must change the password before logging in.
      user.setPasswordExpiryDate(SharedUtils.addToSqlDate(SharedUtils.getSqlDateOnly(), -1, 0, 0)); // the reset password expires yesterday

      // The database row is written with the hash before LDAP sees the user.
      openTransaction();
      addedUser = userDAO.add(user);

      // now, add the user to LDAP
      try {
	// Must follow userDAO.add, so the DAO stores only the hash while LDAP receives the plain reset
	// password.
	user.setPassword(_resetPassword); // for LDAP, we will use the password as is.
	addUserToLDAP(user);
      }
      catch (LDAPUserCreationException e) {
	e.printStackTrace();

	// An LDAP creation failure reaches the caller only as a DAOException; its details are printed
	// here.
	throw new DAOException();
      }

      closeTransaction(true);
    } catch (DAOException e) {
      closeTransaction(false);
      throw e;
    } finally {
      // Runs on every exit path, so neither the hash nor the plain password stays on the caller's
      // User.
      user.setPassword(null); // clear the password, we don't need it anymore
    }

    return addedUser;
  }

  /**
   * Resets the user password and assign the reset password to it.
   *
   * @param userCode the user code
   * @throws DAOException if unable to execute the operation
   * @throws UserNameRequiredException if the user name is not set
   * @throws UserNotExistsException if the user not exists
   * @throws PasswordHashingException if unable to hash the password
   */
  public void resetPassword(Long userCode) throws DAOException, UserNameRequiredException,
    UserNotExistsException, PasswordHashingException {
    // Null selects the reset password from the bundle, with an expiry of yesterday.
    resetPassword(userCode, null);
  }

  public void resetPassword(UserGroup userGroup) throws DAOException, UserNameRequiredException,
    UserNotExistsException, PasswordHashingException {
    // Same as resetPassword(Long) but goes through the UserGroup variant, which also passes on the
    // logged-in group.
    resetPassword(userGroup, null);
  }

  /**
   * Resets the user password and assign the reset password to it or
   * to the supplied resetPassword.
   *
   * @param userCode the user code
   * @param resetPassword the password to be assigned to the user, can be null
   * @throws DAOException if unable to execute the operation
   * @throws UserNameRequiredException if the user name is not set
   * @throws UserNotExistsException if the user not exists
   * @throws PasswordHashingException if unable to hash the password
   */
  public void resetPassword(Long userCode, String resetPassword) throws DAOException, UserNameRequiredException,
    UserNotExistsException, PasswordHashingException {
    UserDAO userDAO = getDAOObject();
    User updateUser = userDAO.getByPK(User.class, userCode);
    if (updateUser == null) {
      String msg = String.format("Cannot reset password, user with code '%d' not exists.", userCode);
      throw new UserNotExistsException(msg);
    }

    // A blank or whitespace-only supplied password counts as none and falls back to the reset
    // password.
    resetPassword = StringUtils.trimToNull(resetPassword);
    Date passwordExpiryDate;
    if (resetPassword == null) {
      resetPassword = getResetPassword();
      // when using the system predefined password, it expires yesterday
      passwordExpiryDate = SharedUtils.addToSqlDate(SharedUtils.getSqlDateOnly(), -1, 0, 0);
    } else {
      // otherwise, it will expire in PASSWORD_EXPIRY_DAYS days
      passwordExpiryDate = SharedUtils.addToSqlDate(SharedUtils.getSqlDateOnly(), PASSWORD_EXPIRY_DAYS, 0, 0);
    }

    try {
      openTransaction();
      // Hashed with the lowercased user name so that login, which lowercases too, matches this
      // hash.
      updateUser.setPassword(getHashedPassword(updateUser.getUserName().toLowerCase(), resetPassword));
      updateUser.setPasswordExpiryDate(passwordExpiryDate);

      // The database is updated with the hash first; only then is the plain password put on the
      // object for LDAP.
      userDAO.updatePassword(updateUser);
      try {
	updateUser.setPassword(resetPassword); // for LDAP, we will use the password as is.
	updateUserInLDAP(updateUser);
      }
      catch (LDAPUserUpdateException e) {
	e.printStackTrace();

	// An LDAP update failure is reported as UserNotExistsException carrying the LDAP message.
	throw new UserNotExistsException(e.getMessage());
      }

      // Committed only after both the database and the LDAP update succeed.
      closeTransaction(true);
    } catch (DAOException | UserNotExistsException | PasswordHashingException e) {
      closeTransaction(false);
      throw e;
    } finally {
      updateUser.setPassword(null); // clear the password, we don't need it anymore
    }
  }

  /**
   * Same flow as resetPassword(Long, String); the user is loaded from userGroup's user code and
   * carries the group's logged-in user group into the update.
   */
  public void resetPassword(UserGroup userGroup, String resetPassword) throws DAOException, UserNameRequiredException,
    UserNotExistsException, PasswordHashingException {
    UserDAO userDAO = getDAOObject();
    User updateUser = userDAO.getByPK(User.class, userGroup.getUserCode());
    if (updateUser == null) {
      String msg = String.format("Cannot reset password, user with code '%d' not exists.", userGroup.getUserCode());
      throw new UserNotExistsException(msg);
    }

    resetPassword = StringUtils.trimToNull(resetPassword);
    Date passwordExpiryDate;
    if (resetPassword == null) {
      resetPassword = getResetPassword();
      // when using the system predefined password, it expires yesterday
      passwordExpiryDate = SharedUtils.addToSqlDate(SharedUtils.getSqlDateOnly(), -1, 0, 0);
    } else {
      // otherwise, it will expire in PASSWORD_EXPIRY_DAYS days
      passwordExpiryDate = SharedUtils.addToSqlDate(SharedUtils.getSqlDateOnly(), PASSWORD_EXPIRY_DAYS, 0, 0);
    }

    try {
      openTransaction();
      updateUser.setLoggedInUserGrp(userGroup.getLoggedUserGroup());
      updateUser.setPassword(getHashedPassword(updateUser.getUserName().toLowerCase(), resetPassword));
      updateUser.setPasswordExpiryDate(passwordExpiryDate);

      userDAO.updatePassword(updateUser);
      try {
	updateUser.setPassword(resetPassword); // for LDAP, we will use the password as is.
	updateUserInLDAP(updateUser);
      }
      catch (LDAPUserUpdateException e) {
	e.printStackTrace();

	throw new UserNotExistsException(e.getMessage());
      }

      closeTransaction(true);
    } catch (DAOException | UserNotExistsException | PasswordHashingException e) {
      closeTransaction(false);
      throw e;
    } finally {
      updateUser.setPassword(null); // clear the password, we don't need it anymore
    }
  }

  /**
   * Changes the user password.
   *
   * @param dtoType the entity type
   * @param userName the user name
   * @param oldPassword the old password
   * @param newPassword the new password
   * @return the updated user object
   * @throws DAOException if unable to execute the operation
   * @throws UserNameRequiredException if the user name is not set
   * @throws OldPasswordRequiredException if the old password is not set
   * @throws NewPasswordRequiredException if the new password is not set
   * @throws UserNotExistsException if the user not exists
   * @throws PasswordHashingException if unable to hash the password
   * @throws WrongPasswordException if the old password is wrong
   */
  public <T extends User> User changePassword(Class<T> dtoType, String userName,
    String oldPassword, String newPassword) throws DAOException, UserNameRequiredException, OldPasswordRequiredException,
    NewPasswordRequiredException, UserNotExistsException, PasswordHashingException, WrongPasswordException {
    UserDAO userDAO = getDAOObject();

    // Checks run in order user name, old password, new password; each value is trimmed, so " abc "
    // is validated and hashed as "abc", as in login.
    userName = StringUtils.trimToNull(userName);
    if (userName == null) {
      throw new UserNameRequiredException("Cannot change password, user name required.");
    }

    oldPassword = StringUtils.trimToNull(oldPassword);
    if (oldPassword == null) {
      String msg = String.format("Cannot change password for user with name '%s', the old password required.", userName);
      throw new OldPasswordRequiredException(msg);
    }

    newPassword = StringUtils.trimToNull(newPassword);
    if (newPassword == null) {
      String msg = String.format("Cannot change password for user with name '%s', the new password required.", userName);
      throw new NewPasswordRequiredException(msg);
    }

    // Lowercased before lookup and hashing so the stored hash matches the one login computes.
    userName = userName.toLowerCase();

    User user = userDAO.getByName(User.class, userName);
    if (user == null) {
      String msg = String.format("Cannot change password for user with name '%s', user with this name not exists.", userName);
      throw new UserNotExistsException(msg);
    }

    // The old password is checked against LDAP, not against the stored hash, and before the
    // transaction opens, so a wrong password leaves no transaction open.
    validateUser(userName, oldPassword); // will throw exception in case the old password is wrong
    try {
      openTransaction();
      user.setPassword(getHashedPassword(userName, newPassword));
      // A changed password gets the full PASSWORD_EXPIRY_DAYS lifetime, unlike the reset password,
      // which expires yesterday.
      user.setPasswordExpiryDate(SharedUtils.addToSqlDate(SharedUtils.getSqlDateOnly(), PASSWORD_EXPIRY_DAYS, 0, 0));

      userDAO.updatePassword(user);
      // Plain password for LDAP, set only after the hash has been written.
      user.setPassword(newPassword);
      try {
	updateUserInLDAP(user);
      }
      catch (LDAPUserUpdateException e) {
	// An LDAP update failure is printed and reported as a DAOException, so the database change is
	// rolled back.
	e.printStackTrace();

	throw new DAOException();
      }

      closeTransaction(true);

      // The finally block runs after this return, so the caller receives the user with a null
      // password.
      return user;
    } catch (DAOException e) {
      closeTransaction(false);
      throw e;
    } finally {
      user.setPassword(null); // clear the password, we don't need it anymore
    }
  }

  /**
   * Changes the user Civil ID.
   *
   * @param userName the user name of the user to update
   * @param civilId the new Civil Id to update
   * @return the updated user object
   * @throws DAOException if unable to execute the operation
   */
  public <T extends User> User changeCivilId(String userName, Long civilId) throws DAOException {

    UserDAO userDAO = getDAOObject();

    // The user name is used exactly as given, without the trimming and lowercasing that
    // changePassword applies.
    User user = userDAO.getByName(User.class, userName);
    if (user == null) {
      throw new DAOException();
    }
    try {
      openTransaction();
      user.setCivilNo(civilId);
      userDAO.updateCivilId(user);


      closeTransaction(true);

      return user;
    } catch (DAOException e) {
      closeTransaction(false);
      throw e;
    } finally {
      user.setPassword(null); // clear the password, we don't need it anymore
    }

  }

  public <T extends User> User changeCivilId(UserGroup userGroup, Long civilId) throws DAOException {

    UserDAO userDAO = getDAOObject();

    // Uses the User already held by userGroup without re-reading it from the database.
    User user = userGroup.getUser();
    user.setLoggedInUserGrp(userGroup.getLoggedUserGroup());
    try {
      openTransaction();
      user.setCivilNo(civilId);
      userDAO.updateCivilId(user);


      closeTransaction(true);

      return user;
    } catch (DAOException e) {
      closeTransaction(false);
      throw e;
    } finally {
      user.setPassword(null); // clear the password, we don't need it anymore
    }

  }

  /**
   * Performs the login operation by validating user name and password.
   *
   * @param dtoType the entity type
   * @param userName the user name
   * @param password the password
   * @return the user object if all credentials are valid
   * @throws DAOException if unable to execute the operation
   * @throws UserNameRequiredException if the user name is not set
   * @throws PasswordRequiredException if the password is not set
   * @throws PasswordHashingException if unable to hash the user password
   * @throws InvalidUserOrPasswordException if the user/password combination
   *         did not match any stored credentials.
   * @throws LockedUserException if the user is locked
   * @throws PasswordExpiredException if the user password is expired
   */
  public <T extends User> User login(Class<T> dtoType, String userName, String password)
    throws DAOException, UserNameRequiredException, PasswordRequiredException, PasswordHashingException,
    InvalidUserOrPasswordException, LockedUserException, PasswordExpiredException {
    UserDAO userDAO = getDAOObject();

    userName = StringUtils.trimToNull(userName);
    if (userName == null) {
      throw new UserNameRequiredException("Cannot login, user name required.");
    }

    password = StringUtils.trimToNull(password);
    if (password == null) {
      String msg = String.format("Cannot login with user name '%s', the password required.", userName);
      throw new PasswordRequiredException(msg);
    }

    // Lowercasing makes the user name case-insensitive at login; the password stays
    // case-sensitive.
    userName = userName.toLowerCase();

    // Name and hash are matched in one lookup, so an unknown name and a wrong password raise the
    // same exception.
    User user = userDAO.getByNameAndPassword(dtoType, userName, getHashedPassword(userName, password));
    if (user == null) {
      String msg = String.format("Cannot login with user name '%s', the user/password is wrong.", userName);
      throw new InvalidUserOrPasswordException(msg);
    }

    // The lock flag is checked only after the credentials match, so a locked user with a wrong
    // password gets InvalidUserOrPasswordException.
    if (user.getLocked().equals(1L)) {
      String msg = String.format("Cannot login with user name '%s', the user is locked.", userName);
      throw new LockedUserException(msg);
    }

    // A null expiry never expires; comparing dates only, expiry on the 10th still allows login on
    // the 10th and fails from the 11th.
    Date passwordExpiryDate = user.getPasswordExpiryDate();
    if (passwordExpiryDate != null &&
      SharedUtils.getDateOnly(passwordExpiryDate).before(SharedUtils.getDateOnly())) {
      String msg = String.format("Cannot login with user name '%s', the user's password has been expired.",
        userName);
      throw new PasswordExpiredException(msg);
    }

    return user;
  }

  /**
   * Creates the LDAP entry with the plain reset password, then resetPassword stores the hashed
   * reset password with an expiry of yesterday and pushes it to LDAP again.
   */
  public User addUserToLDAP(UserGroup userGroup) throws DAOException, UserNotLinkedToGroupException {
    try {
      String userName = StringUtils.trimToNull(userGroup.getUser().getUserName());
      userName = userName.toLowerCase();
      String _resetPassword = getInstance().getResetPassword();
      userGroup.getUser().setPassword(getHashedPassword(userName, _resetPassword));
      userGroup.getUser().setPasswordExpiryDate(SharedUtils.addToSqlDate(SharedUtils.getSqlDateOnly(), -1, 0, 0)); // the reset password expires yesterday

      userGroup.getUser().setPassword(_resetPassword); // for LDAP, we will use the password as is.
      addUserToLDAP(userGroup.getUser());

      // Looked up by the user's code, so the user must already exist in the database or
      // UserNotExistsException is raised.
      resetPassword(userGroup.getUser().getCode());
    } catch (LDAPUserCreationException e) {
      // Every failure except DAOException is printed and swallowed; the user is returned either
      // way.
      e.printStackTrace();
    } catch (PasswordHashingException e) {
      e.printStackTrace();
    } catch (UserNameRequiredException e) {
      e.printStackTrace();
    } catch (UserNotExistsException e) {
      e.printStackTrace();
    }

    return userGroup.getUser();
  }

  /**
   * Hashes a user password.
   *
   * @param userName the user name
   * @param password the password
   * @return the user password after hashing
   * @throws PasswordHashingException if unable to hash the user password
   */
  private String getHashedPassword(String userName, String password) throws PasswordHashingException {
    // Any exception from hashing, including runtime ones, is wrapped so callers handle a single
    // checked type.
    try {
      return SharedUtils.hashPassword(userName, password);
    } catch (Exception e) {
      throw new PasswordHashingException(e);
    }
  }

  /**
   * Returns all system users.
   *
   * @param dtoType the required entity type
   * @return list of all users
   * @throws DAOException if unable to execute the operation
   */
  public <T extends User> List<T> getAll(Class<T> dtoType) throws DAOException {
    UserDAO userDAO = getDAOObject();
    return userDAO.getAll(dtoType);
  }

  public <T extends User> List<User> search(UserRulesSearchDTO userRulesSearchDTO, Class<T> dtoType)
    throws DAOException {
    return getDAOObject().search(userRulesSearchDTO, dtoType);
  }


  public int getSearchCount(UserRulesSearchDTO userRulesSearchDTO) throws DAOException {
    return getDAOObject().getSearchCount(userRulesSearchDTO);
  }
  public int getUserCount(Long civilId, Long groupCode) throws DAOException {
    return getDAOObject().getUserCount(civilId, groupCode);
  }
  public int getUserCountByCivilId(Long civilId) throws DAOException {
    return getDAOObject().getUserCountByCivilId(civilId);
  }
  /**
   * Returns an empty DTO when no employee has this civil ID; userGroup is set only when the user
   * is linked to groupCode.
   */
  public CivilIDUserGroupInfoDTO getCivilIDUserGroupInfo(Long civilId, Long groupCode, int isAdmin) throws DAOException {
    CivilIDUserGroupInfoDTO dto = new CivilIDUserGroupInfoDTO();
    User user = new User();
    UserGroup userGroup = new UserGroup();
    UserGroupBO userGroupBO = UserGroupBO.getInstance();
    String empName = getEmpName(civilId);

    if (empName != null) {


      dto.setEmpName(empName);

      user = getDAOObject().getUserByCivilId(User.class, civilId);

      if (user != null) {


	dto.setUser(user);
	UserGroupPK ugPK = new UserGroupPK(groupCode, user.getCode());

	userGroup = userGroupBO.getByPK(UserGroup.class, ugPK);
	if (userGroup != null) {

	  dto.setUserGroup(userGroup);
	}

      }
      else {

	// With no user for this civil ID, a new user name is proposed from alias "U" for the group.
	dto.setNewUserName(getDAOObject().getUserName("U", groupCode));
      }
    }

    return dto;
  }

  public String getValidUserName(String alias, Long groupCode) throws DAOException {
    return getDAOObject().getUserName(alias, groupCode);
  }


  /**
   * Gets the DAO object.
   *
   * @return the DAO object
   */
  @Override
  protected UserDAO getDAOObject() {
    // The cast relies on the constructor passing UserDAO.class to the base class.
    return (UserDAO)super.getDAOObject();
  }

  /**
   * Gets the reset password (that pre-defined into the
   * resources bundle).
   *
   * @return the reset password
   */
  protected String getResetPassword() {
    // Loaded once and cached on this instance; later bundle changes are not picked up.
    if (resetPassword == null) {
      try {
	ResourceBundle bundle =
	  ResourceBundle.getBundle("com.ellavel.sec.business.bo.resources", Locale.getDefault(),
				   SharedUtils.getClassLoader());

	resetPassword = StringUtils.trimToNull(bundle.getString("resetPassword"));
      } catch (Throwable e) {
	resetPassword = null;
      }

      if (resetPassword == null) {
	resetPassword = DEFAULT_PASSWORD;
      }
    }

    return resetPassword;
  }

  /**
   * Adds the user to the LDAP.
   *
   * @param user the user to be added
   * @throws LDAPUserCreationException if unable to add the user to LDAP
   */
  private void addUserToLDAP(User user) throws LDAPUserCreationException {
    // The LDAP service is resolved through Factory on every call, not cached.
    LDAPIntegrationService ldapIntegrationService =
      ((LDAPIntegrationService)Factory.getImplInstance(LDAPIntegrationService.class));
    ldapIntegrationService.createUser(LDAPDTOFactory.getInstance().getLDAPIntegrationUser(user));
  }

  /**
   * Updates (modifies) the user to the LDAP.
   *
   * @param user the user to be updated
   * @throws LDAPUserUpdateException if unable to update the user in LDAP
   */
  private void updateUserInLDAP(User user) throws LDAPUserUpdateException {
    LDAPIntegrationService ldapIntegrationService =
      ((LDAPIntegrationService)Factory.getImplInstance(LDAPIntegrationService.class));
    ldapIntegrationService.updateUser(LDAPDTOFactory.getInstance().getLDAPIntegrationUser(user));
  }

  /**
   * Test if the user name and password would allow to successfully login to the
   * system.
   *
   * @param userName the user name
   * @param password the password
   * @throws WrongPasswordException if the user/password is wrong or cannot be validated
   */
  private void validateUser(String userName, String password) throws WrongPasswordException {
    LDAPIntegrationService ldapIntegrationService =
      ((LDAPIntegrationService)Factory.getImplInstance(LDAPIntegrationService.class));

    // Any exception while checking, not only a false result, is reported as a wrong old password.
    try {
      Boolean b = ldapIntegrationService.isValidUser(userName, password);
      if(!b) {
	String msg = String.format("Cannot change password for user with name '%s', the old password is wrong.", userName);
	throw new WrongPasswordException(msg);
      }
    } catch (Exception e) {
      String msg = String.format("Cannot change password for user with name '%s', the old password is wrong.", userName);
      throw new WrongPasswordException(msg);
    }
  }
    
  public <T extends User> List<T> listAvailableUsers(Class<T> dtoType, SearchUsersDTO user) throws DAOException { 
	UserDAO userDAO = getDAOObject();
	
		return userDAO.listAvailableUsers(dtoType,user);
	 
  }
  
  public boolean validateCivilId(Long civilId) throws EmployeeNotFoundException, DAOException{
	if(getEmpName(civilId)==null){
	    throw new EmployeeNotFoundException("civil ID  does not exist");
	}
	return true;
  }

  /**
   * LDAP listing failures are printed and rethrown wrapped in a plain Exception.
   */
  public List getOidUsers()  throws Exception
  {
	  LDAPIntegrationService ldapIntegrationService = ((LDAPIntegrationService)Factory.getImplInstance(LDAPIntegrationService.class));
	  
	  try {
	      ArrayList oidUserList = ldapIntegrationService.getUsers();
	    return oidUserList;
          } catch (LDAPUsersListException e) {
            e.printStackTrace();
            throw new Exception(e);
          }
 }
      
  public void updateUserDeletedAfterLink(Long userCode,Long isDeleted) throws DAOException {
      
      UserDAO userDAO = getDAOObject();
      try {
	  userDAO.updateUserDeletedAfterLink(userCode, isDeleted);
      } catch (DAOException e) {
	  closeTransaction(false);
	  throw e;
      }

  }

  public void updateUserDeleted(Long userCode, Long isDeleted) throws DAOException {
      UserDAO userDAO = getDAOObject();
      try {
	  userDAO.updateUserDeleted(userCode, isDeleted);
      } catch (DAOException e) {
	  throw e;
      }
  }
  public void updateUserDeleted(UserGroup userCode, Long isDeleted) throws DAOException {
      UserDAO userDAO = getDAOObject();
      try {
	  userDAO.updateUserDeleted(userCode, isDeleted);
      } catch (DAOException e) {
	  throw e;
      }
  }
  /**
   * check if the application username already exist in LDAP or not
   * @param uName the user name to look up
   * @return true if the user exists in LDAP
   */
  public Boolean checkLDAPUser(String uName) throws Exception{
	  
	  LDAPIntegrationService ldapIntegrationService = ((LDAPIntegrationService)Factory.getImplInstance(LDAPIntegrationService.class));
	  
	  return ldapIntegrationService.checkUserExist(uName);
	  
  }

  

  public <T extends User> User UndoDelete(UserGroup userGroup) throws DAOException {
	  
    UserDAO userDAO = getDAOObject();


    User user = userGroup.getUser();
    user.setLoggedInUserGrp(userGroup.getLoggedUserGroup());
    try {
      openTransaction();
      userDAO.undoDelete(user);
      closeTransaction(true);
      return user;
    } catch (DAOException e){
      closeTransaction(false);
      throw e;
    }

  }
  public <T extends User> User getUserByCivilIdForPortal(Class<T> dtoType,Long civilid,Long isForPortal) throws DAOException { 
		UserDAO userDAO = getDAOObject();
			return userDAO.getUserByCivilIdForPortal(dtoType,civilid, isForPortal);
		 
	  }
  public void UpdateUserForPortal(Long civilid,Long isForPortal) throws DAOException {
      
      UserDAO userDAO = getDAOObject();
      try {
	  userDAO.UpdateUserForPortal(civilid, isForPortal);
      } catch (DAOException e) {
	  throw e;
      }

  }

  public <T extends User> List<T> getUsersGrantedToModule(Class<T> dtoType, Long moduleCode)
  throws DAOException {
    UserDAO userDAO = getDAOObject();
    return userDAO.getUsersGrantedToModule(dtoType, moduleCode);
  }
  
  public <T extends User> User getUserByCivilId(Class<T> dtoType,Long civilid) throws DAOException { 
	  UserDAO userDAO = getDAOObject();
		  return userDAO.getUserByCivilId(dtoType,civilid);
	}

  

  /**
   * Deletes the user from LDAP.
   * @param uName the user name to delete
   * @throws LDAPUserDeleteException if unable to delete the user from LDAP
   */
  void deleteUserFromLDAP(String uName) throws LDAPUserDeleteException {
	
	LDAPIntegrationService ldapIntegrationService = ((LDAPIntegrationService)Factory.getImplInstance(LDAPIntegrationService.class));
    
	ldapIntegrationService.deleteUser(uName);

  }

  
  

}
