package com.ellavel.sec.engine.client;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.bo.ModuleBO;
import com.ellavel.sec.engine.dto.ModuleDTO;

/**
 * Single shared instance. The business object is fetched once, at class initialization.
 */
public class ModuleClient {
	
	private static ModuleClient instance = new ModuleClient();
	
	private ModuleBO modulenBO = ModuleBO.getInstance();
	
	private ModuleClient() {
		
	}
	
	/**
	 * This method returns an instance of the module client
	 * 
	 * @return
	 */
	public static ModuleClient getInstance() {
		return instance;
	}

	/**
	 * This method returns a module by its primary key
	 * 
	 * @param moduleCode
	 * @return module if found
	 * @throws DAOException if an error occured
	 */
	public ModuleDTO getByPK(Long moduleCode) throws DAOException {
		// A result of another runtime type fails this cast with ClassCastException.
		return (ModuleDTO) modulenBO.getByPK(ModuleDTO.class, moduleCode);
	}

}
