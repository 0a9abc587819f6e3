/*
 * Checks that functions revoked from one user hide that user's pages, modules and sub-objects,
 * while the group keeps them, and that one user's revoked objects in a module can be copied to
 * another user. Each test builds a new group under the run's top group, grants it functions
 * through GroupFunctionBOTest.grantAll, and links new users to it, so revocations never touch seed
 * rows. revoke() turns a group function into a UserRevokedFunction and returns its key, so the
 * revocation can be deleted later.
 */
package com.ellavel.sec.business.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.Group;
import com.ellavel.sec.business.entity.GroupFunction;
import com.ellavel.sec.business.entity.Module;
import com.ellavel.sec.business.entity.ModuleMenuItem;
import com.ellavel.sec.business.entity.User;
import com.ellavel.sec.business.entity.UserRevokedFunction;
import com.ellavel.sec.business.entity.UserRevokedFunctionPK;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Functions revoked from one user of a group through UserRevokedFunctionBO on the private MariaDB;
 * the group holds the seed's application 1, its modules 1 and 2 and the page object 1 of module 2
 * (menu item 1 points to it).
 */
class UserRevokedFunctionBOTest extends GroupsFixture {

	private final UserRevokedFunctionBO userRevokedFunctionBO = UserRevokedFunctionBO.getInstance();

	@Test
	void revokesAndRestoresForOneUser() throws Exception {
		Group group = group(top, "Revoked");
		Long code = group.getCode();
		GroupFunctionBOTest.grantAll(code, 1L, 2L);
		User user = user("revoked");
		UserGroupBO.getInstance().link(link(code, user, 0L), 1L);
		Long userCode = user.getCode();

		// Before any revocation, module 2's menu leads to page object 1, and object 1's sub-object
		// tree starts with object 2.
		List<ModuleMenuItem> menu = userRevokedFunctionBO.getGrantedModuleMenuItemsTreeInModule(ModuleMenuItem.class, code, userCode, 2L);
		assertEquals(1L, menu.get(0).getBsnObject().getCode());
		assertEquals(2L, userRevokedFunctionBO.getGrantedSubObjectsTreeInObject(BsnObject.class, code, 1L, userCode).get(0).getCode());

		GroupFunctionBO groupFunctionBO = GroupFunctionBO.getInstance();
		// Revoking the function of page 1 empties both the object list and the menu of module 2
		// for this user. Deleting the revocation by its key brings the page back.
		UserRevokedFunctionPK page = revoke(groupFunctionBO.getFunctionForObject(GroupFunction.class, code, 1L), userCode);
		assertTrue(userRevokedFunctionBO.getGrantedObjectsInModule(BsnObject.class, code, userCode, 2L).isEmpty());
		assertTrue(userRevokedFunctionBO.getGrantedModuleMenuItemsTreeInModule(ModuleMenuItem.class, code, userCode, 2L).isEmpty());
		userRevokedFunctionBO.delete(page);
		assertEquals(1, userRevokedFunctionBO.getGrantedObjectsInModule(BsnObject.class, code, userCode, 2L).size());

		// Revoking module 2's function leaves application 1 showing only module 1 to this user.
		UserRevokedFunctionPK module = revoke(groupFunctionBO.getFunctionForModule(GroupFunction.class, code, 2L), userCode);
		List<Module> modules = userRevokedFunctionBO.getGrantedModulesInApplication(Module.class, code, userCode, 1L);
		assertEquals(1, modules.size());
		assertEquals(1L, modules.get(0).getCode());
		userRevokedFunctionBO.delete(module);
		assertEquals(2, userRevokedFunctionBO.getGrantedModulesInApplication(Module.class, code, userCode, 1L).size());

		// A sub-object revoked from the whole group also disappears from this user's sub-object
		// tree.
		groupFunctionBO.revokeSubObejct(group, 1L, 2L, 1L, 1L);
		assertTrue(userRevokedFunctionBO.getGrantedSubObjectsTreeInObject(BsnObject.class, code, 1L, userCode).isEmpty());
	}

	@Test
	void copiesOnlyTheRevokedObjectsOfTheModule() throws Exception {
		Group group = group(top, "Copied");
		Long code = group.getCode();
		GroupFunctionBOTest.grantAll(code, 1L, 2L);
		// Only the code is set, enough to grant object 14, so module 2 holds a second page that
		// stays granted to the target.
		BsnObject salaries = new BsnObject();
		salaries.setCode(14L);
		GroupFunctionBO.getInstance().grantObject(code, salaries, 1L, 1L);
		User source = user("source");
		User target = user("target");
		UserGroupBO.getInstance().link(link(code, source, 0L), 1L);
		UserGroupBO.getInstance().link(link(code, target, 0L), 1L);
		// Only the source loses page 1 before the copy.
		revoke(GroupFunctionBO.getInstance().getFunctionForObject(GroupFunction.class, code, 1L), source.getCode());

		// The target's group and user come first, then the source's group and user, then the
		// module to copy within.
		userRevokedFunctionBO.addRevokedObjetcsInModule(code, target.getCode(), code, source.getCode(), 2L);

		// the page the source lacks is revoked from the target too, the other page stays granted
		List<BsnObject> granted = userRevokedFunctionBO.getGrantedObjectsInModule(BsnObject.class, code, target.getCode(), 2L);
		assertEquals(1, granted.size());
		assertEquals(14L, granted.get(0).getCode());
	}

	/**
	 * The user group code repeats the function's group, since both users are linked in that group.
	 * The returned key uses the same four values in the order serial, function group, user, user
	 * group.
	 */
	private UserRevokedFunctionPK revoke(GroupFunction function, Long userCode) throws Exception {
		UserRevokedFunction revoked = new UserRevokedFunction();
		revoked.setFunctionSerial(function.getSerial());
		revoked.setFunctionGroupCode(function.getGroupCode());
		revoked.setUserCode(userCode);
		revoked.setUserGroupCode(function.getGroupCode());
		revoked.setAssignerGroupCode(1L);
		revoked.setAssignerUserCode(1L);
		userRevokedFunctionBO.add(revoked);
		return new UserRevokedFunctionPK(function.getSerial(), function.getGroupCode(), userCode, function.getGroupCode());
	}
}
