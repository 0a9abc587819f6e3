/*
 * Keeps the link table GN_SEC_GROUP_MACHINES, which ties a group code to a machine code, and reads
 * a group's machines by joining that table to GN_SEC_DEFINED_MACHINES. Each method takes a
 * connection from the inherited getConnection, builds one SQL string, binds its placeholders by
 * position, runs it, and rethrows any SQLException through getWrappedException. The statement and
 * any result set are handed to cleanDbResources in finally; the connection itself is never passed
 * there. The reads let the inherited entityManager both write the select list and map rows under
 * the DFNDM alias, so both calls must name the same alias.
 */
package com.ellavel.sec.business.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.GroupGrantedMachineDAO;
import com.ellavel.sec.business.entity.GroupGrantedMachine;
import com.ellavel.sec.business.entity.GroupGrantedMachinePK;
import com.ellavel.sec.business.entity.Machine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class GroupGrantedMachineDAOImpl extends DAODbObject implements
		GroupGrantedMachineDAO {

	
	public GroupGrantedMachineDAOImpl() {
	}

	/**
	 * Inserts one grant row built only from the entity's group code and machine code. Anything the
	 * table rejects, such as a pair it already holds under a unique key, reaches the caller as the
	 * wrapped DAOException.
	 */
	public void add(GroupGrantedMachine grantedMachine) throws DAOException {
		Connection connection = getConnection();
		
		PreparedStatement ps = null;
		
		try{
			StringBuilder sBuilder = new StringBuilder("INSERT INTO ");
			sBuilder.append(" GN_SEC_GROUP_MACHINES");
			sBuilder.append(" (");
			sBuilder.append(" GROUP_CODE,");
			sBuilder.append(" MACHINE_CODE");
			sBuilder.append(" )");
			sBuilder.append(" VALUES");
			sBuilder.append(" (");
			sBuilder.append(" ?, ?");
			sBuilder.append(" ) ");
			
			ps = connection.prepareStatement(sBuilder.toString());
			
			setLong(ps, 1, grantedMachine.getGroupCode());
			setLong(ps, 2, grantedMachine.getMachineCode());
			
			ps.executeUpdate();
			
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally{
			// Null is passed for the result set because an update opens none; the connection is
			// not given to the cleanup.
			cleanDbResources(null, ps);
		}
		
	}

	/**
	 * Removes only the row matching both key fields, read straight from the key's public fields.
	 * SQL Server accepts DELETE without FROM. A pair with no row simply affects nothing, since the
	 * update count is ignored.
	 */
	public void delete(GroupGrantedMachinePK groupGrantedMachinePK) throws DAOException {
		Connection connection = getConnection();
		
		PreparedStatement ps = null;
		
		try{
			StringBuilder sBuilder = new StringBuilder ("DELETE GN_SEC_GROUP_MACHINES");
			sBuilder.append(" WHERE");
			sBuilder.append(" GROUP_CODE = ?");
			sBuilder.append(" AND MACHINE_CODE = ?");
			ps = connection.prepareStatement(sBuilder.toString());
			
			setLong(ps, 1, groupGrantedMachinePK.groupCode);
			setLong(ps, 2, groupGrantedMachinePK.machineCode);
			
			ps.executeUpdate();
			
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally{
			cleanDbResources(null, ps);
		}
		
	}
	
	/**
	 * Returns the machines granted to groupCode, optionally narrowed by ministry and work center,
	 * mapped into instances of dtoType by entityManager.fillDTOsList.
	 */
	public <T extends Machine> List<T> getAll (Class<T> dtoType, Long groupCode, Long ministryCodeFilter,
			Long workCenterCodeFilter) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder ("SELECT ");
			entityManager.appendEntitySelect(Machine.class, "DFNDM", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_GROUP_MACHINES GRPM,");
			sBuilder.append(" GN_SEC_DEFINED_MACHINES DFNDM");
			sBuilder.append(" WHERE");
			sBuilder.append(" GRPM.GROUP_CODE = ?");
			sBuilder.append(" AND GRPM.MACHINE_CODE = DFNDM.MACHINE_CODE");
			// a null filter value disables the matching condition
			sBuilder.append(" AND (? IS NULL OR DFNDM.MIN_CODE = ?)");
			sBuilder.append(" AND (? IS NULL OR DFNDM.WORKCENTER_CODE = ?)");
			ps = connection.prepareStatement(sBuilder.toString());

			// Placeholder order is 1 group, 2-3 ministry, 4-5 work center, and it must follow the
			// clause order in the SQL above.
			setLong (ps, 1, groupCode);
			if (ministryCodeFilter != null) {
				setLong(ps, 2, ministryCodeFilter);
				setLong(ps, 3, ministryCodeFilter);
			}
			else {
				// The null branch binds SQL NULL through setObject, so the IS NULL test is true
				// and every ministry passes.
				ps.setObject(2, ministryCodeFilter);
				ps.setObject(3, ministryCodeFilter);
			}
			if (workCenterCodeFilter != null) {
				setLong(ps, 4, workCenterCodeFilter);
				setLong(ps, 5, workCenterCodeFilter);
			}
			else {
				ps.setObject(4, workCenterCodeFilter);
				ps.setObject(5, workCenterCodeFilter);
			}
			
			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, Machine.class, "DFNDM", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		}finally{
			cleanDbResources(rs, ps);
		}

	}

	
	/**
	 * Finds the machine granted to groupCode whose MACHINE_IP equals machineIP exactly, optionally
	 * within one work center.
	 */
	public <T extends Machine> Machine getMachine(Class<T> dtoType, Long groupCode,
			String machineIP, Long workCenterCodeFilter)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(Machine.class, "DFNDM", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_GROUP_MACHINES GRPM,");
			sBuilder.append(" GN_SEC_DEFINED_MACHINES DFNDM");
			sBuilder.append(" WHERE");
			sBuilder.append(" GRPM.GROUP_CODE = ?");
			sBuilder.append(" AND GRPM.MACHINE_CODE = DFNDM.MACHINE_CODE");
			sBuilder.append(" AND DFNDM.MACHINE_IP = ?");
			sBuilder.append(" AND (? IS NULL OR DFNDM.WORKCENTER_CODE = ?)");
			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, groupCode);
			ps.setString(2, machineIP);
			// A null work center binds NULL to both placeholders, which turns the work-center
			// condition off.
			if (workCenterCodeFilter == null) {
				ps.setObject(3, null);
				ps.setObject(4, null);
			} else {
				setLong(ps, 3, workCenterCodeFilter);
				setLong(ps, 4, workCenterCodeFilter);
			}

			rs = ps.executeQuery();
			// If several rows match, only the first is mapped; no row gives null rather than an
			// exception.
			if (rs.next())
				return entityManager.fillDTO(dtoType, Machine.class, "DFNDM",
						rs);
			else
				return null;

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}

	}
}
