/*
 * Builds a menu tree for one module. It creates a synthetic root that carries the module's code
 * and name. The business object supplies the top-level items for the given group, user and module.
 * Each of those items is then linked back to the root.
 */
package com.ellavel.sec.web.jsf.client;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.bo.UserRevokedFunctionBO;
import com.ellavel.sec.web.jsf.dto.ModuleDTO;
import com.ellavel.sec.web.jsf.dto.ModuleMenuItemDTO;

import java.util.List;

public class UserRevokedFunctionClient

{

	private static UserRevokedFunctionClient instance = new UserRevokedFunctionClient();

	private UserRevokedFunctionBO userRevokedFunctionBO = UserRevokedFunctionBO.getInstance();

	private UserRevokedFunctionClient()
	{
	}

	public static UserRevokedFunctionClient getInstance()
	{
		return instance;
	}

	public ModuleMenuItemDTO getGrantedMainMenuItemsTree(Long groupCode, Long userCode, Long moduleCode)
			throws DAOException
	{

		ModuleDTO module = ModuleClient.getInstance().getByPK(moduleCode);

		ModuleMenuItemDTO rootDummyModuleMenuItem = new ModuleMenuItemDTO();

		// The root is flagged as dummy so it can be told apart from the items that come from the
		// business object.
		rootDummyModuleMenuItem.setDummyNode(true);

		rootDummyModuleMenuItem.setCode(moduleCode);

		rootDummyModuleMenuItem.setName(module.getName());

		rootDummyModuleMenuItem.setMainItem(1l);

		List<ModuleMenuItemDTO> moduleMenuItems = this.userRevokedFunctionBO.getGrantedMainMenuItemsTreeInModule( ModuleMenuItemDTO.class,
							groupCode, userCode, moduleCode);

		rootDummyModuleMenuItem.setSubModuleMenuItems(moduleMenuItems);

		// After these back-links, each top-level item's parent is the root. Deeper items keep
		// whatever parent links the business object returned.
		for (ModuleMenuItemDTO moduleMenuItem : moduleMenuItems)
		{
			moduleMenuItem.setParentModuleMenuItem(rootDummyModuleMenuItem);
		}

		return rootDummyModuleMenuItem;
	}
}
