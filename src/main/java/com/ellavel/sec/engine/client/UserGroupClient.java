package com.ellavel.sec.engine.client;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.bo.UserGroupBO;
import com.ellavel.sec.business.entity.UserGroupPK;
import com.ellavel.sec.engine.dto.GroupDTO;
import com.ellavel.sec.engine.dto.UserGroupDTO;

import java.util.List;

/**
 * Single shared instance that delegates every call to UserGroupBO, obtained once at class
 * initialization.
 */
public class UserGroupClient {

	private static UserGroupClient instance = new UserGroupClient();
	
	private UserGroupBO userGroupBO = UserGroupBO.getInstance();
	
	private UserGroupClient() {
		
	}
	
	/**
	 * This method returns an instance of the user group client
	 * 
	 * @return
	 */
	public static UserGroupClient getInstance() {
		return instance;
	}

	/**
	 * This method returns the user group count for a certain user
	 * 
	 * @param userCode
	 * @return user group count
	 * @throws DAOException if an error occured
	 */
	public Long getUserGroupsCount(Long userCode) throws DAOException {
		return this.userGroupBO.getUserGroupsCount(userCode);
	}
	
	/**
	 * This method returns the user groups for a certain user
	 * 
	 * @param userCode
	 * @return user groups if found
	 * @throws DAOException if an error occured
	 */
	public List<UserGroupDTO> getUserGroups(Long userCode) throws DAOException {
		// UserGroupDTO and GroupDTO are fixed as the classes the business object is asked to
		// build.
		return this.userGroupBO.getUserGroups(UserGroupDTO.class, GroupDTO.class, userCode);
	}
	
	/**
	 * This method returns a user group by its primary key
	 * 
	 * @param userGroupPK
	 * @return user group if found, null otherwise
	 * @throws DAOException if an error occured
	 */
	public UserGroupDTO getByPK(UserGroupPK userGroupPK) throws DAOException {
		// A result of another runtime type fails this cast with ClassCastException.
		return (UserGroupDTO) this.userGroupBO.getByPK(UserGroupDTO.class, userGroupPK);
	}
	
	/**
	 * This method returns the user group certificates for a certain user
	 * 
	 * @param groupCode
	 * @param userCode
	 * @return user certificates codes if found
	 * @throws DAOException if an error occured
	 */
	public List<Long> getCertificatsForUser(Long groupCode, Long userCode) throws DAOException {
		// Both arguments are Long and are passed through in the same order. Swapped arguments
		// still compile.
		return this.userGroupBO.getCertificatsForUser(groupCode, userCode);
	}
}
