/*
 * Drives the SecurityEngine held by SecurityUtils through the helpers engine(), sso() and login(),
 * which SecurityEngineHandlersTest imports as well. Every test begins from reset(), opens an SSO
 * session for a seeded user, then logs in with an optional group code and machine IP. The
 * assertions check the context the login builds, the refusal exceptions, the granted flags of
 * business objects, and the end of the session. seedObjectsGranted condenses a context's module
 * into the flags of objects 1 and 2.
 */
package com.ellavel.sec.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellavel.common.factory.config.FactoryInstanceConfig;
import com.ellavel.sec.SecFactoryExtension;
import com.ellavel.sec.business.bo.UserRevokedFunctionBO;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.DevObject;
import com.ellavel.sec.engine.dto.BsnObjectDTO;
import com.ellavel.sec.engine.exceptions.ApplicationNotGrantedToGroupException;
import com.ellavel.sec.engine.exceptions.MachineNotGrantedException;
import com.ellavel.sec.engine.exceptions.MainModuleNotGrantedToGroupException;
import com.ellavel.sec.engine.exceptions.ModuleRevokedFromUserException;
import com.ellavel.sec.engine.exceptions.SecurityEngineInitializationException;
import com.ellavel.sec.engine.exceptions.UserGroupLockedException;
import com.ellavel.sec.engine.exceptions.UserLinkedToManyGroupsException;
import com.ellavel.sec.engine.exceptions.UserNotLinkedToGroupException;
import com.ellavel.sso.exceptions.SSOSessionExpiredException;
import com.ellavel.sso.impl.InMemorySSOClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.simpleframework.xml.core.Persister;

/**
 * The engine as the program's Factory creates it (security.xml: application 1, main module 1,
 * module 2) on the seed data: start, SSO session and login, machine check, granted business
 * objects, keep-alive, change group, logout.
 */
@ExtendWith(SecFactoryExtension.class)
class SecurityEngineTest {

	static SecurityEngine engine() {
		return SecurityUtils.getEngine();
	}

	/** Signs the user in to the SSO stand-in and hands the session to the engine; returns the access information. */
	static Map<String, Object> sso(String userName) throws Exception {
		// Reset first so that no earlier session or login carries into the new one.
		engine().reset();
		// The cast only works when the configured SSO client is InMemorySSOClient.
		Map<String, Object> accessInfo = ((InMemorySSOClient) SecurityUtils.getSSOClient()).openSession(userName);
		engine().setSSOSession(accessInfo);
		return accessInfo;
	}

