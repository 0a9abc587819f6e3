/*
 * A singleton hands application lookups to the shared ApplicationBO, passing the engine DTO
 * classes that the business layer is asked to build. The module and business-object DTO classes
 * live in mutable fields that only the two setters assign. getRelatedInfo reads those fields when
 * it is called, so the setters need to run first; until then the fields hold null.
 */
package com.ellavel.sec.engine.client;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.bo.ApplicationBO;
import com.ellavel.sec.engine.dto.ApplicationDTO;
import com.ellavel.sec.engine.dto.BsnObjectDTO;
import com.ellavel.sec.engine.dto.DevObjectDTO;
import com.ellavel.sec.engine.dto.ModuleDTO;

public class ApplicationClient {

   /**
    * Built eagerly when the class loads, so every caller shares this instance and the class-type
    * fields it holds.
    */
   private static ApplicationClient instance =
        new ApplicationClient();

   private ApplicationBO applicationBO = ApplicationBO.getInstance();
   
   private Class<ModuleDTO> moduleDTOClass;
   
   private Class<BsnObjectDTO> bsnObjectDTOClass;
   
   private ApplicationClient(){
   }
   
   public static ApplicationClient getInstance(){
      return instance;   
   }
   
   public void setModuleDTOClass(Class<ModuleDTO> moduleDTOClass){
      this.moduleDTOClass = moduleDTOClass;
   }
   
   public void setBsnObjectDTOClass(Class<BsnObjectDTO> bsnObjectDTOClass){
      this.bsnObjectDTOClass = bsnObjectDTOClass;
   }

   public ApplicationDTO getByPK(Long applicationCode) throws DAOException{
      return applicationBO.getByPK(ApplicationDTO.class, applicationCode);
   }
   
   public ApplicationDTO getRelatedInfo(Long applicationCode) throws DAOException{
      // ApplicationDTO and DevObjectDTO are fixed here, while the module and business-object
      // classes come from the configured fields.
      return applicationBO.getRelatedInfo(ApplicationDTO.class, moduleDTOClass, DevObjectDTO.class, bsnObjectDTOClass, applicationCode);
   }
}
