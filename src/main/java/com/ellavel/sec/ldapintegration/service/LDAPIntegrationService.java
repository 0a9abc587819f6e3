/*
 * Declares the operations callers use to manage an LDAP directory's groups and users: creating and
 * updating entries, linking users to groups, listing them, checking existence and credentials,
 * changing passwords and flags, and deleting users. Most operations report failure through a
 * checked exception specific to that kind of operation. Several methods instead throw plain
 * Exception or the Oracle library's UtilException. As an interface it holds no state and fixes no
 * call order.
 */
package com.ellavel.sec.ldapintegration.service;

import com.ellavel.sec.ldapintegration.dto.LDAPIntegrationGroup;
import com.ellavel.sec.ldapintegration.dto.LDAPIntegrationUser;
import com.ellavel.sec.ldapintegration.dto.LDAPIntegrationUserGroup;
import com.ellavel.sec.ldapintegration.exceptions.LDAPGroupCreationException;
import com.ellavel.sec.ldapintegration.exceptions.LDAPGroupListException;
import com.ellavel.sec.ldapintegration.exceptions.LDAPGroupUpdateException;
import com.ellavel.sec.ldapintegration.exceptions.LDAPUserCreationException;
import com.ellavel.sec.ldapintegration.exceptions.LDAPUserDeleteException;
import com.ellavel.sec.ldapintegration.exceptions.LDAPUserGroupLinkException;
import com.ellavel.sec.ldapintegration.exceptions.LDAPUserUpdateException;
import com.ellavel.sec.ldapintegration.exceptions.LDAPUsersListException;

import com.ellavel.common.dao.exceptions.DAOException;

import java.util.ArrayList;
import java.util.HashMap;

import javax.naming.NameAlreadyBoundException;

import oracle.ldap.util.User;
import oracle.ldap.util.UtilException;

public interface LDAPIntegrationService {


    /**
     * Group creation and update take the same DTO type and differ only in the exception they
     * declare.
     */
    void createGroup(LDAPIntegrationGroup ldapIntegrationGroup) throws LDAPGroupCreationException;

    void updateGroup(LDAPIntegrationGroup ldapIntegrationGroup) throws LDAPGroupUpdateException;

    void createUser(LDAPIntegrationUser ldapIntegrationUser) throws LDAPUserCreationException;

    void updateUser(LDAPIntegrationUser ldapIntegrationUser) throws LDAPUserUpdateException;

    /**
     * Has the same signature shape as updateUser. Callers choose between them by name alone, since
     * the parameter and exception types match.
     */
    void updateUserClasses(LDAPIntegrationUser ldapIntegrationUser) throws LDAPUserUpdateException;

    void linkUserToGroup(LDAPIntegrationUserGroup ldapIntegrationUserGroup) throws LDAPUserGroupLinkException;

    /**
     * Raw ArrayList with no declared element type, so callers must cast each element.
     */
    ArrayList getUsers() throws LDAPUsersListException;

    /**
     * Unlike the user lists, this collection is generically typed, so entries need no cast.
     */
    HashMap<String,String> getGroups() throws LDAPGroupListException;

    /**
     * Takes the Oracle LDAP utility User and lets the library's UtilException through unwrapped.
     */
    int getGroupMembership(User user)throws UtilException;

    /**
     * Throws plain Exception, as do isFirstLogin and isValidUser, so callers must catch broadly. A
     * null Boolean result would throw NullPointerException if unboxed.
     */
    Boolean checkUserExist(String userName) throws Exception;

    Boolean updateUserPass(String userName, String password) throws LDAPUserUpdateException;

    Boolean isFirstLogin(String userName) throws Exception;

    /**
     * flag is a Boolean, so callers may pass null.
     */
    Boolean updateUserPassAndChangeFlag(String userName, String password,Boolean flag) throws LDAPUserUpdateException;

    Boolean isValidUser(String userName, String password) throws Exception;

    /**
     * Identifies the user by an LDAP id string rather than the userName that most other user
     * methods take.
     */
    void deleteUser(String ldapId) throws LDAPUserDeleteException;

    void updateUserInfo(String userName, LDAPIntegrationUser ldapIntegrationUser) throws LDAPUserUpdateException;

    Boolean updateUserPasswordChangeFlag(String userName, Boolean passwordChangeFlag) throws LDAPUserUpdateException;

    Boolean updateUserBasicAttributes(LDAPIntegrationUser ldapIntegrationUser) throws LDAPUserUpdateException;

    /**
     * Takes no argument and returns a raw ArrayList, so callers cast elements as with getUsers.
     */
    ArrayList getUsersByCreatorName() throws LDAPUsersListException;

    /**
     * The business-entity User is fully qualified because the simple name User is already imported
     * from oracle.ldap.util. NameAlreadyBoundException is the JNDI exception for binding a name
     * that already exists, and DAOException comes from the data-access layer, so callers handle
     * each separately.
     */
    void createUserByOwner(LDAPIntegrationUser ldapIntegrationUser, Integer addingStatus, com.ellavel.sec.business.entity.User userDB) throws LDAPUserCreationException, NameAlreadyBoundException, DAOException;

    /**
     * Declares no checked exception, unlike checkUserExist, so callers need no try block.
     */
    Boolean checkUserExistByUID(String uid);

    void updateUserByOwner(LDAPIntegrationUser ldapIntegrationUser) throws LDAPUserUpdateException;

    /**
     * civilId is a boxed Long, so callers may pass null.
     */
    Boolean addUID(String userName, Long civilId) throws LDAPUserUpdateException;

    Boolean addManagedEngineUsers(LDAPIntegrationUser ldapIntegrationUser) throws LDAPUserCreationException;

    Boolean updateAttribute(String userName, String attributeName, String attributeValue) throws LDAPUserUpdateException;

    Boolean addOldMutakamelUsers(LDAPIntegrationUser ldapIntegrationUser) throws LDAPUserCreationException;

    /**
     * Takes "uid:NEWPASSWORD:password".
     */
    Boolean changePassword(String uNameAndPassword) throws LDAPUserUpdateException, Exception;

    /**
     * Takes "uid:OLDPASSWORD:password".
     */
    Boolean checkUserOldPassword(String uNameAndPassword) throws LDAPUserUpdateException, Exception;
}
