/*
 * Holds one lazily opened connection and a reentrant transaction count for a DAODbContext.
 * getConnection opens the connection on first use and reuses it after that. openTransaction turns
 * off auto-commit and records a holder object, and later opens and closes act only when they pass
 * that same holder, compared by reference. closeConnection refuses while a transaction is open,
 * whereas terminate rolls back any open transaction and then closes the connection.
 */
package com.ellavel.common.dao.db;

import com.ellavel.common.dao.DAOContext;
import com.ellavel.common.dao.DAOContextState;
import com.ellavel.common.dao.exceptions.DAOException;

import java.sql.Connection;
import java.sql.SQLException;

public class DAODbContextState implements DAOContextState {
	private static final String CONNECTION_OPEN_ERROR = "DAO context '%s', couldn't open connection";
	private static final String CONNECTION_CLOSE_ERROR = "DAO context '%s', couldn't close the connection; a transaction was opened";
	private static final String TRANSACTION_OPEN_ERROR = "DAO context '%s', couldn't open transaction";
	private static final String TRANSACTION_CLOSE_ERROR = "DAO context '%s', couldn't close transaction";

	private DAODbContext context;
	private Connection connection;
	private int transactionCount;
	private Object transactionHolder;

	public DAODbContextState(DAODbContext context) {
		this.context = context;
	}

	public DAOContext getContext() {
		return this.context;
	}

	/**
	 * On failure the error is rethrown with the context name added, and connection stays null, so
	 * a later call tries to open again.
	 */
	public Connection getConnection() throws DAOException {
		if (this.connection == null) {
			try {
				this.connection = this.context.getNewConnection();
			} catch (DAOException e1) {
				throw new DAOException(String.format(CONNECTION_OPEN_ERROR, this.context.getName()), e1);
			}
		}
		return this.connection;
	}

	public boolean isConnectionOpened() {
		return this.connection != null;
	}

	public void closeConnection() throws DAOException {
		if (isConnectionOpened()) {
			if (isTransactionOpened()) {
				throw new DAOException(String.format(CONNECTION_CLOSE_ERROR, this.context.getName()));
			}
			// A close failure is only printed, and the finally block still drops the reference so
			// the state counts as closed.
			try {
				this.connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				this.connection = null;
			}
		}
	}

	public void openTransaction(Object transactionHolder) throws DAOException {
		// Nested opens by the same holder only raise the count, so two opens followed by two
		// closes commit once. A different holder while a transaction is open leaves the count as
		// it is.
		if (isTransactionOpened()) {
			if (this.transactionHolder == transactionHolder) {
				this.transactionCount++;
			}
		} else {
			try {
				getConnection().setAutoCommit(false);
				this.transactionHolder = transactionHolder;
				this.transactionCount = 1;
			} catch (SQLException e) {
				throw new DAOException(String.format(TRANSACTION_OPEN_ERROR, this.context.getName()), e);
			}
		}
	}

	public boolean isTransactionOpened() {
		return this.transactionCount > 0;
	}

	public void closeTransaction(Object transactionHolder, boolean commit) throws DAOException {
		if (isTransactionOpened()) {
			if (this.transactionHolder == transactionHolder) {
				this.transactionCount--;
				// Inner closes only decrement, and the commit or rollback happens when the count
				// reaches zero.
				if (this.transactionCount > 0) {
					return;
				}
				if (commit) {
					try {
						this.connection.commit();
						transactionHolder = null;
					} catch (SQLException e) {
						// Restoring the count keeps the transaction marked open after a failed
						// commit, so closeConnection still refuses and terminate will roll back.
						this.transactionCount++;
						throw new DAOException(String.format(TRANSACTION_CLOSE_ERROR, this.context.getName()), e);
					}
				} else {
					try {
						this.connection.rollback();
						transactionHolder = null;
					} catch (SQLException e) {
						throw new DAOException(String.format(TRANSACTION_CLOSE_ERROR, this.context.getName()), e);
					}
				}
				try {
					this.connection.setAutoCommit(true);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void terminate() {
		if (isConnectionOpened()) {
			if (isTransactionOpened()) {
				try {
					this.connection.rollback();
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					transactionHolder = null;
					transactionCount = 0;
				}
			}
			try {
				this.connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				this.connection = null;
			}
		}
	}
}
