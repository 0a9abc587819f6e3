package com.ellavel.sec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import directory.DirectoryServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * UsersReset's main as an operator runs it, on the private MariaDB and the directory. The users'
 * passwords are put back afterwards, since other tests log in with the seeded ones.
 */
class UsersResetTest {

	private static final String USERS = ",cn=Users,dc=security,dc=local";

	private static InMemoryDirectoryServer directory;

	/**
	 * The test's own user, missing from the directory: code 6, free in the seed and reset before the
	 * engine's users (21-23), whose resets its failure must not keep from being saved.
	 */
	private static final long MISSING = 6L;

	/**
	 * Every user of the database but the test's own has a directory entry: the seed's from the
	 * directory's seed, those other tests added get one here.
	 */
	@BeforeAll
	static void startDirectory() throws Exception {
		directory = DirectoryServer.start(DirectoryServer.PORT, DirectoryServer.SEED);
		try (Connection con = connect(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT USER_NAME FROM GN_SEC_USERS")) {
			while (rs.next()) {
				String dn = "cn=" + rs.getString(1) + USERS;
				if (directory.getEntry(dn) == null)
					directory.add("dn: " + dn, "objectClass: inetOrgPerson", "cn: " + rs.getString(1), "sn: user");
			}
		}
		try (Connection con = connect(); PreparedStatement ps = con.prepareStatement("INSERT INTO GN_SEC_USERS (USER_CODE,"
				+ " USER_NAME, PASSWORDEXPIREDATE, LOCKED, USER_DELETED, APP_PERM_TYPE_CODE) VALUES (?, 'notindirectory', '2099-12-31', 0, 0, '1')")) {
			ps.setLong(1, MISSING);
			ps.executeUpdate();
		}
	}

	@AfterAll
	static void stopDirectory() throws Exception {
		directory.shutDown(true);
		try (Connection con = connect(); PreparedStatement ps = con.prepareStatement("DELETE FROM GN_SEC_USERS WHERE USER_CODE = ?")) {
			ps.setLong(1, MISSING);
			ps.executeUpdate();
		}
	}

	private static Connection connect() throws Exception {
		return DriverManager.getConnection("jdbc:mariadb://localhost:33306/secdb", "sec", "sec");
	}

	private static Map<Long, String> passwords() throws Exception {
		Map<Long, String> passwords = new LinkedHashMap<Long, String>();
		try (Connection con = connect(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT USER_CODE, USER_PASSWORD, PASSWORDEXPIREDATE FROM GN_SEC_USERS")) {
			while (rs.next())
				passwords.put(rs.getLong(1), rs.getString(2) + "|" + rs.getString(3));
		}
		return passwords;
	}

	private static void restore(Map<Long, String> passwords) throws Exception {
		try (Connection con = connect();
				PreparedStatement ps = con.prepareStatement("UPDATE GN_SEC_USERS SET USER_PASSWORD = ?, PASSWORDEXPIREDATE = ? WHERE USER_CODE = ?")) {
			for (Map.Entry<Long, String> e : passwords.entrySet()) {
				String[] value = e.getValue().split("\\|");
				ps.setString(1, "null".equals(value[0]) ? null : value[0]);
				ps.setString(2, "null".equals(value[1]) ? null : value[1]);
				ps.setLong(3, e.getKey());
				ps.executeUpdate();
			}
		}
	}

	@Test
	void resetsEveryUserAfterYesAndNothingOtherwise() throws Exception {
		Map<Long, String> before = passwords();
		try {
			String printed = Programs.run(UsersReset.class, "n\n");
			assertTrue(printed.contains("Are you sure from resetting passwords for all users (y)?"));
			assertTrue(!printed.contains("Resetting passwords"));
			assertEquals(before, passwords());

			printed = Programs.run(UsersReset.class, "y\n");
			assertTrue(printed.contains(String.format("(succeed=%s , failed=1)", before.size() - 1)), printed);
			Map<Long, String> after = passwords();
			assertEquals(before.get(MISSING), after.get(MISSING));
			assertNotEquals(before.get(21L), after.get(21L));
			assertEquals("cafter", directory.getEntry("cn=multi" + USERS).getAttributeValue("userPassword"));
		} finally {
			restore(before);
		}
	}
}
