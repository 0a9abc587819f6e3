package com.ellavel.sec;

import com.ellavel.common.config.ConfigUtils;
import com.ellavel.common.config.SimpleConfigContext;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Tests on the program's database (@ExtendWith(SecFactoryExtension.class)): the Factory is set up
 * once per run from the program's own res:com/ellavel/sec/factory.xml, as UsersReset does, and the
 * DAO state (the thread's connection) is released after each test. It is never torn down: the BO
 * singletons keep the DAO objects they got. The private MariaDB must be up (scripts/db.sh start).
 */
public class SecFactoryExtension implements BeforeAllCallback, AfterEachCallback {

	private static boolean initialized;

	@Override
	public synchronized void beforeAll(ExtensionContext context) {
		if (initialized)
			return;
		SharedUtils.setClassLoader(SecFactoryExtension.class.getClassLoader());
		ConfigUtils.setConfigContext(new SimpleConfigContext());
		Factory.initialize("res:com/ellavel/sec/factory.xml");
		initialized = true;
	}

	@Override
	public void afterEach(ExtensionContext context) {
		SharedUtils.getDAOManager().removeState();
	}
}
