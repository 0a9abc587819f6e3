package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dto.SearchUsersDTO;
import com.ellavel.sec.business.dto.reports.UserRulesGroupSearchDTO;
import com.ellavel.sec.business.entity.Group;
import com.ellavel.sec.business.entity.User;
import com.ellavel.sec.business.entity.UserGroup;
import com.ellavel.sec.business.entity.UserGroupPK;

import java.sql.Date;
import java.util.List;

/**
 * Data access for user-group links. Most list methods take one Class token for the link subtype
 * (UGT) and one for the user or group subtype, and return lists of the link type.
 */
public interface UserGroupDAO extends DAOObject
{

    /**
     *
     * @param <UGT>
     * @param <UT>
     * @param userGroupType
     * @param userType
     * @param lGroupCode
     * @param strText
     * @param lLinked
     * @param lOrigin
     * @return
     * @throws DAOException
     */
    public <UGT extends UserGroup, UT extends User> List<UGT> getUsers(Class<UGT> userGroupType, Class<UT> userType,
            Long lGroupCode, String strText, Long lLinked, Long lOrigin) throws DAOException;

    /**
     * Overload of getUsers with a trailing lGlobal. lLinked, lOrigin and lGlobal are all Long, so
     * a misordered call still compiles. Argument order must match the declaration.
     */
    public <UGT extends UserGroup, UT extends User> List<UGT> getUsers(Class<UGT> userGroupType, Class<UT> userType,
                                                                       Long lGroupCode, String strText, Long lLinked, Long lOrigin, Long lGlobal) throws DAOException;

    /**
     * Search by UserDepartment
     *
     * @param <UGT>
     * @param <UT>
     * @param userGroupType
     * @param userType
     * @param lMyGroupCode
     * @param lParentGroupCode
     * @param strName
     * @param lLinked
     * @param lUserDepartment
     * @param nationality
     * @param lGlobal
     * @return
     * @throws DAOException
     */
    public <UGT extends UserGroup, UT extends User> List<UGT> searchUsers(Class<UGT> userGroupType, Class<UT> userType,
            Long lMyGroupCode, Long lParentGroupCode, String strName, Long lLinked, Long lUserDepartment, String nationality, Long lGlobal) throws DAOException;

    /**
     *
     * @param <UGT>
     * @param <UT>
     * @param userGroupType
     * @param userType
     * @param lMyGroupCode
     * @param lParentGroupCode
     * @param strName
     * @param lLinked
     * @param lUserDepartment
     * @param nationality
     * @return
     * @throws DAOException
     */
    public <UGT extends UserGroup, UT extends User> List<UGT> searchUsers(Class<UGT> userGroupType, Class<UT> userType,
            Long lMyGroupCode, Long lParentGroupCode, String strName, Long lLinked, Long lUserDepartment, String nationality) throws DAOException;

    /**
     *
     * @param <UGT>
     * @param <UT>
     * @param userGroupType
     * @param userType
     * @param searchDTO
     * @param lViewerGroupCode
     * @param lParentGroupCode
     * @return
     * @throws DAOException
     */
    public <UGT extends UserGroup, UT extends User> List<UGT> getUsersForLink(Class<UGT> userGroupType, Class<UT> userType,
            SearchUsersDTO searchDTO, Long lViewerGroupCode, Long lParentGroupCode) throws DAOException;

    /**
     *
     * @param pk
     * @throws DAOException
     */
    public void delete(UserGroupPK pk) throws DAOException;

    /**
     * Get the attached groups to a user
     *
     * @param userCode
     * @return
     * @throws DAOException
     */
    public Long getUserGroupsCount(Long userCode) throws DAOException;

    /**
     *
     * @param userGroup
     * @throws DAOException
     */
    public void add(UserGroup userGroup) throws DAOException;

    /**
     *
     * @param userGroup
     * @throws DAOException
     */
    public void update(UserGroup userGroup) throws DAOException;

    /**
     *
     * @param <UT>
     * @param userType
     * @param groupCode
     * @return
     * @throws DAOException
     */
    public <UT extends User> List<UT> getUsersInGroupTree(Class<UT> userType, Long groupCode) throws DAOException;

    /**
     *
     * @param <T>
     * @param userGroupType
     * @param pk
     * @return
     * @throws DAOException
     */
    public <T extends UserGroup> UserGroup getByPK(Class<T> userGroupType, UserGroupPK pk) throws DAOException;

    /**
     *
     * @param <UGT>
     * @param <GT>
     * @param userGroupType
     * @param groupType
     * @param userCode
     * @return
     * @throws DAOException
     */
    public <UGT extends UserGroup, GT extends Group> List<UGT> getUserGroups(Class<UGT> userGroupType, Class<GT> groupType,
            Long userCode) throws DAOException;

    /**
     * groupType here is a Long value, not a Class token.
     */
    public <T extends User> List<T> getNotLinkedUsers(Class<T> userType, Long groupType) throws DAOException;

    /**
     *
     * @param pk
     * @return
     * @throws DAOException
     */
    public boolean deactivate(UserGroupPK pk) throws DAOException;

    /**
     * Takes no Class token and returns plain Group objects.
     */
    List<Group> search(UserRulesGroupSearchDTO searchDTO) throws DAOException;

    /**
     * Count companion to search, taking the same DTO type.
     */
    public int getSearchCount(UserRulesGroupSearchDTO searchDTO) throws DAOException;

    public void updateMachineEnforcement(UserGroup userGroup) throws DAOException;

    public String getMaxUserName(Long groupCode) throws DAOException;

    public Long getGroupAdminsCount(Long groupCode) throws DAOException;

    public String getGroupWorkCenter(Long groupCode) throws DAOException;

    /**
     * groupId is a primitive int, so it cannot be null, whereas groupCode is a Long.
     */
    public String getMaxUserNameForGrp(Long groupCode, int groupId) throws DAOException;

    /**
     * Takes java.sql.Date, not java.util.Date, so a java.util.Date must be converted before the
     * call.
     */
    void lockUser(Long userCode, Date endDate) throws DAOException;

    /**
     * Overload keyed by a UserGroup instead of a bare user code.
     */
    void lockUser(UserGroup ug, Date endDate) throws DAOException;

    /**
     * hasLink is a primitive boolean. requestorCode and parentCode are Long and may be passed in
     * the wrong order without a compile error.
     */
    public <UGT extends UserGroup, UT extends User> List<UGT> getGroupUsersTreeForLink(Class<UGT> userGroupType, Class<UT> userType,
            SearchUsersDTO searchDTO, Long requestorCode, Long parentCode, boolean hasLink) throws DAOException;

    /**
     * userType is the Class token of the User subtype, while userType1 is a Long value. They
     * differ only by the suffix.
     */
    public <UGT extends UserGroup, UT extends User> List<UGT> getUsersCscOnly(Class<UGT> userGroupType, Class<UT> userType,
            Long lGroupCode, String userName, Long actorCode, Long userType1) throws DAOException;

    /**
     * Returns Long codes, not entities.
     */
    public List<Long> getCertificatsForUser(Long userCode, Long groupCode) throws DAOException;
}
