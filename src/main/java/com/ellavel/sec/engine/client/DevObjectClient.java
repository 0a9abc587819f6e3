package com.ellavel.sec.engine.client;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.bo.DevObjectBO;
import com.ellavel.sec.business.entity.Module;
import com.ellavel.sec.engine.dto.BsnObjectDTO;
import com.ellavel.sec.engine.dto.DevObjectDTO;

import java.util.List;

/**
 * Single shared instance. The business object is fetched once, at class initialization.
 */
public class DevObjectClient {
	
private static DevObjectClient instance = new DevObjectClient();
	
	private DevObjectBO devObjectBO = DevObjectBO.getInstance();
	
	private DevObjectClient() {
		
	}
	
	/**
	 * This method returns an instance of the devObjec client
	 * 
	 * @return
	 */
	public static DevObjectClient getInstance() {
		return instance;
	}

	/**
	 * This method returns set of devObject by its module
	 * 
	 * @param module
	 * @return devObject if found
	 * @throws DAOException if an error occured
	 */
	public List<DevObjectDTO> getByModule(Module module) throws DAOException {
		return devObjectBO.getByModule(DevObjectDTO.class, BsnObjectDTO.class, module);
	}

}
