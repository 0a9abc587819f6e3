package com.ellavel.sec.oidintegration.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellavel.common.dao.DAOContext;
import com.ellavel.common.dao.DAOContextState;
import com.ellavel.common.dao.DAOExceptionWrapper;
import com.ellavel.common.dao.DAOManager;
import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.factory.config.FactoryInstanceConfig;
import com.ellavel.sec.business.entity.Group;
import com.ellavel.sec.ldapintegration.dto.LDAPIntegrationGroup;
import com.ellavel.sec.ldapintegration.dto.LDAPIntegrationUser;
import com.ellavel.sec.ldapintegration.dto.LDAPIntegrationUserGroup;
import com.ellavel.sec.ldapintegration.exceptions.LDAPUserCreationException;
import com.ellavel.sec.ldapintegration.service.LDAPIntegrationService;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;

import directory.DirectoryServer;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The directory jobs of the BOs, through the manager the Factory hands out, on the in-memory
 * directory seeded from stubs/directory.
 */
class OIDIntegrationManagerTest {

	private static final String USERS = ",cn=Users,dc=security,dc=local";
	private static final String GROUPS = ",cn=Groups,dc=security,dc=local";

	/** The group rows GroupBO.getByPK reads, by code. */
	private static final Map<Long, Group> GROUP_ROWS = new HashMap<Long, Group>();

	private static InMemoryDirectoryServer directory;
	private static LDAPIntegrationService service;