	static SecurityContext login(Long groupCode, String machineIP) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// HashMap accepts null values, so a null group or IP is passed as null. With no group, the
		// engine has to choose the user's single group itself.
		params.put(SecurityUtils.GROUP_CODE, groupCode);
		params.put(SecurityUtils.MACHINE_IP, machineIP);
		return engine().login(params);
	}

	/** The granted flags of the seed's business objects 1 (users page) and 2 (its save button) in the context's module. */
	static Map<Long, Boolean> seedObjectsGranted(SecurityContext context) {
		Map<Long, Boolean> granted = new HashMap<Long, Boolean>();
		// Walks every dev object of the module for page 1, and takes its flag and that of its
		// first sub-object, object 2. If page 1 is absent, the map stays empty and the caller's
		// equality check fails.
		for (DevObject devObject : context.getModule().getDevObjects())
			for (BsnObject page : devObject.getBsnObjects())
				if (page.getCode() == 1L) {
					// Cast because the context hands out BsnObjectDTO, which carries the granted
					// flag.
					granted.put(1L, ((BsnObjectDTO) page).isGranted());
					granted.put(2L, ((BsnObjectDTO) page.getSubObjects().get(0)).isGranted());
				}
		return granted;
	}

	@BeforeEach
	void noSession() {
		engine().reset();
	}

	@Test
	void startLoadsApplicationModulesAndTechnology() {
		assertEquals("Security", engine().getApplication().getName());
		assertEquals(1L, engine().getMainModuleCode());
		assertEquals(2L, engine().getModuleCode());
		assertEquals(1L, engine().getModule().getParentCode());
		assertEquals("JSF", engine().getModule().getTechnology().getName());
	}

	@Test
	void startFailsWithoutItsApplicationOrModule() throws Exception {
		// Each file leaves out one of the application, the module or the main module. The file
		// name becomes the failure message.
		for (String file : List.of("no-application", "no-module", "no-main-module")) {
			FactoryInstanceConfig config = new Persister().read(FactoryInstanceConfig.class, "<instance interface='"
					+ SecurityEngine.class.getName() + "' implementation='" + SecurityEngineImpl.class.getName()
					+ "' configFile='res:com/ellavel/sec/engine/" + file + ".xml'/>");
			assertThrows(SecurityEngineInitializationException.class, () -> new SecurityEngineImpl().initialize(config), file);
		}
	}

	@Test
	void loginWithTheUsersOnlyGroup() throws Exception {
		sso("Admin");
		SecurityContext context = login(null, null);
		assertTrue(engine().isLoggedIn());
		assertEquals(10L, context.getUserGroup().getGroupCode());
		// The SSO session was opened as "Admin", yet the context holds the stored name "admin".
		assertEquals("admin", context.getUserGroup().getUser().getUserName());
		assertEquals(1L, context.getMainModule().getCode());
		assertEquals(2L, context.getModule().getCode());
	}

	@Test
	void severalGroupsNeedAChosenOne() throws Exception {
		sso("multi");
		// The failed login leaves the SSO session in place, so the same session can then log in
		// with a group chosen.
		assertThrows(UserLinkedToManyGroupsException.class, () -> login(null, null));
		assertFalse(engine().isLoggedIn());
		assertEquals(10L, login(10L, null).getUserGroup().getGroupCode());
	}

	@Test
	void loginRefusals() throws Exception {
		// Each row holds the user, the group code to send, and the exception the login must raise.
		Object[][] cases = {
				{ "multi", 11L, ApplicationNotGrantedToGroupException.class },
				{ "clerk", null, MainModuleNotGrantedToGroupException.class },
				{ "revoked", null, ModuleRevokedFromUserException.class },
				{ "multi", 110L, UserGroupLockedException.class },
				{ "nogroup", null, UserNotLinkedToGroupException.class } };
		for (Object[] c : cases) {
			sso((String) c[0]);
			// asSubclass turns the row's Class<?> into a Throwable class for assertThrows. The
			// message names the case that failed.
			assertThrows(((Class<?>) c[2]).asSubclass(Throwable.class), () -> login((Long) c[1], null), c[0] + " " + c[1]);
			assertFalse(engine().isLoggedIn());
		}
	}

	@Test
	void machineGrantedToTheGroup() throws Exception {
		sso("admin");
		assertThrows(MachineNotGrantedException.class, () -> login(null, "127.0.0.2"));
		assertTrue(login(null, "127.0.0.1").isLoggedIn());
	}

	@Test
	void businessObjectsMarkedGranted() throws Exception {
		sso("admin");
		assertEquals(Map.of(1L, true, 2L, true), seedObjectsGranted(login(null, null)));
		// the users page is revoked from multi in group 10
		sso("multi");
		assertEquals(Map.of(1L, false, 2L, false), seedObjectsGranted(login(10L, null)));
		// the save button is revoked from group 110
		assertFalse(UserRevokedFunctionBO.getInstance().getGrantedSubObjectsTreeInObject(BsnObject.class, 110L, 1L, 2L)
				.stream().anyMatch(o -> o.getCode() == 2L));
	}

	@Test
	void changeGroup() throws Exception {
		sso("multi");
		login(10L, null);
		// Dropping the security context keeps the SSO session, so another group can be chosen
		// without signing in again.
		engine().resetSecurityContext();
		assertFalse(engine().isLoggedIn());
		assertTrue(engine().isHasSSOSession());
		// the root group holds everything
		SecurityContext context = login(1L, null);
		assertEquals(1L, context.getUserGroup().getGroupCode());
		assertEquals(Map.of(1L, true, 2L, true), seedObjectsGranted(context));
	}

	@Test
	void keepLifeThenLogout() throws Exception {
		Map<String, Object> accessInfo = sso("admin");
		login(null, null);
		// After logout, the SSO client no longer knows the session, and asking for it raises
		// SSOSessionExpiredException.
		engine().getSSOContext().keepLife();
		engine().logout();
		assertFalse(engine().isHasSSOSession());
		assertNull(engine().getSecurityContext());
		assertThrows(SSOSessionExpiredException.class, () -> SecurityUtils.getSSOClient()
				.getSessionInfo("admin", (String) accessInfo.get("EncryptedSessionId")));
	}
}
