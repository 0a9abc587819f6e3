/*
 * Reads and writes machine rows in GN_SEC_DEFINED_MACHINES: insert, update by code, delete, an
 * ACTIVE switch, lookup by code and several filtered listings. Each method that touches the
 * database follows the same shape: take the inherited connection, build the SQL, bind placeholders
 * in position order, execute, map rows through entityManager under the MCH alias, rethrow
 * SQLException via getWrappedException, and release the statement and result set in finally.
 * Optional filters are written as "? IS NULL OR condition" pairs, so each filter value is bound
 * twice and a null value drops its condition. Binding order must therefore match clause order
 * exactly.
 */
package com.ellavel.sec.business.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.MachineDAO;
import com.ellavel.sec.business.dto.SearchMachinesDTO;
import com.ellavel.sec.business.entity.Machine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class MachineDAOImpl extends DAODbObject implements MachineDAO {


	public MachineDAOImpl() {
	}

	/**
	 * MACHINE_CODE and ACTIVE are not in the column list, so the entity's values for them are not
	 * written; the table supplies whatever it defines for those columns.
	 */
	public void add(Machine machine) throws DAOException {
		Connection connection = getConnection();

		PreparedStatement ps = null;

		try {

			StringBuilder sBuilder = new StringBuilder("INSERT INTO");
			sBuilder.append(" GN_SEC_DEFINED_MACHINES ");
			sBuilder.append(" (");
			sBuilder.append(" MIN_CODE, WORKCENTER_CODE, MACHINE_IP, ");
			sBuilder.append(" MACHINE_NAME, MACHINE_MACADDRESS, ");
			sBuilder.append(" MACHINE_DESC");
			sBuilder.append(" )");
			sBuilder.append(" VALUES");
			sBuilder.append(" ( ?,?,?,?,?,? )");

			ps = connection.prepareStatement(sBuilder.toString());
			setLong(ps, 1, machine.getMinistryCode());
			setLong(ps, 2, machine.getWorkCenterCode());
			ps.setString(3, machine.getIp());
			ps.setString(4, machine.getName());
			ps.setString(5, machine.getMacAddress());
			ps.setString(6, machine.getDescription());

			ps.executeUpdate();

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}

	}

	/**
	 * Selects the single machine whose MACHINE_CODE equals machineCode and maps it into dtoType;
	 * an unknown code returns null.
	 */
	public <T extends Machine> Machine getByPK(Class<T> dtoType,
			Long machineCode) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder ("SELECT ");
			entityManager.appendEntitySelect(Machine.class, "MCH", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_DEFINED_MACHINES MCH");
			sBuilder.append(" WHERE");
			sBuilder.append(" MCH.MACHINE_CODE = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, machineCode);

			rs = ps.executeQuery();

			if (rs.next())
				return entityManager.fillDTO(dtoType, Machine.class, "MCH", rs);
			else
				return null;

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Overwrites only IP, name, MAC address and description for the row whose MACHINE_CODE is
	 * machine.getCode(). Ministry, work center and ACTIVE keep their stored values, and a code
	 * that matches no row changes nothing.
	 */
	public void update(Machine machine) throws DAOException {
		Connection connection = getConnection();

		PreparedStatement ps = null;

		try {
			StringBuilder sBuilder = new StringBuilder("UPDATE");
			sBuilder.append(" GN_SEC_DEFINED_MACHINES");
			sBuilder.append(" SET");
			sBuilder.append(" MACHINE_IP = ?");
			sBuilder.append(" , MACHINE_NAME = ?");
			sBuilder.append(" , MACHINE_MACADDRESS = ?");
			sBuilder.append(" , MACHINE_DESC = ?");
			sBuilder.append(" WHERE MACHINE_CODE = ? ");

			ps = connection.prepareStatement(sBuilder.toString());

			ps.setString(1, machine.getIp());
			ps.setString(2, machine.getName());
			ps.setString(3, machine.getMacAddress());
			ps.setString(4, machine.getDescription());
			setLong(ps, 5, machine.getCode());

			ps.executeUpdate();

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}

	}

	/**
	 * Deletes the machine row by code using SQL Server's DELETE without FROM. Grants in
	 * GN_SEC_GROUP_MACHINES are not touched here, so whether a granted machine can be deleted
	 * depends on the database.
	 */
	public void delete(Long machineCode) throws DAOException {
		Connection connection = getConnection();

		PreparedStatement ps = null;

		try {
			StringBuilder sBuilder = new StringBuilder (
					"DELETE GN_SEC_DEFINED_MACHINES");
			sBuilder.append(" WHERE");
			sBuilder.append(" MACHINE_CODE = ?");
			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, machineCode);

			ps.executeUpdate();

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Writes the given number into ACTIVE for one machine; the value is bound as a long and passed
	 * through unchecked.
	 */
	public void changeMachineActive(Long machineCode, Long active) throws DAOException {
		Connection connection = getConnection();

		PreparedStatement ps = null;

		try {
			StringBuilder sBuilder = new StringBuilder("UPDATE");
			sBuilder.append(" GN_SEC_DEFINED_MACHINES");
			sBuilder.append(" SET");
			sBuilder.append(" ACTIVE = ?");
			sBuilder.append(" WHERE MACHINE_CODE = ? ");

			ps = connection.prepareStatement(sBuilder.toString());

			setLong(ps, 1, active);
			setLong(ps, 2, machineCode);

			ps.executeUpdate();

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Lists machines that satisfy every non-null filter. Codes compare by equality, while name, IP
	 * and MAC address use LIKE with the value exactly as given, so any wildcards must be in the
	 * filter itself. For example, machineNameFilter "LAB%" keeps names starting with LAB, while
	 * "LAB" keeps only the name LAB.
	 */
	public <T extends Machine> List<T> getAll(Class<T> dtoType,
			Long ministryCodeFilter, Long workCenterCodeFilter,
			String machineNameFilter, String machineIPFilter,
			String macAddressFilter, Long groupCodeFilter)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder ("SELECT ");
			entityManager.appendEntitySelect(Machine.class, "MCH", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_DEFINED_MACHINES MCH");
			sBuilder.append(" WHERE");
			// a null filter value disables the matching condition
			sBuilder.append(" (? IS NULL OR MCH.MIN_CODE = ?)");
			sBuilder.append(" AND");
			sBuilder.append(" (? IS NULL OR MCH.WORKCENTER_CODE = ?)");
			sBuilder.append(" AND");
			sBuilder.append(" (? IS NULL OR MCH.MACHINE_NAME LIKE ?)");
			sBuilder.append(" AND");
			sBuilder.append(" (? IS NULL OR MCH.MACHINE_IP LIKE ?)");
			sBuilder.append(" AND");
			sBuilder.append(" (? IS NULL OR MCH.MACHINE_MACADDRESS LIKE ?)");
			sBuilder.append(" AND");
			sBuilder.append(" (? IS NULL OR MCH.GROUP_CODE LIKE ?)");
			ps = connection.prepareStatement(sBuilder.toString());
			// Placeholders come in pairs: 1-2 ministry, 3-4 work center, 5-6 name, 7-8 IP, 9-10
			// MAC address, 11-12 group.
			if (ministryCodeFilter != null) {
				setLong(ps, 1, ministryCodeFilter);
				setLong(ps, 2, ministryCodeFilter);
			} else {
				ps.setObject(1, ministryCodeFilter);
				ps.setObject(2, ministryCodeFilter);
			}

			if (workCenterCodeFilter != null) {
				setLong(ps, 3, workCenterCodeFilter);
				setLong(ps, 4, workCenterCodeFilter);
			} else {
				ps.setObject(3, workCenterCodeFilter);
				ps.setObject(4, workCenterCodeFilter);
			}

			// The string filters go straight to setString, null included, with no separate null
			// branch like the numeric ones.
			ps.setString(5, machineNameFilter);
			ps.setString(6, machineNameFilter);
			ps.setString(7, machineIPFilter);
			ps.setString(8, machineIPFilter);
			ps.setString(9, macAddressFilter);
			ps.setString(10, macAddressFilter);
			if (groupCodeFilter != null) {
				setLong(ps, 11, groupCodeFilter);
				setLong(ps, 12, groupCodeFilter);
			} else {
				ps.setObject(11, groupCodeFilter);
				ps.setObject(12, groupCodeFilter);
			}

			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, Machine.class, "MCH", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * @see MachineDAO - getAllMachines
	 */
	public <T extends Machine> List<T> getAllMachines(Class<T> dtoType,
			Machine machine) throws DAOException {
		// Unlike getAll, the group condition here has no IS NULL escape. machine.getGroupCode() is
		// compared with plain equality, so a null group matches no row. Name, IP and MAC address
		// stay optional LIKE patterns taken from the same entity.
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			StringBuilder sBuilder = new StringBuilder ("SELECT ");
			entityManager.appendEntitySelect(Machine.class, "MCH", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_DEFINED_MACHINES MCH");
			sBuilder.append(" WHERE");
			sBuilder.append(" ( MCH.GROUP_CODE = ?)");
			sBuilder.append(" AND");
			sBuilder.append(" (? IS NULL OR MCH.MACHINE_NAME LIKE ?)");
			sBuilder.append(" AND");
			sBuilder.append(" (? IS NULL OR MCH.MACHINE_IP LIKE ?)");
			sBuilder.append(" AND");
			sBuilder.append(" (? IS NULL OR MCH.MACHINE_MACADDRESS LIKE ?)");
			ps = connection.prepareStatement(sBuilder.toString());

			// Order is group first, then the name, IP and MAC address pairs, following the clauses
			// above.
			setLong(ps, 1, machine.getGroupCode());
			ps.setString(2, machine.getName());
			ps.setString(3, machine.getName());
			ps.setString(4, machine.getIp());
			ps.setString(5, machine.getIp());
			ps.setString(6, machine.getMacAddress());
			ps.setString(7, machine.getMacAddress());

			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, Machine.class, "MCH", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}

	}

	/**
	 * Searches by example using the fields of machine. Group code and machine code match by
	 * equality, name by exact case-insensitive comparison through UPPER on both sides, and IP and
	 * MAC address by LIKE; each condition is skipped when its field is null. For example, name
	 * "pc01" matches a stored "PC01" but not "PC011".
	 */
	public <T extends Machine> List<T> search(Class<T> dtoType, Machine machine)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder ("SELECT ");
			entityManager.appendEntitySelect(Machine.class, "MCH", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" GN_SEC_DEFINED_MACHINES MCH");
			sBuilder.append(" WHERE");
			sBuilder.append(" (? IS NULL OR MCH.GROUP_CODE = ?)");
			sBuilder.append(" AND");
			sBuilder.append(" (? IS NULL OR UPPER(MCH.MACHINE_NAME) = UPPER(?))");
			sBuilder.append(" AND");
			sBuilder.append(" (? IS NULL OR MCH.MACHINE_IP LIKE ?)");
			sBuilder.append(" AND");
			sBuilder.append(" (? IS NULL OR MCH.MACHINE_MACADDRESS LIKE ?)");
			
			sBuilder.append(" AND");
			sBuilder.append(" (? IS NULL OR MCH.MACHINE_CODE = ?)");
			
			// The ACTIVE clause is added only when isActive() is non-null, and the binding at the
			// end of the method checks the same condition. The two checks must stay in step: a
			// clause left unbound, or a binding past the last placeholder, makes the statement
			// fail.
			if(machine.isActive()!=null){
				sBuilder.append(" AND");
				sBuilder.append(" (? IS NULL OR MCH.ACTIVE = ?)");
			}
			
			ps = connection.prepareStatement(sBuilder.toString());

			// A null group code binds SQL NULL through setObject, which switches the group
			// condition off.
			if(machine.getGroupCode()!=null){
				setLong (ps, 1, machine.getGroupCode());
				setLong (ps, 2, machine.getGroupCode());
			}else{
				ps.setObject(1, null);
				ps.setObject(2, null);
			}
			ps.setString(3, machine.getName());
			ps.setString(4, machine.getName());
			ps.setString(5, machine.getIp());
			ps.setString(6, machine.getIp());
			ps.setString(7, machine.getMacAddress());
			ps.setString(8, machine.getMacAddress());
			// The machine-code pair uses placeholders 9 and 10 and follows the same null rule as
			// the group code.
			if(machine.getCode()!=null){
				setLong (ps, 9, machine.getCode());
				setLong (ps, 10, machine.getCode());
			}else{
				ps.setObject(9, null);
				ps.setObject(10, null);
			}
			
			if(machine.isActive()!=null){
				// Both placeholders get the same non-null flag, so the IS NULL side is false and
				// ACTIVE must equal the flag.
				ps.setBoolean(11, machine.isActive());
				ps.setBoolean(12, machine.isActive());
			}

			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, Machine.class, "MCH", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	
	}

	public <T extends Machine> List<T> listAvailableGroupMachines (Class<T> dtoType, 
			SearchMachinesDTO machine) throws DAOException {
		
		return Collections.emptyList();
	
	}

}
