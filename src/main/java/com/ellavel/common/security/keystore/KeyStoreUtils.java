package com.ellavel.common.security.keystore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import sun.security.tools.keytool.CertAndKeyGen;
import sun.security.x509.X500Name;

/**
 * A support class to manipulate key stores
 */
public final class KeyStoreUtils {

	/**
	 * Every store is created and loaded as JKS, so stores of another type fail to load here.
	 */
	private static final String KEY_STORE_TYPE = "JKS";
	
	/**
	 * Each store handled here keeps its single private key under this alias. generate, import,
	 * export and getEntry all rely on it.
	 */
	private static final String KEY_NAME = "KEY";
	
	/**
	 * 24 * 60 * 60. As a long it keeps days * 86400 out of int overflow.
	 */
	private static final long DAY_IN_SECONDS = 86400l;
	
	/**
	 * Generates a default key in a new key store 
	 * 
	 * @param params
	 * @return key store
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public static KeyStore generate(GenerateParamsDTO params) 
		throws GeneralSecurityException, IOException {		
				
		// This provider is undocumented .. Note that this could be unstable 
		// across different implementations, in future releases ..
		
		params.validateMissingAttributes();
		
		CertAndKeyGen certAndKeyGen = new CertAndKeyGen(params.getAlgorithm(), params.getSignatureAlgorithm());
		
		X500Name x500Name;

		// Must run before getSelfCertificate and getPrivateKey, which need the generated pair.
		certAndKeyGen.generate(params.getKeySize());
		
		CertificateInfoDTO certInfo = params.getCertInfo();

		// Argument order is common name, unit, organization, locality, state, country.
		x500Name = new X500Name(certInfo.getCommonName(), certInfo.getOrganizationUnit()
				, certInfo.getOrganizationName(), certInfo.getCityName()
				, certInfo.getStateName(), certInfo.getCountry());

		X509Certificate[] chain = new X509Certificate[1];
		
		// Validity is given in seconds, for example 3650 days gives 315,360,000. The chain has
		// only this self-signed certificate.
		chain[0] = certAndKeyGen.getSelfCertificate(x500Name, DAY_IN_SECONDS * certInfo.getDays());
		
		// getInstance gives an uninitialised store, and setKeyEntry throws KeyStoreException until
		// load is called. load(null, ...) creates an empty store and does not keep the password,
		// so it must be passed again to store().
		KeyStore keyStore = KeyStore.getInstance(KEY_STORE_TYPE);		
		
		// Initialize
		keyStore.load(null, params.getStorePassword().toCharArray());

		// Store the key ..
		keyStore.setKeyEntry(KEY_NAME, certAndKeyGen.getPrivateKey(), params.getKeyPassword().toCharArray(), chain);
		
		// The store exists only in memory until one of the store methods writes it.
		return keyStore;
	}
	
	/**
	 * Saves a key store in a file
	 *  
	 * @param store
	 * @param password
	 * @param filePath
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public static void store(KeyStore store, String password, String filePath)
		throws GeneralSecurityException, IOException {
		KeyStoreUtils.store(store, password, new File(filePath));
	}
	
	/**
	 * Saves a key store in a file
	 * 
	 * @param store
	 * @param password
	 * @param file
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public static void store(KeyStore store, String password, File file)
		throws GeneralSecurityException, IOException {

		// Opening the stream creates or truncates the file first. A failing store leaves it empty
		// or partly written.
		OutputStream os = new FileOutputStream(file);

		try {
			store(store, password, os);
		} finally {
			os.close();
		}	
	}
	
	/**
	 * Saves a key store in a stream
	 * 
	 * @param store
	 * @param password
	 * @param os
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public static void store(KeyStore store, String password, OutputStream os)
		throws GeneralSecurityException, IOException {		
		// The store password protects the whole file and is separate from the key password. The
		// stream is not closed here.
		store.store(os, password.toCharArray());
	}
	
    /**
     * Loads the file as a key store
     * 
     * @param filePath
     * @param password
     * @return key store
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public static KeyStore load(String filePath, String password) 
		throws GeneralSecurityException, IOException {
    	return KeyStoreUtils.load(new File(filePath), password);
    }
    
    /**
     *  Loads the file as a key store
     *  
     * @param file
     * @param storePassword
     * @return key store
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public static KeyStore load(File file, String storePassword) 
		throws GeneralSecurityException, IOException {

    	// Stream overloads never close their stream. Only the File overloads open and close one.
    	InputStream is = new FileInputStream(file);
    	
        try {
        	return load(is, storePassword);
        } finally {
            is.close();
        } 
    }
    
    /**
     * Loads the stream as a key store
     * 
     * @param is
     * @param storePassword
     * @return key store
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public static KeyStore load(InputStream is, String storePassword) 
		throws GeneralSecurityException, IOException {
    	
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE_TYPE);
        // A wrong store password makes load throw IOException.
        keyStore.load(is, storePassword.toCharArray());        
    	
        return keyStore;
    }    
    
    /**
     * Exports the certificate from the key store to a file
     * 
     * @param keyStore
     * @param keyPassword
     * @param filePath
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public static void exportCertificate(KeyStore keyStore, String keyPassword, String filePath) 
		throws GeneralSecurityException, IOException {
    	KeyStoreUtils.exportCertificate(keyStore, keyPassword, new File(filePath));
    }
    
    /**
     * Exports the certificate from the key store to a file
     * 
     * @param keyStore
     * @param keyPassword
     * @param file
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public static void exportCertificate(KeyStore keyStore, String keyPassword, File file) 
		throws GeneralSecurityException, IOException {

    	OutputStream os = new FileOutputStream(file); 
    	
    	try {  		
    		KeyStoreUtils.exportCertificate(keyStore, keyPassword, os);
    	} finally {
    		os.close();
    	}
    }
    
    /**
     * Exports the certificate from a key store to a output stream
     * 
     * @param keyStore
     * @param keyPassword
     * @param os
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public static void exportCertificate(KeyStore keyStore, String keyPassword, OutputStream os) 
		throws GeneralSecurityException, IOException {
    	
		// A wrong key password throws UnrecoverableKeyException. A store without the KEY alias
		// fails with NullPointerException.
		Certificate cert = getEntry(keyStore, keyPassword.toCharArray()).getCertificate();
				
		// Writes the raw DER bytes with no PEM armour. The stream is neither flushed nor closed
		// here.
		os.write(cert.getEncoded());
    }
       
    /**
     * Imports a new certificate to an existing key store, without changing the private key data
     * 
     * @param keyStore
     * @param keyPassword
     * @param filePath
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public static void importCertificate(KeyStore keyStore, String keyPassword, String filePath) 
		throws GeneralSecurityException, IOException {    	
    	
    	KeyStoreUtils.importCertificate(keyStore, keyPassword, new File(filePath));
    }
    
    /**
     * Imports a new certificate to an existing key store, without changing the private key data
     * 
     * @param keyStore
     * @param keyPassword
     * @param file
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public static void importCertificate(KeyStore keyStore, String keyPassword, File file) 
		throws GeneralSecurityException, IOException {

	    InputStream is = new FileInputStream(file);
	    
	    try {
	    	KeyStoreUtils.importCertificate(keyStore, keyPassword, is);
	    } finally {
	    	is.close();
	    }
    }
    
    /**
     * @param keyStore
     * @param keyPassword
     * @param is
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public static void importCertificate(KeyStore keyStore, String keyPassword, InputStream is) 
		throws GeneralSecurityException, IOException {
    	
        // Changes only the in-memory store, so call store afterwards to persist. The stream is not
        // closed here.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // Reads every certificate in the stream. An empty stream makes the index below throw
        // ArrayIndexOutOfBoundsException.
        Collection<? extends Certificate> importedCertChainCollection = cf.generateCertificates(is);
        Certificate[] importedCertChain = importedCertChainCollection.toArray(new Certificate[0]);
        
        char[] keyPasswordChars = keyPassword.toCharArray();
        
        // We need look for the old certificate to obtain the private key and it's data                        
        KeyStore.PrivateKeyEntry entry = getEntry(keyStore, keyPasswordChars);
        
        // There is only one certificate ..

        Certificate oldCert = entry.getCertificate();
        
        // The first certificate is treated as the key's own, and the rest are kept in the given
        // order as its chain.
        Certificate newCert = importedCertChain[0];
        
        // The old certificate carries this entry's public key. The check passes only if the new
        // certificate carries the same public key; otherwise it throws before anything
        // is replaced.
        if (!newCert.getPublicKey().equals(oldCert.getPublicKey())) {
            throw new GeneralSecurityException("Certificate public key does not match the stored key");
        }
                
        // Replace the old Certificate ..
        keyStore.setKeyEntry(KEY_NAME, entry.getPrivateKey(), keyPasswordChars, importedCertChain);
    }
    
    /**
     * Loads a X509 Certificate from a file
     * 
     * @param filePath
     * @return certificate
     * @throws IOException
     * @throws GeneralSecurityException
     */
    public static X509Certificate loadCert(String filePath) 
    	throws IOException, GeneralSecurityException {
    	return loadCert(new File(filePath));
    }
    
