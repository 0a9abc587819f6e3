/*
 * Manages module menu items. Reads pass straight to ModuleMenuItemDAO, while add, update, delete
 * and move wrap their DAO writes in a transaction that is closed with true on success and with
 * false on a DAOException, which is then rethrown. Add and update first check sibling names
 * against the tree built by getModuleMenuItemsTree. processInsertionNavMenu walks a caller-built
 * menu tree, creating or reusing dev and business objects for URLs and then saving each item under
 * its parent's code.
 */
package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.bo.shared.BOUtils;
import com.ellavel.sec.business.dao.ModuleMenuItemDAO;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.DevObject;
import com.ellavel.sec.business.entity.ModuleMenuItem;
import com.ellavel.sec.business.exceptions.ModuleMenuItemNameExistsException;

import java.util.List;

public class ModuleMenuItemBO extends BaseBO {

	private static final String NOT_SPECIFIED_BSN_OBJECT = "Not Specified Busines Object.";
	private static final String DUBLICATED_NAME = "Dublicated Module Menu Item Name";

	/**
	 * Single shared instance; the constructor is private, so getInstance is the only way to reach
	 * it.
	 */
	private final static ModuleMenuItemBO intsance = new ModuleMenuItemBO();

	private ModuleMenuItemBO() {
		super(ModuleMenuItemDAO.class);
	}

	public static ModuleMenuItemBO getInstance() {
		return intsance;
	}

	public <T extends ModuleMenuItem> ModuleMenuItem getByPK(Class<T> dtoType, Long moduleMenuItemCode) throws DAOException {
		ModuleMenuItemDAO moduleMenuItemDAO = getDAOObject();
		return moduleMenuItemDAO.getByPK(dtoType, moduleMenuItemCode);
	}

	public <T extends ModuleMenuItem> List<T> getByModule(Class<T> dtoType, Long moduleCode, Long mainItem) throws DAOException {
		ModuleMenuItemDAO moduleMenuItemDAO = getDAOObject();
		return moduleMenuItemDAO.getByModule(dtoType, moduleCode, mainItem);
	}

	public <T extends ModuleMenuItem> List<T> getModuleMenuItemsTree(Class<T> dtoType, Long moduleCode) throws DAOException {
		ModuleMenuItemDAO moduleMenuItemDAO = getDAOObject();

		// Loads every item of the module with a null mainItem filter, then
		// BOUtils.buildEntitiesTree nests them starting from a null parent.
		List<T> moduleMenuItemsList = moduleMenuItemDAO.getByModule(dtoType, moduleCode, null);

		return BOUtils.buildEntitiesTree(moduleMenuItemsList, null);
	}

	public void add(ModuleMenuItem moduleMenuItem) throws DAOException, ModuleMenuItemNameExistsException {
		ModuleMenuItemDAO moduleMenuItemDAO = getDAOObject();
		try {
			validateName(moduleMenuItem);
			// New items go after their siblings: if the highest index under this module and parent
			// is 3, the item gets 4. The name check runs before openTransaction, so a name clash
			// leaves no transaction to close.
			moduleMenuItem.setIndex(moduleMenuItemDAO.getMaxIndex(moduleMenuItem.getModuleCode(), moduleMenuItem.getParentCode()) + 1);
			openTransaction();
			moduleMenuItemDAO.add(moduleMenuItem);
			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}
	}

	public void update(ModuleMenuItem moduleMenuItem) throws DAOException, ModuleMenuItemNameExistsException {
		ModuleMenuItemDAO moduleMenuItemDAO = getDAOObject();
		try {
			validateName(moduleMenuItem);
			openTransaction();
			moduleMenuItemDAO.update(moduleMenuItem);
			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}
	}

	public void delete(ModuleMenuItem moduleMenuItem) throws DAOException {
		ModuleMenuItemDAO moduleMenuItemDAO = getDAOObject();
		try {
			openTransaction();
			// The item's descendants are handled first, and then the item itself is deleted by its
			// code.
			deleteLevel(moduleMenuItemDAO, moduleMenuItem);
			moduleMenuItemDAO.delete(moduleMenuItem.getCode());
			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}
	}

