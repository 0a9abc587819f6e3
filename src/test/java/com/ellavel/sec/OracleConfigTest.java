package com.ellavel.sec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ellavel.common.config.ConfigUtils;
import com.ellavel.common.config.SimpleConfigContext;
import com.ellavel.common.dao.DAOManager;
import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.bo.BsnLogBO;
import com.ellavel.sec.business.bo.DashboardBO;
import com.ellavel.sec.business.bo.DataExceptionBO;
import com.ellavel.sec.business.dao.ora.UserGroupMachineDAOImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The Oracle configuration (res:com/ellavel/sec/ora/factory.xml) loads without an Oracle server: the
 * Factory builds the DAO manager, every ora implementation is registered for its interface and
 * initialises, and the Oracle-only BOs bind to them, all without opening a connection.
 */
class OracleConfigTest {

	@Test
	void loadsEveryOraDAOWithoutOpeningAConnection() throws Exception {
		SharedUtils.setClassLoader(OracleConfigTest.class.getClassLoader());
		ConfigUtils.setConfigContext(new SimpleConfigContext());
		Factory.initialize("res:com/ellavel/sec/ora/factory.xml");
		DAOManager manager = SharedUtils.getDAOManager();

		String ora = UserGroupMachineDAOImpl.class.getPackageName();
		List<String> impls;
		try (var files = Files.list(Path.of(UserGroupMachineDAOImpl.class.getResource("").toURI()))) {
			impls = files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith("DAOImpl.class"))
					.map(n -> n.substring(0, n.length() - ".class".length())).collect(Collectors.toList());
		}
		assertEquals(24, impls.size());
		DAOObject dao = null;
		for (String impl : impls) {
			Class<?> daoInterface = Class.forName("com.ellavel.sec.business.dao." + impl.replace("Impl", ""));
			dao = manager.getObject(daoInterface);
			assertSame(Class.forName(ora + "." + impl), dao.getClass());
		}

		assertNotNull(BsnLogBO.getInstance());
		assertNotNull(DashboardBO.getInstance());
		assertNotNull(DataExceptionBO.getInstance());
		// no state, so no connection, was made on the way
		assertNull(manager.getContextState(dao.getConext(), false));
	}
}
