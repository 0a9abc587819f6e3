/*
 * Reads and changes machine rows in GN_SEC_DEFINED_MACHINES, one SQL statement per call except
 * delete, which batches two. Each method builds its SQL in a StringBuilder, binds values by
 * position and runs it on the connection from getConnection. The query methods let entityManager
 * add the column list under alias MCH and then map the rows into the caller's requested Machine
 * subtype with that same alias. Most filters take two placeholders in a (? IS NULL OR ...) clause,
 * so a null value turns that filter off. Every SQLException is passed to getWrappedException and
 * thrown, and the finally blocks hand the statement and any result set to cleanDbResources.
 */
package com.ellavel.sec.business.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.MachineDAO;
import com.ellavel.sec.business.dto.SearchMachinesDTO;
import com.ellavel.sec.business.entity.Machine;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;

/**
 * Data access for machine definitions in GN_SEC_DEFINED_MACHINES, including their removal from
 * user-group assignments.
 */
public class MachineDAOImpl extends DAODbObject implements MachineDAO {

    /**
     * Inserts one machine row from the machine's fields, then sets the machine's code to the value
     * the database generated, so after a successful call the caller's object carries the new key.
     * No commit or rollback is issued in this method.
     */
    @Override
    public void add(Machine machine) throws DAOException {
        Connection connection = getConnection();
        CallableStatement cs = null;

        try {
            // The insert is wrapped in an anonymous PL/SQL block so that RETURNING ... INTO can
            // bind the new MACHINE_CODE to placeholder 9; the statement must be a
            // CallableStatement for that out parameter.
            StringBuilder sBuilder = new StringBuilder("BEGIN");
            sBuilder.append(" INSERT INTO ");
            sBuilder.append(" GN_SEC_DEFINED_MACHINES ");
            sBuilder.append(" (");
            sBuilder.append(" MIN_CODE, WORKCENTER_CODE, MACHINE_IP, ");
            sBuilder.append(" MACHINE_NAME, MACHINE_MACADDRESS, ");
            sBuilder.append(" MACHINE_DESC, ");
            sBuilder.append(" GROUP_CODE, ");
            sBuilder.append(" ACTIVE ");
            sBuilder.append(" )");
            sBuilder.append(" VALUES");
            sBuilder.append(" ( ?,?,?,?,?,?,?,? )");
            sBuilder.append(" RETURNING");
            sBuilder.append(" MACHINE_CODE INTO ?;");
            sBuilder.append(" END;");

            cs = connection.prepareCall(sBuilder.toString());
            // Binding positions follow the column list above: 1 MIN_CODE, 2 WORKCENTER_CODE, 3
            // MACHINE_IP, 4 MACHINE_NAME, 5 MACHINE_MACADDRESS, 6 MACHINE_DESC, 7 GROUP_CODE, 8
            // ACTIVE; reordering either side puts values into the wrong columns.
            setLong(cs, 1, machine.getMinistryCode());
            setLong(cs, 2, machine.getWorkCenterCode());
            cs.setString(3, machine.getIp());
            cs.setString(4, machine.getName());
            cs.setString(5, machine.getMacAddress());
            cs.setString(6, machine.getDescription());
            // Positions 7 and 8 unbox the group code and active flag directly, so both must be
            // non-null here, unlike positions 1 and 2, which go through the setLong helper.
            cs.setLong(7, machine.getGroupCode());
            cs.setBoolean(8, machine.isActive());

            // generated machine code is returned through the out parameter
            cs.registerOutParameter(9, Types.NUMERIC);
            cs.executeUpdate();

            // The out parameter can be read only after execution, and the value is written back
            // onto the passed-in machine.
            machine.setCode(cs.getLong(9));
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // No result set is opened here, so only the callable statement is passed to
            // cleanDbResources; the finally block runs both on success and after the wrapped
            // exception is thrown.
            cleanDbResources(null, cs);
        }
    }

