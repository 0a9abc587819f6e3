/*
 * Manual driver that calls business objects and prints what they return to standard output. main
 * runs only testGetLatestAccessedFromAccessLog, then calls removeState on the DAO manager from
 * SharedUtils in a finally block. The other static methods are not called from main. Each gets a
 * BO singleton through getInstance, fills an entity or search DTO with fixed codes, paging and
 * sort settings, and handles a DAOException by printing its stack trace instead of rethrowing it.
 */
package com.ellavel.sec.business.bo.test;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.bo.AccessLogBO;
import com.ellavel.sec.business.bo.ApplicationBO;
import com.ellavel.sec.business.bo.GroupBO;
import com.ellavel.sec.business.bo.GroupFunctionBO;
import com.ellavel.sec.business.bo.UserBO;
import com.ellavel.sec.business.bo.UserGroupBO;
import com.ellavel.sec.business.bo.UserRevokedFunctionBO;
import com.ellavel.sec.business.dto.SearchGroupsDTO;
import com.ellavel.sec.business.dto.reports.ModuleUsersSearchDTO;
import com.ellavel.sec.business.dto.reports.UserRulesGroupSearchDTO;
import com.ellavel.sec.business.dto.reports.UserRulesSearchDTO;
import com.ellavel.sec.business.entity.AccessLogEntry;
import com.ellavel.sec.business.entity.Application;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.Group;
import com.ellavel.sec.business.entity.Module;
import com.ellavel.sec.business.entity.User;
import com.ellavel.sec.business.entity.UserGroupPK;
import com.ellavel.sec.business.exceptions.UserGroupAlreadyExpiredException;
import com.ellavel.sec.business.exceptions.UserNotLinkedToGroupException;

import java.util.ArrayList;
import java.util.List;

/**
 * Test class for testing business objects.
 *
 */

public class BOTest {

    public static void main(String[] args) {
		try {
			testGetLatestAccessedFromAccessLog();
		} finally {
			// Sits in finally so it runs whether the test returns or throws an unchecked
			// exception; checked DAOExceptions never reach here because each test catches its own.
			SharedUtils.getDAOManager().removeState();
		}
    }
	
	/**
	 * Builds a minimal entry with session id, business object code and user code all set to 1,
	 * then adds it through AccessLogBO.
	 */
	public static void testAccessLog(){
		AccessLogEntry entry = new AccessLogEntry();
		entry.setSessionId("1");
		entry.setBsnObjectCode(1L);
		entry.setUserCode(1L);
		
		AccessLogBO accessLogBO = AccessLogBO.getInstance();
		try {
			accessLogBO.add(entry);
		} catch (DAOException e) {
			e.printStackTrace();
		}
	}
	
	public static void testGetMostAccessedFromAccessLog(){
		
		AccessLogBO accessLogBO = AccessLogBO.getInstance();
		try {
			// The arguments 1L, 1L and 2 go straight to getMostAccessed; only the size of the
			// returned list is printed, not its elements.
			List<BsnObject> list = accessLogBO.getMostAccessed(1L, 1L, 2);
			System.out.println(list.size());
		} catch (DAOException e) {
			e.printStackTrace();
		}
	}
	
	public static void testGetLatestAccessedFromAccessLog(){
		
		AccessLogBO accessLogBO = AccessLogBO.getInstance();
		try {
			// Same call shape as the most-accessed test, but through getLatestAccessed; again only
			// the list size is printed.
			List<BsnObject> list = accessLogBO.getLatestAccessed(1L, 1L, 2);
			System.out.println(list.size());
		} catch (DAOException e) {
			e.printStackTrace();
		}
	}

	public static void getItemUsers(){
		GroupFunctionBO groupFunctionBO = GroupFunctionBO.getInstance();
		ModuleUsersSearchDTO moduleUsersSearchDTO = new ModuleUsersSearchDTO();
		
		moduleUsersSearchDTO.setApplicationCode(1L);
		moduleUsersSearchDTO.setSortColumn("U.USER_CODE");
		moduleUsersSearchDTO.setStartIndex(0L);
		moduleUsersSearchDTO.setRowCount(8);
		try {
			// Only the count method is called, so the start index 0, row count 8 and sort column
			// set above do not select any rows to print.
			System.out.println(groupFunctionBO.getItemUsersCount(moduleUsersSearchDTO));
		} catch (DAOException e) {
			e.printStackTrace();
		}
	}
	
