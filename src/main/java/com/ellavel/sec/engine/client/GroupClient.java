/*
 * A singleton hands group reads and maintenance to GroupBO and also searches a group tree already
 * held in memory, such as one loaded through getTree. Add, update and delete pass the DTO
 * unchanged and propagate the validation and permission exceptions that the business layer
 * declares. getGroupFromGroupTree and findGroup walk the GroupDTO hierarchy recursively without
 * another business call.
 */
package com.ellavel.sec.engine.client;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.bo.GroupBO;
import com.ellavel.sec.business.exceptions.GroupCodeExistsException;
import com.ellavel.sec.business.exceptions.GroupCodeRequiredException;
import com.ellavel.sec.business.exceptions.GroupNameExistsException;
import com.ellavel.sec.business.exceptions.GroupNameRequiredException;
import com.ellavel.sec.business.exceptions.GroupNotExistsException;
import com.ellavel.sec.business.exceptions.NotAllowedOperationException;
import com.ellavel.sec.engine.dto.GroupDTO;

import java.util.List;

public class GroupClient {
   
   private static GroupClient instance =
      new GroupClient();

   private GroupBO groupBO = GroupBO.getInstance();
   
   private GroupClient(){}
   
   public static GroupClient getInstance(){
      return instance;   
   }
   
   public GroupDTO getByPK(Long groupCode) throws DAOException{
	   return (GroupDTO) groupBO.getByPK(GroupDTO.class, groupCode);
      
   }
   
   public GroupDTO getTree(Long groupCode) throws DAOException{
	   return (GroupDTO) groupBO.getTree(GroupDTO.class, groupCode);
   }
   
   public void add(GroupDTO group)throws DAOException, GroupNameExistsException, GroupCodeRequiredException, GroupCodeExistsException, GroupNameRequiredException, NotAllowedOperationException{
	   groupBO.add(group);
   }

   public void update(GroupDTO group)throws DAOException, GroupNotExistsException, GroupNameExistsException, GroupCodeRequiredException, GroupNameRequiredException, NotAllowedOperationException{
	   groupBO.update(group);
   }
   
   public void delete(GroupDTO group)throws DAOException, NotAllowedOperationException{
	   groupBO.delete(group);
   }
   
   /**
    * Checks the root first, then its descendants, and returns null when nothing matches. Example:
    * root 1 has children 2 and 3, and 2 has child 4; asking for 4 checks 1, then 2, then 2's
    * subtree, where 4 is found before 3 is reached.
    */
   public GroupDTO getGroupFromGroupTree(GroupDTO groupTree, Long groupCode){
	   if(SharedUtils.equalsObjects(groupTree.getCode(), groupCode))
		   return groupTree;
	   else{
		   List<GroupDTO> subGroups = (List) groupTree.getSubGroups();
		   
		   return (subGroups != null ? findGroup(subGroups, groupCode) : null);
	   }
   }
   
   private GroupDTO findGroup(List<GroupDTO> subGroups, Long groupCode){
	   GroupDTO group = null;
	   // Depth-first in list order: if a child does not match, its whole subtree is searched
	   // before the next sibling, so the first match in that order wins.
	   for(GroupDTO subGroup : subGroups){
		   if(SharedUtils.equalsObjects(subGroup.getCode(), groupCode)){
			   group = subGroup;
			   break;
		   }
		   else{
			   List<GroupDTO> subSubGroups = (List) subGroup.getSubGroups();
			   // A group whose subgroup list is null is treated as a leaf, which keeps the
			   // recursive call from receiving null.
			   if(subSubGroups == null) continue;
			   
			   group = findGroup(subSubGroups, groupCode);
			   
			   // The loop must stop at the first hit, because a later sibling that has subgroups
			   // would reassign group with the result of its own search, which could be null.
			   if(group != null) break;
		   }
	   }
	   return group;
   }
   
	public GroupDTO getByPKWithAllParents(Long groupCode) throws DAOException{
		return (GroupDTO) groupBO.getByPKWithAllParents(GroupDTO.class, groupCode);
	}
	
	public List<GroupDTO> getGroupTreeList(Long groupCode){
		try{
			return groupBO.getGroupTreeList(GroupDTO.class, groupCode);
		}
		catch(DAOException ex){
			// Unlike most methods in this class, a DAOException here becomes null, so callers must
			// null-check the list.
			return null;
		}
	}
}
