package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.entity.Machine;
import com.ellavel.sec.business.entity.UserGroup;
import com.ellavel.sec.business.entity.UserGroupMachine;
import com.ellavel.sec.business.entity.UserGroupMachinePK;

import java.util.List;

/**
 * Data access for machines attached to a user within a group. getUserMachines takes three Class
 * tokens: the link type, the user-group type and the machine type. It also takes both a user code
 * and a group code.
 */
public interface UserGroupMachineDAO extends DAOObject
{

    /**
     *
     * @param <UGMT>
     * @param <MT>
     * @param userMachineType
     * @param userGroupType
     * @param machineType
     * @param lGroupCode
     * @param lUserCode
     * @return
     * @throws DAOException
     */
    public <UGMT extends UserGroupMachine, UGT extends UserGroup, MT extends Machine> List<UGMT> getUserMachines(Class<UGMT> userMachineType,
            Class<UGT> userGroupType, Class<MT> machineType, Long lGroupCode, Long lUserCode) throws DAOException;

    /**
     *
     * @param pk
     * @throws DAOException
     */
    public void delete(UserGroupMachinePK pk) throws DAOException;

    /**
     *
     * @param userMachine
     * @throws DAOException
     */
    public void add(UserGroupMachine userMachine) throws DAOException;
}
