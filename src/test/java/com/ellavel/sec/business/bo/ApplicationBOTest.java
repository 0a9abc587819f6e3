/*
 * Builds applications with their module trees and menus, and checks how the BOs order,
 * deduplicate, lock and load them. applicationWithMain is the common starting point and is also
 * called from ActivityBOTest and DevObjectBOTest: it stores an application named for the clock and
 * a root module Main, and returns that module, from which callers take the application code.
 * module stores each new module it builds, while item only builds a menu item for the test to
 * store. The lock test writes rows straight into the lock table over JDBC and reads them back
 * through ModuleBO.
 */
package com.ellavel.sec.business.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ellavel.sec.SecFactoryExtension;
import com.ellavel.sec.business.entity.Application;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.DevObject;
import com.ellavel.sec.business.entity.Module;
import com.ellavel.sec.business.entity.ModuleMenuItem;
import com.ellavel.sec.business.exceptions.ModuleMenuItemNameExistsException;
import com.ellavel.sec.business.exceptions.ModuleNameExistsException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Applications, their module trees and menus through ApplicationBO, ModuleBO and ModuleMenuItemBO
 * on the private MariaDB, each test on an application of its own (technology 1 of the seed).
 */
@ExtendWith(SecFactoryExtension.class)
class ApplicationBOTest {

	private static final ModuleBO MODULES = ModuleBO.getInstance();
	private static final ModuleMenuItemBO MENUS = ModuleMenuItemBO.getInstance();

	private static Module module(Application app, Module parent, String name) throws Exception {
		Module module = new Module();
		module.setName(name);
		module.setApplicationCode(app.getCode());
		// A null parent makes a top-level module; otherwise the parent must already be stored so
		// that its code is available.
		module.setParentCode(parent == null ? null : parent.getCode());
		module.setTechnologyCode(1L);
		MODULES.add(module);
		return module;
	}

	/**
	 * The nanoTime suffix keeps the applications from separate calls, and from separate tests,
	 * apart.
	 */
	static Module applicationWithMain() throws Exception {
		Application app = new Application();
		app.setName("App " + System.nanoTime());
		app.setUnderDevelopment(0L);
		ApplicationBO.getInstance().add(app);
		return module(app, null, "Main");
	}

	private static ModuleMenuItem item(String name, String url) {
		ModuleMenuItem item = new ModuleMenuItem();
		item.setName(name);
		item.setUrl(url);
		return item;
	}

	@Test
	void buildsTheModuleTreeAndRefusesATakenName() throws Exception {
		Module main = applicationWithMain();
		Application app = ApplicationBO.getInstance().getByPK(Application.class, main.getApplicationCode());
		module(app, main, "Users");
		module(app, main, "Groups");

		List<Module> tree = MODULES.getModulesTreeInApplication(Module.class, app.getCode());
		assertEquals(1, tree.size());
		// There is a single root, Main, whose children report Main as their first parent. Their
		// indexes follow insertion order, 1 then 2.
		assertEquals(main.getCode(), tree.get(0).getFirstParentCode());
		List<Module> subs = tree.get(0).getSubModules();
		assertEquals(List.of("Users", "Groups"), subs.stream().map(Module::getName).toList());
		assertEquals(List.of(1L, 2L), subs.stream().map(Module::getIndex).toList());

		// A third child reusing the name Users under the same parent is refused.
		assertThrows(ModuleNameExistsException.class, () -> module(app, main, "Users"));
	}

