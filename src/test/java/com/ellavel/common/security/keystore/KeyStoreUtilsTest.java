/*
 * Tests KeyStoreUtils end to end on files in a JUnit temporary directory. stored generates a key
 * pair from fixed parameters and writes it as a .jks file. Each test then loads that file and
 * checks the keys and certificate, rejects wrong passwords and a zero day count, or exports the
 * certificate and imports it into stores holding the same key or a different one.
 */
package com.ellavel.common.security.keystore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyStoreUtilsTest {

	@TempDir
	File dir;

	/**
	 * Store password 'storePw', key password 'keyPw', a 2048-bit RSA key, SHA256withRSA, and a
	 * certificate valid for 30 days with cn as its common name. The assertions below depend on
	 * these values.
	 */
	private static GenerateParamsDTO params(String cn) {
		return new GenerateParamsDTO("storePw", "keyPw", 2048, "RSA", "SHA256withRSA",
				new CertificateInfoDTO(cn, "Unit", "Org", "City", "State", "ES", 30));
	}

	/**
	 * The file is named after cn, so several stores can sit side by side in the same directory.
	 */
	private File stored(String cn) throws Exception {
		File file = new File(dir, cn + ".jks");
		KeyStoreUtils.store(KeyStoreUtils.generate(params(cn)), "storePw", file);
		return file;
	}

	@Test
	void generatesStoresAndLoadsTheKeyPair() throws Exception {
		File file = stored("app");

		KeyPairInfo info = KeyStoreUtils.getKeyPairInfo(file, "storePw", "keyPw");
		assertEquals("SHA256withRSA", info.getSignatureAlgorithm());
		assertEquals("RSA", info.getPair().getPrivate().getAlgorithm());
		assertEquals(2048, ((RSAPublicKey) info.getPair().getPublic()).getModulus().bitLength());

		X509Certificate cert = (X509Certificate) KeyStoreUtils.load(file.getPath(), "storePw").getCertificate("KEY");
		// The subject is built from the certificate info in order: cn, unit, organisation, city,
		// state and country.
		assertEquals("CN=app,OU=Unit,O=Org,L=City,ST=State,C=ES", cert.getSubjectX500Principal().getName());
		// Issuer equals subject, so the generated certificate is self-issued.
		assertEquals(cert.getSubjectX500Principal(), cert.getIssuerX500Principal());
		// The validity span is exactly 30 days in milliseconds: 30 × 86,400,000 = 2,592,000,000.
		assertEquals(30L * 86400000L, cert.getNotAfter().getTime() - cert.getNotBefore().getTime());
	}

	@Test
	void wrongPasswordsAndMissingParamsFail() throws Exception {
		File file = stored("app");
		// A wrong store password surfaces as an IOException whose cause is an
		// UnrecoverableKeyException.
		IOException e = assertThrows(IOException.class, () -> KeyStoreUtils.load(file, "other"));
		assertEquals(UnrecoverableKeyException.class, e.getCause().getClass());
		// With the right store password but a wrong key password, the UnrecoverableKeyException is
		// thrown directly.
		assertThrows(UnrecoverableKeyException.class, () -> KeyStoreUtils.getKeyPairInfo(file, "storePw", "other"));

		GenerateParamsDTO missing = params("app");
		// Zero days makes generate reject the parameters, and the message names the field as
		// 'certInfo.days'.
		missing.getCertInfo().setDays(0);
		assertEquals("certInfo.days",
				assertThrows(IllegalArgumentException.class, () -> KeyStoreUtils.generate(missing)).getMessage());
	}

	@Test
	void exportsAndImportsTheCertificate() throws Exception {
		File file = stored("app");
		File cer = new File(dir, "app.cer");
		KeyStore source = KeyStoreUtils.load(file, "storePw");
		KeyStoreUtils.exportCertificate(source, "keyPw", cer);

		X509Certificate cert = KeyStoreUtils.loadCert(cer);
		// The exported file holds the same DER bytes as the stored certificate.
		assertArrayEquals(source.getCertificate("KEY").getEncoded(), cert.getEncoded());
		PublicKeyInfo pub = KeyStoreUtils.getPublicKeyInfo(cer);
		assertEquals(source.getCertificate("KEY").getPublicKey(), pub.getKey());
		assertEquals("SHA256withRSA", pub.getSignatureAlgorithm());

		// Into another store holding the same key, then stored and read back.
		KeyStore copy = KeyStoreUtils.load(file, "storePw");
		KeyStoreUtils.importCertificate(copy, "keyPw", cer.getPath());
		File copyFile = new File(dir, "copy.jks");
		KeyStoreUtils.store(copy, "storePw", copyFile.getPath());
		KeyStore reread = KeyStoreUtils.load(copyFile, "storePw");
		assertEquals(cert, reread.getCertificate("KEY"));
		// The private key survives the import and the store round trip unchanged.
		assertEquals(source.getKey("KEY", "keyPw".toCharArray()), reread.getKey("KEY", "keyPw".toCharArray()));

		// A store with another key refuses a certificate that carries a different public key.
		KeyStore other = KeyStoreUtils.load(stored("other"), "storePw");
		// The 'other' store has its own key pair, so app's certificate does not match its key.
		assertThrows(GeneralSecurityException.class, () -> KeyStoreUtils.importCertificate(other, "keyPw", cer));
	}
}
