package com.ellavel.sec.engine.client;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.bo.ApplicationBO;
import com.ellavel.sec.engine.dto.ApplicationDTO;
import com.ellavel.sec.engine.dto.BsnObjectDTO;
import com.ellavel.sec.engine.dto.DevObjectDTO;
import com.ellavel.sec.engine.dto.ModuleDTO;

/**
 * Single shared instance. The DTO class settings are shared by all callers, and the last setter
 * wins.
 */
public class ApplicationClient {

	private static ApplicationClient instance = new ApplicationClient();
	
	/**
	 * The business object is fetched once, when the singleton is created.
	 */
	private ApplicationBO applicationBO = ApplicationBO.getInstance();
	
	private Class<ModuleDTO> moduleDTOClass;
	private Class<BsnObjectDTO> bsnObjectDTOClass;
	
	private ApplicationClient() {
		
	}
	
	/**
	 * This method returns an instance of the application client
	 * 
	 * @return
	 */
	public static ApplicationClient getInstance() {
		return instance;
	}

	/**
	 * This method sets module DTO class
	 * 
	 * @param moduleDTOClass
	 */
	public void setModuleDTOClass(Class<ModuleDTO> moduleDTOClass) {
		this.moduleDTOClass = moduleDTOClass;
	}

	/**
	 * This method sets business object DTO class
	 * 
	 * @param bsnObjectDTOClass
	 */
	public void setBsnObjectDTOClass(Class<BsnObjectDTO> bsnObjectDTOClass) {
		this.bsnObjectDTOClass = bsnObjectDTOClass;
	}
	
	/**
	 * This method returns an application by its code
	 * 
	 * @param applicationCode
	 * @return application if found
	 * @throws DAOException if an error occured
	 */
	public ApplicationDTO getByPK(Long applicationCode) throws DAOException {
		return (ApplicationDTO) applicationBO.getByPK(ApplicationDTO.class, applicationCode);
	}

	/**
	 * This method returns an application with its related modules, dev objects and business objects
	 * 
	 * @param applicationCode
	 * @return application if found, null otherwise
	 * @throws DAOException if an error occured
	 */
	public ApplicationDTO getRelatedInfo(Long applicationCode) throws DAOException {
		// Passes whichever DTO classes were last set. Both are null until their setters have been
		// called.
		return (ApplicationDTO) applicationBO.getRelatedInfo(ApplicationDTO.class, this.moduleDTOClass, DevObjectDTO.class, this.bsnObjectDTOClass, applicationCode);
	}
	
	/**
	 * This method returns an application with its related modules, dev objects and business objects (codes only)
	 * 
	 * @param applicationCode
	 * @return application if found, null otherwise
	 * @throws DAOException if an error occured
	 */
	public ApplicationDTO getRelatedInfoCodesOnly(Long applicationCode) throws DAOException {
		// Same class settings as getRelatedInfo. Only the business object method differs.
		return (ApplicationDTO) applicationBO.getRelatedInfoCodesOnly(ApplicationDTO.class, this.moduleDTOClass, DevObjectDTO.class, this.bsnObjectDTOClass, applicationCode);
	}


	/**
	 * This method returns an application with its related modules for the passed main module and module codes
	 * 
	 * @param applicationCode
	 * @param mainModuleCode
	 * @param moduleCode
	 * @return application if found
	 * @throws DAOException if an error occured
	 */
	public ApplicationDTO getRelatedInfo(Long applicationCode,
			Long mainModuleCode, Long moduleCode) throws DAOException {
		// This overload passes only the module DTO class. The business object DTO setting has no
		// effect here.
		return (ApplicationDTO) applicationBO.getRelatedInfo(ApplicationDTO.class, this.moduleDTOClass, applicationCode, mainModuleCode, moduleCode);
	}
	
}
