package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dto.SearchMachinesDTO;
import com.ellavel.sec.business.entity.Machine;

import java.util.List;

/**
 * <p>The machine DAO which contains the machine operations.
 *
 */
public interface MachineDAO extends DAOObject {

    /**
     * Adds the given Machine object.
     *
     * @param machine Machine object
     * @throws DAOException
     */
    public abstract void add(Machine machine) throws DAOException;

    /**
     * Updates the given machine object.
     *
     * @param machine Machine object
     * @throws DAOException
     */
    public abstract void update(Machine machine) throws DAOException;

    /**
     * Retrieves the machine with the given code.
     *
     * @param machineClass The machine class
     * @param machineCode  The machine code
     * @return The machine
     * @throws DAOException
     */
    public abstract <T extends Machine> Machine getByPK(Class<T> machineClass, Long machineCode) throws DAOException;

    /**
     * Deletes the given machine
     *
     * @param machineCode The machine code
     * @throws DAOException
     */
    public abstract void delete(Long machineCode) throws DAOException;

    /**
     * Change machine active flag.
     *
     * @param machineCode The machine code
     * @param isActive    The Active flag
     * @throws DAOException
     */
    public abstract void changeMachineActive(Long machineCode, Long isActive) throws DAOException;

    /**
     * Gets machines for an application .
     *
     * @param machineClass    The machine class.
     * @param applicationCode The application which machines to retrieve.
     * @return The available machines for the given application.
     * @throws DAOException
     */
    public abstract <T extends Machine> List<T> getAll(Class<T> machineClass, Long applicationCode,
                                                       Long groupWorkCenterCode, String machineName, String macAddress, String IPAddress, Long isBranchNode)
            throws DAOException;


    /**
     * Search for all machines by applicationCode, machineName, macAddress, IPAddress and isBransh.
     *
     * @param machineClass  The machine type
     * @param searchMachine The searchMachine dto to be search according it
     * @return The availble machines
     * @throws DAOException
     */
    public abstract <T extends Machine> List<T> search(Class<T> machineClass, Machine searchMachine) throws DAOException;


    /**
     * All machine.
     *
     * @param machineClass
     * @param searchMachine
     * @return
     * @throws DAOException
     */
    public abstract <T extends Machine> List<T> getAllMachines(Class<T> machineClass, Machine searchMachine) throws DAOException;

    /**
     * List all available machines in the groupWorkCenter, machines availble for addition to the group.
     *
     * @param machineClass
     * @param searchMachinesDTO
     * @return
     * @throws DAOException
     */
    public abstract <T extends Machine> List<T> listAvailableGroupMachines(Class<T> machineClass,
                                                                           SearchMachinesDTO searchMachinesDTO) throws DAOException;


}
