/*
 * Runs against the database that SecFactoryExtension sets up. newApplication inserts an
 * application through ApplicationBO. The tests read rows back, query the group and module trees
 * from seeded codes, and check that a failing module delete leaves the child row in place. The
 * last test runs GroupDAOTest's main in a separate JVM and inspects what it printed.
 */
package com.ellavel.sec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.bo.ApplicationBO;
import com.ellavel.sec.business.bo.ModuleBO;
import com.ellavel.sec.business.dao.GroupDAO;
import com.ellavel.sec.business.dao.GroupFunctionDAO;
import com.ellavel.sec.business.dao.ModuleDAO;
import com.ellavel.sec.business.dao.test.GroupDAOTest;
import com.ellavel.sec.business.entity.Application;
import com.ellavel.sec.business.entity.Group;
import com.ellavel.sec.business.entity.GroupFunction;
import com.ellavel.sec.business.entity.Module;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The data layer on the private MariaDB: Factory, DAO manager, context, connection and entity
 * manager into the mysql DAOs, the prepare procedures' trees, and BaseBO's transactions.
 */
@ExtendWith(SecFactoryExtension.class)
class DatabaseTest {

	/**
	 * Only the name varies between callers. The test below relies on add filling in the code on
	 * this same object.
	 */
	private static Application newApplication(String name) throws DAOException {
		Application app = new Application();
		app.setName(name);
		app.setAbbreviation("T");
		app.setOwner("tests");
		app.setUnderDevelopment(1L);
		ApplicationBO.getInstance().add(app);
		return app;
	}

	/**
	 * Collecting into a set makes the assertions ignore the order of the returned rows.
	 */
	private static <T> Set<Long> codes(List<T> list, java.util.function.Function<T, Long> code) {
		return list.stream().map(code).collect(Collectors.toSet());
	}

	@Test
	void addsAnApplicationAndReadsItBack() throws DAOException {
		Application app = newApplication("Reports");
		assertNotNull(app.getCode());

		Application read = ApplicationBO.getInstance().getByPK(Application.class, app.getCode());
		assertEquals("Reports", read.getName());
		assertEquals("tests", read.getOwner());
		assertEquals(1L, read.getUnderDevelopment());
	}

	@Test
	void prepareProceduresBuildTheTrees() throws DAOException {
		// getObject returns a general DAO object, so it is cast to the DAO interface asked for.
		GroupDAO groupDAO = (GroupDAO) SharedUtils.getDAOManager().getObject(GroupDAO.class);
		// a group and its descendants (seed: 11 > 110)
		assertEquals(Set.of(11L, 110L), codes(groupDAO.getTree(Group.class, 11L), Group::getCode));
		// the count leaves the group itself out
		assertEquals(1, groupDAO.getTotalChildGroupsCount(11L, null));

		ModuleDAO moduleDAO = (ModuleDAO) SharedUtils.getDAOManager().getObject(ModuleDAO.class);
		// a module and its ancestors (seed: 1 > 2)
		assertEquals(Set.of(1L, 2L), codes(moduleDAO.getParentsTree(Module.class, 2L), Module::getCode));
	}

	/**
	 * A parent and a child module are added under a new application, and the grant added below
	 * then makes the parent's delete fail.
	 */
	@Test
	void aFailedDeleteIsRolledBack() throws Exception {
		Application app = newApplication("Rollback");
		Module parent = new Module();
		parent.setName("Parent");
		parent.setApplicationCode(app.getCode());
		ModuleBO.getInstance().add(parent);
		Module child = new Module();
		child.setName("Child");
		child.setApplicationCode(app.getCode());
		child.setParentCode(parent.getCode());
		ModuleBO.getInstance().add(child);

		// a grant on the parent makes its own delete fail after its children are gone
		GroupFunction grant = new GroupFunction();
		grant.setGroupCode(10L);
		grant.setGrantedModuleCode(parent.getCode());
		((GroupFunctionDAO) SharedUtils.getDAOManager().getObject(GroupFunctionDAO.class)).add(grant);

		// Listing the child as a sub-module makes the BO delete it before the parent, so the
		// child's removal must be undone when the parent's delete fails.
		parent.setSubModules(List.of(child));
		assertThrows(DAOException.class, () -> ModuleBO.getInstance().delete(parent));

		ModuleDAO moduleDAO = (ModuleDAO) SharedUtils.getDAOManager().getObject(ModuleDAO.class);
		// The child row is still there, which shows that its delete was rolled back with the
		// parent's failure.
		assertNotNull(moduleDAO.getByPK(Module.class, child.getCode()));
	}

	@Test
	void driverRunsAgainstTheDefaultFactoryFile() throws Exception {
		// Empty standard input is passed in, and Programs.run already asserts that the process
		// exits with status 0.
		String printed = Programs.run(GroupDAOTest.class, "");

		// The output must show Factory initialisation and at least one Group printed in its
		// default form. The whole output is the failure message.
		assertTrue(printed.contains("Initializing Factory") && printed.contains("entity.Group@"), printed);
		// No stack-trace frame lines, which begin with a tab and 'at ', may appear.
		assertFalse(printed.contains("\tat "), printed);
	}
}
