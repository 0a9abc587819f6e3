/*
 * Tests the directory side of the service against an in-memory LDAP server, checking each result
 * both through the service and by reading the entries straight from the directory. start brings up
 * the directory, takes the service from the factory and adds the parent group, so it must run
 * before any test. The directory, service and parent group are shared by every test, and entries
 * persist between tests. That is why each test uses its own user names and its own child group
 * number. The helpers build DTOs the way the service expects them and assemble the DNs that the
 * assertions look up.
 */
package com.ellavel.sec.oidintegration.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.SecFactoryExtension;
import com.ellavel.sec.business.bo.GroupBO;
import com.ellavel.sec.business.entity.Group;
import com.ellavel.sec.ldapintegration.dto.LDAPDTOFactory;
import com.ellavel.sec.ldapintegration.dto.LDAPIntegrationGroup;
import com.ellavel.sec.ldapintegration.dto.LDAPIntegrationUser;
import com.ellavel.sec.ldapintegration.dto.LDAPIntegrationUserGroup;
import com.ellavel.sec.ldapintegration.exceptions.LDAPUserCreationException;
import com.ellavel.sec.ldapintegration.exceptions.LDAPUserUpdateException;
import com.ellavel.sec.ldapintegration.service.LDAPIntegrationService;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;

import directory.DirectoryServer;

import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The directory jobs of the BOs, through the manager the program's factory file hands out, on the
 * in-memory directory where that file looks for it. The groups hang under a group of the run's own,
 * which GroupBO adds to the database (and, through the manager, to the directory) under the seed's 1.
 */
@ExtendWith(SecFactoryExtension.class)
class OIDIntegrationManagerTest {

	/**
	 * Appended to "cn=" plus a user name to form that user's DN, e.g. "cn=Sara
	 * Ali,cn=Users,dc=security,dc=local".
	 */
	private static final String USERS = ",cn=Users,dc=security,dc=local";
	/**
	 * The DN of group 1's entry; group entries nest below it by code, built with dn().
	 */
	private static final String GROUPS = "cn=1,cn=Groups,dc=security,dc=local";

	/**
	 * Shared by all tests and never reset between them, so entries created by one test stay
	 * visible to the others.
	 */
	private static InMemoryDirectoryServer directory;
	private static LDAPIntegrationService service;
	private static Group parent;

	@BeforeAll
	static void start() throws Exception {
		directory = DirectoryServer.start(DirectoryServer.PORT, DirectoryServer.SEED);
		service = Factory.getImplInstance(LDAPIntegrationService.class);
		parent = new Group();
		parent.setParentCode(1L);
		// The suffix is nanoTime modulo 10^9 in base 36, so the name changes from run to run; e.g.
		// 123456789 gives "21i3v9".
		parent.setName("Directory " + Long.toString(System.nanoTime() % 1_000_000_000L, 36));
		parent.setViewAll(0L);
		// The tests rely on this call setting the parent's code, which they read through getCode()
		// without ever setting it, and on it creating the parent's directory entry.
		GroupBO.getInstance().add(parent);
		// Releases the DAO manager state left behind by the add before any test runs.
		SharedUtils.getDAOManager().removeState();
	}

	@AfterAll
	static void stop() {
		directory.shutDown(true);
	}

	@Test
	void createsUser() throws Exception {
		// The helper splits the name on spaces, so "Sara Ali" gets first name Sara and last name
		// Ali, as checked below.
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

		// Only the name decides; the different password does not make the second create succeed.
		assertThrows(LDAPUserCreationException.class, () -> service.createUser(user("Omar", "Pw-2")));
	}

