/*
 * Models a group as a node in a tree of groups, exposing it through the TreeNodeEntity methods by
 * mapping sub-nodes onto subGroups and the parent node onto parentGroup. The group also carries
 * its member list and a viewAll value that defaults to 1.
 */
package com.ellavel.sec.business.entity;

import com.ellavel.sec.business.entity.shared.BaseTreeNodeEntity;
import com.ellavel.sec.business.entity.shared.TreeNodeEntity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * This table stores groups of users, and each group has a list of specified functions and a list of members.
 */

public class Group extends BaseTreeNodeEntity {

	private static final long serialVersionUID = 1L;

	private Long code;
	private String name;
	private Long parentCode;
	private Long viewAll;
	
	private Group parentGroup;
	private List<Group> subGroups;
	private List<UserGroup> users;

	public Group() {
		super();
		this.viewAll = 1L;
	}
	
	//Getters && Setters
	public void setCode(Long code) {
		this.code = code;
	}

	@Override
	public Long getCode() {
		return code;
	}

	/**
	 * Stores the name trimmed, or null when it is blank.
	 */
	public void setName(String name) {
		this.name = StringUtils.trimToNull(name);
	}

	public String getName() {
		return name;
	}

	public void setParentCode(Long parentCode) {
		this.parentCode = parentCode;
	}

	@Override
	public Long getParentCode() {
		return parentCode;
	}

	public void setViewAll(Long viewAll) {
		this.viewAll = viewAll;
	}

	public Long getViewAll() {
		return viewAll;
	}

	public void setParentGroup(Group parentGroup) {
		this.parentGroup = parentGroup;
	}

	public Group getParentGroup() {
		return parentGroup;
	}

	public void setSubGroups(List<Group> subGroups) {
		this.subGroups = subGroups;
	}

	public List<Group> getSubGroups() {
		return subGroups;
	}

	public void setUsers(List<UserGroup> users) {
		this.users = users;
	}

	public List<UserGroup> getUsers() {
		return users;
	}

	/**
	 * Returns the same subGroups list through a raw cast, not a copy, so adding a node here
	 * changes subGroups; a null subGroups yields null.
	 */
	@Override
	public List<TreeNodeEntity> getSubNodes() {
		return (List) subGroups;
	}

	@Override
	public void setSubNodes(List<TreeNodeEntity> subNodes) {
		this.subGroups = (List) subNodes;
	}

	/**
	 * Casts to Group, so any other TreeNodeEntity throws ClassCastException, while null clears the
	 * parent group.
	 */
	@Override
	public void setParentNode(TreeNodeEntity parentNode) {
		setParentGroup((Group) parentNode);
	}

	@Override
	public TreeNodeEntity getParentNode() {
		return getParentGroup();
	}
}
