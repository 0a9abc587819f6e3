/*
 * Exercises the UserGroupBO link life cycle: linking at an admin level, the lists and searches of
 * a group's users, transfer, deactivation, marking a user deleted, closing a user's service and
 * undoing it, moving a user to a new group under a new name, and the admin-level rules. Groups and
 * users come from GroupsFixture, so they carry the run suffix and sit under this run's top group.
 * Three groups are shared by the class, and tests that need an untouched group make their own. The
 * second argument of link, together with the link's own level, decides whether AdminLevelException
 * is thrown, as adminLevelRules shows.
 */
package com.ellavel.sec.business.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dto.SearchUsersDTO;
import com.ellavel.sec.business.entity.EmpUserGroup;
import com.ellavel.sec.business.entity.Group;
import com.ellavel.sec.business.entity.User;
import com.ellavel.sec.business.entity.UserGroup;
import com.ellavel.sec.business.entity.UserGroupPK;
import com.ellavel.sec.business.exceptions.AdminLevelException;
import com.ellavel.sec.business.exceptions.AdminLevelRequiredException;
import com.ellavel.sec.business.exceptions.UserGroupAlreadyExpiredException;
import com.ellavel.sec.ldapintegration.service.LDAPIntegrationService;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * User-group links through UserGroupBO on the private MariaDB, in two groups under a parent of
 * their own.
 */
class UserGroupBOTest extends GroupsFixture {

	private static Group parent;
	private static Group first;
	private static Group second;

	private final UserGroupBO userGroupBO = UserGroupBO.getInstance();

	@BeforeAll
	static void groups() throws Exception {
		// JUnit runs the superclass's @BeforeAll first, so top is already set here.
		parent = group(top, "Links");
		first = group(parent.getCode(), "First");
		second = group(parent.getCode(), "Second");
		// Ends this thread's DAO manager state after the groups are made, as the fixture does
		// after its own setup.
		SharedUtils.getDAOManager().removeState();
	}

	@Test
	void linksListsTransfersAndLocks() throws Exception {
		User user = user("link");
		// The user is linked to first at admin level 2, with 1 as the second argument.
		userGroupBO.link(link(first.getCode(), user, 2L), 1L);
		assertEquals(first.getCode(), userGroupBO.getUserGroups(Group.class, user.getCode()).get(0).getCode());

		assertEquals(1, userGroupBO.getGroupUsers(UserGroup.class, User.class, first.getCode(), null, null, null, 10L).size());
		// Searching by the upper-cased name still finds the user, so the name match ignores case.
		List<EmpUserGroup> found = userGroupBO.searchUsers(EmpUserGroup.class, User.class, first.getCode(), null,
				user.getUserName().toUpperCase(), 2L, null, null, 10L);
		assertEquals(user.getCode(), found.get(0).getUser().getCode());
		SearchUsersDTO search = new SearchUsersDTO();
		search.setGroupCode(parent.getCode());
		search.setName(user.getUserName());
		// Searching from parent finds a user linked only to its child first, so this search covers
		// the group's subtree.
		assertEquals(1, userGroupBO.getUsersInGroup(search).size());
		assertEquals(1, userGroupBO.getGroupUsersTreeForLink(UserGroup.class, User.class, search, null, null, true).size());
		assertEquals("1", userGroupBO.getMaxUserNameForGrp(first.getCode(), 0));

		// transfer: the old link expires today, locked, and the new one is the user's only group
		userGroupBO.transfer(new UserGroupPK(first.getCode(), user.getCode()), link(second.getCode(), user, 0L), 1L);
		// Only the new link is listed, because getUserGroups leaves out the locked, expired one.
		List<Group> groups = userGroupBO.getUserGroups(Group.class, user.getCode());
		assertEquals(1, groups.size());
		assertEquals(second.getCode(), groups.get(0).getCode());
		UserGroup old = userGroupBO.getByPK(UserGroup.class, new UserGroupPK(first.getCode(), user.getCode()));
		assertEquals(Long.valueOf(1L), old.getLocked());
		// Compared as strings so only the day matters, whatever the stored date's type.
		assertEquals(SharedUtils.getSqlDateOnly().toString(), old.getActualExpiryDate().toString());
		assertThrows(UserGroupAlreadyExpiredException.class,
				() -> userGroupBO.deactivate(new UserGroupPK(first.getCode(), user.getCode())));

		// deleted: every link locked and expired
		userGroupBO.updateUserDeleted(user.getCode(), 1L, SharedUtils.getSqlDateOnly());
		// Every link is now locked and expired, so the list is empty, yet the rows remain and can
		// be read by key.
		assertTrue(userGroupBO.getUserGroups(Group.class, user.getCode()).isEmpty());
		assertEquals(Long.valueOf(1L), userGroupBO.getByPK(UserGroup.class, new UserGroupPK(second.getCode(), user.getCode())).getLocked());
	}

