/*
 * Records and looks up which defined machines a security group may use, as rows of
 * GN_SEC_GROUP_MACHINES joined to GN_SEC_DEFINED_MACHINES. Each method takes a connection from the
 * inherited getConnection, binds its values into a prepared statement, rethrows any SQLException
 * through getWrappedException, and in finally hands the statement and any result set to
 * cleanDbResources; the connection is not passed there. The two reads build their column list and
 * map rows through the shared entityManager into a caller-chosen Machine subtype.
 */
package com.ellavel.sec.business.dao.mysql;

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

public class GroupGrantedMachineDAOImpl extends MySQLDAODbObject implements GroupGrantedMachineDAO {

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
            // The row holds only the group and machine codes, so one grant is one pair.
            setLong(ps, 1, grantedMachine.getGroupCode());
            setLong(ps, 2, grantedMachine.getMachineCode());

            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    @Override
    public void delete(GroupGrantedMachinePK groupGrantedMachinePK) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            // MySQL's aliased DELETE form; matching both codes removes only this one grant,
            // leaving the group's other machines and the machine's other groups untouched.
            StringBuilder sBuilder = new StringBuilder("DELETE X FROM GN_SEC_GROUP_MACHINES X");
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

    @Override
    public <T extends Machine> List<T> getAll(Class<T> dtoType, Long groupCode, Long ministryCodeFilter, Long workCenterCodeFilter) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            // The DFNDM alias written into the column list here must match the alias later given
            // to fillDTOsList, which reads the columns back by it.
            entityManager.appendEntitySelect(Machine.class, "DFNDM", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_GROUP_MACHINES GRPM,");
            sBuilder.append(" GN_SEC_DEFINED_MACHINES DFNDM");
            sBuilder.append(" WHERE");
            sBuilder.append(" GRPM.GROUP_CODE = ?");
            sBuilder.append(" AND GRPM.MACHINE_CODE = DFNDM.MACHINE_CODE");
            // The "? IS NULL OR" form lets one statement serve both filtered and unfiltered calls,
            // so each filter needs two placeholders bound to the same value.
            sBuilder.append(" AND (? IS NULL OR DFNDM.MIN_CODE = ?)");
            sBuilder.append(" AND (? IS NULL OR DFNDM.WORKCENTER_CODE = ?)");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, groupCode);
            // A non-null filter goes through setLong; a null one is bound as SQL NULL with
            // setObject. For ministry 7, slots 2 and 3 get 7 and only rows with MIN_CODE 7 match;
            // for null, the first test is true and the ministry is not filtered.
            if (ministryCodeFilter != null) {
                setLong(ps, 2, ministryCodeFilter);
                setLong(ps, 3, ministryCodeFilter);
            } else {
                ps.setObject(2, ministryCodeFilter);
                ps.setObject(3, ministryCodeFilter);
            }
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

    @Override
    public <T extends Machine> Machine getMachine(Class<T> dtoType, Long groupCode,
            String machineIP, Long workCenterCodeFilter) throws DAOException {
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
            // Unlike the code filters, the IP is always applied, so a null IP matches no row.
            sBuilder.append(" AND DFNDM.MACHINE_IP = ?");
            sBuilder.append(" AND (? IS NULL OR DFNDM.WORKCENTER_CODE = ?)");

            ps = connection.prepareStatement(sBuilder.toString());
            setLong(ps, 1, groupCode);
            ps.setString(2, machineIP);
            // Same two-slot null handling as in getAll, here for the work-center filter only.
            if (workCenterCodeFilter == null) {
                ps.setObject(3, null);
                ps.setObject(4, null);
            } else {
                setLong(ps, 3, workCenterCodeFilter);
                setLong(ps, 4, workCenterCodeFilter);
            }

            rs = ps.executeQuery();
            // No match yields null rather than an exception; if several rows match, only the first
            // is mapped.
            if (!rs.next()) {
                return null;
            }
            // The row is built as dtoType but returned typed as plain Machine.
            return entityManager.fillDTO(dtoType, Machine.class, "DFNDM", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }
}
