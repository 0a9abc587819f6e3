/*
 * Holds one development object as a node in a tree, with numeric codes for its type, parent and
 * module alongside optional loaded references, plus tree metadata, child objects and attached
 * business objects. Every accessor only stores or returns its field, with no validation. The
 * tree-node methods inherited through BaseTreeNodeEntity map onto the subObjects list and the
 * parentObject reference, so generic tree code and DevObject-specific code read and write the same
 * state.
 */
package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseTreeNodeEntity;
import com.ellavel.sec.business.entity.shared.TreeNodeEntity;

import java.util.List;

@SuppressWarnings("serial")
public class DevObject extends BaseTreeNodeEntity {
	/**
	 * Fixed at 1; changing it makes previously serialized DevObject instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private Long code;
	private String id;
	private Long objectTypeCode;
	private DevObjectType objectType;
	/**
	 * Each code and its matching reference (parent, module, object type) are separate fields.
	 * Setting one never updates its partner.
	 */
	private Long parentCode;
	private DevObject parentObject;

	private Long moduleCode;
	private Module module;

	/**
	 * Defaults to 0, and leaf to 1, rather than null; treeLevel and firstParentCode start null.
	 */
	private Long underDevelopment = 0L;
	
	private String dbObjectCode;
	private String page;
	
	private Long treeLevel;
	/**
	 * setSubObjects does not update this flag, so it stays 1 until setLeaf is called.
	 */
	private Long leaf = 1L;
	private Long firstParentCode;
	
	/**
	 * Null until set, so getSubObjects and getSubNodes both return null for a fresh object rather
	 * than an empty list.
	 */
	private List<DevObject> subObjects;
	/**
	 * Also null until setBsnObjects is called.
	 */
	private List<BsnObject> bsnObjects;
	
	private String defaultBsnName;
	
	/**
	 * Starts false and changes only through setOld.
	 */
	private boolean old = false;


	public void setCode(Long code){
		this.code = code;
	}

	public Long getCode(){
		return code;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setObjectTypeCode(Long typeCode){
		this.objectTypeCode = typeCode;
	}

	public Long getObjectTypeCode(){
		return objectTypeCode;
	}

	public void setObjectType(DevObjectType objectType){
		this.objectType = objectType;
	}

	public DevObjectType getObjectType(){
		return objectType;
	}

	public void setParentCode(Long parentObjectCode){
		this.parentCode = parentObjectCode;
	}

	public Long getParentCode(){
		return parentCode;
	}

	public void setParentObject(DevObject parentObject){
		this.parentObject = parentObject;
	}

	public DevObject getParentObject(){
		return parentObject;
	}

	public void setModuleCode(Long moduleCode) {
		this.moduleCode = moduleCode;
	}

	public Long getModuleCode() {
		return moduleCode;
	}

	public void setModule(Module module) {
		this.module = module;
	}

	public Module getModule() {
		return module;
	}
	
	public void setUnderDevelopment(Long underDevelopment){
		this.underDevelopment = underDevelopment;
	}

	public Long getUnderDevelopment(){
		return underDevelopment;
	}
	
	
	public void setDbObjectCode(String dbObjectCode) {
		this.dbObjectCode = dbObjectCode;
	}

	public String getDbObjectCode() {
		return dbObjectCode;
	}
	
	public void setPage(String page) {
		this.page = page;
	}

	public String getPage() {
		return page;
	}
	
	public void setTreeLevel(Long treeLevel) {
		this.treeLevel = treeLevel;
	}

	public Long getTreeLevel() {
		return treeLevel;
	}

	public void setLeaf(Long leaf) {
		this.leaf = leaf;
	}

	public Long getLeaf() {
		return leaf;
	}

	public void setFirstParentCode(Long firstParentCode) {
		this.firstParentCode = firstParentCode;
	}

	public Long getFirstParentCode() {
		return firstParentCode;
	}
	
	/**
	 * Keeps the caller's list itself, so later changes to that list are visible through
	 * getSubObjects and getSubNodes.
	 */
	public void setSubObjects(List<DevObject> subObjects) {
		this.subObjects = subObjects;
	}

	public List<DevObject> getSubObjects() {
		return subObjects;
	}
	
	public void setBsnObjects(List<BsnObject> bsnObjects) {
		this.bsnObjects = bsnObjects;
	}

	/**
	 * The cast is unchecked and the caller picks T, so an element that is not actually a T throws
	 * ClassCastException only when the caller reads it.
	 */
	public <T extends BsnObject> List<T> getBsnObjects() {
		return (List<T>) (List) bsnObjects;
	}


	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public List<TreeNodeEntity> getSubNodes() {
		// Same list as subObjects, cast through a raw List without copying. Only DevObject
		// elements may be added through it.
		return (List<TreeNodeEntity>)(List)subObjects;
	}
	
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
	public void setSubNodes(List<TreeNodeEntity> subNodes) {
		// Stores the given list without copying or checking its elements, so any non-DevObject
		// node in it fails later when read through getSubObjects.
		this.subObjects = (List<DevObject>)(List)subNodes;
	}


	@Override
	public void setParentNode(TreeNodeEntity parentNode) {
		// Casts to DevObject, so another TreeNodeEntity type throws ClassCastException; null
		// clears the parent.
		this.setParentObject((DevObject)parentNode);
	}

	@Override
	public TreeNodeEntity getParentNode() {
		// Returns only the stored parentObject reference; it is not resolved from parentCode, so
		// it is null when only the code was set.
		return (TreeNodeEntity)this.getParentObject();
	}

    public void setDefaultBsnName(String defaultBsnName) {
        this.defaultBsnName = defaultBsnName;
    }

    public String getDefaultBsnName() {
        return defaultBsnName;
    }

    public void setOld(boolean old) {
        this.old = old;
    }

    public boolean isOld() {
        return old;
    }
}
