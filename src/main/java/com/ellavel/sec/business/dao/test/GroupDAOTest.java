/*
 * Runs GroupDAO tree, count, search and lookup calls with fixed codes and prints each result. The
 * constructor fetches the DAO from the shared DAO manager. main runs testGetByPKWithAllParents,
 * and its finally block removes the manager's state before terminating the factory.
 */
package com.ellavel.sec.business.dao.test;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.GroupDAO;
import com.ellavel.sec.business.dto.SearchGroupsDTO;
import com.ellavel.sec.business.entity.Group;

import java.util.List;

public class GroupDAOTest {

	private GroupDAO dao;

	public GroupDAOTest() {
		dao = (GroupDAO) SharedUtils.getDAOManager().getObject(GroupDAO.class);
	}

	public static void main(String[] args) {
		GroupDAOTest test = new GroupDAOTest();
		try {
			test.testGetByPKWithAllParents();
		} catch (DAOException e) {
			e.printStackTrace();
		} finally {
			SharedUtils.getDAOManager().removeState();
			Factory.terminate();
		}
	}

	public void testGetTree() throws DAOException {
		// The second argument is passed as null here.
		List<Group> list = dao.getTree(Group.class, null);
		System.out.println(list);
	}

	public void testGetTotalChildGroupsCount() throws DAOException {
		int cnt = dao.getTotalChildGroupsCount(1L, 0L);
		System.out.println(cnt);
	}

	public void testSearch() throws DAOException {
		SearchGroupsDTO dto = new SearchGroupsDTO();
		// Search and count both use start parent code 1 and the trailing 0L argument. Only the
		// search also sets paging, with start index 1 and a row count of 10, which the count call
		// leaves unset.
		dto.setStartParentCode(1L);
		dto.setStartIndex(1L);
		dto.setRowCount(10);
		List<Group> list = dao.search(dto, Group.class, 0L);
		System.out.println(list);
	}

	public void testGetSearchCount() throws DAOException {
		SearchGroupsDTO dto = new SearchGroupsDTO();
		dto.setStartParentCode(1L);
		// The count comes back as a Long, so a null result prints as null instead of throwing.
		Long cnt = dao.getSearchCount(dto, 0L);
		System.out.println(cnt);
	}

	public void testGetByPKWithAllParents() throws DAOException {
		Group o = dao.getByPKWithAllParents(Group.class, 11L);
		System.out.println(o);
	}

}
