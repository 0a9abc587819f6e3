/*
 * A singleton hands user-to-group membership queries and changes to the shared UserGroupBO,
 * supplying the engine DTO classes where results must be built. Methods handle DAOException in
 * different ways: some declare it, two turn it into a null or empty return value, and closeUserEos
 * wraps it in an unchecked exception.
 */
package com.ellavel.sec.engine.client;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.bo.UserGroupBO;
import com.ellavel.sec.business.dto.CivilIDUserGroupInfoDTO;
import com.ellavel.sec.business.dto.SearchUsersDTO;
import com.ellavel.sec.business.entity.UserGroupPK;
import com.ellavel.sec.engine.dto.GroupDTO;
import com.ellavel.sec.engine.dto.UserGroupDTO;

import java.util.List;

public class UserGroupClient {

	private static UserGroupClient instance = new UserGroupClient();

	private UserGroupBO userGroupBO = UserGroupBO.getInstance();

	private UserGroupClient() {
	}

	public static UserGroupClient getInstance() {
		return instance;
	}

	public Long getUserGroupsCount(Long userCode) throws DAOException {
		return userGroupBO.getUserGroupsCount(userCode);
	}

	public List<UserGroupDTO> getUserGroups(Long userCode) throws DAOException {
		// GroupDTO.class is supplied alongside UserGroupDTO.class as a second type for the
		// business layer to build with each membership.
		return userGroupBO.getUserGroups(UserGroupDTO.class, GroupDTO.class, userCode);
	}

	public UserGroupDTO getByPK(UserGroupPK userGroupPK) throws DAOException {
		return userGroupBO.getByPK(UserGroupDTO.class, userGroupPK);
	}
	
	public List<CivilIDUserGroupInfoDTO> getUsersInGroup(SearchUsersDTO searchDTO){
		try {
			return userGroupBO.getUsersInGroup(searchDTO);
		} catch (DAOException e) {
			// The exception is dropped, so a failed search shows up only as this null, which
			// callers must check before iterating.
			return null;
		}
	}
	
	/**
	 * A DAOException is propagated to the caller.
	 */
	public String getGroupWorkCenter(Long groupCode)throws DAOException{
		return userGroupBO.getGroupWorkCenter(groupCode);
	}
	
	public String movUserToNewGroup(Long civilID, Long oldGroupCode, Long newGroupCode){
		try {
			return userGroupBO.movUserToNewGroup(civilID, oldGroupCode,newGroupCode);
		} catch (DAOException e) {
			// A failed move is reported only as an empty string; the exception and its cause are
			// not passed on.
			return "";
		}		
	}
	/**
	 * A DAOException is rethrown as an unchecked exception, so this returns normally only if
	 * the close succeeded.
	 */
	public void closeUserEos(Long civilID, Long oldGroupCode){
		try {
			userGroupBO.closeUserEos(civilID, oldGroupCode);
		} catch (DAOException e) {
			throw new RuntimeException(e);
		}		
	}

}
