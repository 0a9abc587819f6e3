/*
 * Holds a public key together with the signature algorithm name of the certificate it came from,
 * as built by KeyStoreUtils.getPublicKeyInfo.
 */
package com.ellavel.common.security.keystore;

import java.security.PublicKey;

public class PublicKeyInfo {

	private final PublicKey key;

	public PublicKey getKey() {
		return key;
	}

	private String signatureAlgorithm;

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public PublicKeyInfo(PublicKey key, String signatureAlgorithm) {
		this.key = key;
		this.signatureAlgorithm = signatureAlgorithm;
	}

}