    /**
     * Loads a X509 Certificate from a file
     * 
     * @param file
     * @return certificate
     * @throws IOException
     * @throws GeneralSecurityException
     */
    public static X509Certificate loadCert(File file) 
		throws IOException, GeneralSecurityException {    	
    	InputStream is = new FileInputStream(file);
    	
    	try {
    		return loadCert(is);
    	} finally {
        	is.close();
    	}
    }
    
    /**
     * Loads a X509 certificate from a stream
     * 
     * @param is
     * @return certificate
     * @throws GeneralSecurityException
     */
    public static X509Certificate loadCert(InputStream is) throws GeneralSecurityException {        
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // Only the first certificate in the stream is read.
        return (X509Certificate) cf.generateCertificate(is);
	}
    
    /**
     * Gets information about the key in a key store file
     * 
     * @param filePath
     * @param storePassword
     * @param keyPassword
     * @return key pair information
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public static KeyPairInfo getKeyPairInfo(String filePath, String storePassword, String keyPassword)
    	throws GeneralSecurityException, IOException {
    	
    	// Two passwords: one opens the store, the other unlocks the key entry.
    	KeyStore keyStore = KeyStoreUtils.load(filePath, storePassword); 
    	
    	return getKeyPairInfo(keyStore, keyPassword);
	}
    
    
    /**
     * Gets information about the key in a key store file
     * 
     * @param file
     * @param storePassword
     * @param keyPassword
     * @return key pair information
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public static KeyPairInfo getKeyPairInfo(File file, String storePassword, String keyPassword)        
        throws GeneralSecurityException, IOException {
    	
    	KeyStore keyStore = KeyStoreUtils.load(file, storePassword); 
    	
    	return getKeyPairInfo(keyStore, keyPassword);
    }
    
    /**
     * Gets information about the key in a key store stream
     * 
     * @param is
     * @param storePassword
     * @param keyPassword
     * @return key pair information
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public static KeyPairInfo getKeyPairInfo(InputStream is, String storePassword, String keyPassword)        
        throws GeneralSecurityException, IOException {
    	
    	KeyStore keyStore = KeyStoreUtils.load(is, storePassword);
    	
    	return getKeyPairInfo(keyStore, keyPassword);
    }
    
    /**
     * Gets information about the key in a key store
     * 
     * @param keyStore
     * @param keyPassword
     * @return key pair information
     * @throws GeneralSecurityException
     */
    public static KeyPairInfo getKeyPairInfo(KeyStore keyStore, String keyPassword) 
    	throws GeneralSecurityException {
    	
        KeyStore.PrivateKeyEntry entry = getEntry(keyStore, keyPassword.toCharArray());
        
        // The cast holds for JKS entries built from X.509 certificates, which is all generate and
        // import store.
        X509Certificate cert = (X509Certificate) entry.getCertificate();
        
        // The public half comes from the certificate and the private half from the entry.
        KeyPair pair = new KeyPair(cert.getPublicKey(), entry.getPrivateKey());
        
        // The algorithm used to sign the certificate, for example "SHA256withRSA".
        return new KeyPairInfo(pair, cert.getSigAlgName());
    }
    
