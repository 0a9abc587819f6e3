/*
 * Serializable set of inputs for generating a key store: store and key passwords, key size, key
 * and signature algorithm names, and the certificate details. validateMissingAttributes checks
 * these fields in order and then the nested certificate info.
 */
package com.ellavel.common.security.keystore;

import java.io.Serializable;

public class GenerateParamsDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public GenerateParamsDTO() {}
	
	public GenerateParamsDTO(String storePassword, String keyPassword, int keySize
			, String algorithm, String signatureAlgorithm, CertificateInfoDTO certInfo) {
		// KeyStoreUtils.generate uses the store password to initialize the store and the key
		// password to protect the key entry.
		this.storePassword = storePassword;
		this.keyPassword = keyPassword;
		this.keySize = keySize;
		this.algorithm = algorithm;
		this.signatureAlgorithm = signatureAlgorithm;
		this.certInfo = certInfo;
	}

	public void setStorePassword(String storePassword) {
		this.storePassword = storePassword;
	}

	public String getStorePassword() {
		return storePassword;
	}

	private String storePassword;

	
	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}

	public String getKeyPassword() {
		return keyPassword;
	}

	private String keyPassword;


	public void setKeySize(int keySize) {
		this.keySize = keySize;
	}

	public int getKeySize() {
		return keySize;
	}

	/**
	 * Bit length handed to key generation. It must be positive, for example 2048.
	 */
	private int keySize;


	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	private String algorithm;


	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	private String signatureAlgorithm;

	
	public void setCertInfo(CertificateInfoDTO certInfo) {
		this.certInfo = certInfo;
	}

	public CertificateInfoDTO getCertInfo() {
		return certInfo;
	}

	private CertificateInfoDTO certInfo;

		
	/**
	 * Top-level failures carry the bare field name, such as algorithm, while nested ones carry the
	 * certInfo. prefix, such as certInfo.cityName.
	 */
	public void validateMissingAttributes() throws IllegalArgumentException {

		if (storePassword == null)
			throw new IllegalArgumentException("storePassword");

		if (keyPassword == null)
			throw new IllegalArgumentException("keyPassword");

		if (keySize <= 0)
			throw new IllegalArgumentException("keySize");

		if (algorithm == null)
			throw new IllegalArgumentException("algorithm");

		if (signatureAlgorithm == null)
			throw new IllegalArgumentException("signatureAlgorithm");

		if (certInfo == null)
			throw new IllegalArgumentException("certInfo");
		
		// Reached only once certInfo is known to be non-null, so the nested check always has an
		// object to run on.
		certInfo.validateMissingAttributes();	
	}
}
