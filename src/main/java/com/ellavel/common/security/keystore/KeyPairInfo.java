/*
 * Pairs a key pair with the signature algorithm name read from its certificate, as built by
 * KeyStoreUtils.getKeyPairInfo.
 */
package com.ellavel.common.security.keystore;

import java.security.KeyPair;

public class KeyPairInfo {

	private final KeyPair pair;

	public KeyPair getPair() {
		return pair;
	}

	private String signatureAlgorithm;

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public KeyPairInfo(KeyPair pair, String signatureAlgorithm) {
		this.pair = pair;
		this.signatureAlgorithm = signatureAlgorithm;
	}
}
