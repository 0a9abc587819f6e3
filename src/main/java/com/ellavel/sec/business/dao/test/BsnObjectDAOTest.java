/*
 * Exercises BsnObjectDAO queries and one insert and update against fixed keys, and each method
 * prints the list or entity it receives. The constructor obtains the DAO from the shared DAO
 * manager. main runs testGetSubObjectsInObject, and its finally block removes the manager's state
 * and then terminates the factory. That block also runs when an exception other than DAOException
 * escapes. Most methods pass BsnObject.class as the first argument, ahead of the key.
 */
package com.ellavel.sec.business.dao.test;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.BsnObjectDAO;
import com.ellavel.sec.business.entity.BsnObject;

import java.util.List;

public class BsnObjectDAOTest {

	private BsnObjectDAO dao;

	public BsnObjectDAOTest() {
		dao = (BsnObjectDAO) SharedUtils.getDAOManager().getObject(
				BsnObjectDAO.class);
	}

	public static void main(String[] args) {
		BsnObjectDAOTest test = new BsnObjectDAOTest();
		try {
			test.testGetSubObjectsInObject();
		} catch (DAOException e) {
			e.printStackTrace();
		} finally {
			SharedUtils.getDAOManager().removeState();
			Factory.terminate();
		}
	}

	public void testGetByDevObject() throws DAOException {
		List<BsnObject> list = dao.getByDevObject(BsnObject.class, 1L);
		System.out.println(list);
	}

	public void testGetParentObjectsInDevObject() throws DAOException {
		List<BsnObject> list = dao.getParentObjectsInDevObject(BsnObject.class,
				1L);
		System.out.println(list);
	}

	public void testGetByPK() throws DAOException {
		BsnObject o = dao.getByPK(BsnObject.class, 1L);
		System.out.println(o);
	}

	public void testAdd() throws DAOException {
		BsnObject o = new BsnObject();
		o.setName("test");
		o.setDevObjectCode(1L);
		o.setParentCode(null);
		dao.add(o);
		// getCode is read after add, and nothing before add assigns a code, so any value printed
		// was set during the add.
		System.out.println(o.getCode());
	}

	public void testGetObjectsInModule() throws DAOException {
		List<BsnObject> list = dao.getObjectsInModule(BsnObject.class, 1L);
		System.out.println(list);
	}

	public void testUpdate() throws DAOException {
		// Uses the fixed key 591. If getByPK yields null for it, the setName call below throws a
		// NullPointerException. main does not catch that exception, but its finally block still
		// runs.
		BsnObject o = dao.getByPK(BsnObject.class, 591L);
		o.setName("test2");
		dao.update(o);
		o = dao.getByPK(BsnObject.class, 591L);
		System.out.println(o.getName());
	}

	public void testGetSubObjectsInObject() throws DAOException {
		List<BsnObject> list = dao.getSubObjectsInObject(BsnObject.class, 1L);
		System.out.println(list);
	}

	public void testGetByDevObjectCodesOnly() throws DAOException {
		// Dev object code 9789 here differs from the 1 used by testGetByDevObject, so the two
		// methods query different dev objects.
		List<BsnObject> list = dao.getByDevObjectCodesOnly(BsnObject.class,
				9789L);
		System.out.println(list);
	}

}