	public static void test() {
		ApplicationBO applicationBO = ApplicationBO.getInstance();
		UserGroupBO userGroupBO = UserGroupBO.getInstance();
		GroupBO groupBO = GroupBO.getInstance();
		
		try {
			// The returned group is not kept; a DAOException from this lookup skips every later
			// step in the try block.
			groupBO.getByPKWithAllParents(Group.class, 22094L);
			
			List<Application> applications = applicationBO.getAll(Application.class);
			System.out.println(applications);
			
			SearchGroupsDTO searchDTO = new SearchGroupsDTO();
			searchDTO.setRowCount(42);
			searchDTO.setSortColumnName("GROUP_CODE");
			searchDTO.setSortAscending(false);
			searchDTO.setStartIndex(1L);
			searchDTO.setStartParentCode(126105L);
			// The search and getSearchCount below receive the same DTO and the same 0L argument;
			// start index 1 and row count 42 bound the page whose codes are printed.
			List<Group> resultList = groupBO.search(searchDTO, Group.class, 0L);
			System.out.println(resultList.size());
			for (Group g : resultList) {
				System.out.println(g.getCode());
			}
			
			System.out.println(groupBO.getSearchCount(searchDTO, 0L));
			
			// A UserNotLinkedToGroupException here prints only its message, while
			// UserGroupAlreadyExpiredException prints a full stack trace.
			userGroupBO.deactivate(new UserGroupPK(36859L, 16672L));
		} catch (DAOException e) {
			e.printStackTrace();
		} catch (UserNotLinkedToGroupException e) {
			System.out.println(e.getMessage());
		} catch (UserGroupAlreadyExpiredException e) {
			e.printStackTrace();
		}
	}
	
	public static void testUserRules(){
		UserBO.getInstance();
		UserRulesSearchDTO userRulesSearchDTO = new UserRulesSearchDTO();
		userRulesSearchDTO.setStartIndex(1L);
		userRulesSearchDTO.setRowCount(8);
		userRulesSearchDTO.setUserCode(3902);
		userRulesSearchDTO.setSortColumn("USER_CODE");
		List<User> users = new ArrayList<>();
		System.out.println(users);
	}
	
	public static void testUserRulesGroup(){
		UserGroupBO.getInstance();
		UserRulesGroupSearchDTO userRulesGroupSearchDTO = new UserRulesGroupSearchDTO();
		userRulesGroupSearchDTO.setStartIndex(1L);
		userRulesGroupSearchDTO.setRowCount(8);
		userRulesGroupSearchDTO.setUserCode(1);
		userRulesGroupSearchDTO.setSortColumn("GT.GROUP_NAME");
		List<Group> groups = new ArrayList<>();
		System.out.println(groups);
	}
	
	public static void getModulesForUser(){
		UserRevokedFunctionBO userRevokedFunctionBO = UserRevokedFunctionBO.getInstance();
		UserRulesGroupSearchDTO userRulesGroupSearchDTO = new UserRulesGroupSearchDTO();
		userRulesGroupSearchDTO.setStartIndex(1L);
		userRulesGroupSearchDTO.setRowCount(8);
		userRulesGroupSearchDTO.setUserCode(21459);
		userRulesGroupSearchDTO.setGroupCode(1051L);
		// The same DTO is passed to both the module query and the module count, with start index 1
		// and 8 rows per page.
		userRulesGroupSearchDTO.setApplicationCode(1);
		userRulesGroupSearchDTO.setSortColumn("APPMODULE_CODE");
		List<Module> modules = new ArrayList<>();
		int count = 0;
		try {
			// If either call throws, the stack trace is printed and the list and count are not
			// shown.
			modules = userRevokedFunctionBO.getModulesForUser(userRulesGroupSearchDTO);
			count = userRevokedFunctionBO.getModulesCountForUser(userRulesGroupSearchDTO);
		
		} catch (DAOException e) {
			e.printStackTrace();
			return;
		}
		System.out.println(modules);
		System.out.println(count);
	}
	
	public static void getObjectsForUser(){
		UserRevokedFunctionBO userRevokedFunctionBO = UserRevokedFunctionBO.getInstance();
		UserRulesGroupSearchDTO userRulesGroupSearchDTO = new UserRulesGroupSearchDTO();
		userRulesGroupSearchDTO.setStartIndex(1L);
		userRulesGroupSearchDTO.setRowCount(8);
		userRulesGroupSearchDTO.setUserCode(21459);
		userRulesGroupSearchDTO.setGroupCode(1051L);
		// Module code 110 narrows the object lookup; the DTO is shared by the object query and the
		// object count, as in getModulesForUser.
		userRulesGroupSearchDTO.setModuleCode(110);
		userRulesGroupSearchDTO.setSortColumn("MODOBJECT_CODE");
		List<BsnObject> modules = new ArrayList<>();
		int count = 0;
		try {
			// The same rule applies here: a failure prints the stack trace and nothing is
			// printed below.
			modules = userRevokedFunctionBO.getObjectsForUser(userRulesGroupSearchDTO);
			count = userRevokedFunctionBO.getObjectsCountForUser(userRulesGroupSearchDTO);
		
		} catch (DAOException e) {
			e.printStackTrace();
			return;
		}
		System.out.println(modules);
		System.out.println(count);
	}
}
