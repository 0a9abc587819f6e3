/*
 * Validates and stores machine records, checking before each write that the MAC address, IP
 * address and name are not already used. add and update run every check first and throw a specific
 * exception with a formatted message, and only then open a transaction, so a failed check never
 * opens one. getByMacAddress, getByIP and getByName all call getAll with some filters set and take
 * the first match. Reads open no transaction. Writes are closed with true on success, or with
 * false on DAOException before it is rethrown.
 */
package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.MachineDAO;
import com.ellavel.sec.business.dto.SearchMachinesDTO;
import com.ellavel.sec.business.entity.Machine;
import com.ellavel.sec.business.exceptions.IPAddressExistsException;
import com.ellavel.sec.business.exceptions.MACAddressExistsException;
import com.ellavel.sec.business.exceptions.MachineNameExistsException;
import com.ellavel.sec.business.exceptions.MachineNotExistsException;

import java.util.List;

public class MachineBO extends BaseBO
{
    /**
     * Message templates for the validation exceptions; the '%d' slots receive Long codes, which
     * String.format accepts.
     */
    private static final String MAC_ADDRESS_EXISTS = "Machine with MAC Address '%s' already exists.";
    private static final String IP_ADDRESS_EXISTS = "Machine with IP Address '%s' exists in work center with code '%d'.";
    private static final String IP_ADDRESS_EXISTS_IN_ALL = "Machine with IP Address '%s' already exists.";
    private static final String MACHINE_NAME_EXISTS = "Machine with name '%s' exists in group with code '%d'.";
    private static final String MACINE_NOT_EXISTS = "Machine with code '%d' not exist.";
    
    /**
     * Eager singleton; the private constructor passes MachineDAO.class to BaseBO so getDAOObject
     * can cast to it.
     */
    private final static MachineBO intsance = new MachineBO();
    
    private MachineBO()
    {
        super(MachineDAO.class);
    }
    
    public static MachineBO getInstance()
    {
        return intsance;
    }
    
    public void add(Machine machine)
    throws DAOException, MACAddressExistsException, IPAddressExistsException,
    MachineNameExistsException
    {
        MachineDAO machineDAO = getDAOObject();
        Machine checkMachine;
        
        // The MAC address is optional: when it is null the duplicate check is skipped, so any
        // number of machines can have none.
        if (machine.getMacAddress() != null)
        {
            checkMachine = getByMacAddress(Machine.class, machine.getMacAddress());
            if (checkMachine == null)
            {
            }
            else
            {
                String msg = String.format(MAC_ADDRESS_EXISTS, machine.getMacAddress());
                throw new MACAddressExistsException(msg);
            }
        }
        
        // Unlike the check in update, this IP lookup passes no ministry or work center, so an IP
        // used by any machine blocks the add.
        checkMachine = getByIP(Machine.class, machine.getIp());
        
        if (checkMachine == null)
        {
        }
        else
        {
            String msg = String.format(IP_ADDRESS_EXISTS_IN_ALL, machine.getIp());
            throw new IPAddressExistsException(msg);
        }
        
        // A name only has to be unique within the ministry, work center and group passed as
        // filters.
        checkMachine = getByName(Machine.class, machine.getMinistryCode(),
        machine.getWorkCenterCode(), machine.getGroupCode(), machine.getName());
        
        if (checkMachine == null)
        {
        }
        else
        {
            String msg = String.format(MACHINE_NAME_EXISTS,
            machine.getName(), machine.getGroupCode());
            throw new MachineNameExistsException(msg);
        }
        try
        {
            openTransaction();
            machineDAO.add(machine);
            closeTransaction(true);
        }
        catch (DAOException e)
        {
            closeTransaction(false);
            // The stack trace is printed in addition to the rethrow; the caller still receives the
            // same exception.
            e.printStackTrace();
            throw e;
        }
    }
    
    public <T extends Machine> Machine getByMacAddress(Class<T> dtoType, String macAddress)
    throws DAOException
    {
        // Only the MAC address filter is set. When several machines match, the first in the DAO's
        // order is returned; a null or empty list gives null.
        List<T> machinesList = getAll(dtoType, null, null, null, null, macAddress, null);
        if (machinesList != null && machinesList.size() > 0)
            return machinesList.get(0);
        return null;
    }
    
    /**
     * Scoped IP lookup used by update; unlike the two-argument overload, it also passes ministry
     * and work center as filters.
     */
    public <T extends Machine> Machine getByIP(Class<T> dtoType, Long ministryCode, Long workCenterCode, String ip)
    throws DAOException
    {
        List<T> machinesList = getAll(dtoType, ministryCode, workCenterCode, null, ip, null, null);
        
        if (machinesList != null && machinesList.size() > 0)
            return machinesList.get(0);
        return null;
    }
    
    /**
     * Searches by IP with every other filter left null; add uses it to check an IP against all
     * machines.
     */
    public <T extends Machine> Machine getByIP(Class<T> dtoType, String ip)
    throws DAOException
    {
        List<T> machinesList = getAll(dtoType, null, null, null, ip, null, null);
        
        if (machinesList != null && machinesList.size() > 0)
            return machinesList.get(0);
        return null;
    }
    
    /**
     * The argument order differs from getAll: name and groupCode go to its fourth and seventh
     * parameters.
     */
    public <T extends Machine> Machine getByName(Class<T> dtoType, Long ministryCode, Long workCenterCode, Long groupCode, String name)
    throws DAOException
    {
        List<T> machinesList = getAll(dtoType, ministryCode, workCenterCode, name, null, null, groupCode);
        
        if (machinesList != null && machinesList.size() > 0)
            return machinesList.get(0);
        
        return null;
    }
    
