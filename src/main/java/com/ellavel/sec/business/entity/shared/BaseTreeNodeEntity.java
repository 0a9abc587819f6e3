/*
 * Entity base that stores only TreeNodeEntity's dummy-node flag; subclasses supply the code,
 * parent and sub-node methods.
 */
package com.ellavel.sec.business.entity.shared;

public abstract class BaseTreeNodeEntity extends BaseEntity implements
		TreeNodeEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as false until setDummyNode is called.
	 */
	private boolean dummyNode;

	@Override
	public boolean isDummyNode() {
		return this.dummyNode;
	}

	@Override
	public void setDummyNode(boolean dummyNode) {
		this.dummyNode = dummyNode;

	}

}