    /**
     * Looks a machine up by MACHINE_CODE and returns null when no row matches. appendEntitySelect
     * and fillDTO must both be given the alias MCH that the FROM clause declares, or the selected
     * columns and the mapped columns will not line up.
     */
    @Override
    public <T extends Machine> Machine getByPK(Class<T> dtoType, Long machineCode) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Machine.class, "MCH", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_DEFINED_MACHINES MCH");
            sBuilder.append(" WHERE");
            sBuilder.append(" MCH.MACHINE_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, machineCode);
            rs = ps.executeQuery();

            // Only the first row is mapped; the result set is not read any further.
            if (!(rs.next())) {
                return null;
            } else {

                return (Machine) entityManager.fillDTO(dtoType, Machine.class, "MCH", rs);
            }
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Rewrites only the IP, name, MAC address and description of the row with the machine's code;
     * ministry, work center, group and ACTIVE keep their stored values, and ACTIVE is changed
     * through changeMachineActive. The update count is ignored, so a code that matches no row
     * completes without error.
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
            setLong(ps, 5, machine.getCode());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Deletes a machine and its user-group assignments as one JDBC batch of two statements.
     * Creating the statement has its own try with no finally, because a failure there leaves no
     * statement to release.
     */
    @Override
    public void delete(Long machineCode) throws DAOException {
        Connection connection = getConnection();
        Statement stm = null;
        try {
            stm = connection.createStatement();
        } catch (SQLException ex) {
            throw getWrappedException(ex);
        }

        // user-group assignments are removed before the machine itself
        try {
            StringBuilder sBuilder = new StringBuilder("DELETE ");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_USER_GROUP_MACHINES");
            sBuilder.append(" WHERE");
            sBuilder.append(" MACHINE_CODE = ");
            // The code is concatenated as text rather than bound; a null code yields "= null",
            // which matches no rows.
            sBuilder.append(machineCode);
            stm.addBatch(sBuilder.toString());
            sBuilder = new StringBuilder("DELETE ");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_DEFINED_MACHINES");
            sBuilder.append(" WHERE");
            sBuilder.append(" MACHINE_CODE =");
            sBuilder.append(machineCode);

            stm.addBatch(sBuilder.toString());

            // The batch runs its statements in the order they were added. Example: for code 42 the
            // two texts end in MACHINE_CODE = 42 and MACHINE_CODE =42, which the database reads
            // the same way.
            stm.executeBatch();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, stm);
        }
    }

