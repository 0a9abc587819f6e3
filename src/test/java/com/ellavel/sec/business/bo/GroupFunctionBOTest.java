/*
 * Checks granting, copying and revoking of application, module and object functions for groups
 * made under the fixture's top branch. Each test sets up grants with grantAll, reads them back
 * through the isGranted checks and the tree queries, and expects the BO to refuse three things: a
 * copy onto a group that already has privileges, a copy from a group with none, and a revoke that
 * would leave granted modules or objects behind. module builds a Module that carries only a code,
 * which is all the grant and revoke calls here take from it.
 */
package com.ellavel.sec.business.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.Group;
import com.ellavel.sec.business.entity.Module;
import com.ellavel.sec.business.exceptions.ApplicationHasGrantedModulesException;
import com.ellavel.sec.business.exceptions.ModuleHasGrantedObjectsException;
import com.ellavel.sec.business.exceptions.NoPrivilegesExistsException;
import com.ellavel.sec.business.exceptions.PrivilegesAlreadyExistsException;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Functions granted to groups through GroupFunctionBO on the private MariaDB, over the seed's
 * application 1 (main module 1, module 2 under it, page object 1 in module 2 with its button 2).
 * The grants come from the root group 1 and its user 1 unless a case says otherwise.
 */
class GroupFunctionBOTest extends GroupsFixture {

	private final GroupFunctionBO groupFunctionBO = GroupFunctionBO.getInstance();

	@Test
	void grantsCopiesAndRevokes() throws Exception {
		Long group = group(top, "Grants").getCode();
		// Modules 1 and 2 are both granted, so the granted tree has Main with module 2 below it.
		grantAll(group, 1L, 2L);

		assertTrue(groupFunctionBO.isGrantedApplication(group, 1L) && groupFunctionBO.isGrantedModule(group, 2L)
				&& groupFunctionBO.isGrantedObject(group, 1L));
		List<Module> tree = groupFunctionBO.getGrantedModulesTreeInApplication(Module.class, group, 1L, 1L, 1L);
		assertEquals(2L, tree.get(0).getSubModules().get(0).getCode());
		assertEquals(1L, groupFunctionBO.getGrantedObjectsInModule(BsnObject.class, group, 2L, 1L, 1L).get(0).getCode());
		assertEquals(2L, groupFunctionBO.getGrantedSubObjectsTreeInObject(BsnObject.class, group, 1L).get(0).getCode());

		Long copy = group(top, "Copy").getCode();
		// copy receives what group holds. A second copy onto it is refused, and so is a copy from
		// a group that holds nothing.
		assertTrue(groupFunctionBO.copyGroupPrivileges(group, copy, 1L, 1L));
		assertTrue(groupFunctionBO.isGrantedModule(copy, 1L) && groupFunctionBO.isGrantedObject(copy, 1L));
		assertThrows(PrivilegesAlreadyExistsException.class, () -> groupFunctionBO.copyGroupPrivileges(group, copy, 1L, 1L));
		Long empty = group(top, "Empty").getCode();
		assertThrows(NoPrivilegesExistsException.class, () -> groupFunctionBO.copyGroupPrivileges(empty, copy, 1L, 1L));

		// Revoking the application also removes that group's modules and objects under it.
		groupFunctionBO.revokeGrantedApplication(group, 1L, 1L, 1L);
		assertFalse(groupFunctionBO.isGrantedApplication(group, 1L) || groupFunctionBO.isGrantedModule(group, 1L)
				|| groupFunctionBO.isGrantedObject(group, 1L));
	}

	@Test
	void keepsWhatTheLoggedInGroupDoesNotHold() throws Exception {
		// the assigner holds module 2 and its page, with the page's button revoked
		Group assigner = group(top, "Assigner");
		grantAll(assigner.getCode(), 2L);
		groupFunctionBO.revokeSubObejct(assigner, 1L, 2L, 1L, 1L);

		// a module granted with its related objects passes on the revoked button too
		Long target = group(top, "Target").getCode();
		// With the assigner as the granting group and the last flag true, page 1 comes along with
		// the module, yet target's sub-object tree under that page is empty.
		groupFunctionBO.grantModule(target, module(2L), assigner.getCode(), 1L, true);
		assertTrue(groupFunctionBO.isGrantedObject(target, 1L));
		assertTrue(groupFunctionBO.getGrantedSubObjectsTreeInObject(BsnObject.class, target, 1L).isEmpty());

		Long other = group(top, "Other").getCode();
		grantAll(other, 1L);
		// other still holds module 1, so revoking its application is refused.
		assertThrows(ApplicationHasGrantedModulesException.class,
				() -> groupFunctionBO.revokeGrantedApplication(other, 1L, assigner.getCode(), 1L));
		groupFunctionBO.revokeGrantedObject(assigner.getCode(), 1L);
		// target still holds page 1 in module 2, so revoking that module is refused.
		assertThrows(ModuleHasGrantedObjectsException.class,
				() -> groupFunctionBO.revokeGrantedModule(target, module(2L), assigner.getCode(), 1L));
	}

	/** Grants application 1, the given modules and the page object 1 of module 2. */
	static void grantAll(Long group, Long... modules) throws Exception {
		GroupFunctionBO groupFunctionBO = GroupFunctionBO.getInstance();
		groupFunctionBO.grantApplication(group, 1L, 1L, 1L, false);
		for (Long code : modules) {
			groupFunctionBO.grantModule(group, module(code), 1L, 1L, false);
		}
		BsnObject page = new BsnObject();
		page.setCode(1L);
		groupFunctionBO.grantObject(group, page, 1L, 1L);
	}

	static Module module(Long code) {
		Module module = new Module();
		module.setCode(code);
		return module;
	}
}
