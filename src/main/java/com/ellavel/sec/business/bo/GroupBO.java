/*
 * Manages security groups as a singleton business object: each public method fetches the GroupDAO,
 * and writes go through BaseBO's openTransaction and closeTransaction, where a DAOException closes
 * with false and is rethrown. Before any write, add, update and delete call a validator that turns
 * a group or parent code into its branch through getBaseBranchCode and rejects protected codes.
 * add also gives codes to new groups through getNextId and copies each new group to LDAP. Read
 * methods either return DAO results directly or link parents and subgroups into a tree, which
 * delete later walks.
 */
package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.bo.shared.BOUtils;
import com.ellavel.sec.business.dao.GroupDAO;
import com.ellavel.sec.business.dto.SearchGroupsDTO;
import com.ellavel.sec.business.entity.Group;
import com.ellavel.sec.business.exceptions.GroupCodeExistsException;
import com.ellavel.sec.business.exceptions.GroupCodeRequiredException;
import com.ellavel.sec.business.exceptions.GroupNameExistsException;
import com.ellavel.sec.business.exceptions.GroupNameRequiredException;
import com.ellavel.sec.business.exceptions.GroupNotExistsException;
import com.ellavel.sec.business.exceptions.NotAllowedOperationException;
import com.ellavel.sec.ldapintegration.dto.LDAPDTOFactory;
import com.ellavel.sec.ldapintegration.exceptions.LDAPGroupCreationException;
import com.ellavel.sec.ldapintegration.exceptions.LDAPGroupListException;
import com.ellavel.sec.ldapintegration.service.LDAPIntegrationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Group codes carry their branch in their first two digits (see getBaseBranchCode). Add, update and
 * delete are restricted by branch using the codes below.
 */
public class GroupBO extends BaseBO {

    /**
     * The one shared instance; the constructor is private, so callers obtain it through
     * getInstance.
     */
    private static final GroupBO intsance = new GroupBO();
    /**
     * Codes 0 and 91 are blocked both as codes and as branches; 92 and 93 are blocked only as
     * exact codes in alteration and deletion, so their children can still be changed.
     */
    private static final Long GROUP_CODE_ROOT = 0L;
    private static final Long GROUP_CODE_STRUCTURAL = 91L;
    private static final Long GROUP_CODE_CONSULTATION = 92L;
    private static final Long GROUP_CODE_SUPPORT = 93L;

    private GroupBO() {
        super(GroupDAO.class);
    }

    public static GroupBO getInstance() {
        return intsance;
    }

    /**
     * Runs add, which opens and closes its own transaction, and then calls addGroupWrk outside
     * that transaction, using the code that add may have assigned to the group.
     */
    public void addNonHireachy(Group group) throws DAOException, GroupCodeRequiredException,
            GroupCodeExistsException, GroupNameRequiredException,
            GroupNameExistsException, NotAllowedOperationException {
        GroupDAO groupDAO = getDAOObject();

        add(group);

        groupDAO.addGroupWrk(group);
    }

    public void add(Group group) throws DAOException, GroupCodeRequiredException,
            GroupCodeExistsException, GroupNameRequiredException,
            GroupNameExistsException, NotAllowedOperationException {
        // Runs before any DAO call, so a forbidden parent fails without touching the database. A
        // null parent code fails here with a NullPointerException from getBaseBranchCode.
        validateAdditionPossibility(group.getParentCode());

        GroupDAO groupDAO = getDAOObject();
        String groupName = StringUtils.trimToNull(group.getName());
        if (groupName == null) {
            throw new GroupNameRequiredException("Cannot add a new group, the group name required.");
        }

        // Name uniqueness is checked only among groups with the same parent code, so two parents
        // can each have a child with the same name.
        if (groupDAO.getByName(Group.class, group.getParentCode(), groupName) != null) {
            String msg = String.format("Cannot add a new group, group with name '%s' already exists.", groupName);
            throw new GroupNameExistsException(msg);
        }

        try {
            openTransaction();

            // A caller-supplied code is kept as it is; only a missing code is generated, and that
            // happens inside the transaction, right before the insert.
            if (group.getCode() == null) {
                group.setCode(getNextId(group.getParentCode()));
            }

            groupDAO.add(group);

            // A failed LDAP creation is printed and swallowed, so the transaction is still closed
            // with true and the database row stays.
            try {
                addGroupToLDAP(group);
            } catch (LDAPGroupCreationException e) {
                e.printStackTrace();
            }

            closeTransaction(true);
        } catch (DAOException e) {
            closeTransaction(false);
            throw e;
        }
    }

