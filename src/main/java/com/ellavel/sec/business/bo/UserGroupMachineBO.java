/*
 * Wraps the user-group-machine DAO as a shared singleton business object, giving one lookup, one
 * delete and one add for machine links keyed by group and user. Each method fetches the typed DAO
 * through getDAOObject and hands its arguments straight on, with no transaction calls or checks
 * here.
 */
package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.UserGroupMachineDAO;
import com.ellavel.sec.business.entity.Machine;
import com.ellavel.sec.business.entity.UserGroup;
import com.ellavel.sec.business.entity.UserGroupMachine;
import com.ellavel.sec.business.entity.UserGroupMachinePK;

import java.util.List;

/**
 * User Group Machine business object class.
 */
public class UserGroupMachineBO extends BaseBO {

    /**
     * Built once when the class loads, though the public constructor still lets callers make more
     * instances.
     */
    private static final UserGroupMachineBO intsance = new UserGroupMachineBO();

    /**
     * Class constructor.
     */
    public UserGroupMachineBO() {
	super(UserGroupMachineDAO.class);
    }

    /**
     * Returns a singleton instance.
     * 
     * @return a singleton instance
     */
    public static UserGroupMachineBO getInstance() {
	return intsance;
    }

    @Override
    protected UserGroupMachineDAO getDAOObject() {
	// This cast relies on the constructor having registered UserGroupMachineDAO.class with the
	// base class.
	return (UserGroupMachineDAO) super.getDAOObject();
    }
    
    public <UGMT extends UserGroupMachine, UGT extends UserGroup, MT extends Machine> List<UGMT> getUserMachines(Class<UGMT> ugmType,
	    Class<UGT> ugType, Class<MT> mType, Long groupCode, Long userCode) throws DAOException {
	UserGroupMachineDAO userGroupMachineDAO = getDAOObject();
	
	return userGroupMachineDAO.getUserMachines(ugmType, ugType, mType, groupCode, userCode);
    }
    
    /**
     * Unlike UserBO.delete, no transaction is opened or closed, so the caller or DAO decides
     * commit and rollback.
     */
    public void delete(UserGroupMachinePK userGroupMachinePK) throws DAOException {
	UserGroupMachineDAO userGroupMachineDAO = getDAOObject();
	
	userGroupMachineDAO.delete(userGroupMachinePK);
    }
    
    public void add(UserGroupMachine userGroupMachine) throws DAOException {
	UserGroupMachineDAO userGroupMachineDAO = getDAOObject();
	
	userGroupMachineDAO.add(userGroupMachine);
    }

}
