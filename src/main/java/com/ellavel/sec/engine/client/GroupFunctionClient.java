/*
 * Answers a group's permission questions by handing each call straight to one shared
 * GroupFunctionBO, keeping no state beyond the single instance and its BO reference. The two
 * lookups pass the DTO class the BO is given and cast the result back, while the isGranted checks
 * return the BO's Boolean unchanged.
 */
package com.ellavel.sec.engine.client;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.bo.GroupFunctionBO;
import com.ellavel.sec.engine.dto.BsnObjectDTO;
import com.ellavel.sec.engine.dto.GroupFunctionDTO;

import java.util.List;

/**
 * Single shared instance that delegates group permission checks to GroupFunctionBO.
 */
public class GroupFunctionClient {

   private static GroupFunctionClient instance =
        new GroupFunctionClient();


   private GroupFunctionBO groupFunctionBO = GroupFunctionBO.getInstance();

   public static GroupFunctionClient getInstance(){
      return instance;
   }
   
   public <T extends BsnObjectDTO> List<BsnObjectDTO> getGrantedSubObjectsInObjectTree(Long groupCode, Long objectCode)throws DAOException{
      // Unchecked cast of the BO result to a BsnObjectDTO list; T plays no part in the call.
      return (List<BsnObjectDTO>)(List)groupFunctionBO.getGrantedSubObjectsTreeInObject(BsnObjectDTO.class, groupCode, objectCode);
   }

   /**
    * T is not used in the call; the BO is always given GroupFunctionDTO.class and its result is
    * cast to that type.
    */
   public <T extends GroupFunctionDTO> GroupFunctionDTO getFunctionForApplication(Long groupCode, Long applicationCode)throws DAOException{
      return (GroupFunctionDTO) groupFunctionBO.getFunctionForApplication(GroupFunctionDTO.class, groupCode, applicationCode);
   }

   public Boolean isGrantedApplication(Long groupCode, Long applicationCode)throws DAOException{
      return groupFunctionBO.isGrantedApplication(groupCode, applicationCode);
   }

   public Boolean isGrantedModule(Long groupCode, Long moduleCode)throws DAOException{
      return groupFunctionBO.isGrantedModule(groupCode, moduleCode);
   }
}