    public <T extends Group> Group getByPK(Class<T> dtoType, Long groupCode) throws DAOException {
        GroupDAO groupDAO = getDAOObject();
        return groupDAO.getByPK(dtoType, groupCode);
    }

    public void update(Group group) throws DAOException,
            GroupCodeRequiredException, GroupNotExistsException,
            GroupNameRequiredException, GroupNameExistsException,
            NotAllowedOperationException {

        GroupDAO groupDAO = getDAOObject();
        Long groupCode = group.getCode();
        if (groupCode == null) {
            throw new GroupCodeRequiredException("Cannot add a new group, the group code required.");
        }
        // Checks run in order: forbidden code, existence, name present, name unique. So a
        // protected code is rejected before any database lookup.
        validateAlterationPossibility(groupCode);

        if (groupDAO.getByPK(Group.class, groupCode) == null) {
            String msg = String.format("Cannot update group with code '%d' because it is not exists.", groupCode);
            throw new GroupNotExistsException(msg);
        }

        String groupName = StringUtils.trimToNull(group.getName());
        if (groupName == null) {
            String msg = String.format("Cannot update group with code '%d', the group name required.", groupCode);
            throw new GroupNameRequiredException(msg);
        }

        // A group found with the same name under the same parent only conflicts when its code
        // differs from the one being updated, so keeping a group's own name passes.
        Group checkGroup = groupDAO.getByName(Group.class, group.getParentCode(), groupName);
        if (checkGroup != null
                && !SharedUtils.equalsObjects(checkGroup.getCode(), groupCode)) {
            String msg = String.format("Cannot update group with code '%d'"
                    + ", group with name '%s' already exists.", groupCode,
                    groupName);
            throw new GroupNameExistsException(msg);
        }

        try {
            openTransaction();

            groupDAO.update(group);

            closeTransaction(true);
        } catch (DAOException e) {
            closeTransaction(false);

            throw e;
        }
    }

    public void delete(Group group) throws DAOException, NotAllowedOperationException {
        // Validation, including the ancestor lookup, happens before the transaction opens.
        validateDeletionPossibility(group.getCode());
        GroupDAO groupDAO = getDAOObject();
        try {
            openTransaction();

            // Work-center links are removed first, then the subgroup levels bottom-up, and the
            // group row last.
            groupDAO.deleteGroupWrkCenter(group.getCode());
            deleteLevel(groupDAO, group);
            groupDAO.delete(group.getCode());

            closeTransaction(true);
        } catch (DAOException e) {
            closeTransaction(false);

            throw e;
        }
    }

    /**
     * Recurses over the subgroup tree the caller has loaded into group, children before parents. A
     * group whose subgroup list is null, such as a leaf set by fillFirstLevelTree, gets no
     * deleteLevel call.
     */
    private void deleteLevel(GroupDAO groupDAO, Group group) throws DAOException {
        if (group.getSubGroups() != null) {
            for (Group subGroup : group.getSubGroups()) {
                deleteLevel(groupDAO, subGroup);
            }

            groupDAO.deleteLevel(group.getCode());
        }
    }

    public <T extends Group> Group getTree(Class<T> dtoType, Long parentGroupCode) throws DAOException {
        GroupDAO groupDAO = getDAOObject();

        List<T> groupsList = groupDAO.getTree(dtoType, parentGroupCode);

        // The DAO returns a flat list; BOUtils.getEntityTree is handed that list together with the
        // parent code, and its result is cast to Group.
        return (Group) BOUtils.getEntityTree(groupsList, parentGroupCode);
    }

    public Boolean isRootGroup(Long groupCode) throws DAOException {
        GroupDAO groupDAO = getDAOObject();
        return groupDAO.isRootGroup(groupCode);
    }

