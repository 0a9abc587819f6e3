/*
 * A singleton passes user lookups and the portal-flag update to the shared UserBO, supplying
 * UserDTO.class so that lookups return engine DTOs. Every method declares DAOException and lets it
 * reach the caller unchanged.
 */
package com.ellavel.sec.engine.client;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.bo.UserBO;
import com.ellavel.sec.engine.dto.UserDTO;

import java.util.List;

public class UserClient {

	private static UserClient instance =
			new UserClient();

	private UserBO userBO = UserBO.getInstance();

	private UserClient(){}

	public static UserClient getInstance(){
		return instance;
	}

	public UserDTO getByPK(Long userCode) throws DAOException{
		// The cast assumes the business layer built an instance of the UserDTO class passed to it.
		return (UserDTO) userBO.getByPK(UserDTO.class, userCode);
	}

	public UserDTO getByUserName(String userName) throws DAOException{
		return (UserDTO) userBO.getByUserName(UserDTO.class, userName);
	}	
	
    public UserDTO getUserByCivilIdForPortal(Long civilid,Long isForPortal) throws DAOException {
    	return (UserDTO) userBO.getUserByCivilIdForPortal(UserDTO.class, civilid, isForPortal);
    }
	
    /**
     * The civil ID and flag go to the business layer unchanged, and nothing is returned to confirm
     * the update.
     */
    public void UpdateUserForPortal(Long civilid,Long isForPortal) throws DAOException {
    	userBO.UpdateUserForPortal(civilid, isForPortal);
    }	
	
	public List<UserDTO> getUsersGrantedToModule(Long moduleCode) throws DAOException{
		return userBO.getUsersGrantedToModule(UserDTO.class, moduleCode);
	}
}
