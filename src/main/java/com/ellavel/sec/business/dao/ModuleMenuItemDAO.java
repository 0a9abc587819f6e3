package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.entity.ModuleMenuItem;

import java.util.List;

/**
 * <p>
 * The ModuleMenuItem DAO which contains the ModuleMenuItem operations.
 *
 */
public interface ModuleMenuItemDAO extends DAOObject {

	/**
	 * Gets the module menu items for the given module and parent item.
	 *
	 * @param itemClass      The ModuleMenuItem class
	 * @param moduleCode     The module code
	 * @param parentItemCode The parent menu item code
	 * @return The ModuleMenuItems of the given module and parent item.
	 * @throws DAOException
	 */
	public abstract <T extends ModuleMenuItem> List<T> getByModule(Class<T> itemClass, Long moduleCode, Long parentItemCode)
			throws DAOException;

	/**
	 * Gets the module menu item with the given Primary Key.
	 *
	 * @param itemClass The ModuleMenuItem class
	 * @param pk        ModuleMenuItem's PK
	 * @return A ModuleMenuItem with the given PK.
	 * @throws DAOException
	 */
	public abstract <T extends ModuleMenuItem> ModuleMenuItem getByPK(Class<T> itemClass, Long pk) throws DAOException;

	/**
	 * Gets the moduleMenuItem with the given Name and moduleCode.
	 *
	 * @param itemClass    The ModuleMenuItem class
	 * @param menuItemName The menu item name
	 * @param moduleCode   The module code
	 * @param parent       The parent menu item code
	 * @return com.ellavel.sec.business.entity.ModuleMenuItem
	 * @throws DAOException
	 */
	public abstract <T extends ModuleMenuItem> ModuleMenuItem getByMenuItemNameAndMdouleCode(Class<T> itemClass, String menuItemName,
			Long moduleCode, Long parent) throws DAOException;

	/**
	 * Gets the moduleMenuItem with the given bsnCode and moduleCode.
	 *
	 * @param itemClass  The ModuleMenuItem class
	 * @param bsnCode    The business object code
	 * @param moduleCode The module code
	 * @return com.ellavel.sec.business.entity.ModuleMenuItem
	 * @throws DAOException
	 */
	public abstract <T extends ModuleMenuItem> ModuleMenuItem getByMenuByBsnCode(Class<T> itemClass, Long bsnCode, Long moduleCode)
			throws DAOException;


	/**
	 * Adds the given moduleMenuItem
	 *
	 * @param moduleMenuItem The module menu item to add.
	 * @throws DAOException
	 */
	public abstract void add(ModuleMenuItem moduleMenuItem) throws DAOException;

	/**
	 *  Update the given moduleMenuItem
	 *
	 * @param moduleMenuItem The moduleMenuItem to update.
	 * @throws DAOException
	 */
	public abstract void update(ModuleMenuItem moduleMenuItem) throws DAOException;

	/**
	 * delete the given ID from the ModuleMenuItem
	 *
	 * @param code The moduleMenuItem code
	 * @throws DAOException
	 */
	public abstract void delete(Long code) throws DAOException;

	/**
	 * delete the level from the ModuleMenuItem table.
	 *
	 * @param code the moduleMenuItem code
	 * @throws DAOException
	 * */
	public abstract void deleteLevel(Long code) throws DAOException;

	/**
	 * Gets the maximum index for the given module and parent item
	 *
	 * @param moduleCode The module code
	 * @param parentCode The parent menu item code
	 * @throws DAOException
	 */
	public abstract Long getMaxIndex(Long moduleCode, Long parentCode) throws DAOException;

}
