/*
 * Models a business object as a node in a tree of business objects, tied to a dev object, with its
 * own list of property values. The same subObjects list and parentObject field back both the typed
 * accessors and the generic tree-node ones, so a change through one side is seen through the
 * other. Codes and object references are separate fields that no setter keeps in sync.
 */
package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseTreeNodeEntity;
import com.ellavel.sec.business.entity.shared.TreeNodeEntity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("serial")
public class BsnObject extends BaseTreeNodeEntity {
	private static final long serialVersionUID = 1L;

	private Long code;
	private String name;

	/**
	 * The capitalized field name is kept as it is. Unlike setName, setDevObjName stores its value
	 * without trimming.
	 */
	private String DevObjName;

	/**
	 * parentCode and parentObject, and devObjectCode and devObject, are independent pairs. Setting
	 * one member of a pair leaves the other untouched, so callers must set both if both are read.
	 */
	private Long parentCode;
	private Long devObjectCode;
	private BsnObject parentObject;
	private DevObject devObject;

	private List<BsnObject> subObjects;
	private List<BsnObjectProperty> properties;


	public void setCode(Long code){
		this.code = code;
	}

	public Long getCode(){
		return code;
	}

	/**
	 * trimToNull makes " Orders " into "Orders", and makes blank or empty text into null.
	 */
	public void setName(String name) {
		this.name = StringUtils.trimToNull(name);
	}

	public String getName() {
		return name;
	}

	public void setParentCode(Long parentCode){
		this.parentCode = parentCode;
	}

	public Long getParentCode(){
		return parentCode;
	}

	public void setParentObject(BsnObject parentObject){
		this.parentObject = parentObject;
	}

	public BsnObject getParentObject(){
		return parentObject;
	}

	public void setDevObject(DevObject devObject){
		this.devObject = devObject;
	}

	public DevObject getDevObject(){
		return devObject;
	}

	/**
	 * The unchecked casts let callers store and read the child list as a list of any BsnObject
	 * subtype. A mismatched T fails only when an element is used.
	 */
	@SuppressWarnings("unchecked")
	public <T extends BsnObject>void setSubObjects(List<T> subBsnObjects) {
		this.subObjects = (List<BsnObject>)subBsnObjects;
	}

	@SuppressWarnings("unchecked")
	public <T extends BsnObject>List<T> getSubObjects() {
		return (List<T>)subObjects;
	}

	@SuppressWarnings("unchecked")
	public <T extends BsnObjectProperty> void setProperties(List<T> properties) {
		this.properties = (List<BsnObjectProperty>)properties;
	}

	@SuppressWarnings("unchecked")
	public <T extends BsnObjectProperty>List<T> getProperties() {
		return (List<T>)properties;
	}


	/**
	 * Returns the same list object as getSubObjects, seen through a raw List cast, so no copy is
	 * made and edits go straight to subObjects.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public List<TreeNodeEntity> getSubNodes() {
		return (List<TreeNodeEntity>)(List)subObjects;
	}
	
	/**
	 * Stores the given list directly as subObjects. Any element that is not a BsnObject is not
	 * rejected here, and fails only when read back through getSubObjects.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public void setSubNodes(List<TreeNodeEntity> subNodes) {
		this.subObjects = (List<BsnObject>)(List)subNodes;
	}

	/**
	 * Casts to BsnObject, so a parent node of any other TreeNodeEntity type throws
	 * ClassCastException. Passing null clears the parent.
	 */
	@Override
	public void setParentNode(TreeNodeEntity parentNode) {
		this.setParentObject((BsnObject)parentNode);
	}

	@Override
	public TreeNodeEntity getParentNode() {
		return (TreeNodeEntity)this.getParentObject();
	}


	public void setDevObjName(String DevObjName) {
		this.DevObjName = DevObjName;
	}

	public String getDevObjName() {
		return DevObjName;
	}

    public void setDevObjectCode(Long devObjectCode) {
        this.devObjectCode = devObjectCode;
    }

    public Long getDevObjectCode() {
        return devObjectCode;
    }
}
