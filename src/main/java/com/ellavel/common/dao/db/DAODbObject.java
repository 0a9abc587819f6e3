package com.ellavel.common.dao.db;

import com.ellavel.common.dao.DAOContext;
import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.config.DAOObjectConfig;
import com.ellavel.common.dao.db.entity.DAODbEntityManager;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.dao.exceptions.DAOInitializationException;
import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.shared.SharedUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Base of every database DAO. It is a singleton shared by all threads, so it keeps no connection:
 * each call takes the connection of the current state of its context, the same one BaseBO opens
 * transactions on. The state closes it, never the DAO.
 */
public class DAODbObject implements DAOObject {
	private static final String CONTEXT_TYPE_ERROR = "DAO object '%s', context '%s' is not a DAODbContext";

	private DAODbContext context;
	protected DAODbEntityManager entityManager;

	public void initialize(DAOObjectConfig objectConfig) throws ConfigException, DAOInitializationException {
		DAOContext ctx = objectConfig.getContext().getInstance();
		if (!(ctx instanceof DAODbContext)) {
			throw new ConfigException(String.format(CONTEXT_TYPE_ERROR, objectConfig.getImplementationName(), objectConfig.getContext().getName()));
		}
		this.context = (DAODbContext) ctx;
		this.entityManager = SharedUtils.getEntityManager();
	}

	public DAOContext getConext() {
		return this.context;
	}

	public void terminate() {
		this.context = null;
		this.entityManager = null;
	}

	protected Connection getConnection() throws DAOException {
		return ((DAODbContextState) SharedUtils.getDAOManager().getContextState(this.context, true)).getConnection();
	}

	protected DAOException getWrappedException(Throwable e) {
		if (e instanceof DAOException) {
			return (DAOException) e;
		}
		return this.context.getExceptionWrapper().getWrappedException(e);
	}

	/**
	 * Binds null as SQL NULL, so that "(? IS NULL OR COL = ?)" conditions work.
	 */
	protected static void setLong(PreparedStatement ps, int index, Long value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.BIGINT);
		} else {
			ps.setLong(index, value);
		}
	}

	protected static void setInt(PreparedStatement ps, int index, Integer value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.INTEGER);
		} else {
			ps.setInt(index, value);
		}
	}

	/**
	 * Closes the result set, then the statement; either may be null and errors are ignored.
	 */
	protected static void cleanDbResources(ResultSet rs, Statement st) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				// nothing more to release
			}
		}
		if (st != null) {
			try {
				st.close();
			} catch (SQLException e) {
				// nothing more to release
			}
		}
	}
}
