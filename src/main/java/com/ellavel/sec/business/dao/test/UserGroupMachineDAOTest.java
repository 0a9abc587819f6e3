/*
 * Fetches the machines linked to one user and group through UserGroupMachineDAO and prints each
 * entry's group code and machine name. The DAO is assigned in the field initializer, so it is
 * looked up as soon as an instance is created. main runs testGetMachines and prints the stack
 * trace of any DAOException.
 */
package com.ellavel.sec.business.dao.test;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.UserGroupMachineDAO;
import com.ellavel.sec.business.entity.Machine;
import com.ellavel.sec.business.entity.UserGroup;
import com.ellavel.sec.business.entity.UserGroupMachine;

import java.util.List;

public class UserGroupMachineDAOTest {
	private UserGroupMachineDAO dao = (UserGroupMachineDAO) SharedUtils.getDAOManager().getObject(UserGroupMachineDAO.class);
	
	public UserGroupMachineDAOTest() {
	}
	
	public static void main(String args[]) {
		UserGroupMachineDAOTest test = new UserGroupMachineDAOTest();
		try {
			test.testGetMachines();
		} catch (DAOException e) {
			e.printStackTrace();
		}
	}
	
	public void testGetMachines() throws DAOException {
		Long userCode = 43323L;
		Long groupCode = 31302131L;
		// After the three entity classes, groupCode is passed before userCode, which is the
		// reverse of the order they are declared above.
		List<UserGroupMachine> list = dao.getUserMachines(UserGroupMachine.class, UserGroup.class, Machine.class, groupCode, userCode);
		
		for(UserGroupMachine machine : list) {
			System.out.println(machine.getGroupCode());
			// getMachine() is dereferenced for every entry, so an entry without a machine would
			// end the loop with a NullPointerException.
			System.out.println(machine.getMachine().getName());
		}
	}
}