	@Test
	void endsServiceAndUndoesIt() throws Exception {
		// The fixture gives the user a civil id of its own, so the civil-id lookups below reach
		// this user alone.
		User user = user("eos");
		Group group = group(parent.getCode(), "Eos");
		userGroupBO.link(link(group.getCode(), user, 0L), 1L);
		LDAPIntegrationService directory = Factory.getImplInstance(LDAPIntegrationService.class);

		// Closing by civil id marks the user deleted and removes its directory entry. The undo
		// needs the group to link back to, and restores both.
		userGroupBO.closeUserEos(user.getCivilNo());
		assertTrue(UserBO.getInstance().getByPK(User.class, user.getCode()).isDeleted());
		assertFalse(directory.checkUserExist(user.getUserName()));

		userGroupBO.undoCloseUserEos(user.getCivilNo(), group.getCode());
		assertFalse(UserBO.getInstance().getByPK(User.class, user.getCode()).isDeleted());
		assertTrue(directory.checkUserExist(user.getUserName()));
	}

	@Test
	void movesUserToNewGroupUnderANewName() throws Exception {
		User user = user("mov");
		Group from = group(parent.getCode(), "From");
		Group to = group(parent.getCode(), "To");
		userGroupBO.link(link(from.getCode(), user, 0L), 1L);

		// The move marks the old user deleted and returns the name of a new user, who is linked to
		// the target group.
		String newName = userGroupBO.movUserToNewGroup(user.getCivilNo(), from.getCode(), to.getCode());

		assertTrue(UserBO.getInstance().getByPK(User.class, user.getCode()).isDeleted());
		User moved = UserBO.getInstance().getByUserName(User.class, newName);
		assertEquals(to.getCode(), userGroupBO.getUserGroups(Group.class, moved.getCode()).get(0).getCode());
	}

	@Test
	void transferToAGroupWhereTheUserIsSuperAdminKeepsThatLink() throws Exception {
		User user = user("super");
		Group from = group(parent.getCode(), "Super from");
		Group to = group(parent.getCode(), "Super to");
		userGroupBO.link(link(from.getCode(), user, 0L), 1L);
		// The user already holds the target group at super-admin level, while the transfer asks
		// for level 0.
		userGroupBO.link(link(to.getCode(), user, UserGroup.GROUP_SUPER_ADMIN_LEVEL), 1L);

		userGroupBO.transfer(new UserGroupPK(from.getCode(), user.getCode()), link(to.getCode(), user, 0L), 1L);
		// the end of a request rolls back what is left open
		SharedUtils.getDAOManager().removeState();

		// Read after the request state is dropped, so they show only what transfer itself
		// committed: one group, with the super-admin level kept.
		List<Group> groups = userGroupBO.getUserGroups(Group.class, user.getCode());
		assertEquals(1, groups.size());
		assertEquals(to.getCode(), groups.get(0).getCode());
		assertEquals(UserGroup.GROUP_SUPER_ADMIN_LEVEL,
				userGroupBO.getByPK(UserGroup.class, new UserGroupPK(to.getCode(), user.getCode())).getAdminLevel());
	}

	@Test
	void aLinkValidUntilTodayIsActiveAllDay() throws Exception {
		User user = user("today");
		Group group = group(parent.getCode(), "Today");
		UserGroup link = link(group.getCode(), user, 0L);
		// With the valid-until date set to today, the link still counts as active, so the date
		// bound includes the whole of today.
		link.setValidUntilDate(SharedUtils.getSqlDateOnly());
		userGroupBO.link(link, 1L);

		assertEquals(group.getCode(), userGroupBO.getUserGroups(Group.class, user.getCode()).get(0).getCode());
		UserGroupPK pk = new UserGroupPK(group.getCode(), user.getCode());
		assertTrue(userGroupBO.getByPK(UserGroup.class, pk).isActive());
		// Deactivating a link that is still valid locks it.
		userGroupBO.deactivate(pk);
		assertEquals(Long.valueOf(1L), userGroupBO.getByPK(UserGroup.class, pk).getLocked());
	}

	@Test
	void adminLevelRules() throws Exception {
		User user = user("admin");
		UserGroup link = link(first.getCode(), user, null);
		// A null admin level is refused before any other check.
		assertThrows(AdminLevelRequiredException.class, () -> userGroupBO.link(link, 1L));
		link.setAdminLevel(1L);
		// Level 1 with 2 as the second argument is refused and nothing is stored, as the admin
		// count of 0 then shows.
		assertThrows(AdminLevelException.class, () -> userGroupBO.link(link, 2L));
		assertEquals(Long.valueOf(0L), userGroupBO.getGroupAdminsCount(first.getCode()));
		userGroupBO.link(link, 1L);
		// getGroupAdminsCount counts the link just added at level 1.
		assertEquals(Long.valueOf(1L), userGroupBO.getGroupAdminsCount(first.getCode()));
		// a plain user may be given by any admin
		link.setGroupCode(second.getCode());
		link.setAdminLevel(UserGroup.GROUP_NOT_ADMIN_LEVEL);
		userGroupBO.link(link, 3L);
		assertEquals(2, userGroupBO.getUserGroups(Group.class, user.getCode()).size());
	}
}