    /**
     * Gets information about the public key in a X509 certificate
     * 
     * @param filePath
     * @return public key information
     * @throws IOException
     * @throws GeneralSecurityException
     */
    public static PublicKeyInfo getPublicKeyInfo(String filePath) 
    	throws IOException, GeneralSecurityException {
    	
    	return getPublicKeyInfo(new File(filePath));
    }
    
    /**
     * Gets information about the public key in a X509 certificate
     * 
     * @param file
     * @return public key information
     * @throws IOException
     * @throws GeneralSecurityException
     */
    public static PublicKeyInfo getPublicKeyInfo(File file) 
    	throws IOException, GeneralSecurityException {
    	
    	InputStream is = new FileInputStream(file);
    	
    	try {
    		return getPublicKeyInfo(is);
    	} finally {
    		is.close();
    	}
    }
    
    /**
     * Gets information about the public key in a X509 certificate
     * 
     * @param is
     * @return public key information
     * @throws GeneralSecurityException
     */
    public static PublicKeyInfo getPublicKeyInfo(InputStream is) 
    	throws GeneralSecurityException {
    	
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate cert = (X509Certificate) cf.generateCertificate(is);        
        
        return getPublicKeyInfo(cert);
    }
    
    /**
     * Gets information about the public key in a X509 certificate
     * 
     * @param cert
     * @return public key information
     */
    public static PublicKeyInfo getPublicKeyInfo(X509Certificate cert) {        
        PublicKey key = cert.getPublicKey();        
        // The algorithm name is the one the certificate was signed with, not the key's own
        // algorithm.
        return new PublicKeyInfo(key, cert.getSigAlgName());
    }

    private static KeyStore.PrivateKeyEntry getEntry(KeyStore keyStore, char[] keyPassword)
    	throws GeneralSecurityException {
    	
		// getEntry returns null when the alias is absent. A wrong password throws
		// UnrecoverableKeyException, and an entry of another kind fails the cast.
		KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore
				.getEntry(KEY_NAME, new KeyStore.PasswordProtection(keyPassword));
		
		return entry;
    }

    public static void main(String[] args) throws Exception {}
}