	@Test
	void checksPassword() throws Exception {
		service.createUser(user("Huda", "Pw-1"));

		assertTrue(service.isValidUser("Huda", "Pw-1"));
		assertFalse(service.isValidUser("Huda", "Pw-2"));
		// An unknown user yields false rather than an exception.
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
	void failsWhileTheDirectoryIsDownAndWorksOnceItIsBack() throws Exception {
		service.createUser(user("Laila", "Pw-1"));

		// The in-memory server keeps its entries while it is not listening, so Laila still exists
		// after the restart below.
		directory.shutDown(true);
		try {
			// Fails the test outright if the update hangs instead of throwing within 60 seconds.
			assertTimeoutPreemptively(Duration.ofSeconds(60),
					() -> assertThrows(LDAPUserUpdateException.class, () -> service.updateUser(user("Laila", "Pw-2"))));
		} finally {
			// In finally so that later tests, and stop, always find a listening directory.
			directory.startListening();
		}
		// The same update succeeds once the server listens again, with no new service instance.
		service.updateUser(user("Laila", "Pw-2"));
		assertTrue(service.isValidUser("Laila", "Pw-2"));
	}

	@Test
	void createsGroupAndChildGroupUnderIt() throws Exception {
		// With a parent code of 42, for example, the child gets code 421 and the DN
		// "cn=421,cn=42,cn=1,cn=Groups,dc=security,dc=local".
		LDAPIntegrationGroup child = child(1, "Payroll");

		assertEquals(parent.getName(), directory.getEntry(dn(parent.getCode(), GROUPS)).getAttributeValue("description"));
		assertEquals("Payroll", directory.getEntry(dn(child.getCode(), dn(parent.getCode(), GROUPS))).getAttributeValue("description"));
	}

	@Test
	void linksUserToGroupAndChildGroup() throws Exception {
		service.createUser(user("Ali Omar", "Pw-1"));
		LDAPIntegrationGroup child = child(2, "Export");

		link("Ali Omar", LDAPDTOFactory.getInstance().getLDAPIntegrationGroup(parent));
		link("Ali Omar", child);
		// Linking the same user a second time must not add a second member value; the assertion
		// below expects exactly one.
		link("Ali Omar", child);

		// The member value is the user's full DN, not the bare name.
		assertTrue(directory.getEntry(dn(parent.getCode(), GROUPS)).hasAttributeValue("uniqueMember", "cn=Ali Omar" + USERS));
		assertEquals(1, directory.getEntry(dn(child.getCode(), dn(parent.getCode(), GROUPS))).getAttributeValues("uniqueMember").length);
	}

	@Test
	void listsUsersAndGroups() throws Exception {
		service.createUser(user("Mona", "Pw-1"));
		LDAPIntegrationGroup child = child(3, "Contracts");
		link("Mona", child);

		// Each user entry reads "name:GRPCODE:groupCode".
		assertTrue(service.getUsers().contains("Mona:GRPCODE:" + child.getCode()));
		Map<String, String> groups = service.getGroups();
		// Each value is code, name, then two further fields, joined by ":GRPSEP:"; for seed group
		// 1 these are "Groups" and an empty string.
		assertEquals("1:GRPSEP:Ministry:GRPSEP:Groups:GRPSEP:", groups.get("1"));
		// For example, child 421 under parent 42 named "Directory x" gives
		// "421:GRPSEP:Contracts:GRPSEP:42:GRPSEP:Directory x".
		assertEquals(child.getCode() + ":GRPSEP:Contracts:GRPSEP:" + parent.getCode() + ":GRPSEP:" + parent.getName(),
				groups.get(child.getCode().toString()));
	}

	@Test
	void deletesUser() throws Exception {
		service.createUser(user("Rami", "Pw-1"));

		service.deleteUser("Rami");

		assertFalse(service.checkUserExist("Rami"));
	}

	/**
	 * For example, dn(421, "cn=42,cn=1,...") gives "cn=421,cn=42,cn=1,...".
	 */
	private static String dn(Long code, String parentDN) {
		return "cn=" + code + "," + parentDN;
	}

	/** As LDAPDTOFactory builds it from a user row. */
	private static LDAPIntegrationUser user(String name, String password) {
		// Every user gets the same code 7; only the name tells the users apart.
		LDAPIntegrationUser user = new LDAPIntegrationUser(7L, name, password);
		// A one-word name such as "Omar" becomes both the first and the last name.
		String[] names = name.split(" ");
		user.setFName(names[0]);
		user.setLName(names[names.length - 1]);
		user.setCivilId(28001010101L);
		return user;
	}

	/** A group of the directory only, under the run's database group. */
	private static LDAPIntegrationGroup child(int number, String name) throws Exception {
		// The code is parent code times ten plus number, so numbers 1 to 9 keep each test's child
		// distinct under the shared parent.
		LDAPIntegrationGroup group = new LDAPIntegrationGroup(parent.getCode() * 10 + number, name);
		group.setParentCode(parent.getCode());
		service.createGroup(group);
		return group;
	}

	private static void link(String userName, LDAPIntegrationGroup group) throws Exception {
		LDAPIntegrationUserGroup userGroup = new LDAPIntegrationUserGroup();
		// The user is built with a null password; only its name is used to link it.
		userGroup.setUser(user(userName, null));
		userGroup.setGroup(group);
		service.linkUserToGroup(userGroup);
	}
}