    public <T extends Machine> Machine getByPK(Class<T> dtoType, Long machineCode)
    throws DAOException
    {
        MachineDAO machineDAO = getDAOObject();
        return machineDAO.getByPK(dtoType, machineCode);
        
    }
    
    public void update(Machine machine)
    throws DAOException, MACAddressExistsException, MachineNotExistsException,
    IPAddressExistsException, MachineNameExistsException
    {
        MachineDAO machineDAO = getDAOObject();
        // The existence check runs first, so an unknown code fails with MachineNotExistsException
        // before any duplicate lookup.
        Machine checkMachine = getByPK(Machine.class, machine.getCode());
        if (checkMachine == null)
        {
            String msg = String.format(MACINE_NOT_EXISTS, machine.getCode());
            throw new MachineNotExistsException(msg);
        }
        if (machine.getMacAddress() != null)
        {
            checkMachine = getByMacAddress(Machine.class, machine.getMacAddress());
            // A match is allowed when it is the machine being updated, so saving an unchanged MAC
            // address does not clash with itself.
            if (checkMachine == null
            || SharedUtils.equalsObjects(checkMachine.getCode(), machine.getCode()))
            {
            }
            else
            {
                String msg = String.format(MAC_ADDRESS_EXISTS, machine.getMacAddress());
                throw new MACAddressExistsException(msg);
            }
        }
        // Here the IP only has to be unique within the machine's ministry and work center, and the
        // message reports the work center code.
        checkMachine = getByIP(Machine.class, machine.getMinistryCode(), machine.getWorkCenterCode(), machine.getIp());
        if (checkMachine == null
        || SharedUtils.equalsObjects(checkMachine.getCode(), machine.getCode()))
        {
        }
        else
        {
            String msg = String.format(IP_ADDRESS_EXISTS,
            machine.getIp(), machine.getWorkCenterCode());
            throw new IPAddressExistsException(msg);
        }
        
        checkMachine = getByName(Machine.class, machine.getMinistryCode(),
        machine.getWorkCenterCode(), machine.getGroupCode(), machine.getName());
        
        // The empty branches are the accepted cases: no machine has the name, or the machine that
        // has it is this one.
        if (checkMachine == null)
        {
        }
        else if (SharedUtils.equalsObjects(checkMachine.getCode(), machine.getCode()))
        {
        }
        else
        {
            String msg = String.format(MACHINE_NAME_EXISTS,
            machine.getName(), machine.getGroupCode());
            throw new MachineNameExistsException(msg);
        }

        try
        {
            openTransaction();
            machineDAO.update(machine);
            closeTransaction(true);
        }
        catch (DAOException e)
        {
            closeTransaction(false);
            throw e;
        }
    }
    
    /**
     * Deletes by code in its own transaction; no existence check is made first.
     */
    public void delete(Long machineCode)
    throws DAOException
    {
        MachineDAO machineDAO = getDAOObject();
        try
        {
            openTransaction();
            machineDAO.delete(machineCode);
            closeTransaction(true);
        }
        catch (DAOException e)
        {
            closeTransaction(false);
            throw e;
        }
    }
    
    /**
     * Passes the active value to the DAO as given, inside its own transaction.
     */
    public void changeMachineActive(Long machineCode, Long active)
    throws DAOException
    {
        MachineDAO machineDAO = getDAOObject();
        try
        {
            openTransaction();
            machineDAO.changeMachineActive(machineCode, active);
            closeTransaction(true);
        }
        catch (DAOException e)
        {
            closeTransaction(false);
            throw e;
        }
    }
    
    /**
     * The query behind all the single-result lookups; each filter goes to the DAO parameter in the
     * same position.
     */
    public <T extends Machine> List<T> getAll(Class<T> dtoType,
    Long ministryCodeFilter, Long workCenterCodeFilter, String machineNameFilter,
    String machineIPFilter, String macAddressFilter, Long groupCodeFilter)
    throws DAOException
    {
        MachineDAO machineDAO = getDAOObject();
        return (machineDAO.getAll(dtoType,
        ministryCodeFilter, workCenterCodeFilter, machineNameFilter, machineIPFilter,
        macAddressFilter, groupCodeFilter));
    }
    
    /**
     * A direct call to the DAO: the Machine argument carries the criteria, and no transaction is
     * opened.
     */
    public <T extends Machine> List<T>  getAllMachines(Class<T> dtoType, Machine machine)
    throws DAOException
    {
        MachineDAO machineDAO = getDAOObject();
        return machineDAO.getAllMachines(dtoType, machine);
    }
    
    /**
     * A direct call to the DAO using SearchMachinesDTO as the criteria; the result comes back
     * unchanged.
     */
    public <T extends Machine> List<T>  listAvailableGroupMachines(Class<T> dtoType, SearchMachinesDTO machine)
    throws DAOException
    {
        MachineDAO machineDAO = getDAOObject();
        return machineDAO.listAvailableGroupMachines(dtoType, machine);
    }
    
    public <T extends Machine> List<T> search(Class<T> dtoType, Machine machine)
    throws DAOException
    {
        MachineDAO machineDAO = getDAOObject();
        return machineDAO.search(dtoType, machine);
    }
    
    /**
     * Narrows BaseBO's DAO to MachineDAO so the methods above can call its machine-specific
     * queries without casting.
     */
    @Override
    protected MachineDAO getDAOObject()
    {
        return (MachineDAO)super.getDAOObject();
    }
}
