/*
 * Exposes dashboard data as a singleton that hands each request straight to the DashboardDAO named
 * in its constructor. Only the active-sessions setup adds a step: initActiveSessionsProcess clears
 * earlier process info and then asks the DAO to start a new process, returning its string. Several
 * getters take a processId argument, and each caller chooses the entity class the results are
 * built as.
 */
package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.DashboardDAO;
import com.ellavel.sec.business.dto.ActiveSessionsSearchDTO;
import com.ellavel.sec.business.entity.ActiveSessionInfo;
import com.ellavel.sec.business.entity.KeyValueEntity;

import java.util.List;

public class DashboardBO extends BaseBO {

	/**
	 * Created once when the class loads; the private constructor leaves getInstance as the only
	 * way to reach it.
	 */
	private static final DashboardBO intsance = new DashboardBO();

	private DashboardBO() {
		super(DashboardDAO.class);
	}

	public static DashboardBO getInstance() {
		return intsance;
	}

	/**
	 * Narrows the DAO held by BaseBO to DashboardDAO; the cast matches the DashboardDAO.class
	 * passed to the constructor.
	 */
	protected DashboardDAO getDAOObject() {
		return (DashboardDAO) super.getDAOObject();
	}

	/**
	 * Any Throwable from the DAO is printed and not rethrown, so callers,
	 * initActiveSessionsProcess included, carry on whether or not the clear worked.
	 */
	public void clearActiveSessionsProcessInfo(String processId) {
		try {
			getDAOObject().clearActiveSessionsProcessInfo(processId);
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	public String initActiveSessionsProcess() throws DAOException {
		// Clear old process first
		clearActiveSessionsProcessInfo(null);

		return getDAOObject().initActiveSessionsProcess();
	}

	/**
	 * dtoType fixes the element class of the returned list; here and in the other statistics
	 * getters it must extend KeyValueEntity, while the user and session queries bind to
	 * ActiveSessionInfo.
	 */
	public <T extends KeyValueEntity> List<T> getActiveMinisties(String processId, Class<T> dtoType)
			throws DAOException {
		return getDAOObject().getActiveMinisties(processId, dtoType);
	}

	public <T extends KeyValueEntity> List<T> getActiveModules(String processId, Class<T> dtoType) throws DAOException {
		return getDAOObject().getActiveModules(processId, dtoType);
	}

	public <T extends KeyValueEntity> List<T> getActiveGroups(String processId, Long ministryCode, Class<T> dtoType)
			throws DAOException {
		return getDAOObject().getActiveGroups(processId, ministryCode, dtoType);
	}

	public <T extends KeyValueEntity> List<T> getActiveMinistriesStatistics(String processId, Class<T> dtoType)
			throws DAOException {
		return getDAOObject().getActiveMinistriesStatistics(processId, dtoType);
	}

	public <T extends KeyValueEntity> List<T> getActiveModulesStatistics(String processId, Class<T> dtoType)
			throws DAOException {
		return getDAOObject().getActiveModulesStatistics(processId, dtoType);
	}

	public <T extends KeyValueEntity> List<T> getLoginFailedTrialsStatistics(Class<T> dtoType) throws DAOException {
		return getDAOObject().getLoginFailedTrialsStatistics(dtoType);
	}

	public <T extends ActiveSessionInfo> List<T> getTop10MostActiveUsersInfo(Class<T> dtoType) throws DAOException {
		return getDAOObject().getTop10MostActiveUsersInfo(dtoType);
	}

	public <T extends ActiveSessionInfo> List<T> getTop10LeastActiveUsersInfo(Class<T> dtoType) throws DAOException {
		return getDAOObject().getTop10LeastActiveUsersInfo(dtoType);
	}

	public <T extends KeyValueEntity> List<T> getMinistriesLockedUsersStatistics(Class<T> dtoType) throws DAOException {
		return getDAOObject().getMinistriesLockedUsersStatistics(dtoType);
	}

	public <T extends ActiveSessionInfo> List<T> getActiveSessions(ActiveSessionsSearchDTO searchDTO,
			 Class<T> dtoType) throws DAOException {
		return getDAOObject().getActiveSessions(searchDTO, dtoType);
	}
}
