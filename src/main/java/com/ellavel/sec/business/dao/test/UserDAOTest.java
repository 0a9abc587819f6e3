/*
 * Adds, searches or counts users through UserDAO and prints the outcome. The constructor fetches
 * the DAO from the shared DAO manager. main runs testGetSearchCount, and in finally it removes the
 * manager's state and terminates the factory.
 */
package com.ellavel.sec.business.dao.test;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.UserDAO;
import com.ellavel.sec.business.dto.reports.UserRulesSearchDTO;
import com.ellavel.sec.business.entity.User;

import java.util.List;

public class UserDAOTest {

	private UserDAO dao;

	public UserDAOTest() {
		dao = (UserDAO) SharedUtils.getDAOManager().getObject(UserDAO.class);
	}

	public static void main(String[] args) {
		UserDAOTest test = new UserDAOTest();
		try {
			test.testGetSearchCount();
		} catch (DAOException e) {
			e.printStackTrace();
		} finally {
			SharedUtils.getDAOManager().removeState();
			Factory.terminate();
		}
	}

	public void testAdd() throws DAOException {
		User o = new User();
		o.setUserName("x");
		o.setPassword("y");
		// The expiry date is whatever SharedUtils.getSqlDate returns when the test runs, and the
		// user is added with locked set to 1L.
		o.setPasswordExpiryDate(SharedUtils.getSqlDate());
		o.setLocked(1L);
		dao.add(o);
		System.out.println(o.getCode());
	}

	public void testSearch() throws DAOException {
		UserRulesSearchDTO dto = new UserRulesSearchDTO();
		// Search and count build the same criteria: all branches, with group name x. Only the
		// search sets paging, from start index 1 with 10 rows.
		dto.setAllBranches(true);
		dto.setGroupName("x");
		dto.setStartIndex(1L);
		dto.setRowCount(10);
		List<User> list = dao.search(dto, User.class);
		System.out.println(list);
	}

	public void testGetSearchCount() throws DAOException {
		UserRulesSearchDTO dto = new UserRulesSearchDTO();
		dto.setAllBranches(true);
		dto.setGroupName("x");
		// The count comes back as an int, whereas GroupDAO.getSearchCount returns a Long.
		int cnt = dao.getSearchCount(dto);
		System.out.println(cnt);
	}

}