    public <T extends Group> void fillFirstLevelTree(Class<T> dtoType, Group group, Long loggedInGroupCode)
            throws DAOException {
        GroupDAO groupDAO = getDAOObject();
        List<T> subGroupsList = groupDAO.getFirstLevel(
                dtoType, group.getCode(), loggedInGroupCode);
        // An empty or null result is stored as null rather than as an empty list, matching the
        // null test that deleteLevel uses for leaves.
        if ((subGroupsList == null) || (subGroupsList.size() == 0)) {
            group.setSubGroups(null);
        } else {
            group.setSubGroups((List) subGroupsList);

            // Each child gets a back-reference to group, so navigation works both upward and
            // downward.
            for (Group subGroup : subGroupsList) {
                subGroup.setParentGroup(group);
            }
        }
    }

    @Override
    protected GroupDAO getDAOObject() {
        return (GroupDAO) super.getDAOObject();
    }

    public int getTotalChildGroupsCount(Long groupCode, Long loggedInGroupCode) throws DAOException {
        GroupDAO groupDAO = getDAOObject();
        return groupDAO.getTotalChildGroupsCount(groupCode, loggedInGroupCode);
    }

    public <T extends Group> List<T> search(SearchGroupsDTO searchDTO, Class<T> dtoType, Long loggedInGroupCode) throws DAOException {
        GroupDAO groupDAO = getDAOObject();
        return groupDAO.search(searchDTO, dtoType, loggedInGroupCode);
    }

    public Long getSearchCount(SearchGroupsDTO searchDTO, Long loggedInGroupCode) throws DAOException {
        GroupDAO groupDAO = getDAOObject();
        return groupDAO.getSearchCount(searchDTO, loggedInGroupCode);
    }

    public <T extends Group> Group getByPKWithAllParents(Class<T> dtoType, Long groupCode) throws DAOException {
        GroupDAO groupDAO = getDAOObject();
        return groupDAO.getByPKWithAllParents(dtoType, groupCode);
    }

    private void addGroupToLDAP(Group group) throws LDAPGroupCreationException {
        LDAPIntegrationService ldapIntegrationService = (LDAPIntegrationService) Factory.getImplInstance(LDAPIntegrationService.class);
        ldapIntegrationService.createGroup(LDAPDTOFactory.getInstance().getLDAPIntegrationGroup(group));
    }

    /**
     * Numbering is per branch, not per parent. With parent 1234, the branch is 12. If there are no
     * children the result is 120. If the max child is 1207, the suffix "07" parses to 7, so the
     * next code is 1208, because the suffix keeps its width and its leading zeros.
     */
    public Long getNextId(Long parentCode) throws DAOException {
        Long baseBranchCode = getBaseBranchCode(parentCode);
        Long maxId = getDAOObject().getMaxChildId(baseBranchCode);

        // The prefix and the parsed suffix are rebuilt as strings, so the branch digits are never
        // altered by arithmetic.
        String baseBranchCodeStr = baseBranchCode.toString();

        if (maxId == null) {
            return Long.parseLong(baseBranchCodeStr + "0");
        }

        // Child codes are the branch prefix followed by a running number
        String maxIdStr = maxId.toString();
        maxIdStr = maxIdStr.substring(baseBranchCodeStr.length());

        // When the highest code equals the branch itself, for example 12 in branch 12, the suffix
        // is empty and is treated as 0, giving 121.
        if (maxIdStr.isEmpty()) {
            maxIdStr = "0";
        }

        maxId = Long.parseLong(maxIdStr);

        Long nextId = maxId + 1L;

        // The pad width is only a minimum: with branch 12 and max child 129 the suffix 9 becomes
        // 10, giving 1210, so the suffix grows by one digit.
        return Long.parseLong(baseBranchCodeStr + String.format("%0" + maxIdStr.length() + "d", nextId));
    }

    /**
     * Codes of one or two digits are returned unchanged, so 5 stays 5 and 91 stays 91, while 9105
     * becomes 91. A null code throws a NullPointerException at toString.
     */
    private Long getBaseBranchCode(Long groupCode) {
        String parentCodeStr = groupCode.toString();
        if (parentCodeStr.length() > 2) {
            parentCodeStr = parentCodeStr.substring(0, 2);
            groupCode = Long.parseLong(parentCodeStr);
        }
        return groupCode;
    }

