/*
 * Manages which machines a user group has been granted, through one shared instance over
 * GroupGrantedMachineDAO. The add and delete methods each run in their own BaseBO transaction. It
 * is closed with true after the DAO call succeeds, or with false when the DAO throws, and the
 * exception is then rethrown. Reads go straight to the DAO with no transaction. getAllNotGranted
 * combines MachineBO's machine list with this DAO's granted list to find the machines the group
 * does not have yet.
 */
package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.GroupGrantedMachineDAO;
import com.ellavel.sec.business.entity.GroupGrantedMachine;
import com.ellavel.sec.business.entity.GroupGrantedMachinePK;
import com.ellavel.sec.business.entity.Machine;

import java.util.ArrayList;
import java.util.List;

public class GroupGrantedMachineBO extends BaseBO
{
	/**
	 * Built eagerly when the class loads; the private constructor makes getInstance the only way
	 * to reach it.
	 */
	private final static GroupGrantedMachineBO intsance = new GroupGrantedMachineBO();
	
	private GroupGrantedMachineBO()
	{
		// Hands GroupGrantedMachineDAO.class to BaseBO, which is why the getDAOObject override
		// below can cast to that type.
		super(GroupGrantedMachineDAO.class);
	}
	
	public static GroupGrantedMachineBO getInstance()
	{
		return intsance;
	}
	
	public void add(GroupGrantedMachine granted_machine)
	throws DAOException
	{
		GroupGrantedMachineDAO groupMachinesDAO = getDAOObject();
		try
		{
			openTransaction();
			groupMachinesDAO.add(granted_machine);
			closeTransaction(true);
		}
		catch(DAOException e)
		{
			closeTransaction(false);
			throw e;
		}
	}
	
	public void delete(GroupGrantedMachinePK groupMachinesPK)
	throws DAOException
	{
		GroupGrantedMachineDAO groupMachinesDAO = getDAOObject();
		try
		{
			openTransaction();
			groupMachinesDAO.delete(groupMachinesPK);
			closeTransaction(true);
		}
		catch(DAOException e)
		{
			closeTransaction(false);
			throw e;
		}
	}
	
	/**
	 * Passes the group code, IP and work center to the DAO unchanged and returns whatever it
	 * finds.
	 */
	public <T extends Machine> Machine getMachine(Class<T> dtoType,Long group_code,String ip,Long workCenter)
	throws DAOException
	{
		GroupGrantedMachineDAO groupMachines = getDAOObject();
		return (groupMachines.getMachine(dtoType,group_code,ip,workCenter));
	}
	
	public <T extends Machine> List<T> getAll(Class<T> beanType,Long groupCode_filter, Long ministryCode_filter,Long workCenterCode_filter)
	throws DAOException
	{
		GroupGrantedMachineDAO groupMachinesDAO = getDAOObject();
		return(groupMachinesDAO.getAll(beanType,groupCode_filter,ministryCode_filter,workCenterCode_filter));
	}
	
	public <T extends Machine> List<T> getAllNotGranted(Class<T> beanType,Long groupCode_filter, Long ministryCode_filter,Long workCenterCode_filter)
	throws DAOException
	{
		GroupGrantedMachineDAO groupMachinesDAO = getDAOObject();
	      MachineBO machineBO = MachineBO.getInstance();
	      List<T> notGrantedMachines = new ArrayList<T>();
	      List<T> allMachines = machineBO.getAll(beanType,ministryCode_filter,workCenterCode_filter,null,null,null,null);
	        if (allMachines.size() == 0) return notGrantedMachines;
	        // This list is also filtered by group, while allMachines is filtered only by ministry
	        // and work center, so what is left over is the group's ungranted machines in that
	        // scope.
	        List<T> grantedMachines = groupMachinesDAO.getAll(beanType,groupCode_filter,ministryCode_filter,workCenterCode_filter);
	        // When nothing is granted, every machine qualifies and the MachineBO list itself is
	        // returned.
	        if (grantedMachines.size() == 0) return allMachines;
	        boolean notGranted;
	        T grantedMachine;
	        for (T machine : allMachines)
	        {
	            notGranted = true;
	            for (int i = 0; i != grantedMachines.size(); i++)
	            {
	                grantedMachine = grantedMachines.get(i);
	                if (SharedUtils.equalsObjects(machine.getCode(), grantedMachine.getCode()))
	                {
	                    notGranted = false;
	                    // Each granted entry can match only one machine, so removing it shortens
	                    // the inner scan for later machines; this also changes the list the DAO
	                    // returned. Example: all [1,2,3] and granted [2] give [1,3].
	                    grantedMachines.remove(i);
	                    break;
	                }
	            }
	            if (notGranted)
	                notGrantedMachines.add(machine);
	         }
	         return notGrantedMachines;
	}
	
	@Override
	protected GroupGrantedMachineDAO getDAOObject()
	{
		return (GroupGrantedMachineDAO)super.getDAOObject();
	}
}
