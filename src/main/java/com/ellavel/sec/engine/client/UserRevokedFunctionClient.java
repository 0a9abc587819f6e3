/*
 * A singleton asks UserRevokedFunctionBO what a user in a group can reach at the application,
 * module, business-object and sub-object levels, and which function record applies to an
 * application or module. Each method passes a fixed engine DTO class, so results are typed as the
 * base DTOs whatever T is bound to. Every method declares DAOException and passes it on.
 */
package com.ellavel.sec.engine.client;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.bo.UserRevokedFunctionBO;
import com.ellavel.sec.engine.dto.ApplicationDTO;
import com.ellavel.sec.engine.dto.BsnObjectDTO;
import com.ellavel.sec.engine.dto.GroupFunctionDTO;
import com.ellavel.sec.engine.dto.ModuleDTO;

import java.util.List;

public class UserRevokedFunctionClient {

	private static UserRevokedFunctionClient instance = new UserRevokedFunctionClient();

	private UserRevokedFunctionBO userRevokedFunctionBO = UserRevokedFunctionBO.getInstance();

	private UserRevokedFunctionClient() {
	}

	public static UserRevokedFunctionClient getInstance() {
		return instance;
	}

	public <T extends ApplicationDTO> List<ApplicationDTO> getGrantedApplications(Long groupCode, Long userCode) throws DAOException {
		// Only three of the four business-layer arguments come from the caller; the last is passed
		// as null.
		return userRevokedFunctionBO.getGrantedApplications(ApplicationDTO.class, groupCode, userCode, null);
	}
	
	public <T extends ModuleDTO> List<ModuleDTO> getGrantedModulesTreeInApplication(Long groupCode, Long userCode, Long applicationCode) throws DAOException {
		return userRevokedFunctionBO.getGrantedModulesTreeInApplication(ModuleDTO.class, groupCode, userCode, applicationCode);
	}

	public <T extends BsnObjectDTO> List<BsnObjectDTO> getGrantedObjectsInModule(Long groupCode, Long userCode, Long moduleCode) throws DAOException{
		return userRevokedFunctionBO.getGrantedObjectsInModule(BsnObjectDTO.class, groupCode, userCode, moduleCode);
	}

	public <T extends GroupFunctionDTO> GroupFunctionDTO getFunctionForApplication(Long groupCode, Long userCode, Long applicationCode) throws DAOException {
		// The cast relies on the business layer returning an instance of the GroupFunctionDTO
		// class it was given; any other type fails here with ClassCastException.
		return (GroupFunctionDTO) userRevokedFunctionBO.getFunctionForApplication(GroupFunctionDTO.class, groupCode, userCode, applicationCode);
	}
	
	public <T extends GroupFunctionDTO> GroupFunctionDTO getFunctionForModule(Long groupCode, Long userCode, Long moduleCode) throws DAOException {
		return (GroupFunctionDTO) userRevokedFunctionBO.getFunctionForModule(GroupFunctionDTO.class, groupCode, userCode, moduleCode);
	}

	/**
	 * The parameter order here is objectCode before userCode, unlike the other methods, where
	 * userCode comes second.
	 */
	@SuppressWarnings("unchecked")
	public <T extends BsnObjectDTO> List<BsnObjectDTO> getGrantedSubObjectsTreeInObjectForUser(Long groupCode, Long objectCode, Long userCode) throws DAOException {
		// Casting through a raw List converts the business result to List<BsnObjectDTO> without
		// checking its elements, so a mismatched element would fail only when read.
		return (List<BsnObjectDTO>) (List) userRevokedFunctionBO.getGrantedSubObjectsTreeInObject(BsnObjectDTO.class, groupCode, objectCode, userCode);
	}
}
