package com.ellavel.common.web.jsf.operationbar.serializer.config;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A component of an operation bar: its client id, its dev object type code and its
 * sub-components.
 */
@Root(name = "component")
public class OperationBarSerializerComponentConfig {

	@Attribute(name = "clientId")
	private String clientId;

	@Attribute(name = "typeCode")
	private Long typeCode;

	@ElementList(inline = true, required = false, entry = "component")
	private List<OperationBarSerializerComponentConfig> components;

	public String getClientId() {
		return clientId;
	}

	public Long getTypeCode() {
		return typeCode;
	}

	public List<OperationBarSerializerComponentConfig> getComponents() {
		return components;
	}
}
