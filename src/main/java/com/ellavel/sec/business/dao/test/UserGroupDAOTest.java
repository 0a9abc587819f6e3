/*
 * Queries UserGroupDAO for one user's groups, page by page, or for the users in a group tree, and
 * prints the list. The DAO comes from the shared DAO manager. main runs testSearch, then removes
 * the manager's state and terminates the factory in finally.
 */
package com.ellavel.sec.business.dao.test;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.UserGroupDAO;
import com.ellavel.sec.business.dto.reports.UserRulesGroupSearchDTO;
import com.ellavel.sec.business.entity.Group;
import com.ellavel.sec.business.entity.User;

import java.util.List;

public class UserGroupDAOTest {

	private UserGroupDAO dao;

	public UserGroupDAOTest() {
		dao = (UserGroupDAO) SharedUtils.getDAOManager().getObject(
				UserGroupDAO.class);
	}

	public static void main(String[] args) {
		UserGroupDAOTest test = new UserGroupDAOTest();
		try {
			test.testSearch();
		} catch (DAOException e) {
			e.printStackTrace();
		} finally {
			SharedUtils.getDAOManager().removeState();
			Factory.terminate();
		}
	}

	public void testSearch() throws DAOException {
		UserRulesGroupSearchDTO dto = new UserRulesGroupSearchDTO();
		// The user code is given as the int literal 1. The paging fields get start index 1 and row
		// count 2, and search takes the DTO alone, with no entity class.
		dto.setUserCode(1);
		dto.setStartIndex(1L);
		dto.setRowCount(2);
		List<Group> list = dao.search(dto);
		System.out.println(list);
	}

	public void testGetUsersInGroupTree() throws DAOException {
		// Unlike search, this call passes User.class together with group code 1.
		List<User> list = dao.getUsersInGroupTree(User.class, 1L);
		System.out.println(list);
	}

}
