package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dto.SearchGroupsDTO;
import com.ellavel.sec.business.entity.Group;

import java.util.List;

/**
 * Group operations. getByPK, getByName and getByPKWithAllParents return Group, not T, so callers
 * needing the subtype cast. Per their comments, delete and deleteGroupWrkCenter are logical
 * deletes, and deleteLevel is a separate call. getByName is the duplicate check within one parent.
 * getTotalChildGroupsCount returns int, while getSearchCount and getMaxChildId return Long.
 * isRootGroup returns Boolean, so assigning a null result to a boolean throws
 * NullPointerException.
 */
public interface GroupDAO extends DAOObject {

    /**
     * Adds the given {@link Group}
     *
     * @param group
     * @throws DAOException
     */
    public abstract void add(Group group) throws DAOException;

    /**
     * Adds the given {@link Group} in WorkCenter{WorkCenterGroup} provided that the given group is a branch in
     * a workCenter.
     *
     * @param group
     * @throws DAOException
     */
    public abstract void addGroupWrk(Group group) throws DAOException;

    /**
     * Gets the user group.
     *
     * @param groupClass 
     * @param groupCode user group code
     * @throws DAOException
     */
    public abstract <T extends Group> Group getByPK(Class<T> groupClass, Long groupCode) throws DAOException;

    /**
     * Updates the given {@link Group} information.
     *
     * @param group
     * @throws DAOException
     */
    public abstract void update(Group group) throws DAOException;

    /**
     * Deletes (Logical). the name after {@link Group}
     *
     * @param groupCode
     * @exception DAOException
     */
    public abstract void delete(Long groupCode) throws DAOException;

    /**
     * Deletes (Logical). the name after {@link Group},{@link GroupWrkCenter} and level
     *
     * @param groupCode
     * @exception DAOException
     */
    public abstract void deleteGroupWrkCenter(Long groupCode) throws DAOException;

    /**
     * (delete the level from Table{Group} )
     *
     * @param groupCode
     * @exception DAOException
     */
    public abstract void deleteLevel(Long groupCode) throws DAOException;

    /**
     * Gets groups tree for a parent group.
     *
     * @param groupClass      the group type
     * @param groupParentCode the parent group.
     * @return sub groups groups for a parent group.
     * @throws DAOException
     */
    public abstract <T extends Group> List<T> getTree(Class<T> groupClass, Long groupParentCode) throws DAOException;

    /**
     * Gets a group by name for a given parent, in order to check duplication
     *
     * @param groupClass
     * @param groupFather
     * @param groupName
     * @return
     */
    public abstract <T extends Group> Group getByName(Class<T> groupClass, Long groupFather, String groupName) throws DAOException;

    /**
     * Checks whether the group is a root group or not
     *
     * @return TRUE in case the group is a root group
     * @param groupCode
     * @throws DAOException
     */
    public abstract Boolean isRootGroup(Long groupCode) throws DAOException;

    /**
     * Returns the Listing level of groups in order.
     *
     * @param groupClass
     * @param groupParentCode. grCode
     * @throws DAOException
     */
    public abstract <T extends Group> List<T> getFirstLevel(Class<T> groupClass, Long groupParentCode, Long moduleCode) throws DAOException;

    /**
     * Returns the Number of child groups under specific group.
     *
     * @param groupCode  grCode
     * @param moduleCode
     * @return int
     * @throws DAOException
     */
    public abstract int getTotalChildGroupsCount(Long groupCode, Long moduleCode) throws DAOException;


    /**
     * Returns the Listing level of groups in order.
     *
     * @param searchGroupsDTO
     * @param groupClass
     * @param groupParentCode
     * @return
     * @throws DAOException
     */
    public abstract <T extends Group> List<T> search(SearchGroupsDTO searchGroupsDTO, Class<T> groupClass, Long groupParentCode) throws DAOException;

    /**
     * Returns the Number of all groups in the treeStructure.
     *
     * @param searchGroupsDTO
     * @param groupParentCode The parent groups
     * @return Long
     * @throws DAOException
     */
    public abstract Long getSearchCount(SearchGroupsDTO searchGroupsDTO, Long groupParentCode) throws DAOException;

    /**
     * Return User Group with its all parents List
     *
     * @param groupClass
     * @param groupCode
     * @return
     * @throws DAOException
     */
    public abstract <T extends Group> Group getByPKWithAllParents(Class<T> groupClass, Long groupCode) throws DAOException;

    /**
     * Returns the Number of child group with the maxId.
     *
     * @param groupCode
     * @return Long
     * @throws DAOException
     */
    public abstract Long getMaxChildId(Long groupCode) throws DAOException;

    /**
     * Get the List of parents code for the group.
     *
     * @param groupCode
     * @return List<Long>
     * @throws DAOException
     */
    public abstract List<Long> getParentsCodeList(Long groupCode) throws DAOException;

    /**
     * Get all groups( does not matter the group level)
     * @param groupClass
     * @return groups
     * @throws DAOException
     */
    public abstract <T extends Group> List<T> getGroups(Class<T> groupClass) throws DAOException;
}
