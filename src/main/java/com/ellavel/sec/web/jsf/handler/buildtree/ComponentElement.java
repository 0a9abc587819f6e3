package com.ellavel.sec.web.jsf.handler.buildtree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One node of a page's component tree file (written by BuildTreeContext): the page, a facet or a
 * component, with its client id, id, type name and type code, and its sub-nodes.
 */
@Root(name = "component")
public class ComponentElement implements Serializable {

	private static final long serialVersionUID = 1L;

	@Attribute(name = "cid", required = false)
	private String cid;

	@Attribute(name = "id", required = false)
	private String id;

	@Attribute(name = "typeName", required = false)
	private String typeName;

	@Attribute(name = "typeCode", required = false)
	private String typeCode;

	@ElementList(inline = true, required = false, entry = "component")
	private List<ComponentElement> components;

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public void addComponent(ComponentElement component) {
		if (components == null) {
			components = new ArrayList<ComponentElement>();
		}
		components.add(component);
	}
}
