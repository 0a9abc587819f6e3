/*
 * Drives ApplicationDAO by hand. The constructor fetches the DAO from the shared DAO manager, and
 * main runs testAdd. The finally block removes the manager's state and then terminates the
 * factory, whether or not a DAOException was thrown. The other methods read, list or update the
 * Application with primary key 1 and print what they get, and nothing in this class calls them.
 */
package com.ellavel.sec.business.dao.test;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.ApplicationDAO;
import com.ellavel.sec.business.entity.Application;

import java.util.List;

public class ApplicationDAOTest {

	private ApplicationDAO dao;

	public ApplicationDAOTest() {
		dao = (ApplicationDAO) SharedUtils.getDAOManager().getObject(
				ApplicationDAO.class);
	}

	public static void main(String[] args) {
		ApplicationDAOTest test = new ApplicationDAOTest();
		try {
			test.testAdd();
		} catch (DAOException e) {
			e.printStackTrace();
		} finally {
			SharedUtils.getDAOManager().removeState();
			Factory.terminate();
		}
	}

	public void testAdd() throws DAOException {
		Application app = new Application();
		// The new application gets only name, abbreviation, owner and the under-development flag
		// 1L before it is added.
		app.setName("test");
		app.setAbbreviation("tst");
		app.setOwner("test");
		app.setUnderDevelopment(1L);
		dao.add(app);
	}

	public void testGetByPK() throws DAOException {
		Application app = dao.getByPK(Application.class, 1L);
		System.out.println(app);
	}

	public void testGetAll() throws DAOException {
		List<Application> apps = dao.getAll(Application.class);
		System.out.println(apps);
	}

	public void testUpdate() throws DAOException {
		Application app = dao.getByPK(Application.class, 1L);
		app.setUnderDevelopment(0L);
		dao.update(app);
		// Reloads by key after the update, so the printed flag is what getByPK returns now, not
		// the local object that was just set to 0L.
		app = dao.getByPK(Application.class, 1L);
		System.out.println(app.getUnderDevelopment());
	}

}