	/**
	 * Both updates run in one transaction, so they share a single closeTransaction outcome; the
	 * values to store are set by the caller.
	 */
	public void move(ModuleMenuItem firstItem, ModuleMenuItem secondItem) throws DAOException {
		ModuleMenuItemDAO moduleMenuItemDAO = getDAOObject();
		try {
			openTransaction();
			moduleMenuItemDAO.update(firstItem);
			moduleMenuItemDAO.update(secondItem);
			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}
	}

	/**
	 * Walks the in-memory subModuleMenuItems deepest first: for A with child B and grandchild C,
	 * where C has an empty but non-null list, the DAO deleteLevel runs for C, then B, then A. An
	 * item whose list is null is skipped, so the codes that reach the DAO depend on the tree the
	 * caller loaded.
	 */
	private void deleteLevel(ModuleMenuItemDAO moduleMenuItemDAO, ModuleMenuItem moduleMenuItem) throws DAOException {
		if (moduleMenuItem.getSubModuleMenuItems() != null) {
			for (ModuleMenuItem subModuleMenuItem : moduleMenuItem.getSubModuleMenuItems()) {
				deleteLevel(moduleMenuItemDAO, subModuleMenuItem);
			}
			moduleMenuItemDAO.deleteLevel(moduleMenuItem.getCode());
		}
	}

	/**
	 * Top-level items (null parent) are never checked. Example: a new item named Reports with a
	 * null code, placed beside a sibling Reports with code 5, throws; updating item 5 itself
	 * passes because a sibling with the same code is skipped.
	 */
	private void validateName(ModuleMenuItem moduleMenuItem) throws ModuleMenuItemNameExistsException, DAOException {

		Long parentCode = moduleMenuItem.getParentCode();
		if (parentCode == null) {
			return;
		}
		List<ModuleMenuItem> items = getModuleMenuItemsTree(ModuleMenuItem.class, moduleMenuItem.getModuleCode());
		List<ModuleMenuItem> subItems = getParentModuleMenuItem(items, parentCode).getSubModuleMenuItems();
		if (subItems == null || subItems.size() == 0) {
			return;
		}
		for (ModuleMenuItem item : subItems) {
			if (!item.getCode().equals(moduleMenuItem.getCode()) && item.getName().equals(moduleMenuItem.getName())) {
				throw new ModuleMenuItemNameExistsException(DUBLICATED_NAME);
			}
		}
	}

	/**
	 * Depth-first search that checks each item before its children and returns the first match, or
	 * null when no item in the tree has the code.
	 */
	private ModuleMenuItem getParentModuleMenuItem(List<ModuleMenuItem> items, Long itemCode) {
		for (ModuleMenuItem item : items) {
			if (item.getCode().equals(itemCode)) {
				return item;
			}
			List<ModuleMenuItem> subItems = item.getSubModuleMenuItems();
			if (subItems != null && subItems.size() != 0) {
				ModuleMenuItem selectdModuleMenuItem = getParentModuleMenuItem(subItems, itemCode);
				if (selectdModuleMenuItem != null) {
					return selectdModuleMenuItem;
				}
			}
		}

		return null;
	}

	public <T extends ModuleMenuItem> List<T> getMainMenuItemsList(Class<T> dtoType, Long moduleCode) throws DAOException {
		ModuleMenuItemDAO moduleMenuItemDAO = getDAOObject();

		// Passes 1L as the mainItem filter, where the tree loader passes null.
		return moduleMenuItemDAO.getByModule(dtoType, moduleCode, 1L);
	}

	/**
	 * Prunes in place, children before parents. An empty child is removed first, so a parent left
	 * with no children, no business object code and no URL is then removed as well.
	 */
	public static void removeEmptyNodes(List<ModuleMenuItem> treeList) {
		if( treeList == null)
			return;
			
		for (int i = 0; i < treeList.size();) {
			ModuleMenuItem moduleMenuItem = treeList.get(i);
			List<ModuleMenuItem> subMenuItems = moduleMenuItem.getSubModuleMenuItems();
			removeEmptyNodes(subMenuItems);
			if( moduleMenuItem.getBsnObjectCode() == null && ( subMenuItems == null || subMenuItems.size() == 0) && moduleMenuItem.getUrl() == null)
				treeList.remove(i);
			else {
				// The index moves on only when nothing was removed, because remove shifts the next
				// node into position i.
				i++;
			}
		}
	}

