package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dto.SearchUsersDTO;
import com.ellavel.sec.business.dto.reports.UserRulesSearchDTO;
import com.ellavel.sec.business.entity.User;
import com.ellavel.sec.business.entity.UserGroup;

import java.util.List;

/**
 * Data access for users. Single-user lookups take a Class token for the User subtype but are
 * declared to return User, so callers that need the subtype must cast. List lookups return
 * List<T>.
 */
public interface UserDAO extends DAOObject
{

    /**
     *
     * @param lUserCode
     * @throws DAOException
     */
    public void delete(Long lUserCode) throws DAOException;

    /**
     *
     * @param <T>
     * @param useType
     * @param strUserName
     * @return
     * @throws DAOException
     */
    public <T extends User> User getByName(Class<T> useType, String strUserName) throws DAOException;

    /**
     *
     * @param <T>
     * @param useType
     * @param strUserName
     * @param strPassword
     * @return
     * @throws DAOException
     */
    public <T extends User> User getByNameAndPassword(Class<T> useType, String strUserName, String strPassword) throws DAOException;

    /**
     *
     * @param <T>
     * @param useType
     * @param lUserCode
     * @return
     * @throws DAOException
     */
    public <T extends User> User getByPK(Class<T> useType, Long lUserCode) throws DAOException;

    /**
     * Returns List<T> typed by useType, unlike the single-user lookups above.
     */
    public <T extends User> List<T> getByMachineCode(Class<T> useType, Long lMachineCode) throws DAOException;

    public String getEmpName(Long lUserCode) throws DAOException;

    /**
     *
     * @param user
     * @return
     * @throws DAOException
     */
    public User add(User user) throws DAOException;

    /**
     *
     * @param user
     * @throws DAOException
     */
    public void update(User user) throws DAOException;

    /**
     *
     * @param user
     * @throws DAOException
     */
    public void updatePassword(User user) throws DAOException;

    public void updateCivilId(User user) throws DAOException;

    /**
     *
     * @param <T>
     * @param userType
     * @return
     * @throws DAOException
     */
    public <T extends User> List<T> getAll(Class<T> userType) throws DAOException;

    /**
     *
     * @param <T>
     * @param searchDTO
     * @param userType
     * @return
     * @throws DAOException
     */
    public <T extends User> List<User> search(UserRulesSearchDTO searchDTO, Class<T> userType) throws DAOException;

    /**
     *
     * @param searchDTO
     * @return
     * @throws DAOException
     */
    public int getSearchCount(UserRulesSearchDTO searchDTO) throws DAOException;

    /**
     *
     * @param lUserCode
     * @param entityCode
     * @return
     * @throws DAOException
     */
    public int getUserCount(Long lUserCode, Long entityCode) throws DAOException;

    /**
     * Civil ID counterpart of getUserCount. It takes no entity code.
     */
    public int getUserCountByCivilId(Long civilId) throws DAOException;

    /**
     *
     *
     * @param <T>
     * @param userType
     * @param searchDTO
     * @return
     * @throws DAOException
     */
    public <T extends User> List<T> listAvailableUsers(Class<T> userType, SearchUsersDTO searchDTO) throws DAOException;

    /**
     * Declared to return User, not T, like the other single-user lookups.
     */
    public <T extends User> User getUserByCivilId(Class<T> userType, Long civilId) throws DAOException;

    /**
     * Argument order differs between overloads: here the UserGroup comes first and the user code
     * second.
     */
    public void updateUserDeleted(UserGroup userGroup, Long lUserCode) throws DAOException;

    /**
     * Both codes are Long, so swapped arguments still compile. The user code comes first.
     */
    public void updateUserDeleted(Long userCode, Long groupCode) throws DAOException;

    public void updateUserDeletedAfterLink(Long userCode, Long groupCode) throws DAOException;

    public String getUserName(String companySchema, Long lUserCode) throws DAOException;

    public Boolean checkValidUserName(String userSchema) throws DAOException;

    public void undoDelete(User user) throws DAOException;

    public <T extends User> User getUserByCivilIdForPortal(Class<T> userType, Long civilId, Long CompanyPortalNo) throws DAOException;

    /**
     * userCode comes before CompanyPortalNo. Both are Long, so a swapped call compiles.
     */
    public void UpdateUserForPortal(Long userCode, Long CompanyPortalNo) throws DAOException;

    public <T extends User> List<T> getUsersGrantedToModule(Class<T> userType, Long lModuleCode) throws DAOException;
}
