package com.ellavel.sec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;

/**
 * Runs one of the program's mains in a JVM of its own, as an operator would (its BOs bind to the
 * Factory once), with the given standard input; returns what it printed.
 */
final class Programs {

	private Programs() {
	}

	static String run(Class<?> main, String input) throws Exception {
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), main.getName()).redirectErrorStream(true).start();
		try (OutputStream in = process.getOutputStream()) {
			in.write(input.getBytes());
		}
		String printed = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor());
		return printed;
	}
}
