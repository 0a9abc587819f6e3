/*
 * Maps a page element of the operation bar XML, read by Simple XML, to the list of its top-level
 * component entries, each of which may nest more components.
 */
package com.ellavel.common.web.jsf.operationbar.serializer.config;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The operation bar of a page: its top-level components.
 */
@Root(name = "page")
public class OperationBarSerializerPageConfig {

	/**
	 * With required = false a page without component elements still loads, and the list is then
	 * left null.
	 */
	@ElementList(inline = true, required = false, entry = "component")
	private List<OperationBarSerializerComponentConfig> components;

	public List<OperationBarSerializerComponentConfig> getComponents() {
		return components;
	}
}