	@Test
	void ordersMenuItemsByIndexAndRefusesATakenName() throws Exception {
		Module main = applicationWithMain();
		ModuleMenuItem top = item("Top", null);
		top.setModuleCode(main.getCode());
		MENUS.add(top);
		for (String name : new String[] { "First", "Second" }) {
			ModuleMenuItem sub = item(name, null);
			sub.setModuleCode(main.getCode());
			sub.setParentCode(top.getCode());
			MENUS.add(sub);
		}

		// The first tree entry is Top, and its sub-items keep their insertion order.
		List<ModuleMenuItem> subs = MENUS.getModuleMenuItemsTree(ModuleMenuItem.class, main.getCode()).get(0)
				.getSubModuleMenuItems();
		assertEquals(List.of("First", "Second"), subs.stream().map(ModuleMenuItem::getName).toList());
		assertEquals(List.of(1L, 2L), subs.stream().map(ModuleMenuItem::getIndex).toList());

		ModuleMenuItem taken = item("Second", null);
		taken.setModuleCode(main.getCode());
		taken.setParentCode(top.getCode());
		// Second is already taken under Top, so a new item with that name and parent is refused.
		assertThrows(ModuleMenuItemNameExistsException.class, () -> MENUS.add(taken));
	}

	@Test
	void appliesADynamicMenuOnceAndTheEngineLoadsTheApplication() throws Exception {
		Module main = applicationWithMain();
		// Applying the same menu twice shows whether the second pass reuses what the first
		// created.
		for (int run = 0; run < 2; run++) {
			ModuleMenuItem menu = item("Reports", null);
			menu.setSubModuleMenuItems(List.of(item("Daily", "/daily.jsf")));
			MENUS.applyDynamicMenu(menu, main.getCode());
		}
		// the second run finds the page by its URL and the items by their names
		List<ModuleMenuItem> items = MENUS.getByModule(ModuleMenuItem.class, main.getCode(), null);
		// Two items in all, Reports and Daily, each stored once.
		assertEquals(2, items.size());
		DevObject page = DevObjectBO.getInstance().getByUrl(DevObject.class, "/daily.jsf", main.getCode());
		// The page created for Daily takes its default business name from the menu item's name.
		assertEquals("Daily", page.getDefaultBsnName());

		// Loads the application with its modules, their pages and the pages' business objects.
		// Here that is the single module Main with technology 1, whose Daily page holds one
		// business object.
		Application app = ApplicationBO.getInstance().getRelatedInfoCodesOnly(Application.class, Module.class,
				DevObject.class, BsnObject.class, main.getApplicationCode());
		Module loaded = app.getModules().get(0);
		assertEquals(main.getCode(), loaded.getCode());
		assertEquals(1L, loaded.getTechnology().getCode());
		DevObject loadedPage = loaded.getDevObjects().get(0);
		assertEquals(page.getCode(), loadedPage.getCode());
		assertEquals(1, loadedPage.getBsnObjects().size());
	}

	@Test
	void listsTheModulesUnderAValidLock() throws Exception {
		Module locked = applicationWithMain();
		Module ended = applicationWithMain();
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:33306/secdb", "sec", "sec");
				PreparedStatement ps = c.prepareStatement("INSERT INTO GN_SEC_MODULES_LOCKED (MOD_APPMODULE_CODE,"
						+ " MOD_LOCK_MSG, MOD_LOCK_REASONWORD, LOCK_MOD_REASON_DESC, FROMDATEALIAS, TODATEALIAS,"
						+ " LOCK_START_DATE, LOCK_END_DATE) VALUES (?, 'Locked', ' for', 'upgrade', ' from', ' to', ?, ?)")) {
			// The first lock has a start date and no end date.
			ps.setLong(1, locked.getCode());
			ps.setString(2, "2020-01-02");
			ps.setString(3, null);
			ps.executeUpdate();
			// The statement is reused: only the code and end date change, and the start date
			// parameter keeps its earlier value.
			ps.setLong(1, ended.getCode());
			ps.setString(3, "2020-01-03");
			ps.executeUpdate();
		}
		// The open-ended lock yields 'Locked' + ' from' + 02/01/2020 + ' for' + ' upgrade', with
		// the start date written day first. The lock that ended is left out, and an unknown code
		// maps to null.
		assertEquals("Locked from 02/01/2020 for upgrade", MODULES.getLockedModules().get(locked.getCode()));
		assertFalse(MODULES.getLockedModules().containsKey(ended.getCode()));
		assertNull(MODULES.getLockedModules().get(-1L));
	}
}
