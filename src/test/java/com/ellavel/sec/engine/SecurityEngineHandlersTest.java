/*
 * Builds the Factory from the program's factory.xml, edited as text before parsing, and checks two
 * things. A SecurityHandler registered there receives session start, each request and session end
 * from the engine. The admin engine also refuses a non-admin link. sso() and login() come from
 * SecurityEngineTest, so both classes drive the engine the same way.
 */
package com.ellavel.sec.engine;

import static com.ellavel.sec.engine.SecurityEngineTest.engine;
import static com.ellavel.sec.engine.SecurityEngineTest.login;
import static com.ellavel.sec.engine.SecurityEngineTest.sso;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ellavel.common.config.ConfigUtils;
import com.ellavel.common.config.SimpleConfigContext;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.factory.config.FactoryInstanceConfig;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.engine.exceptions.UserGroupNotAdminException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An admin engine with a handler: the program's factory file with the engine bound to
 * admin-security.xml and a recording handler added.
 */
class SecurityEngineHandlersTest {

	/** Records the engine's calls. */
	public static class Recorder implements SecurityHandler {
		/**
		 * Static because the Factory creates the handler, not the test. No test clears it, and
		 * only the first test adds to it.
		 */
		static final List<String> calls = new ArrayList<String>();

		public void initialize(FactoryInstanceConfig instanceConfig) {
		}

		public void terminate() {
		}

		public void onSessionStart(SecurityContext context) {
			calls.add("start " + context.getUserGroup().getGroupCode());
		}

		public void handleRequest(SecurityRequest request) {
			// Records the "page" parameter the test passed, then marks the request handled.
			calls.add("request " + request.getParams().get("page"));
			request.setHandled();
		}

		public void onSessionEnd(SecurityContext context) {
			calls.add("end");
		}
	}

	@BeforeAll
	static void factory() throws Exception {
		// The class loader and config context are set first so that the "res:" path below can be
		// read.
		SharedUtils.setClassLoader(SecurityEngineHandlersTest.class.getClassLoader());
		ConfigUtils.setConfigContext(new SimpleConfigContext());
		// Both edits are plain text replacements. If factory.xml lacks either string, replace
		// leaves the text unchanged and the engine runs without the admin config or the recorder.
		String xml = new String(ConfigUtils.getStream("res:com/ellavel/sec/factory.xml").readAllBytes(), StandardCharsets.UTF_8)
				.replace("engine/security.xml", "engine/admin-security.xml")
				.replace("</instances>", "<instance name='recorder' interface='" + SecurityHandler.class.getName()
						+ "' implementation='" + Recorder.class.getName() + "'/></instances>");
		Factory.initialize(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@AfterEach
	void release() {
		// Drops the DAO state the engine's calls leave on this thread, so the next test starts
		// without it.
		SharedUtils.getDAOManager().removeState();
	}

	@Test
	void handlersSeeSessionStartRequestsAndSessionEnd() throws Exception {
		sso("admin");
		login(null, null);
		engine().handleRequest(Map.of("page", "/users.jsf"));
		engine().logout();
		// The exact list also fixes the order of the calls, and shows that the session started in
		// group 10.
		assertEquals(List.of("start 10", "request /users.jsf", "end"), Recorder.calls);
		assertFalse(engine().isHasSSOSession());
	}

	@Test
	void adminEngineRefusesANonAdminLink() throws Exception {
		sso("multi");
		// multi is linked to group 10 without admin rights, which the admin engine refuses at
		// login.
		assertThrows(UserGroupNotAdminException.class, () -> login(10L, null));
	}
}
