/*
 * Finds the machine a group is granted for an IP address by delegating, through one shared
 * instance, to the shared GroupGrantedMachineBO.
 */
package com.ellavel.sec.engine.client;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.bo.GroupGrantedMachineBO;
import com.ellavel.sec.engine.dto.MachineDTO;

public class GroupGrantedMachineClient {

    private static GroupGrantedMachineClient instance = new GroupGrantedMachineClient();

    GroupGrantedMachineBO groupGrantedMachineBO = GroupGrantedMachineBO.getInstance();

    private GroupGrantedMachineClient() {
    }

    public static GroupGrantedMachineClient getInstance() {
        return instance;
    }

    /**
     * All three arguments, including the work center filter, go unchanged to
     * GroupGrantedMachineBO.getMachine.
     */
    public <T extends MachineDTO> MachineDTO getGrantedMachine(Long groupCode, String machineIP, Long workCenterCodeFilter) throws DAOException {
        // T plays no part in the call; the BO is always given MachineDTO.class and its result is
        // cast to MachineDTO.
        return (MachineDTO) groupGrantedMachineBO.getMachine(MachineDTO.class, groupCode, machineIP, workCenterCodeFilter);
    }
}
