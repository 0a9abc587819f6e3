/*
 * Runs ModuleDAO lookups for a module's parent tree and for the modules of an application, either
 * full or codes only, and prints each list. The DAO comes from the shared DAO manager. main runs
 * testGetByApplicationCodesOnly, then removes the manager's state and terminates the factory in
 * finally.
 */
package com.ellavel.sec.business.dao.test;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.ModuleDAO;
import com.ellavel.sec.business.entity.Module;

import java.util.List;

public class ModuleDAOTest {

	private ModuleDAO dao;

	public ModuleDAOTest() {
		dao = (ModuleDAO) SharedUtils.getDAOManager().getObject(ModuleDAO.class);
	}

	public static void main(String[] args) {
		ModuleDAOTest test = new ModuleDAOTest();
		try {
			test.testGetByApplicationCodesOnly();
		} catch (DAOException e) {
			e.printStackTrace();
		} finally {
			SharedUtils.getDAOManager().removeState();
			Factory.terminate();
		}
	}

	public void testGetParentsTree() throws DAOException {
		// Module code 3 is the same value GroupFunctionDAOTest passes to
		// getGrantedParentsForModule.
		List<Module> list = dao.getParentsTree(Module.class, 3L);
		System.out.println(list);
	}

	public void testGetByApplication() throws DAOException {
		// Application 2 is used here and application 1 in the codes-only test, so the two lists
		// come from different applications.
		List<Module> list = dao.getByApplication(Module.class, 2L);
		System.out.println(list);
	}

	public void testGetByApplicationCodesOnly() throws DAOException {
		List<Module> list = dao.getByApplicationCodesOnly(Module.class, 1L);
		System.out.println(list);
	}
}
