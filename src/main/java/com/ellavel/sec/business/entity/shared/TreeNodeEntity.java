/*
 * Contract for entities that form a tree: a node gives its own and its parent's Long codes, links
 * to a parent and a list of sub-nodes, and carries a dummy flag.
 */
package com.ellavel.sec.business.entity.shared;

import java.util.List;

public interface TreeNodeEntity {

	public boolean isDummyNode();

	public void setDummyNode(boolean dummyNode);

	public Long getCode();

	public Long getParentCode();

	public void setParentNode(TreeNodeEntity parentNode);

	public TreeNodeEntity getParentNode();

	public List<TreeNodeEntity> getSubNodes();

	public void setSubNodes(List<TreeNodeEntity> subNodes);

}
