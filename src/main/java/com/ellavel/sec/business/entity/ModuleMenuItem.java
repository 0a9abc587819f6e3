/*
 * Models one item of a module's menu tree, linked to its module, optionally to a business object,
 * and carrying a URL, an order index and a main-item value. Parent and children are exposed both
 * under menu-item names and through TreeNodeEntity, and both sets of methods read and write the
 * same two fields. A notInserted flag, false by default, is kept alongside for callers to mark
 * items.
 */
package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseTreeNodeEntity;
import com.ellavel.sec.business.entity.shared.TreeNodeEntity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * This table stores the XML menu tree for the entire system (modules and sub
 * modules for sub system), each sub system has an XML menu data but linked to
 * Module table
 * 
 */

public class ModuleMenuItem extends BaseTreeNodeEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The key is held in a field spelled Code, and setCode and getCode are the only access to it.
	 */
	private Long Code;
	private String name;
	private Long index;
	private Long parentCode;
	private Long moduleCode;
	private Long bsnObjectCode;
	private Long mainItem;
	private String url;
	
	private ModuleMenuItem parentModuleMenuItem;
	private List<ModuleMenuItem> subModuleMenuItems;
	private BsnObject bsnObject;

	private boolean notInserted = false;

	/**
	 * New items start with index 0 and mainItem 0, while the code, parent and module codes stay
	 * null until set.
	 */
	public ModuleMenuItem() {
		super();
		this.index = 0L;
		this.mainItem = 0L;
	}

	//Getters && Setters
	public void setCode(Long code) {
		Code = code;
	}

	@Override
	public Long getCode() {
		return Code;
	}

	public void setParentCode(Long parentCode) {
		this.parentCode = parentCode;
	}

	@Override
	public Long getParentCode() {
		return parentCode;
	}

	public void setModuleCode(Long moduleCode) {
		this.moduleCode = moduleCode;
	}

	public Long getModuleCode() {
		return moduleCode;
	}

	public void setParentModuleMenuItem(ModuleMenuItem parentModuleMenuItem) {
		this.parentModuleMenuItem = parentModuleMenuItem;
	}

	public ModuleMenuItem getParentModuleMenuItem() {
		return parentModuleMenuItem;
	}
	
	@Override
	public void setParentNode(TreeNodeEntity parentNode) {
		setParentModuleMenuItem((ModuleMenuItem) parentNode);
	}

	@Override
	public TreeNodeEntity getParentNode() {
		return getParentModuleMenuItem();
	}

	/**
	 * Hands back the subModuleMenuItems list itself, so edits through either accessor pair affect
	 * the same list.
	 */
	@Override
	public List<TreeNodeEntity> getSubNodes() {
		return (List<TreeNodeEntity>) (List) subModuleMenuItems;
	}

	@Override
	public void setSubNodes(List<TreeNodeEntity> subNodes) {
		this.subModuleMenuItems = (List<ModuleMenuItem>) (List) subNodes;
	}

	/**
	 * Accepts a list of any ModuleMenuItem subclass and keeps that exact list object, without
	 * checking its elements.
	 */
	public <T extends ModuleMenuItem> void setSubModuleMenuItems(List<T> subModuleMenuItems) {
		this.subModuleMenuItems = (List<ModuleMenuItem>) (List) subModuleMenuItems;
	}

	public <T extends ModuleMenuItem> List<T> getSubModuleMenuItems() {
		return (List<T>) (List) subModuleMenuItems;
	}

	public void setName(String name) {
		this.name = StringUtils.trimToNull(name);
	}

	public String getName() {
		return name;
	}

	public void setIndex(Long index) {
		this.index = index;
	}

	public Long getIndex() {
		return index;
	}

	public void setBsnObject(BsnObject bsnObject) {
		this.bsnObject = bsnObject;
	}

	public BsnObject getBsnObject() {
		return bsnObject;
	}

	public void setBsnObjectCode(Long bsnObjectCode) {
		this.bsnObjectCode = bsnObjectCode;
	}

	public Long getBsnObjectCode() {
		return bsnObjectCode;
	}

	public void setMainItem(Long mainItem) {
		this.mainItem = mainItem;
	}

	public Long getMainItem() {
		return mainItem;
	}

	/**
	 * Trims the URL and stores null when it is blank, so "   " is stored as null.
	 */
	public void setUrl(String url) {
		this.url = StringUtils.trimToNull(url);
	}

	public String getUrl() {
		return url;
	}

	public void setNotInserted(boolean notInserted) {
		this.notInserted = notInserted;
	}

	public boolean isNotInserted() {
		return notInserted;
	}
}
