/*
 * Holds one development object type with its name, a root value, its technology code and resolved
 * technology, and the list of properties defined for it.
 */
package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseEntity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * This table represents the different types of development objects such as pages, reports, services , html ... etc.
 */
public class DevObjectType extends BaseEntity {

	private static final long serialVersionUID = 1L;

	
	private Long code;
	private String name;
	/**
	 * The constructor sets this to 0 rather than null, so a new type reports 0 until setRoot is
	 * called; setRoot itself accepts null.
	 */
	private Long root;
	private Long technologyCode;
	
	private DevTechnology technology;
	private List<DevObjectTypeProperty> properties;

	public DevObjectType() {
		super();
		this.root = 0L;
	}

	//Getters && Setters
	public void setCode(Long code) {
		this.code = code;
	}

	public Long getCode() {
		return code;
	}

	/**
	 * Trims surrounding whitespace and stores null for a blank value, so "  Page " becomes "Page"
	 * and "   " becomes null.
	 */
	public void setName(String name) {
		this.name = StringUtils.trimToNull(name);
	}

	public String getName() {
		return name;
	}

	public void setRoot(Long root) {
		this.root = root;
	}

	public Long getRoot() {
		return root;
	}

	public void setTechnologyCode(Long technologyCode) {
		this.technologyCode = technologyCode;
	}

	public Long getTechnologyCode() {
		return technologyCode;
	}

	public void setTechnology(DevTechnology technology) {
		this.technology = technology;
	}

	public DevTechnology getTechnology() {
		return technology;
	}

	/**
	 * Stores the given list reference as is, so later changes the caller makes to that list show
	 * through getProperties.
	 */
	public void setProperties(List<DevObjectTypeProperty> properties) {
		this.properties = properties;
	}

	public List<DevObjectTypeProperty> getProperties() {
		return properties;
	}
}
