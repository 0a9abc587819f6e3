/*
 * Reads and writes rows of GN_SEC_DEFINED_MACHINES through JDBC: insert, lookup by machine code,
 * update, delete, an ACTIVE toggle, and four filtered list queries. Every method follows the same
 * shape: take the connection from getConnection(), build the SQL in a StringBuilder, bind the
 * parameters in placeholder order, execute, and turn any SQLException into a DAOException through
 * getWrappedException. Queries select the Machine columns through entityManager under the alias
 * MCH and map the rows back with the same alias. Optional filters use paired "? IS NULL OR"
 * placeholders, so a null value switches that filter off.
 */
package com.ellavel.sec.business.dao.mysql;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.MachineDAO;
import com.ellavel.sec.business.dto.SearchMachinesDTO;
import com.ellavel.sec.business.entity.Machine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Data access for GN_SEC_DEFINED_MACHINES. Each method releases only its own statement and result
 * set; the connection from getConnection() is not closed here.
 */
public class MachineDAOImpl extends MySQLDAODbObject implements MachineDAO {

    /**
     * Binds seven values, in the same order as the column list: ministry, work center and group
     * codes go through setLong, and the four text fields through setString.
     */
    @Override
    public void add(Machine machine) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            // MACHINE_CODE and ACTIVE are not in the column list, so their values come from the
            // table definition; the new code is read back onto the machine.
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" GN_SEC_DEFINED_MACHINES ");
            sBuilder.append(" (");
            sBuilder.append(" MIN_CODE, WORKCENTER_CODE, MACHINE_IP, ");
            sBuilder.append(" MACHINE_NAME, MACHINE_MACADDRESS, ");
            sBuilder.append(" MACHINE_DESC, GROUP_CODE");
            sBuilder.append(" )");
            sBuilder.append(" VALUES");
            sBuilder.append(" ( ?,?,?,?,?,?,? )");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, machine.getMinistryCode());
            setLong(ps, 2, machine.getWorkCenterCode());
            ps.setString(3, machine.getIp());
            ps.setString(4, machine.getName());
            ps.setString(5, machine.getMacAddress());
            ps.setString(6, machine.getDescription());
            setLong(ps, 7, machine.getGroupCode());

            ps.executeUpdate();
            // getLastInsertId runs on the same connection right after executeUpdate, so another
            // insert on this connection in between would give the machine the wrong code.
            machine.setCode(getLastInsertId(connection));
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // There is no result set here, so only the statement is released.
            cleanDbResources(null, ps);
        }
    }

    /**
     * Looks up a single row by MACHINE_CODE and maps it into an instance of dtoType; the return
     * type is Machine, not T.
     */
    @Override
    public <T extends Machine> Machine getByPK(Class<T> dtoType, Long machineCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            // The alias passed here must match both the FROM alias and the alias passed to
            // fillDTO, or the columns read back will not line up with the select list.
            entityManager.appendEntitySelect(Machine.class, "MCH", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_DEFINED_MACHINES MCH");
            sBuilder.append(" WHERE");
            sBuilder.append(" MCH.MACHINE_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, machineCode);

            rs = ps.executeQuery();
            // A code with no row gives null, not an exception; if several rows matched, only the
            // first would be mapped.
            if (!rs.next()) {
                return null;
            }
            return entityManager.fillDTO(dtoType, Machine.class, "MCH", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Only the IP, name, MAC address and description change; the ministry, work center, group code
     * and ACTIVE columns keep their stored values. The affected row count is not checked, so an
     * unknown code changes nothing and raises no error.
     */
    @Override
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
            // The machine's code selects the row, so it must be set, usually from add or getByPK.
            setLong(ps, 5, machine.getCode());

            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * A code with no matching row deletes nothing and raises no error.
     */
    @Override
    public void delete(Long machineCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            // MySQL multi-table DELETE syntax through the alias X. It removes at most the rows
            // with this machine code.
            StringBuilder sBuilder = new StringBuilder("DELETE X FROM GN_SEC_DEFINED_MACHINES X");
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
     * Changes only the ACTIVE column, which update never touches. The flag is bound as a Long, so
     * the caller passes the numeric value stored in the column.
     */
    @Override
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
     * Every filter is optional: a null value turns its condition off, so passing all nulls lists
     * every machine.
     */
    @Override
    public <T extends Machine> List<T> getAll(Class<T> dtoType, Long ministryCodeFilter, Long workCenterCodeFilter, String machineNameFilter, String machineIPFilter, String macAddressFilter, Long groupCodeFilter) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Machine.class, "MCH", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_DEFINED_MACHINES MCH");
            // Twelve placeholders in six pairs. For example, the work center filter binds
            // positions 3 and 4, and the group code binds positions 11 and 12.
            sBuilder.append(" WHERE");
            // Each filter takes two placeholders bound to the same value. Adding or removing a
            // clause shifts the numbering of all later placeholders.
            sBuilder.append(" (? IS NULL OR MCH.MIN_CODE = ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.WORKCENTER_CODE = ?)");
            sBuilder.append(" AND");
            // LIKE uses the value as given with no wildcards added. Without a '%' from the caller
            // this acts as an exact match; for example "PC%" matches "PC01".
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_NAME LIKE ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_IP LIKE ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_MACADDRESS LIKE ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.GROUP_CODE LIKE ?)");

            ps = connection.prepareStatement(sBuilder.toString());
            // Nulls go through setObject so "? IS NULL" sees SQL NULL and the filter is skipped.
            if (ministryCodeFilter != null) {
                setLong(ps, 1, ministryCodeFilter);
                setLong(ps, 2, ministryCodeFilter);
            } else {
                ps.setObject(1, ministryCodeFilter);
                ps.setObject(2, ministryCodeFilter);
            }
            // Same pattern as the ministry filter: two bindings of one value, or two SQL NULLs to
            // skip the condition.
            if (workCenterCodeFilter != null) {
                setLong(ps, 3, workCenterCodeFilter);
                setLong(ps, 4, workCenterCodeFilter);
            } else {
                ps.setObject(3, workCenterCodeFilter);
                ps.setObject(4, workCenterCodeFilter);
            }
            // setString is used for the nullable text filters as they stand, so a null leaves the
            // LIKE filter off.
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
            // Every matching row becomes one element of the list, in whatever order the database
            // returns them, since there is no ORDER BY. No match gives the list that fillDTOsList
            // builds from an empty result.
            return entityManager.fillDTOsList(dtoType, Machine.class, "MCH", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Lists the machines of one group. The name, IP and MAC filters are optional and are taken
     * from the fields of the passed machine. Its other fields are ignored.
     */
    @Override
    public <T extends Machine> List<T> getAllMachines(Class<T> dtoType, Machine machine) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Machine.class, "MCH", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_DEFINED_MACHINES MCH");
            sBuilder.append(" WHERE");
            // The group code has no IS NULL escape, so this condition always applies, unlike the
            // three LIKE filters.
            sBuilder.append(" ( MCH.GROUP_CODE = ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_NAME LIKE ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_IP LIKE ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_MACADDRESS LIKE ?)");

            // Seven placeholders: the group code alone at 1, then the name at 2 and 3, the IP at 4
            // and 5, and the MAC at 6 and 7.
            ps = connection.prepareStatement(sBuilder.toString());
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
     * Unlike getAllMachines, the group code is optional here. The name is matched exactly,
     * ignoring case. The machine code and the ACTIVE flag can also narrow the result.
     */
    @Override
    public <T extends Machine> List<T> search(Class<T> dtoType, Machine machine) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Machine.class, "MCH", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_DEFINED_MACHINES MCH");
            sBuilder.append(" WHERE");
            sBuilder.append(" (? IS NULL OR MCH.GROUP_CODE = ?)");
            sBuilder.append(" AND");
            // UPPER on both sides makes the name match exact but case-insensitive, with no
            // wildcard matching.
            sBuilder.append(" (? IS NULL OR UPPER(MCH.MACHINE_NAME) = UPPER(?))");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_IP LIKE ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_MACADDRESS LIKE ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_CODE = ?)");
            // The ACTIVE clause is appended only when isActive() is non-null, so placeholders 11
            // and 12 exist only then. The binding below must test the same condition, or the
            // statement gets too many or too few parameters.
            if (machine.isActive() != null) {
                sBuilder.append(" AND");
                sBuilder.append(" (? IS NULL OR MCH.ACTIVE = ?)");
            }
            // The statement has 10 placeholders when isActive() is null and 12 otherwise. For
            // example, a machine with only the group code 5 set binds 5 at 1 and 2, and SQL NULL
            // at 3 to 10.
            ps = connection.prepareStatement(sBuilder.toString());
            // The null branches bind SQL NULL through setObject, so "? IS NULL" is true and the
            // group condition drops out.
            if (machine.getGroupCode() != null) {
                setLong(ps, 1, machine.getGroupCode());
                setLong(ps, 2, machine.getGroupCode());
            } else {
                ps.setObject(1, null);
                ps.setObject(2, null);
            }
            ps.setString(3, machine.getName());
            ps.setString(4, machine.getName());
            ps.setString(5, machine.getIp());
            ps.setString(6, machine.getIp());
            ps.setString(7, machine.getMacAddress());
            ps.setString(8, machine.getMacAddress());
            // Positions 9 and 10 carry the machine code and turn the condition into a single-row
            // lookup when the code is set.
            if (machine.getCode() != null) {
                setLong(ps, 9, machine.getCode());
                setLong(ps, 10, machine.getCode());
            } else {
                ps.setObject(9, null);
                ps.setObject(10, null);
            }
            // The null check above also guarantees that unboxing isActive() cannot fail here.
            if (machine.isActive() != null) {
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

    /**
     * Lists the machines of the DTO's group that match the optional filters and that the DTO's
     * user does not yet have in that group.
     */
    @Override
    public <T extends Machine> List<T> listAvailableGroupMachines(Class<T> dtoType,
            SearchMachinesDTO machine) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Machine.class, "MCH", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_DEFINED_MACHINES MCH");
            sBuilder.append(" WHERE");
            // The group code is mandatory here, and the same value is bound again at 13 for the
            // subquery. The exclusion is therefore checked against the group being listed.
            sBuilder.append(" ( MCH.GROUP_CODE = ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_NAME LIKE ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_IP LIKE ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_MACADDRESS LIKE ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_CODE = ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.ACTIVE = ?)");
            sBuilder.append(" AND");
            // Machines already assigned to the user in this group are left out.
            sBuilder.append(" MCH.MACHINE_CODE NOT IN (SELECT USRMCH.MACHINE_CODE");
            sBuilder.append(" FROM GN_SEC_USER_GROUP_MACHINES USRMCH");
            sBuilder.append(" WHERE USRMCH.USER_CODE = ? AND USRMCH.GROUP_CODE = ?)");

            // Thirteen placeholders: 1 the group, 2 to 7 the three LIKE pairs, 8 to 11 the code
            // and active pairs, and 12 to 13 the subquery's user and group.
            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, machine.getGroupCode());
            ps.setString(2, machine.getName());
            ps.setString(3, machine.getName());
            ps.setString(4, machine.getIp());
            ps.setString(5, machine.getIp());
            ps.setString(6, machine.getMacAddress());
            ps.setString(7, machine.getMacAddress());
            // setObject passes the code and the active flag as they are, so a null value reaches
            // "? IS NULL" as SQL NULL and switches that filter off with no separate branch.
            ps.setObject(8, machine.getCode());
            ps.setObject(9, machine.getCode());
            ps.setObject(10, machine.isActive());
            ps.setObject(11, machine.isActive());
            // The user code fills USRMCH.USER_CODE in the NOT IN subquery, so only that user's
            // existing assignments are left out.
            setLong(ps, 12, machine.getUserCode());
            setLong(ps, 13, machine.getGroupCode());

            rs = ps.executeQuery();
            return entityManager.fillDTOsList(dtoType, Machine.class, "MCH", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }
}
