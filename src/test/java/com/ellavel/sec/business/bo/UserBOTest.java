/*
 * Exercises UserBO against the database and an in-memory LDAP directory started once for the
 * class. It covers adding users, name checks, lookups, civil id change, marking deleted and
 * undoing it, password reset, login and password change. Tests that change data make their own
 * user through add(), with a nanoTime suffix on the name. The seeded users admin and clerk are
 * only read. Directory state is checked through the LDAPIntegrationService that the Factory hands
 * out.
 */
package com.ellavel.sec.business.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellavel.common.factory.Factory;
import com.ellavel.sec.SecFactoryExtension;
import com.ellavel.sec.business.entity.User;
import com.ellavel.sec.business.entity.UserGroup;
import com.ellavel.sec.business.exceptions.InvalidUserOrPasswordException;
import com.ellavel.sec.business.exceptions.LockedUserException;
import com.ellavel.sec.business.exceptions.NewPasswordRequiredException;
import com.ellavel.sec.business.exceptions.OldPasswordRequiredException;
import com.ellavel.sec.business.exceptions.PasswordExpiredException;
import com.ellavel.sec.business.exceptions.UserNameExistsException;
import com.ellavel.sec.business.exceptions.UserNameRequiredException;
import com.ellavel.sec.business.exceptions.WrongPasswordException;
import com.ellavel.sec.ldapintegration.service.LDAPIntegrationService;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import directory.DirectoryServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The user, login and password jobs through UserBO, on the private MariaDB and the directory the
 * program's factory file points at.
 */
@ExtendWith(SecFactoryExtension.class)
class UserBOTest {

	/**
	 * Kept so stopDirectory can shut down the same server that startDirectory started.
	 */
	private static InMemoryDirectoryServer directory;

	@BeforeAll
	static void startDirectory() throws Exception {
		// Started before any test, because adding a user also writes a directory entry, as the
		// first test asserts.
		directory = DirectoryServer.start(DirectoryServer.PORT, DirectoryServer.SEED);
	}

	@AfterAll
	static void stopDirectory() {
		// The true argument also closes connections still open to the server.
		directory.shutDown(true);
	}

	/**
	 * The nanoTime suffix makes each name unique. Unlike GroupsFixture.user, no civil id is set.
	 */
	private static User add(String prefix) throws Exception {
		User user = new User();
		user.setUserName(prefix + System.nanoTime());
		return UserBO.getInstance().add(user);
	}

	/**
	 * Looked up through the Factory on each call, so the test checks the same directory service
	 * the BO uses.
	 */
	private static LDAPIntegrationService directoryService() {
		return Factory.getImplInstance(LDAPIntegrationService.class);
	}

	@Test
	void addsUserWithExpiredResetPasswordAndDirectoryEntry() throws Exception {
		// A new user can sign in to the directory with the initial password, yet login through
		// UserBO refuses it as expired. So add stores the password and also marks it to be
		// changed.
		User user = add("sara");

		assertNotNull(user.getCode());
		assertThrows(PasswordExpiredException.class, () -> UserBO.getInstance().login(User.class, user.getUserName(), "cafter"));
		assertTrue(directoryService().isValidUser(user.getUserName(), "cafter"));
	}

	@Test
	void refusesMissingOrTakenName() {
		User blank = new User();
		// A name of spaces counts as missing, so the check looks past whitespace.
		blank.setUserName("  ");
		assertThrows(UserNameRequiredException.class, () -> UserBO.getInstance().add(blank));

		User taken = new User();
		// "admin" is a seeded user, so a second user of that name is refused.
		taken.setUserName("admin");
		assertThrows(UserNameExistsException.class, () -> UserBO.getInstance().add(taken));
	}

	@Test
	void getsByCodeAndByName() throws Exception {
		assertEquals("admin", UserBO.getInstance().getByPK(User.class, 1L).getUserName());
		assertEquals(2L, UserBO.getInstance().getByUserName(User.class, "clerk").getCode());
	}

	@Test
	void updatesCivilId() throws Exception {
		User user = add("omar");

		// The civil id is changed by user name and read back by code.
		UserBO.getInstance().changeCivilId(user.getUserName(), 290010100009L);

		assertEquals(290010100009L, UserBO.getInstance().getByPK(User.class, user.getCode()).getCivilNo());
	}

	@Test
	void deletesUndoesDeleteAndRemoves() throws Exception {
		UserBO users = UserBO.getInstance();
		User user = add("huda");

		// Marking a user deleted also locks it: locked becomes 1.
		users.updateUserDeleted(user.getCode(), 1L);
		User deleted = users.getByPK(User.class, user.getCode());
		assertTrue(deleted.isDeleted());
		assertEquals(1L, deleted.getLocked());

		// UndoDelete takes a UserGroup that carries the user, and clears both the deleted flag and
		// the lock.
		UserGroup link = new UserGroup();
		link.setUser(deleted);
		users.UndoDelete(link);
		User restored = users.getByPK(User.class, user.getCode());
		assertFalse(restored.isDeleted());
		assertEquals(0L, restored.getLocked());

		// delete removes the row itself, so getByPK then returns null.
		users.delete(user.getCode());
		assertNull(users.getByPK(User.class, user.getCode()));
	}

	@Test
	void logsInWithResetPasswordAndRefusesWrongOrLocked() throws Exception {
		UserBO users = UserBO.getInstance();
		User user = add("nour");
		// resetPassword sets the password in both places checked below: the BO's login and the
		// directory.
		users.resetPassword(user.getCode(), "Pw-1");

		assertEquals(user.getCode(), users.login(User.class, user.getUserName(), "Pw-1").getCode());
		assertTrue(directoryService().isValidUser(user.getUserName(), "Pw-1"));
		assertThrows(InvalidUserOrPasswordException.class, () -> users.login(User.class, user.getUserName(), "Pw-2"));

		// Because marking deleted also locks, even the right password now raises
		// LockedUserException.
		users.updateUserDeleted(user.getCode(), 1L);
		assertThrows(LockedUserException.class, () -> users.login(User.class, user.getUserName(), "Pw-1"));
	}

	@Test
	void changesPasswordWhenTheDirectoryAcceptsTheOldOne() throws Exception {
		UserBO users = UserBO.getInstance();
		User user = add("ali");
		String name = user.getUserName();
		users.resetPassword(user.getCode(), "Pw-1");

		// A blank old password counts as missing, and so does a null new one. Each case raises its
		// own exception before any password is compared.
		assertThrows(OldPasswordRequiredException.class, () -> users.changePassword(User.class, name, " ", "Pw-2"));
		assertThrows(NewPasswordRequiredException.class, () -> users.changePassword(User.class, name, "Pw-1", null));
		assertThrows(WrongPasswordException.class, () -> users.changePassword(User.class, name, "Pw-9", "Pw-2"));

		// Once the old password is accepted, the new one works in both login and the directory.
		users.changePassword(User.class, name, "Pw-1", "Pw-2");

		assertNotNull(users.login(User.class, name, "Pw-2"));
		assertTrue(directoryService().isValidUser(name, "Pw-2"));
	}
}
