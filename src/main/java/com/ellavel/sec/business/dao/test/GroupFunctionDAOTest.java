/*
 * Calls a range of GroupFunctionDAO add, query and delete methods with fixed codes and prints
 * whatever comes back. The constructor gets the DAO from the shared DAO manager. main runs
 * testDeleteRevokedSubObjectsInObjectTree, then removes the manager's state and terminates the
 * factory in finally. Group code 11 appears in many of the calls, and the other tests are reached
 * only by changing the call in main.
 */
package com.ellavel.sec.business.dao.test;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.GroupFunctionDAO;
import com.ellavel.sec.business.dto.reports.ModuleUsersSearchDTO;
import com.ellavel.sec.business.entity.Application;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.GroupFunction;
import com.ellavel.sec.business.entity.Module;
import com.ellavel.sec.business.entity.User;

import java.util.List;

public class GroupFunctionDAOTest {

	private GroupFunctionDAO dao;

	public GroupFunctionDAOTest() {
		dao = (GroupFunctionDAO) SharedUtils.getDAOManager().getObject(
				GroupFunctionDAO.class);
	}

	public static void main(String[] args) {
		GroupFunctionDAOTest test = new GroupFunctionDAOTest();
		try {
			test.testDeleteRevokedSubObjectsInObjectTree();
		} catch (DAOException e) {
			e.printStackTrace();
		} finally {
			SharedUtils.getDAOManager().removeState();
			Factory.terminate();
		}
	}

	public void testAdd() throws DAOException {
		GroupFunction o = new GroupFunction();
		// Sets the group, the granted application, and the assigning group and user. The serial is
		// never set here and is printed after add.
		o.setGroupCode(11L);
		o.setGrantedApplicationCode(1L);
		o.setAssignerGroupCode(1L);
		o.setAssignerUserCode(1L);
		dao.add(o);
		System.out.println(o.getSerial());
	}

	/**
	 * The three addAll methods pass the same four codes, 1, 1, 11 and 1, in the same positions, so
	 * they differ only in which DAO method runs.
	 */
	public void testAddAllModulesInApplication() throws DAOException {
		dao.addAllModulesInApplication(1L, 1L, 11L, 1L);
	}

	public void testAddAllObjectsInApplication() throws DAOException {
		dao.addAllObjectsInApplication(1L, 1L, 11L, 1L);
	}

	public void testAddAllObjectsInModule() throws DAOException {
		dao.addAllObjectsInModule(1L, 1L, 11L, 1L);
	}

	/**
	 * The three addUser methods share the codes 11, 1, 1 and 111 in that order.
	 */
	public void testAddUserGrantedObjectsInModule() throws DAOException {
		dao.addUserGrantedObjectsInModule(11L, 1L, 1L, 111L);
	}

	public void testAddUserRevokedSubObjectsInModule() throws DAOException {
		dao.addUserRevokedSubObjectsInModule(11L, 1L, 1L, 111L);
	}

	public void testAddUserRevokedSubObjectsInObjectTree() throws DAOException {
		dao.addUserRevokedSubObjectsInObjectTree(11L, 1L, 1L, 111L);
	}

	public void testGetGrantedApplications() throws DAOException {
		// The last argument is null here, and the last three are null in testGet, so these calls
		// reach the DAO with those arguments empty.
		List<Application> list = dao.getGrantedApplications(Application.class,
				1L, null);
		System.out.println(list);
	}

	public void testGetGrantedModulesInApplication() throws DAOException {
		List<Module> list = dao.getGrantedModulesInApplication(Module.class,
				11L, 1L);
		System.out.println(list);
	}

	public void testGetGrantedObjectsInModule() throws DAOException {
		List<BsnObject> list = dao.getGrantedObjectsInModule(BsnObject.class,
				11L, 1L);
		System.out.println(list);
	}

	public void testGet() throws DAOException {
		GroupFunction o = dao.get(GroupFunction.class, 11L, 1L, null, null,
				null);
		System.out.println(o);
	}

