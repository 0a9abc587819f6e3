/*
 * Drives DevObjectDAO lookups by key, by module and by parent object, plus one insert, printing
 * each result. The DAO comes from the shared DAO manager in the constructor. main runs
 * testGetObjectsTreeInParentObject, then removes the manager's state and terminates the factory in
 * finally. Nothing in this class calls the other methods.
 */
package com.ellavel.sec.business.dao.test;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.DevObjectDAO;
import com.ellavel.sec.business.entity.DevObject;

import java.util.List;

public class DevObjectDAOTest {

	private DevObjectDAO dao;

	public DevObjectDAOTest() {
		dao = (DevObjectDAO) SharedUtils.getDAOManager().getObject(
				DevObjectDAO.class);
	}

	public static void main(String[] args) {
		DevObjectDAOTest test = new DevObjectDAOTest();
		try {
			test.testGetObjectsTreeInParentObject();
		} catch (DAOException e) {
			e.printStackTrace();
		} finally {
			SharedUtils.getDAOManager().removeState();
			Factory.terminate();
		}
	}

	public void testGetByPK() throws DAOException {
		DevObject o = dao.getByPK(DevObject.class, 1L);
		System.out.println(o);
	}

	public void testGetByModule() throws DAOException {
		List<DevObject> list = dao.getByModule(DevObject.class, 1L);
		System.out.println(list);
	}

	public void testGetParentObjectsInMdule() throws DAOException {
		List<DevObject> list = dao.getParentObjectsInMdule(DevObject.class, 1L);
		System.out.println(list);
	}

	public void testGetObjectsTreeInParentObject() throws DAOException {
		List<DevObject> list = dao.getObjectsTreeInParentObject(
				DevObject.class, 1L);
		System.out.println(list);
	}

	public void testAdd() throws DAOException {
		// Every field the insert sets has a fixed value: the four string fields get x, and the
		// numeric ones get 0, except the object type and module codes, which get 1.
		DevObject o = new DevObject();
		o.setId("x");
		o.setDefaultBsnName("x");
		o.setDbObjectCode("x");
		o.setPage("x");
		o.setLeaf(0L);
		o.setTreeLevel(0L);
		o.setFirstParentCode(0L);
		o.setUnderDevelopment(0L);
		o.setObjectTypeCode(1L);
		o.setModuleCode(1L);
		dao.add(o);
		// Nothing sets the code before add, so whatever prints here is the value the entity holds
		// after the add.
		System.out.println(o.getCode());
	}

	public void testGetByModuleCodesOnly() throws DAOException {
		// Module code 420 differs from the 1 used by testGetByModule, so the two methods query
		// different modules.
		List<DevObject> list = dao.getByModuleCodesOnly(DevObject.class, 420L);
		System.out.println(list);
	}

}