	@BeforeAll
	static void start() throws Exception {
		directory = DirectoryServer.start(0, DirectoryServer.SEED);
		String xml = new String(OIDIntegrationManagerTest.class.getResourceAsStream("/directory-factory.xml").readAllBytes(),
				StandardCharsets.UTF_8).replace("33389", String.valueOf(directory.getListenPort()));
		Factory.initialize(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		service = Factory.getImplInstance(LDAPIntegrationService.class);
	}

	@AfterAll
	static void stop() {
		Factory.terminate();
		directory.shutDown(true);
	}

	@Test
	void createsUser() throws Exception {
		service.createUser(user("Sara Ali", "Pw-1"));

		assertTrue(service.checkUserExist("Sara Ali"));
		Entry entry = directory.getEntry("cn=Sara Ali" + USERS);
		assertTrue(entry.hasObjectClass("oblixorgperson") && entry.hasObjectClass("inetOrgPerson"));
		assertEquals("Sara", entry.getAttributeValue("givenname"));
		assertEquals("Ali", entry.getAttributeValue("sn"));
		assertEquals("true", entry.getAttributeValue("obpasswordchangeflag"));
		assertFalse(service.checkUserExist("Nobody"));
	}

	@Test
	void refusesUserThatExists() throws Exception {
		service.createUser(user("Omar", "Pw-1"));

		assertThrows(LDAPUserCreationException.class, () -> service.createUser(user("Omar", "Pw-2")));
	}

	@Test
	void checksPassword() throws Exception {
		service.createUser(user("Huda", "Pw-1"));

		assertTrue(service.isValidUser("Huda", "Pw-1"));
		assertFalse(service.isValidUser("Huda", "Pw-2"));
		assertFalse(service.isValidUser("Nobody", "Pw-1"));
	}

	@Test
	void changesPassword() throws Exception {
		service.createUser(user("Nour", "Pw-1"));

		service.updateUser(user("Nour", "Pw-2"));

		assertTrue(service.isValidUser("Nour", "Pw-2"));
		assertFalse(service.isValidUser("Nour", "Pw-1"));
	}

	@Test
	void createsGroupAndChildGroupUnderIt() throws Exception {
		service.createGroup(group(10L, "Finance", null));
		service.createGroup(group(101L, "Payroll", 10L));

		assertEquals("Finance", directory.getEntry("cn=10" + GROUPS).getAttributeValue("description"));
		assertEquals("Payroll", directory.getEntry("cn=101,cn=10" + GROUPS).getAttributeValue("description"));
	}

	@Test
	void linksUserToGroupAndChildGroup() throws Exception {
		service.createUser(user("Ali Omar", "Pw-1"));
		service.createGroup(group(20L, "Sales", null));
		service.createGroup(group(201L, "Export", 20L));

		link("Ali Omar", 20L, "Sales", null);
		link("Ali Omar", 201L, "Export", 20L);
		link("Ali Omar", 201L, "Export", 20L);

		assertTrue(directory.getEntry("cn=20" + GROUPS).hasAttributeValue("uniqueMember", "cn=Ali Omar" + USERS));
		assertEquals(1, directory.getEntry("cn=201,cn=20" + GROUPS).getAttributeValues("uniqueMember").length);
	}

	@Test
	void listsUsersAndGroups() throws Exception {
		service.createUser(user("Mona", "Pw-1"));
		service.createGroup(group(30L, "Legal", null));
		service.createGroup(group(301L, "Contracts", 30L));
		link("Mona", 301L, "Contracts", 30L);

		assertTrue(service.getUsers().contains("Mona:GRPCODE:301"));
		Map<String, String> groups = service.getGroups();
		assertEquals("30:GRPSEP:Legal:GRPSEP:Groups:GRPSEP:", groups.get("30"));
		assertEquals("301:GRPSEP:Contracts:GRPSEP:30:GRPSEP:Legal", groups.get("301"));
	}

	@Test
	void deletesUser() throws Exception {
		service.createUser(user("Rami", "Pw-1"));

		service.deleteUser("Rami");

		assertFalse(service.checkUserExist("Rami"));
	}

	/** As LDAPDTOFactory builds it from a user row. */
	private static LDAPIntegrationUser user(String name, String password) {
		LDAPIntegrationUser user = new LDAPIntegrationUser(7L, name, password);
		String[] names = name.split(" ");
		user.setFName(names[0]);
		user.setLName(names[names.length - 1]);
		user.setCivilId(28001010101L);
		return user;
	}

	/** Keeps the group row as GroupBO.add would, and builds its DTO as LDAPDTOFactory does. */
	private static LDAPIntegrationGroup group(Long code, String name, Long parentCode) {
		Group row = new Group();
		row.setCode(code);
		row.setName(name);
		row.setParentCode(parentCode);
		GROUP_ROWS.put(code, row);
		LDAPIntegrationGroup group = new LDAPIntegrationGroup(code, name);
		group.setParentCode(parentCode);
		return group;
	}

	private static void link(String userName, Long code, String groupName, Long parentCode) throws Exception {
		LDAPIntegrationUserGroup userGroup = new LDAPIntegrationUserGroup();
		userGroup.setUser(user(userName, null));
		LDAPIntegrationGroup group = new LDAPIntegrationGroup(code, groupName);
		group.setParentCode(parentCode);
		userGroup.setGroup(group);
		service.linkUserToGroup(userGroup);
	}

	/**
	 * Stands in for the database behind GroupBO (another part's work): its GroupDAO answers
	 * getByPK from GROUP_ROWS.
	 */
	public static class GroupRows implements DAOManager {

		public DAOObject getObject(Class<?> objectInterface) {
			return (DAOObject) Proxy.newProxyInstance(objectInterface.getClassLoader(), new Class<?>[] {objectInterface},
					(proxy, method, args) -> {
						if (!method.getName().equals("getByPK"))
							throw new UnsupportedOperationException(method.getName());
						return GROUP_ROWS.get(args[1]);
					});
		}

		public DAOExceptionWrapper getExceptionWrapper(String name) {
			throw new UnsupportedOperationException();
		}

		public DAOContext getContext(String name) {
			throw new UnsupportedOperationException();
		}

		public DAOContextState getContextState(DAOContext context, boolean createIt) {
			throw new UnsupportedOperationException();
		}

		public void removeContextState(DAOContext context) {
		}

		public void removeState() {
		}

		public void initialize(FactoryInstanceConfig factoryInstanceConfig) {
		}

		public void terminate() {
		}
	}
}