    /**
     * Sets ACTIVE on one machine to the given number. Here the flag arrives as a Long and is bound
     * with setLong, whereas add binds it with setBoolean. As in update, a code that matches no row
     * is not reported.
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
     * Lists machines under six optional filters. Each filter's value is bound to both placeholders
     * of its clause, so a null filter makes the clause true for every row and a non-null one
     * applies the comparison. Example: ministry 3 with every other filter null returns all
     * machines whose MIN_CODE is 3.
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
            sBuilder.append(" WHERE");
            sBuilder.append(" (? IS NULL OR MCH.MIN_CODE = ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.WORKCENTER_CODE = ?)");
            sBuilder.append(" AND");
            // The caller's string is the whole LIKE pattern, with no wildcards added, so the
            // caller must supply % for a partial match. For example, PC% matches PC-01, while PC
            // matches only a name equal to PC.
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_NAME LIKE ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_IP LIKE ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_MACADDRESS LIKE ?)");
            sBuilder.append(" AND");
            // The group code is compared with LIKE rather than =.
            sBuilder.append(" (? IS NULL OR MCH.GROUP_CODE LIKE ?)");

            ps = connection.prepareStatement(sBuilder.toString());

            // A non-null numeric filter goes through setLong. A null filter is bound with
            // setObject so that the first placeholder reads as NULL and the clause lets every row
            // through.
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
            // setString with null binds SQL NULL, so the string filters need no separate null
            // branch.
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

            List<T> list = entityManager.fillDTOsList(dtoType, Machine.class, "MCH", rs);
            return list;
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Searches by the non-null fields of a sample machine. Group and code must match exactly, IP
     * and MAC are LIKE patterns supplied by the caller, and the name match ignores case but is
     * otherwise exact: pc-01 finds PC-01, while pc does not.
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
            sBuilder.append(" (? IS NULL OR UPPER(MCH.MACHINE_NAME) = UPPER(?))");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_IP LIKE ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_MACADDRESS LIKE ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_CODE = ?)");
            // Placeholders 11 and 12 exist only when isActive() is non-null; the binding below
            // must apply the same test, or the placeholder count will not match the bound values.
            if (machine.isActive() != null) {
                sBuilder.append(" AND");
                sBuilder.append(" (? IS NULL OR MCH.ACTIVE = ?)");

            }
            // With isActive() null the statement has 10 placeholders and ACTIVE is not filtered.
            // When it is set there are 12, and both copies get the same non-null value, so the
            // clause comes down to ACTIVE equal to that value.
            ps = connection.prepareStatement(sBuilder.toString());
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
            if (machine.getCode() != null) {
                setLong(ps, 9, machine.getCode());
                setLong(ps, 10, machine.getCode());
            } else {
                ps.setObject(9, null);
                ps.setObject(10, null);
            }
            if (machine.isActive() != null) {
                ps.setBoolean(11, machine.isActive());
                ps.setBoolean(12, machine.isActive());
            }
            rs = ps.executeQuery();

            List<T> list = entityManager.fillDTOsList(dtoType, Machine.class, "MCH", rs);
            return list;
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Lists the machines of one group, optionally narrowed by name, IP and MAC patterns. The group
     * comparison has no IS NULL escape, so it is a required filter: if position 1 binds SQL NULL
     * the equality is never true and the list is empty.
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
            sBuilder.append(" ( MCH.GROUP_CODE = ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_NAME LIKE ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_IP LIKE ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_MACADDRESS LIKE ?)");

            ps = connection.prepareStatement(sBuilder.toString());
            // Positions here are one lower than the pattern pairs in search, because the group
            // clause takes only one placeholder.
            setLong(ps, 1, machine.getGroupCode());

            ps.setString(2, machine.getName());
            ps.setString(3, machine.getName());
            ps.setString(4, machine.getIp());
            ps.setString(5, machine.getIp());
            ps.setString(6, machine.getMacAddress());
            ps.setString(7, machine.getMacAddress());

            rs = ps.executeQuery();

            List<T> list = entityManager.fillDTOsList(dtoType, Machine.class, "MCH", rs);
            return list;
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Lists the group's machines that the given user is not yet assigned within that group,
     * filtered much like search but with LIKE on the name. Example: with group 5 and user 7, a
     * group-5 machine is returned unless a GN_SEC_USER_GROUP_MACHINES row pairs it with user 7 and
     * group 5.
     */
    @Override
    public <T extends Machine> List<T> listAvailableGroupMachines(Class<T> dtoType, SearchMachinesDTO machine) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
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
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.MACHINE_CODE = ?)");
            sBuilder.append(" AND");
            sBuilder.append(" (? IS NULL OR MCH.ACTIVE = ?)");
            sBuilder.append(" AND");
            // exclude machines already assigned to the user in this group
            sBuilder.append(" MCH.MACHINE_CODE NOT IN ");
            sBuilder.append(" (");
            sBuilder.append(" SELECT USRMCH.MACHINE_CODE ");
            sBuilder.append(" from GN_SEC_USER_GROUP_MACHINES USRMCH");
            sBuilder.append(" WHERE");
            sBuilder.append(" USRMCH.USER_CODE=?");
            sBuilder.append(" AND");
            sBuilder.append(" USRMCH.GROUP_CODE=?");
            sBuilder.append(")");

            ps = connection.prepareStatement(sBuilder.toString());

            System.out.println(sBuilder.toString());
            // The 13 placeholders are bound in text order: 1 the group, 2 to 7 the three pattern
            // pairs, 8 and 9 the code, 10 and 11 the active flag, and 12 and 13 the subquery.
            setLong(ps, 1, machine.getGroupCode());

            ps.setString(2, machine.getName());
            ps.setString(3, machine.getName());
            ps.setString(4, machine.getIp());
            ps.setString(5, machine.getIp());
            ps.setString(6, machine.getMacAddress());
            ps.setString(7, machine.getMacAddress());

            if (machine.getCode() != null) {
                setLong(ps, 8, machine.getCode());
                setLong(ps, 9, machine.getCode());
            } else {
                ps.setObject(8, null);
                ps.setObject(9, null);
            }
            // Unlike in search, the active clause is always in the text here, so a null flag must
            // still bind both positions, with NULL, to fill all 13 placeholders.
            if (machine.isActive() != null) {
                ps.setBoolean(10, machine.isActive());
                ps.setBoolean(11, machine.isActive());
            } else {
                ps.setObject(10, null);
                ps.setObject(11, null);
            }
            // Positions 12 and 13 feed the subquery; the group code is bound twice, at 1 for the
            // outer query and at 13 for the user's assignments.
            setLong(ps, 12, machine.getUserCode());
            setLong(ps, 13, machine.getGroupCode());

            rs = ps.executeQuery();

            List<T> list = entityManager.fillDTOsList(dtoType, Machine.class, "MCH", rs);
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }
}
