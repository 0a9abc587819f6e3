/*
 * Stores and reads grants of machines to security groups: add and delete write link rows in
 * GN_SEC_GROUP_MACHINES, while getAll and getMachine join those rows to GN_SEC_DEFINED_MACHINES to
 * return machine DTOs. Every method follows the same order: take a connection from getConnection,
 * build and prepare a parameterised statement, bind values through setLong or setObject, execute,
 * turn any SQLException into the DAOException from getWrappedException, and in finally pass the
 * result set and statement to cleanDbResources. The connection itself is never handed to
 * cleanDbResources here.
 */
package com.ellavel.sec.business.dao.ora;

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

public class GroupGrantedMachineDAOImpl extends DAODbObject implements GroupGrantedMachineDAO {

    /**
     * Inserts one group-machine pair taken from the entity's getters; any SQLException from the
     * insert is rethrown as the wrapped DAOException.
     */
    @Override
    public void add(GroupGrantedMachine grantedMachine) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;

        try {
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
        } finally {
            // Writes produce no result set, so null is passed in its place.
            cleanDbResources(null, ps);
        }
    }

    /**
     * Removes the single link row matching both codes from the key's public fields; if no row
     * matches, executeUpdate affects zero rows and the method returns without signalling it.
     */
    @Override
    public void delete(GroupGrantedMachinePK groupGrantedMachinePK) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;

        try {
            StringBuilder sBuilder = new StringBuilder("DELETE ");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUP_MACHINES");
            sBuilder.append(" WHERE");
            sBuilder.append(" GROUP_CODE = ?");
            sBuilder.append(" AND MACHINE_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, groupGrantedMachinePK.groupCode);
            setLong(ps, 2, groupGrantedMachinePK.machineCode);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Lists every machine granted to groupCode, optionally narrowed by ministry and work centre
     * codes.
     */
    @Override
    public <T extends Machine> List<T> getAll(Class<T> dtoType, Long groupCode, Long ministryCodeFilter, Long workCenterCodeFilter) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            // The same alias DFNDM must be used here and in fillDTOsList below, since the select
            // list written here is what the DTOs are later filled from.
            entityManager.appendEntitySelect(Machine.class, "DFNDM", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUP_MACHINES GRPM,");
            sBuilder.append(" GN_SEC_DEFINED_MACHINES DFNDM");
            sBuilder.append(" WHERE");
            sBuilder.append(" GRPM.GROUP_CODE = ?");
            sBuilder.append(" AND GRPM.MACHINE_CODE = DFNDM.MACHINE_CODE");
            // Each optional filter uses two placeholders: with ministryCodeFilter 7 both are bound
            // to 7 and only rows with MIN_CODE 7 remain; with null both are null, the IS NULL test
            // is true, and all ministries pass.
            sBuilder.append(" AND (? IS NULL OR DFNDM.MIN_CODE = ?)");
            sBuilder.append(" AND (? IS NULL OR DFNDM.WORKCENTER_CODE = ?)");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, groupCode);
            if (ministryCodeFilter != null) {
                setLong(ps, 2, ministryCodeFilter);
                setLong(ps, 3, ministryCodeFilter);
            } else {
                // The null branch binds through setObject rather than setLong, leaving both
                // placeholders null so the filter is switched off.
                ps.setObject(2, ministryCodeFilter);
                ps.setObject(3, ministryCodeFilter);
            }

            // Same two-placeholder scheme as the ministry filter, on positions 4 and 5.
            if (workCenterCodeFilter != null) {
                setLong(ps, 4, workCenterCodeFilter);
                setLong(ps, 5, workCenterCodeFilter);
            } else {
                ps.setObject(4, workCenterCodeFilter);
                ps.setObject(5, workCenterCodeFilter);
            }

            rs = ps.executeQuery();
            return entityManager.fillDTOsList(dtoType, Machine.class, "DFNDM", rs);


        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Looks up the machine granted to groupCode whose IP equals machineIP, returning null when no
     * row matches.
     */
    @Override
    public <T extends Machine> Machine getMachine(Class<T> dtoType, Long groupCode, String machineIP, Long workCenterCodeFilter) throws DAOException {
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
            // Exact match with no null handling: a null machineIP compares as unknown in SQL, so
            // no row qualifies and the method returns null.
            sBuilder.append(" AND DFNDM.MACHINE_IP = ?");
            sBuilder.append(" AND (? IS NULL OR DFNDM.WORKCENTER_CODE = ?)");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, groupCode);
            ps.setString(2, machineIP);

            // Unlike getAll, the null check comes first here, but the binding for positions 3 and
            // 4 works the same way.
            if (workCenterCodeFilter == null) {
                ps.setObject(3, null);
                ps.setObject(4, null);
            } else {
                setLong(ps, 3, workCenterCodeFilter);
                setLong(ps, 4, workCenterCodeFilter);
            }
            rs = ps.executeQuery();

            // Only the first row is read; the query has no ORDER BY, so if several granted
            // machines share the IP, which one comes back is not fixed.
            if (!(rs.next())) {
                return null;
            } else {

                return (Machine) entityManager.fillDTO(dtoType, Machine.class, "DFNDM", rs);
            }

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }
}