    private void validateAdditionPossibility(Long parentCode) throws NotAllowedOperationException {
        List<Long> forbiddenList = new ArrayList();
        forbiddenList.add(GROUP_CODE_ROOT);
        forbiddenList.add(GROUP_CODE_STRUCTURAL);

        // With parent 9105 the branch is 91 and the call is rejected; parent 0 is rejected as
        // well, while parent 92 or 9201 is allowed.
        if (forbiddenList.contains(getBaseBranchCode(parentCode))) {
            String msg = String.format("Cannot add group under code '%d'.", parentCode);
            throw new NotAllowedOperationException(msg);
        }
    }

    private void validateAlterationPossibility(Long groupCode) throws NotAllowedOperationException {
        List<Long> forbiddenList = new ArrayList();
        forbiddenList.add(GROUP_CODE_ROOT);
        forbiddenList.add(GROUP_CODE_STRUCTURAL);
        forbiddenList.add(GROUP_CODE_CONSULTATION);
        forbiddenList.add(GROUP_CODE_SUPPORT);

        List<Long> forbiddenParentsList = new ArrayList();
        forbiddenParentsList.add(GROUP_CODE_ROOT);
        forbiddenParentsList.add(GROUP_CODE_STRUCTURAL);

        Long baseBranchCode = getBaseBranchCode(groupCode);

        // Code 92 is rejected as an exact match, but 9201 passes because its branch 92 is not in
        // the parent list; 9105 fails through its branch 91.
        if (forbiddenList.contains(groupCode)
                || forbiddenParentsList.contains(baseBranchCode)) {
            String msg = String.format("Cannot update group with code '%d'.", groupCode);
            throw new NotAllowedOperationException(msg);
        }
    }

    private void validateDeletionPossibility(Long groupCode) throws NotAllowedOperationException, DAOException {
        List<Long> forbiddenList = new ArrayList();
        forbiddenList.add(GROUP_CODE_ROOT);
        forbiddenList.add(GROUP_CODE_STRUCTURAL);
        forbiddenList.add(GROUP_CODE_CONSULTATION);
        forbiddenList.add(GROUP_CODE_SUPPORT);

        List<Long> forbiddenParentsList = new ArrayList();
        forbiddenParentsList.add(GROUP_CODE_ROOT);
        forbiddenParentsList.add(GROUP_CODE_STRUCTURAL);

        Long baseBranchCode = getBaseBranchCode(groupCode);

        if (forbiddenList.contains(groupCode)
                || forbiddenParentsList.contains(baseBranchCode)) {
            String msg = String.format("Cannot delete group with code '%d'.", groupCode);
            throw new NotAllowedOperationException(msg);
        }

        // The ancestor codes come from the DAO, so a group that has 91 anywhere above it is
        // rejected even when its own branch is allowed.
        List codeList = getParentsCodeList(groupCode);
        if (codeList.contains(GROUP_CODE_STRUCTURAL)) {
            String msg = String.format("Cannot delete structural group");
            throw new NotAllowedOperationException(msg);
        }
    }

    public List<Long> getParentsCodeList(Long groupCode) throws DAOException {
        GroupDAO groupDAO = getDAOObject();
        return groupDAO.getParentsCodeList(groupCode);
    }

    public <T extends Group> List<T> getGroups(Class<T> dtoType) throws DAOException {
        GroupDAO groupDAO = getDAOObject();
        return groupDAO.getGroups(dtoType);
    }

    /**
     * An LDAP listing failure is printed and rethrown wrapped in a plain Exception. The HashMap
     * created first is replaced by the service result when the call succeeds.
     */
    public HashMap<String, String> getOidGroups() throws Exception {
        LDAPIntegrationService ldapIntegrationService = (LDAPIntegrationService) Factory.getImplInstance(LDAPIntegrationService.class);
        HashMap oidGroupsList = new HashMap();

        try {
            oidGroupsList = ldapIntegrationService.getGroups();
        } catch (LDAPGroupListException e) {
            e.printStackTrace();
            throw new Exception(e);
        }

        return oidGroupsList;
    }

    /**
     * Returns the same flat DAO list that getTree uses, without building it into a tree.
     */
    public <T extends Group> List<T> getGroupTreeList(Class<T> dtoType, Long parentGroupCode) throws DAOException {
        GroupDAO groupDAO = getDAOObject();
        return groupDAO.getTree(dtoType, parentGroupCode);
    }
}