	public void testIsObjectGranted() throws DAOException {
		// Object code 564 is a fixed key. b stays a boxed Boolean and is never unboxed, so a null
		// result prints as null instead of throwing.
		Boolean b = dao.isObjectGranted(11L, 564L);
		System.out.println(b);
	}

	public void testGetGrantedSubObjectsInObject() throws DAOException {
		List<BsnObject> list = dao.getGrantedSubObjectsInObject(
				BsnObject.class, 11L, 1L);
		System.out.println(list);
	}

	public void testGetGrantedParentsForModule() throws DAOException {
		List<Module> list = dao.getGrantedParentsForModule(Module.class, 11L,
				3L);
		System.out.println(list);
	}

	public void testIsModuleHasGrantedObjects() throws DAOException {
		// Unlike most calls here, these two checks pass codes 1 and 1 with no 11, and like
		// testIsObjectGranted they print the Boolean unboxed.
		Boolean b = dao.isModuleHasGrantedObjects(1L, 1L);
		System.out.println(b);
	}

	public void testIsApplicationHasGrantedModules() throws DAOException {
		Boolean b = dao.isApplicationHasGrantedModules(1L, 1L);
		System.out.println(b);
	}

	public void testDeleteGrantedFunctionForGroupTree() throws DAOException {
		// The two middle arguments are null, and the ends are 11 and 85.
		dao.deleteGrantedFunctionForGroupTree(11L, null, null, 85L);
	}

	/**
	 * The four application-level deletes all pass 11 then 1. This class fixes no order among them,
	 * since each is a separate method that main must be edited to call.
	 */
	public void testDeleteRevokedSubObjectsInApplication() throws DAOException {
		dao.deleteRevokedSubObjectsInApplication(11L, 1L);
	}

	public void testDeleteGrantedObjectsInApplication() throws DAOException {
		dao.deleteGrantedObjectsInApplication(11L, 1L);
	}

	public void testDeleteGrantedModulesInApplication() throws DAOException {
		dao.deleteGrantedModulesInApplication(11L, 1L);
	}

	public void testDeleteGrantedApplication() throws DAOException {
		dao.deleteGrantedApplication(11L, 1L);
	}

	/**
	 * The three module-tree deletes pass 1 then 2, unlike the application deletes, which start
	 * with 11.
	 */
	public void testDeleteRevokedSubObjectsInModuleTree() throws DAOException {
		dao.deleteRevokedSubObjectsInModuleTree(1L, 2L);
	}

	public void testDeleteGrantedObjectsInModuleTree() throws DAOException {
		dao.deleteGrantedObjectsInModuleTree(1L, 2L);
	}

	public void testDeleteGrantedModuleTree() throws DAOException {
		dao.deleteGrantedModuleTree(1L, 2L);
	}

	public void testDeleteRevokedSubObejctTree() throws DAOException {
		// Passes 111 then 1. The 111 is the same value that ends the addUser calls.
		dao.deleteRevokedSubObejctTree(111L, 1L);
	}

	public void testDeleteRevokedSubObjectsInObjectTree() throws DAOException {
		// This is the test main runs, and it passes 1 and 1.
		dao.deleteRevokedSubObjectsInObjectTree(1L, 1L);
	}

	public void testGetItemUsers() throws DAOException {
		ModuleUsersSearchDTO dto = new ModuleUsersSearchDTO();
		// Asks for one row from start index 1 for application 2. The count test below uses the
		// same application code without paging.
		dto.setApplicationCode(2L);
		dto.setStartIndex(1L);
		dto.setRowCount(1);
		List<User> list = dao.getItemUsers(User.class, dto);
		System.out.println(list);
	}

	public void testGetItemUsersCount() throws DAOException {
		ModuleUsersSearchDTO dto = new ModuleUsersSearchDTO();
		dto.setApplicationCode(2L);
		int cnt = dao.getItemUsersCount(dto);
		System.out.println(cnt);
	}

}
