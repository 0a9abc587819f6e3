/*
 * Checks adding, finding, searching, tree loading, excluding and the guards on names and protected
 * codes, on groups created under the seed's group 10 or the fixture's top branch. The first test
 * builds a two-level tree under 10 and follows it through the parent chain, work center, directory
 * entries, rename, search and tree loading. It ends by deleting the whole tree through the loaded
 * root. The other tests make their groups with the fixture's group helper.
 */
package com.ellavel.sec.business.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellavel.sec.business.dto.SearchGroupsDTO;
import com.ellavel.sec.business.entity.Group;
import com.ellavel.sec.business.exceptions.GroupCodeRequiredException;
import com.ellavel.sec.business.exceptions.GroupNameExistsException;
import com.ellavel.sec.business.exceptions.GroupNameRequiredException;
import com.ellavel.sec.business.exceptions.NotAllowedOperationException;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Groups through GroupBO on the private MariaDB: the seed's group 10 holds work center 1 of
 * ministry 1.
 */
class GroupBOTest extends GroupsFixture {

	private final GroupBO groupBO = GroupBO.getInstance();

	@Test
	void addsUpdatesSearchesAndDeletesATree() throws Exception {
		Group top = new Group();
		top.setParentCode(10L);
		top.setName("Top " + RUN);
		top.setViewAll(0L);
		// Adding stores the group and sets its generated code on the object, and the child then
		// uses that code as its parent.
		groupBO.addNonHireachy(top);
		Group child = new Group();
		child.setParentCode(top.getCode());
		child.setName("Child " + RUN);
		child.setViewAll(0L);
		groupBO.addNonHireachy(child);

		// codes grow in the parent's branch: its first two digits
		assertTrue(top.getCode().toString().startsWith("10") && child.getCode().toString().startsWith("10"));
		// The parent chain runs from the child up to the root: child, top, the seed's 10, then 1.
		assertEquals(Arrays.asList(child.getCode(), top.getCode(), 10L, 1L), groupBO.getParentsCodeList(child.getCode()));
		// The work center comes back as text; child resolves to work center 1 through its ancestor
		// 10.
		assertEquals("1", UserGroupBO.getInstance().getGroupWorkCenter(child.getCode()));
		// and their directory entries under the seed's 10 and 1
		assertNotNull(directory.getEntry("cn=" + child.getCode() + ",cn=" + top.getCode() + ",cn=10,cn=1,cn=Groups,dc=security,dc=local"));

		child.setName("Renamed " + RUN);
		groupBO.update(child);
		assertEquals(child.getName(), groupBO.getByPK(Group.class, child.getCode()).getName());

		SearchGroupsDTO search = new SearchGroupsDTO();
		search.setStartParentCode(top.getCode());
		search.setGroupName("Renamed " + RUN);
		search.setStartIndex(1);
		search.setRowCount(10);
		// The search starts at top and matches the new name, so it finds only child.
		List<Group> found = groupBO.search(search, Group.class, 10L);
		assertEquals(1, found.size());
		assertEquals(Long.valueOf(1L), groupBO.getSearchCount(search, 10L));

		Group tree = groupBO.getTree(Group.class, top.getCode());
		assertEquals(child.getCode(), tree.getSubGroups().get(0).getCode());
		groupBO.fillFirstLevelTree(Group.class, top, 10L);
		assertEquals(child.getCode(), top.getSubGroups().get(0).getCode());

		// Deleting the loaded tree removes top and child together, after which the work center
		// lookup gives an empty string.
		groupBO.delete(tree);
		assertNull(groupBO.getByPK(Group.class, top.getCode()));
		assertNull(groupBO.getByPK(Group.class, child.getCode()));
		assertEquals("", UserGroupBO.getInstance().getGroupWorkCenter(child.getCode()));
	}

	@Test
	void anExcludedGroupIsLeftOutOfTheExcludingGroupsTree() throws Exception {
		Group loggedIn = group(top, "Excluding");
		Group parent = group(top, "Parent");
		Group excluded = group(parent.getCode(), "Excluded");
		DataExceptionBO.getInstance().excludeGroup(loggedIn.getCode(), excluded.getCode());

		// Seen from loggedIn, parent's only child is the excluded group, so no sub-group list is
		// filled. Seen from top, that child is listed.
		groupBO.fillFirstLevelTree(Group.class, parent, loggedIn.getCode());
		assertNull(parent.getSubGroups());
		groupBO.fillFirstLevelTree(Group.class, parent, top);
		assertEquals(excluded.getCode(), parent.getSubGroups().get(0).getCode());
		// An exclusion without the excluding group's code is refused.
		assertThrows(GroupCodeRequiredException.class, () -> DataExceptionBO.getInstance().excludeGroup(null, excluded.getCode()));
	}

	@Test
	void refusesMissingOrTakenNamesAndProtectedCodes() throws Exception {
		Group group = group(top, "Taken");
		Group same = new Group();
		same.setParentCode(top);
		// The padded copy of a taken name is refused as taken, and an all-space name as missing.
		same.setName(" " + group.getName() + " ");
		assertThrows(GroupNameExistsException.class, () -> groupBO.add(same));
		same.setName("  ");
		assertThrows(GroupNameRequiredException.class, () -> groupBO.add(same));
		// New groups are refused under parents 0 and 9105, and codes 0, 92 and 9105 can be neither
		// deleted nor updated.
		for (Long parent : new Long[] {0L, 9105L}) {
			same.setParentCode(parent);
			assertThrows(NotAllowedOperationException.class, () -> groupBO.add(same));
		}
		for (Long code : new Long[] {0L, 92L, 9105L}) {
			Group protectedGroup = new Group();
			protectedGroup.setCode(code);
			assertThrows(NotAllowedOperationException.class, () -> groupBO.delete(protectedGroup));
			assertThrows(NotAllowedOperationException.class, () -> groupBO.update(protectedGroup));
		}
		// Only the named group needs removing, since none of the refused groups was stored.
		groupBO.delete(group);
	}
}
