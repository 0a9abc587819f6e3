/*
 * Checks how Factory hands out instances from an inline XML config. The unnamed StateHolder entry
 * is a singleton, the 'perCall' entry with singleton='false' gives a new ThreadStateHolder on each
 * lookup, and an undefined name throws FactoryInstanceNotDefinedException.
 */
package com.ellavel.common.factory;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellavel.common.factory.exceptions.FactoryInstanceNotDefinedException;
import com.ellavel.common.stateholder.SimpleStateHolder;
import com.ellavel.common.stateholder.StateHolder;
import com.ellavel.common.stateholder.ThreadStateHolder;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FactoryTest {

	private static final String CONFIG = "<factory><instances>"
			+ "<instance interface='com.ellavel.common.stateholder.StateHolder'"
			+ " implementation='com.ellavel.common.stateholder.SimpleStateHolder'/>"
			+ "<instance name='perCall' interface='com.ellavel.common.stateholder.StateHolder'"
			+ " implementation='com.ellavel.common.stateholder.ThreadStateHolder' singleton='false'/>"
			+ "</instances></factory>";

	/**
	 * Factory is used only through static calls, so terminating it after each test keeps one
	 * test's setup from reaching the next.
	 */
	@AfterEach
	void terminate() {
		Factory.terminate();
	}

	@Test
	void handsOutSingletonsOnceAndOtherInstancesPerCall() {
		// Building from bytes means the test needs no config file on the classpath.
		Factory.initialize(new ByteArrayInputStream(CONFIG.getBytes(StandardCharsets.UTF_8)));

		StateHolder shared = Factory.getImplInstance(StateHolder.class);
		assertTrue(shared instanceof SimpleStateHolder);
		// A second lookup by interface returns the very same object.
		assertSame(shared, Factory.getImplInstance(StateHolder.class));

		Object first = Factory.getImplInstance("perCall");
		assertTrue(first instanceof ThreadStateHolder);
		// Each lookup by name builds a new object.
		assertNotSame(first, Factory.getImplInstance("perCall"));

		assertThrows(FactoryInstanceNotDefinedException.class, () -> Factory.getImplInstance("unknown"));
	}
}
