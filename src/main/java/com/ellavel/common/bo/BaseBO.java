/*
 * Base class for business objects that pulls its data-access object from the shared DAO manager
 * when constructed. Transactions are opened and closed on the per-caller state of that object's
 * context, with this business object passed as the owner. The constructor must run first, because
 * both transaction methods read the DAO object it stores.
 */
package com.ellavel.common.bo;

import com.ellavel.common.dao.DAOContext;
import com.ellavel.common.dao.DAOManager;
import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.db.DAODbContextState;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;

public class BaseBO {
	protected DAOManager daoManager;
	
	private DAOObject daoObject;

	/**
	 * The DAO object is resolved by interface through the manager's configuration, so a subclass
	 * passes the interface its data access implements.
	 */
	protected <T extends DAOObject> BaseBO(Class<T> daoObjectInterface) {
		String className = this.getClass().getSimpleName(); 
		
		System.out.println(String.format("==========Initializing %s==========",
				className));
		this.daoManager = SharedUtils.getDAOManager();
		this.daoObject = daoManager.getObject(daoObjectInterface);
		System.out.println(String.format("==========%s Initialized==========",
				className));
	}

	protected DAOObject getDAOObject() {
		return this.daoObject;
	}

	/**
	 * The manager is fetched again through SharedUtils here, while closing uses the stored field.
	 * Both calls pass true, so a missing state for the context is created on demand. The result is
	 * cast to DAODbContextState, so the context must produce states of that type.
	 */
	protected void openTransaction() throws DAOException {
		DAOContext context = this.daoObject.getConext();
		DAODbContextState contextState = (DAODbContextState) SharedUtils
				.getDAOManager().getContextState(context, true);
		contextState.openTransaction(this);
	}

	protected void closeTransaction(boolean commit) throws DAOException {
		DAOContext context = this.daoObject.getConext();
		DAODbContextState contextState = (DAODbContextState) this.daoManager
				.getContextState(context, true);
		contextState.closeTransaction(this, commit);
	}
}
