/*
 * Calls BsnObjectPropertyDAO.getByBsnObject for one business object and prints the property list
 * it returns. The constructor gets the DAO from the shared DAO manager. main runs this single
 * test, then removes the manager's state and terminates the factory in finally.
 */
package com.ellavel.sec.business.dao.test;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.BsnObjectPropertyDAO;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.BsnObjectProperty;

import java.util.List;

public class BsnObjectPropertyDAOTest {

	private BsnObjectPropertyDAO dao;

	public BsnObjectPropertyDAOTest() {
		dao = (BsnObjectPropertyDAO) SharedUtils.getDAOManager().getObject(
				BsnObjectPropertyDAO.class);
	}

	public static void main(String[] args) {
		BsnObjectPropertyDAOTest test = new BsnObjectPropertyDAOTest();
		try {
			test.testGetByBsnObject();
		} catch (DAOException e) {
			e.printStackTrace();
		} finally {
			SharedUtils.getDAOManager().removeState();
			Factory.terminate();
		}
	}

	public void testGetByBsnObject() throws DAOException {
		// A bare BsnObject stands for the owner, and only its code is filled in before it is
		// passed to the DAO.
		BsnObject o = new BsnObject();
		o.setCode(1L);
		List<BsnObjectProperty> list = dao.getByBsnObject(
				BsnObjectProperty.class, o);
		System.out.println(list);
	}

}
