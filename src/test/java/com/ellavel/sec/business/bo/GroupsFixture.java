package com.ellavel.sec.business.bo;

import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.SecFactoryExtension;
import com.ellavel.sec.business.entity.Group;
import com.ellavel.sec.business.entity.User;
import com.ellavel.sec.business.entity.UserGroup;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import directory.DirectoryServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Base of the BO tests of groups, links and functions: the program's factory on the private
 * MariaDB and the in-memory directory where the factory file looks for it; the groups, users and
 * links of the tests, named unique to the run, the groups under a top group of the test class's
 * own (under the seed's root 1), so that the seed's trees stay as they are.
 */
@ExtendWith(SecFactoryExtension.class)
abstract class GroupsFixture {

	static final String RUN = Long.toString(System.nanoTime() % 1_000_000_000L, 36);

	static Long top;

	static InMemoryDirectoryServer directory;

	@BeforeAll
	static void startDirectory() throws Exception {
		directory = DirectoryServer.start(DirectoryServer.PORT, DirectoryServer.SEED);
		top = group(1L, "Tests").getCode();
		SharedUtils.getDAOManager().removeState();
	}

	@AfterAll
	static void stopDirectory() {
		directory.shutDown(true);
	}

	static Group group(Long parentCode, String name) throws Exception {
		Group group = new Group();
		group.setParentCode(parentCode);
		group.setName(name + " " + RUN);
		group.setViewAll(0L);
		GroupBO.getInstance().add(group);
		return group;
	}

	/** A user with a civil id of its own, in the database and the directory. */
	static User user(String name) throws Exception {
		User user = new User();
		user.setUserName(name + RUN);
		user.setCivilNo(System.nanoTime() % 100_000_000_000L);
		return UserBO.getInstance().add(user);
	}

	static UserGroup link(Long groupCode, User user, Long adminLevel) {
		UserGroup userGroup = new UserGroup();
		userGroup.setGroupCode(groupCode);
		userGroup.setUserCode(user.getCode());
		userGroup.setUser(user);
		userGroup.setAdminLevel(adminLevel);
		userGroup.setLocked(0L);
		userGroup.setPriority("1");
		userGroup.setValidFromDate(SharedUtils.getSqlDateOnly());
		return userGroup;
	}
}
