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

import java.util.ArrayList;
import java.util.HashMap;

import oracle.ldap.util.User;
import oracle.ldap.util.UtilException;

public interface LDAPIntegrationService {


    void createGroup(LDAPIntegrationGroup ldapIntegrationGroup) throws LDAPGroupCreationException;

    void updateGroup(LDAPIntegrationGroup ldapIntegrationGroup) throws LDAPGroupUpdateException;

    void createUser(LDAPIntegrationUser ldapIntegrationUser) throws LDAPUserCreationException;

    void updateUser(LDAPIntegrationUser ldapIntegrationUser) throws LDAPUserUpdateException;

    void updateUserClasses(LDAPIntegrationUser ldapIntegrationUser) throws LDAPUserUpdateException;

    void linkUserToGroup(LDAPIntegrationUserGroup ldapIntegrationUserGroup) throws LDAPUserGroupLinkException;

    /**
     * Raw ArrayList with no declared element type, so callers must cast each element.
     */
    ArrayList getUsers() throws LDAPUsersListException;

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

    void deleteUser(String ldapId) throws LDAPUserDeleteException;
}
