/*
 * Eagerly created singleton that looks up a module by primary key through the shared module
 * business object and returns the result as a ModuleDTO.
 */
package com.ellavel.sec.web.jsf.client;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.bo.ModuleBO;
import com.ellavel.sec.web.jsf.dto.ModuleDTO;

public class ModuleClient

{

	private static ModuleClient instance = new ModuleClient();

	private ModuleBO moduleBO = ModuleBO.getInstance();

	private ModuleClient()
	{
	}

	public static ModuleClient getInstance()
	{
		return instance;
	}

	public ModuleDTO getByPK(Long moduleCode) throws DAOException
	{

		return (ModuleDTO) this.moduleBO.getByPK(ModuleDTO.class, moduleCode);
	}
}
