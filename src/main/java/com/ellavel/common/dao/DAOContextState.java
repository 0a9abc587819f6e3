/*
 * Per-caller state of a DAO context that tracks an open transaction and its owner.
 */
package com.ellavel.common.dao;

import com.ellavel.common.dao.exceptions.DAOException;

public interface DAOContextState {
	DAOContext getContext();
	void openTransaction(Object owner) throws DAOException;
	boolean isTransactionOpened();
	void closeTransaction(Object owner,boolean commit) throws DAOException;
	void terminate();
}