	@Override
	protected ModuleMenuItemDAO getDAOObject() {
		return (ModuleMenuItemDAO) super.getDAOObject();
	}

	public void applyDynamicMenu(ModuleMenuItem mnuItem, Long moduleCode) throws DAOException {
		DevObjectBO devObjectBO = DevObjectBO.getInstance();
		BsnObjectBO bsnObjectBO = BsnObjectBO.getInstance();
		this.processInsertionNavMenu(null, mnuItem, moduleCode, devObjectBO,
				bsnObjectBO);
	}

	public void processInsertionNavMenu(Long parentMnu, ModuleMenuItem mnuItem,
			Long moduleCode, DevObjectBO devObjectBO, BsnObjectBO bsnObjectBO)
			throws DAOException {
		DevObject devObject = new DevObject();
		BsnObject bsnObject = new BsnObject();
		// Check if a dev object for the URL exists:
		if (mnuItem.getUrl() != null) {
			devObject = devObjectBO.getByUrl(devObject.getClass(), mnuItem
					.getUrl(), moduleCode);
			// A missing dev object is replaced by a fresh one, so the null-code test below treats
			// it as new.
			if (devObject == null) {
				devObject = new DevObject();
			}
			// For an unknown URL, a dev object with fixed defaults is stored, and then a business
			// object named after the menu item is stored using the code the dev object holds after
			// add.
			if (devObject.getCode() == null) {
				devObject.setObjectTypeCode(1L);
				devObject.setId(mnuItem.getUrl());
				devObject.setDefaultBsnName(mnuItem.getName());
				devObject.setFirstParentCode(new Long(0));
				devObject.setTreeLevel(new Long(0));
				devObject.setLeaf(new Long(0));
				devObject.setUnderDevelopment(new Long(0));
				devObject.setDbObjectCode("c");
				devObject.setPage("c");
				devObject.setModuleCode(moduleCode);
				devObject.setParentCode(null);
				devObjectBO.add(devObject);

				bsnObject.setDevObject(devObject);
				bsnObject.setName(mnuItem.getName());
				bsnObject.setDevObjectCode(devObject.getCode());
				bsnObject.setParentCode(null);
				bsnObjectBO.add(bsnObject);
			} else {
				// A known dev object reuses the first business object attached to it.
				List<BsnObject> bsnObjectList = bsnObjectBO.getByDevObject(
						BsnObject.class, devObject);
				bsnObject = bsnObjectList.get(0);
			}
		}

		// Check if menu item name exists or not:
		ModuleMenuItemDAO moduleMenuItemDAO = getDAOObject();
		ModuleMenuItem mnuItemChecked = moduleMenuItemDAO
				.getByMenuItemNameAndMdouleCode(ModuleMenuItem.class, mnuItem
						.getName(), moduleCode, parentMnu);
		try {
			// A match on name, module and parent is updated rather than duplicated, and its code
			// is copied onto mnuItem so the children get it as their parent. Without a URL, the
			// code comes from the unsaved BsnObject created above.
			if (mnuItemChecked != null && mnuItemChecked.getCode() != null) {
				mnuItemChecked.setBsnObjectCode(bsnObject.getCode());
				mnuItem.setCode(mnuItemChecked.getCode());
				this.update(mnuItemChecked);
			} else {
				mnuItem.setParentCode(parentMnu);
				mnuItem.setBsnObjectCode(bsnObject.getCode());
				mnuItem.setModuleCode(moduleCode);
				this.add(mnuItem);
			}
		} catch (ModuleMenuItemNameExistsException e) {
			// A name clash does not stop the walk: the item is flagged as not inserted, and its
			// children are still processed under its code.
			mnuItem.setNotInserted(true);
		}
		// Now Insert Sub Menus:
		List<ModuleMenuItem> subMenuItems = mnuItem.getSubModuleMenuItems();
		if (subMenuItems != null) {
			for (ModuleMenuItem subMnuItem : subMenuItems) {
				this.processInsertionNavMenu(mnuItem.getCode(), subMnuItem,
						moduleCode, devObjectBO, bsnObjectBO);
			}
		}
	}

}
