package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.entity.GroupGrantedMachine;
import com.ellavel.sec.business.entity.GroupGrantedMachinePK;
import com.ellavel.sec.business.entity.Machine;

import java.util.List;

/**
 * Machines granted to groups, deleted by GroupGrantedMachinePK. isBranchNode is a Long taking 0 or
 * 1, not a Boolean. In getMachine the group code comes before the machine name, though its comment
 * lists them the other way round.
 */
public interface GroupGrantedMachineDAO extends DAOObject {

	/**
	 * Adds the given group granted machine.
	 *
	 * @param groupGrantedMachine The group granted machine
	 * @throws DAOException
	 */
	public abstract void add(GroupGrantedMachine groupGrantedMachine) throws DAOException;

	/**
	 * Deletes the group granted machine according the given the PK.
	 *
	 * @param groupGrantedMachinePK The group granted machine primary key
	 * @throws DAOException
	 */
	public abstract void delete(GroupGrantedMachinePK groupGrantedMachinePK) throws DAOException;

	/**
	 * Gets all group granted machines.
	 *
	 * @param machineClass    The machine class.
	 * @param groupCode       The group which machines to retrieve.
	 * @param applicationCode The application code to filter the machines according, may be NULL.
	 * @param isBranchNode    A flag to indicate whether the current group is a brach node or not (0 for
	 *                        NO and 1 for YES).
	 * @return The group granted machine according to the given group and application.
	 * @throws DAOException
	 */
	public abstract <T extends Machine> List<T> getAll(Class<T> machineClass, Long groupCode, Long applicationCode,
	                                                   Long isBranchNode) throws DAOException;

	/**
	 * Gets the group machine information according the the given unique machine name.
	 *
	 * @param machineClass The machine class
	 * @param machineName  The machine name which to retrieve its information.
	 * @param groupCode    The group which the will to check its availability, may be null.
	 * @param isBranchNode The branch node flag, may be NULL.
	 * @return The selected machine information.
	 * @throws DAOException
	 */
	public abstract <T extends Machine> Machine getMachine(Class<T> machineClass, Long groupCode, String machineName, Long isBranchNode)
			throws DAOException;

}
