/*
 * Looks up the AccessLogDAO from the shared DAO manager, and from main calls getMostAccessed with
 * fixed arguments and prints how many entries come back. Its finally block then removes the DAO
 * manager's state and terminates the factory.
 */
package com.ellavel.sec.business.dao.test;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.AccessLogDAO;

import java.util.List;

public class AccessLogDAOTest {

	private AccessLogDAO dao;

	public AccessLogDAOTest() {
		dao = (AccessLogDAO) SharedUtils.getDAOManager().getObject(
				AccessLogDAO.class);
	}

	public static void main(String[] args) {
		AccessLogDAOTest test = new AccessLogDAOTest();
		try {
			test.testGetMostUsed();
		} catch (DAOException e) {
			e.printStackTrace();
		} finally {
			SharedUtils.getDAOManager().removeState();
			Factory.terminate();
		}
	}

	public void testGetMostUsed() throws DAOException {
		// Only the size of the returned list is printed, not its elements, so an empty result
		// shows as 0.
		List<Long> list = dao.getMostAccessed(1L, 1L, 2);
		System.out.println(list.size());
	}

}
