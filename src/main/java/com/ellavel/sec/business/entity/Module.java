/*
 * Models a module as a node in a module tree, tied to an application and a development technology,
 * and holding its development objects. The TreeNodeEntity methods map sub-nodes onto subModules
 * and the parent node onto parentModule, so generic tree code and module-specific code see the
 * same list and the same parent. Several numeric fields get defaults from the constructor, while
 * firstParentCode, treeLevel and leaf are plain stored values that nothing here computes.
 */
package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseTreeNodeEntity;
import com.ellavel.sec.business.entity.shared.TreeNodeEntity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Module extends BaseTreeNodeEntity {

	private static final long serialVersionUID = 1L;

	private Long code;
	private String name;
	private Long parentCode;
	private Long applicationCode;
	private String abbreviation;
	private Long technologyCode;
	private Long underDevelopment;
	private String mainPage;
	private Long firstParentCode;
	private Long leaf;
	private Long index;
	private String distType;
	private Long treeLevel;
	private Long viewFlag;
	
	private Module parentModule;
	private Application application;
	private DevTechnology technology;
	private List<Module> subModules;
	private List<DevObject> devObjects;

	/**
	 * A new module therefore reports leaf 1, level 0 and viewFlag 1 until the setters overwrite
	 * them; codes, strings and lists stay null.
	 */
	public Module() {
		super();
		this.underDevelopment = 0L;
		this.leaf = 1L;
		this.index = 0L;
		this.treeLevel = 0L;
		this.viewFlag = 1L;
	}
	
	//Getters && Setters
	public void setCode(Long code) {
		this.code = code;
	}

	@Override
	public Long getCode() {
		return code;
	}

	public void setName(String name) {
		this.name = StringUtils.trimToNull(name);
	}

	public String getName() {
		return name;
	}

	public void setApplicationCode(Long applicationCode) {
		this.applicationCode = applicationCode;
	}

	public Long getApplicationCode() {
		return applicationCode;
	}

	public void setParentCode(Long parentCode) {
		this.parentCode = parentCode;
	}

	@Override
	public Long getParentCode() {
		return parentCode;
	}

	public void setAbbreviation(String abbreviation) {
		this.abbreviation = StringUtils.trimToNull(abbreviation);
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	public void setTechnologyCode(Long technologyCode) {
		this.technologyCode = technologyCode;
	}

	public Long getTechnologyCode() {
		return technologyCode;
	}

	public void setUnderDevelopment(Long underDevelopment) {
		this.underDevelopment = underDevelopment;
	}

	public Long getUnderDevelopment() {
		return underDevelopment;
	}

	/**
	 * mainPage and distType are stored untrimmed, unlike name and abbreviation, which go through
	 * trimToNull.
	 */
	public void setMainPage(String mainPage) {
		this.mainPage = mainPage;
	}

	public String getMainPage() {
		return mainPage;
	}

	public void setFirstParentCode(Long firstParentCode) {
		this.firstParentCode = firstParentCode;
	}

	public Long getFirstParentCode() {
		return firstParentCode;
	}

	public void setLeaf(Long leaf) {
		this.leaf = leaf;
	}

	public Long getLeaf() {
		return leaf;
	}

	public void setIndex(Long index) {
		this.index = index;
	}

	public Long getIndex() {
		return index;
	}

	public void setDistType(String distType) {
		this.distType = distType;
	}

	public String getDistType() {
		return distType;
	}

	public void setTreeLevel(Long treeLevel) {
		this.treeLevel = treeLevel;
	}

	public Long getTreeLevel() {
		return treeLevel;
	}

	public void setViewFlag(Long viewFlag) {
		this.viewFlag = viewFlag;
	}

	public Long getViewFlag() {
		return viewFlag;
	}

	public void setParentModule(Module parentModule) {
		this.parentModule = parentModule;
	}

	public Module getParentModule() {
		return parentModule;
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	public Application getApplication() {
		return application;
	}

	public void setTechnology(DevTechnology technology) {
		this.technology = technology;
	}

	public DevTechnology getTechnology() {
		return technology;
	}

	/**
	 * The type parameter lets callers pass a list of a Module subclass; the double cast stores
	 * that same list object without copying it or checking its elements.
	 */
	public <T extends Module> void setSubModules(List<T> subModules) {
		this.subModules = (List<Module>) (List) subModules;
	}

	/**
	 * The caller chooses T and nothing is checked here, so reading an element as the wrong
	 * subclass fails with ClassCastException only where the element is used.
	 */
	public <T extends Module> List<T> getSubModules() {
		return (List<T>) (List) subModules;
	}

	/**
	 * Same pattern as setSubModules, applied to DevObject lists.
	 */
	public <T extends DevObject> void setDevObjects(List<T> devObjects) {
		this.devObjects = (List<DevObject>) (List) devObjects;
	}

	public <T extends DevObject> List<T> getDevObjects() {
		return (List<T>) (List) devObjects;
	}

	/**
	 * Returns subModules itself, so tree code that edits sub-nodes is editing subModules.
	 */
	@Override
	public List<TreeNodeEntity> getSubNodes() {
		return (List<TreeNodeEntity>) (List) subModules;
	}

	@Override
	public void setSubNodes(List<TreeNodeEntity> subNodes) {
		this.subModules = (List<Module>) (List) subNodes;
	}

	/**
	 * A non-Module argument throws ClassCastException; null clears parentModule.
	 */
	@Override
	public void setParentNode(TreeNodeEntity parentNode) {
		setParentModule((Module) parentNode);
	}

	@Override
	public TreeNodeEntity getParentNode() {
		return getParentModule();
	}
}
