/*
 * Declares the data-access contract for the security dashboard: counts and statistics on active
 * sessions, ministries, modules and groups, failed logins, most and least active users and locked
 * users. initActiveSessionsProcess returns a String, and the active ministry, module and group
 * queries and clearActiveSessionsProcessInfo each take a String processId, while the failed-login,
 * top-10, locked-user and session-search queries take none. Each query is generic over a Class
 * token, so the caller chooses the KeyValueEntity or ActiveSessionInfo subtype that rows come back
 * as.
 */
package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dto.ActiveSessionsSearchDTO;
import com.ellavel.sec.business.entity.ActiveSessionInfo;
import com.ellavel.sec.business.entity.KeyValueEntity;

import java.util.List;

public interface DashboardDAO extends DAOObject {

	/**
	 * Takes the same String processId that the active ministry, module and group queries below
	 * accept.
	 */
	void clearActiveSessionsProcessInfo(String processId) throws DAOException;


	/**
	 * Takes no input and returns a String, the type every processId parameter here expects.
	 */
	String initActiveSessionsProcess() throws DAOException;

	<T extends KeyValueEntity> List<T> getActiveMinisties(String processId, Class<T> keyValueEntityClass)
			throws DAOException;

	/**
	 *
	 * Gets the active modules
	 *
	 * @return
	 * @throws DAOException
	 */
	<T extends KeyValueEntity> List<T> getActiveModules(String processId, Class<T> keyValueEntityClass)
			throws DAOException;

	/**
	 *
	 * Gets the active groups
	 *
	 * @param processId
	 * @param groupCode
	 * @param keyValueEntityClass
	 * @return
	 * @throws DAOException
	 */
	<T extends KeyValueEntity> List<T> getActiveGroups(String processId, Long groupCode,
			Class<T> keyValueEntityClass) throws DAOException;
	
	<T extends KeyValueEntity> List<T> getActiveMinistriesStatistics(String processId, Class<T> keyValueEntityClass)
			throws DAOException;
	
	
	<T extends KeyValueEntity> List<T> getActiveModulesStatistics(String processId, Class<T> keyValueEntityClass)
			throws DAOException;
	
	
	<T extends KeyValueEntity> List<T> getLoginFailedTrialsStatistics( Class<T> keyValueEntityClass) throws DAOException;
	
	<T extends ActiveSessionInfo> List<T> getTop10MostActiveUsersInfo(Class<T> activeSessionInfoClass) throws DAOException;


	<T extends ActiveSessionInfo> List<T> getTop10LeastActiveUsersInfo(
			Class<T> activeSessionInfoClass) throws DAOException;

	<T extends KeyValueEntity> List<T> getMinistriesLockedUsersStatistics(
			Class<T> activeSessionInfoClass) throws DAOException;

	<T extends ActiveSessionInfo> List<T> getActiveSessions(ActiveSessionsSearchDTO activeSessionsSearchDTO,
															Class<T> activeSessionInfoClass) throws DAOException;

}
