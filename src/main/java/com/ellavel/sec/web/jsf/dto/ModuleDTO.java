/*
 * Web-layer form of Module that adds only a serialization version.
 */
package com.ellavel.sec.web.jsf.dto;

import com.ellavel.sec.business.entity.Module;

public class ModuleDTO extends Module
{
	private static final long serialVersionUID = 1L;
}
