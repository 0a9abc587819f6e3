/*
 * Describes an application together with its modules and development technologies. The setters for
 * name, abbreviation and owner normalize their input with trimToNull. The module list uses generic
 * accessors so callers can pass or read back a list of any Module subtype without their own cast.
 */
package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseEntity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("serial")
public class Application extends BaseEntity {	
	private static final long serialVersionUID = 1L;

	private Long code;
	private String name;

	private String abbreviation;
	private String owner;
	
	/**
	 * Starts at 0L rather than null, but the setter accepts any Long, including null.
	 */
	private Long underDevelopment = 0L;
	
	private List<Module> modules;
	private List<DevTechnology> technologies;
	
	
	public void setCode(Long code) {
		this.code = code;
	}

	public Long getCode() {
		return code;
	}
	
	/**
	 * trimToNull strips outer whitespace and turns blank text into null. For example, "  Portal "
	 * is stored as "Portal", while "   " and "" are both stored as null. setAbbreviation and
	 * setOwner do the same.
	 */
	public void setName(String name) {
		this.name = StringUtils.trimToNull(name);
	}

	public String getName() {
		return name;
	}

	
	public void setAbbreviation(String abbreviation) {
		this.abbreviation = StringUtils.trimToNull(abbreviation);
	}

	public String getAbbreviation() {
		return abbreviation;
	}
	
	public void setOwner(String owner) {
		this.owner = StringUtils.trimToNull(owner);
	}

	public String getOwner() {
		return owner;
	}
	
	
	public void setUnderDevelopment(Long underDevelopment) {
		this.underDevelopment = underDevelopment;
	}

	public Long getUnderDevelopment() {
		return underDevelopment;
	}
	

	/**
	 * The unchecked cast lets a List of any Module subtype be stored as List<Module>. getModules
	 * then casts back to whatever T the caller expects. A wrong T surfaces only as a
	 * ClassCastException when an element is used.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Module> void setModules(List<T> modules) {
		this.modules = (List<Module>)modules;
	}

	@SuppressWarnings("unchecked")
	public <T extends Module> List<T> getModules() {
		return (List<T>)modules;
	}


	public void setTechnologies(List<DevTechnology> devTechnologiesList) {
		this.technologies = devTechnologiesList;
	}

	public List<DevTechnology> getTechnologies() {
		return technologies;
	}
}
