/*
 * Serializable holder for the distinguished-name fields and validity length of a self-signed
 * certificate, filled either through the full constructor or through setters.
 * validateMissingAttributes rejects the first absent field, and GenerateParamsDTO's own check
 * calls it for the nested certificate.
 */
package com.ellavel.common.security.keystore;

import java.io.Serializable;

public class CertificateInfoDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public CertificateInfoDTO() {}
	
	/**
	 * Arguments follow the order of the distinguished-name parts, from common name down to
	 * country.
	 */
	public CertificateInfoDTO(String commonName, String organizationUnit
			, String organizationName, String cityName, String stateName
			, String country, int days) {
		this.commonName = commonName;
		this.organizationUnit = organizationUnit;
		this.organizationName = organizationName;
		this.cityName = cityName;
		this.stateName = stateName;
		this.country = country;
		this.days = days;
	}	

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public String getCommonName() {
		return commonName;
	}

	private String commonName;

	
	public void setOrganizationUnit(String organizationUnit) {
		this.organizationUnit = organizationUnit;
	}

	public String getOrganizationUnit() {
		return organizationUnit;
	}

	private String organizationUnit;

	
	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	private String organizationName;


	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityName() {
		return cityName;
	}

	private String cityName;

	
	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getStateName() {
		return stateName;
	}

	private String stateName;


	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountry() {
		return country;
	}

	private String country;

	
	public void setDays(int days) {
		this.days = days;
	}

	public int getDays() {
		return days;
	}

	/**
	 * Whole days. KeyStoreUtils.generate multiplies this by 86400 to get seconds, so 365 becomes
	 * 31,536,000.
	 */
	private int days;

	/**
	 * Fields are checked in declaration order and the first gap throws. The message is the field
	 * path, such as certInfo.cityName. Only null is rejected; empty strings pass.
	 */
	public void validateMissingAttributes() throws IllegalArgumentException {

		if (commonName == null)
			throw new IllegalArgumentException("certInfo.commonName");

		if (organizationUnit == null)
			throw new IllegalArgumentException("certInfo.organizationUnit");

		if (organizationName == null)
			throw new IllegalArgumentException("certInfo.organizationName");

		if (cityName == null)
			throw new IllegalArgumentException("certInfo.cityName");

		if (stateName == null)
			throw new IllegalArgumentException("certInfo.stateName");

		if (country == null)
			throw new IllegalArgumentException("certInfo.country");

		// Zero or negative is rejected, so the smallest accepted validity is 1 day.
		if (days <= 0)
			throw new IllegalArgumentException("certInfo.days");
	}
}
