/*
 * Adds or lists menu items through ModuleMenuItemDAO for module 1 and prints the result. The DAO
 * is fetched from the shared DAO manager in the constructor. main runs testAdd, and its finally
 * block removes the manager's state and terminates the factory even when the add throws.
 */
package com.ellavel.sec.business.dao.test;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.ModuleMenuItemDAO;
import com.ellavel.sec.business.entity.ModuleMenuItem;

import java.util.List;

public class ModuleMenuItemDAOTest {

	private ModuleMenuItemDAO dao;

	public ModuleMenuItemDAOTest() {
		dao = (ModuleMenuItemDAO) SharedUtils.getDAOManager().getObject(
				ModuleMenuItemDAO.class);
	}

	public static void main(String[] args) {
		ModuleMenuItemDAOTest test = new ModuleMenuItemDAOTest();
		try {
			test.testAdd();
		} catch (DAOException e) {
			e.printStackTrace();
		} finally {
			SharedUtils.getDAOManager().removeState();
			Factory.terminate();
		}
	}

	public void testGetByModule() throws DAOException {
		// The last argument is passed as null.
		List<ModuleMenuItem> list = dao.getByModule(ModuleMenuItem.class, 1L,
				null);
		System.out.println(list);
	}

	public void testAdd() throws DAOException {
		ModuleMenuItem o = new ModuleMenuItem();
		o.setModuleCode(1L);
		o.setName("test");
		// The new item gets index 0 and main-item value 0L. Its code is printed after add without
		// being set first.
		o.setIndex(0L);
		o.setMainItem(0L);
		dao.add(o);
		System.out.println(o.getCode());
	}

}
