/*
 * Loads, stores and compares trees of development objects for a module. Reads fetch flat rows from
 * DevObjectDAO, attach the module and its matching object type, fold the rows into trees with
 * BOUtils, and hang the business objects from BsnObjectBO on each returned entry. Writes either
 * add a whole tree or merge an incoming page tree into stored rows, matching by id, parent, module
 * and type, each inside one transaction. checkExistingPages runs the same matching without writing
 * and sorts pages into old, new, with-new-items and deleted lists, using getByModule and the
 * underDevelopment field to find deletions.
 */
package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.bo.shared.BOUtils;
import com.ellavel.sec.business.bo.shared.DevObjectTypeCodeMatcher;
import com.ellavel.sec.business.dao.DevObjectDAO;
import com.ellavel.sec.business.dto.serializer.DTOPages;
import com.ellavel.sec.business.dto.serializer.config.Page;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.DevObject;
import com.ellavel.sec.business.entity.DevObjectType;
import com.ellavel.sec.business.entity.Module;

import java.util.ArrayList;
import java.util.List;

public class DevObjectBO extends BaseBO {

	private static final DevObjectBO intsance = new DevObjectBO();

	private DevObjectBO() {
		super(DevObjectDAO.class);
	}

	public static DevObjectBO getInstance() {
		return intsance;
	}

	public <D extends DevObject> DevObject getByPK(Class<D> devObjectDtoType, Long devObjectCode) throws DAOException {
		DevObjectDAO devObjectDAO = getDAOObject();

		return devObjectDAO.getByPK(devObjectDtoType, devObjectCode);
	}

	public <D extends DevObject> DevObject getByUrl(Class<D> devObjectDtoType, String mnuURL, Long moduleCode)
			throws DAOException {
		DevObjectDAO devObjectDAO = getDAOObject();

		return devObjectDAO.getByUrl(devObjectDtoType, mnuURL, moduleCode);
	}

	public <D extends DevObject, B extends BsnObject> List<D> getByModule(Class<D> devObjectDtoType,
			Class<B> bsnObjectDtoType, Module module) throws DAOException {
		DevObjectDAO devObjectDAO = getDAOObject();
		List<D> devObjectsList = devObjectDAO.getByModule(devObjectDtoType, module.getCode());

		BsnObjectBO bsnObjectBO = BsnObjectBO.getInstance();

		// One matcher serves the whole loop; its code is reset for each object before the search.
		DevObjectTypeCodeMatcher<DevObjectType> devObjectTypeCodeMatcher = new DevObjectTypeCodeMatcher<DevObjectType>();

		for (DevObject devObject : devObjectsList) {
			devObject.setModule(module);

			// Inject module object's type, found in its technology types
			// list, to the developmental object so it can be used for
			// fetching it's business object's type when we build the
			// business object's tree
			devObjectTypeCodeMatcher.setCode(devObject.getObjectTypeCode());

			// If the module has no technology, no type is looked up and the object keeps whatever
			// object type it already had.
			if (module.getTechnology() != null) {
				devObject.setObjectType(
						SharedUtils.find(module.getTechnology().getObjectTypes(), devObjectTypeCodeMatcher));
			}
		}

		// Business objects are fetched, one BsnObjectBO call each, only for the entries of the
		// list returned here, which is also the list given back to the caller.
		List<D> devObjectsTrees = BOUtils.buildEntitiesTree(devObjectsList, null);

		for (DevObject devObject : devObjectsTrees) {
			List<B> bsnObjects = bsnObjectBO.getByDevObject(bsnObjectDtoType, devObject);

			// An empty result leaves the object's business-object list as it was instead of
			// setting an empty list.
			if (bsnObjects.size() > 0) {
				devObject.setBsnObjects((List) bsnObjects);
			}
		}

		return devObjectsTrees;
	}

	/**
	 * Adds a root and all its descendants in one transaction; a DAOException from any add closes
	 * it with false and is rethrown.
	 */
	public void addTree(DevObject devObject) throws DAOException {
		try {
			openTransaction();

			DevObjectDAO devObjectDAO = getDAOObject();

			devObjectDAO.add(devObject);

			// Add all children
			addChildren(devObject);

			closeTransaction(true);
		}

		catch (DAOException th) {
			closeTransaction(false);

			throw th;
		}
	}

	public <D extends DevObject> List<D> getParentObjectsInMdule(Class<D> devObjectDtoType, Long moduleCode)
			throws DAOException {
		DevObjectDAO devObjectDAO = getDAOObject();

		return devObjectDAO.getParentObjectsInMdule(devObjectDtoType, moduleCode);
	}

	/**
	 * Loads the rows under devObjectCode and lets BOUtils assemble them into a single tree for
	 * that code, which is returned.
	 */
	public <D extends DevObject> DevObject getObjectsTreeInParentObject(Class<D> devObjectDtoType, Long devObjectCode)
			throws DAOException {
		DevObjectDAO devObjectDAO = getDAOObject();

		List<D> subObjectsList = devObjectDAO.getObjectsTreeInParentObject(devObjectDtoType, devObjectCode);

		return (DevObject) BOUtils.getEntityTree(subObjectsList, devObjectCode);
	}

	protected DevObjectDAO getDAOObject() {
		return (DevObjectDAO) super.getDAOObject();
	}

	/**
	 * Depth first: each child takes its parent's code and is added before its own children, so the
	 * parent code they read comes from an object already passed to add. A null sub-object list
	 * ends the recursion.
	 */
	private void addChildren(DevObject devObject) throws DAOException {
		DevObjectDAO devObjectDAO = getDAOObject();

		List<DevObject> subDevObjects = devObject.getSubObjects();

		if (subDevObjects != null) {
			for (DevObject subDevObject : subDevObjects) {
				// Update parent code
				subDevObject.setParentCode(devObject.getCode());

				// Add new item to the DB
				devObjectDAO.add(subDevObject);

				// add recurivly
				addChildren(subDevObject);
			}
		}
	}

	/**
	 * Merges an incoming page tree into stored rows in one transaction; here unchecked exceptions
	 * also close the transaction with false before being rethrown.
	 */
	public void addPagesTree(DevObject devObject) throws DAOException {
		try {
			openTransaction();
			addFirstLevelChildren(devObject);
			closeTransaction(true);
		}

		catch (DAOException th) {
			closeTransaction(false);
			throw th;
		}

		catch (RuntimeException th) {
			closeTransaction(false);
			throw th;
		}
	}

	/**
	 * Expects a non-null sub-object list and skips null entries. A first-level page is matched by
	 * id and module code only, not by parent.
	 */
	private void addFirstLevelChildren(DevObject devObject) throws DAOException {
		DevObjectDAO devObjectDAO = getDAOObject();
		List<DevObject> subDevObjects = devObject.getSubObjects();

		for (DevObject subDevObject : subDevObjects) {
			if (subDevObject != null) {
				DevObject DTO = devObjectDAO.getByName(subDevObject.getClass(), subDevObject.getId(),
						subDevObject.getModuleCode());

				// A stored page lends its code and is flagged old, so its children are matched
				// under the stored row; otherwise it is added as a top-level row with no parent.
				if (DTO != null) {
					subDevObject.setCode(DTO.getCode());
					subDevObject.setOld(true);
				}

				else {
					subDevObject.setParentCode(null);
					devObjectDAO.add(subDevObject);
				}

				// add recurivly
				addChildrenPages(subDevObject, subDevObject.getCode());
			}
		}
	}

	/**
	 * devParentCode is the first-level page's code, passed unchanged to every level and stored as
	 * firstParentCode on each added descendant. Example: page P with code 7 holds item X, which
	 * holds item Y; if neither is stored, X is added with parent 7 and Y with X's code, both with
	 * first parent 7.
	 */
	private void addChildrenPages(DevObject devObject, Long devParentCode) throws DAOException {
		DevObjectDAO devObjectDAO = getDAOObject();
		List<DevObject> subDevObjects = devObject.getSubObjects();

		if (subDevObjects != null) {
			for (DevObject subDevObject : subDevObjects) {
				if (subDevObject != null) {
					DevObject DTO = devObjectDAO.getByNameAndParent(subDevObject.getClass(), subDevObject.getId(),
							devObject.getCode(), subDevObject.getModuleCode(), subDevObject.getObjectTypeCode());

					// not found
					if (DTO == null) {
						subDevObject.setParentCode(devObject.getCode());
						subDevObject.setFirstParentCode(devParentCode);
						devObjectDAO.add(subDevObject);
					}

					// if the same object is found with the same parent
					else {
						// set DTO code to the object
						subDevObject.setCode(DTO.getCode());
						// A matched child takes the stored row's code, parent code and parent
						// object, so its own children are looked up under the stored code.
						subDevObject.setParentCode(DTO.getParentCode());
						subDevObject.setParentObject(DTO.getParentObject());
						subDevObject.setOld(true);
					}

					// add recurivly
					addChildrenPages(subDevObject, devParentCode);
				}
			}
		}
	}

	/**
	 * Compares an incoming page tree with the database without writing to it. Found first-level
	 * pages go to the old list unless an item under them is missing; missing items and their
	 * descendants go to the items-to-add list, unfound first-level pages go to the new list, and
	 * stored objects with no incoming counterpart go to the deleted list.
	 */
	public DTOPages checkExistingPages(DevObject devObject) throws DAOException {
		DTOPages DTOResult = new DTOPages();

		List<Page> oldPageList = new ArrayList<Page>();
		List<Page> pageListNewItem = new ArrayList<Page>();
		List<Page> pageListNewPages = new ArrayList<Page>();
		List<Page> listDeletedObjectFromOperation = new ArrayList<Page>();

		try {

			checkFirstLevelChildren(oldPageList, pageListNewItem, pageListNewPages, devObject);

			checkFirstLevelIfDeleted(listDeletedObjectFromOperation, devObject);

			DTOResult.getOldPages().setPages(oldPageList);

			DTOResult.getPagesHasItemsToAdd().setPages(pageListNewItem);

			DTOResult.getNewPages().setPages(pageListNewPages);

			DTOResult.getDeletedObjects().setPages(listDeletedObjectFromOperation);

			return DTOResult;

		}

		catch (DAOException th) {
			throw th;
		}
	}

	private void checkFirstLevelChildren(List pageListOldPages, List pageListNewItem, List pageListNewPages,
			DevObject devObject) throws DAOException {
		DevObjectDAO devObjectDAO = getDAOObject();

		List<DevObject> subDevObjects = devObject.getSubObjects();

		for (DevObject subDevObject : subDevObjects) {
			if (subDevObject != null) {
				DevObject DTO = devObjectDAO.getByName(subDevObject.getClass(), subDevObject.getId(),
						subDevObject.getModuleCode());

				// The old page is listed before its children are checked because checkChildren
				// takes it out again when any child is missing.
				if (DTO != null) {
					Page devPage = createOldPage(DTO);
					pageListOldPages.add(devPage);
					checkChildren(pageListOldPages, pageListNewItem, subDevObject, DTO.getCode(), DTO, devPage);
				}

				else {
					Page devPage = createNewPage(subDevObject);
					pageListNewPages.add(devPage);
				}
			}
		}
	}

	/**
	 * parentCode moves down to each found child's stored code, while parentDev and parentPage stay
	 * fixed at the first-level page, so every new item anywhere below is reported against that
	 * page.
	 */
	private void checkChildren(List oldPageList, List pageListNewItem, DevObject devObject, Long parentCode,
			DevObject parentDev, Page parentPage) throws DAOException {
		DevObjectDAO devObjectDAO = getDAOObject();
		List<DevObject> subDevObjects = devObject.getSubObjects();

		if (subDevObjects != null) {
			for (DevObject subDevObject : subDevObjects) {
				if (subDevObject != null) {
					DevObject DTO = devObjectDAO.getByNameAndParent(subDevObject.getClass(), subDevObject.getId(),
							parentCode, subDevObject.getModuleCode(), subDevObject.getObjectTypeCode());

					// not found
					if (DTO == null) {
						Page devPage = createPageChild(parentDev, subDevObject);
						pageListNewItem.add(devPage);
						// Taking the first-level page out of the old list means a page with any
						// missing item is reported only through its new items.
						oldPageList.remove(parentPage);

						// add recurivly
						if (subDevObject.getSubObjects() != null) {
							// Descendants of a missing item are not looked up, since their parent
							// is not stored either; all of them are listed as new items.
							checkPageItems(pageListNewItem, subDevObject, parentDev);
						}
					}

					// if the same object is found
					else {
						checkChildren(oldPageList, pageListNewItem, subDevObject, DTO.getCode(), parentDev, parentPage);
					}
				}
			}
		}
	}

	private void checkPageItems(List pageListNewItem, DevObject devObject, DevObject parentDev) throws DAOException {

		List<DevObject> subDevObjects = devObject.getSubObjects();

		if (subDevObjects != null) {
			for (DevObject subDevObject : subDevObjects) {
				if (subDevObject != null) {
					Page devPage = createPageChild(parentDev, subDevObject);
					pageListNewItem.add(devPage);

					// add recurivly
					checkPageItems(pageListNewItem, subDevObject, parentDev);
				}
			}
		}
	}

	private Page createOldPage(DevObject subDevObject) {
		Page devPage = new Page(subDevObject.getId().toString(), subDevObject.getCode().toString(),
				subDevObject.getPage());

		return devPage;
	}

	private Page createDeletePage(DevObject subDevObject) {
		Page devPage = new Page(subDevObject.getId().toString(), subDevObject.getCode().toString(),
				subDevObject.getPage());

		return devPage;
	}

	/**
	 * A page not yet stored has no code or page value, so both fields are empty strings.
	 */
	private Page createNewPage(DevObject subDevObject) {
		Page devPage = new Page(subDevObject.getId().toString(), "", "");

		return devPage;
	}

	/**
	 * Example: first-level page id P with code 7 and item X whose parent id is Y give the fields
	 * Page(FirstParent)=P --- ItemID=X, 7 DevParent=Y and New Item. The item must have a parent
	 * object set.
	 */
	private Page createPageChild(DevObject parentDev, DevObject subDevObject) {
		Page devPage = new Page(
				"Page(FirstParent)=" + parentDev.getId() + " --- ItemID=" + subDevObject.getId().toString(),
				parentDev.getCode().toString() + " DevParent=" + subDevObject.getParentObject().getId().toString(),
				"New Item");

		return devPage;
	}

	/**
	 * Adds one object in its own transaction; its sub-objects are not added.
	 */
	public void add(DevObject subDevObject) throws DAOException {
		DevObjectDAO devObjectDAO = getDAOObject();

		try {
			openTransaction();
			devObjectDAO.add(subDevObject);
			closeTransaction(true);
		}

		catch (DAOException th) {
			closeTransaction(false);
			throw th;
		}
	}

	/**
	 * The module comes from the first incoming sub-object, so that list must hold at least one
	 * entry. Example: stored A and B, incoming A only; B is listed as deleted and A's subtree goes
	 * to checkSubItems.
	 */
	private void checkFirstLevelIfDeleted(List listDeletedObjectFromOperation, DevObject operationDevObject)
			throws DAOException {

		List<DevObject> opDevObjects = operationDevObject.getSubObjects();
		// get Module code
		Long moduleCode = opDevObjects.get(0).getModuleCode();
		// get Module object
		ModuleBO moduleBo = ModuleBO.getInstance();
		Module module = moduleBo.getByPK(Module.class, moduleCode);
		// get the Dev page object from data base by module code
		List<DevObject> dbDevObjects = getByModule(DevObject.class, BsnObject.class, module);

		Boolean isFound = Boolean.FALSE; // false as default

		for (DevObject dbSubDevObject : dbDevObjects) {
			for (DevObject opSubDevObject : opDevObjects) {
				if (dbSubDevObject != null && opSubDevObject != null) {

					// check if the db object id equals operation id
					if (dbSubDevObject.getId().equals(opSubDevObject.getId())) {
						// if equal search for the subitems
						checkSubItems(listDeletedObjectFromOperation, dbSubDevObject, opSubDevObject);
						isFound = Boolean.TRUE;
						break;
					}
				}
			}

			// isFound is reset after each stored object so that one match does not hide a later
			// unmatched object.
			if (!isFound) {
				Page devPage = createDeletePage(dbSubDevObject);
				listDeletedObjectFromOperation.add(devPage);
			}
			// reset it
			isFound = Boolean.FALSE;
		}
	}

	/**
	 * Items are matched on id, object type code and parent id, and underDevelopment serves as the
	 * match mark. A stored item already at 1 is neither matched nor reported, and each match sets
	 * both sides to 1. If either side has no sub-object list, nothing below that level is compared
	 * or reported.
	 */
	private void checkSubItems(List listDeletedObjectFromOperation, DevObject dbDevObject, DevObject opDevObject)
			throws DAOException {

		List<DevObject> dbSubDevObjects = dbDevObject.getSubObjects();
		List<DevObject> opSubDevObjects = opDevObject.getSubObjects();

		Boolean isFound = Boolean.FALSE; // false as default

		if (dbSubDevObjects != null && opSubDevObjects != null) {

			for (DevObject dbsubDevObject : dbSubDevObjects) {
				if (dbsubDevObject != null && dbsubDevObject.getUnderDevelopment().longValue() != 1) {

					for (DevObject opsubDevObject : opSubDevObjects) {
						if (dbsubDevObject != null && opsubDevObject != null) {

							// 1- check if the object id equals operation id
							// 2- object type code
							// 3- parent object name Id
							if (dbsubDevObject.getId().equals(opsubDevObject.getId())
									&& dbsubDevObject.getObjectTypeCode().equals(opsubDevObject.getObjectTypeCode())
									&& dbsubDevObject.getParentObject().getId()
											.equals(opsubDevObject.getParentObject().getId())) {

								// found it,set field to be 1, so it will be
								// exist in the database
								// and find the sub object for it
								dbsubDevObject.setUnderDevelopment(1L); // found
																		// it,set
																		// field
																		// to
																		// be 1
																		// for
																		// db
								opsubDevObject.setUnderDevelopment(1L); // found
																		// it,set
																		// field
																		// to
																		// be 1
																		// for
																		// op
								// if it has sub item then search in sub items
								if (dbsubDevObject.getSubObjects() != null) {
									// Recursion only follows a match, so a missing item is
									// reported once and its descendants are not listed separately.
									checkSubItems(listDeletedObjectFromOperation, dbsubDevObject, opsubDevObject);
								}
								break;
							}
						}
					}
				}

				// After the inner loop this reads the match mark, so any stored item still not at
				// 1 is reported as deleted.
				if (dbsubDevObject.getUnderDevelopment().longValue() != 1) {
					Page devPage = createDeletePage(dbsubDevObject);
					listDeletedObjectFromOperation.add(devPage);
				}
			}
		}
	}

	/**
	 * Follows the same steps as getByModule but uses the codes-only DAO and BsnObjectBO queries.
	 */
	public <D extends DevObject, B extends BsnObject> List<D> getByModuleCodesOnly(Class<D> devObjectDtoType,
			Class<B> bsnObjectDtoType, Module module) throws DAOException {
		DevObjectDAO devObjectDAO = getDAOObject();
		List<D> devObjectsList = devObjectDAO.getByModuleCodesOnly(devObjectDtoType, module.getCode());

		BsnObjectBO bsnObjectBO = BsnObjectBO.getInstance();

		DevObjectTypeCodeMatcher<DevObjectType> devObjectTypeCodeMatcher = new DevObjectTypeCodeMatcher<DevObjectType>();

		for (DevObject devObject : devObjectsList) {
			devObject.setModule(module);

			// Inject module object's type, found in its technology types
			// list, to the developmental object so it can be used for
			// fetching it's business object's type when we build the
			// business object's tree
			devObjectTypeCodeMatcher.setCode(devObject.getObjectTypeCode());

			if (module.getTechnology() != null) {
				devObject.setObjectType(
						SharedUtils.find(module.getTechnology().getObjectTypes(), devObjectTypeCodeMatcher));
			}
		}

		List<D> devObjectsTrees = BOUtils.buildEntitiesTree(devObjectsList, null);

		for (DevObject devObject : devObjectsTrees) {
			List<B> bsnObjects = bsnObjectBO.getByDevObjectCodesOnly(bsnObjectDtoType, devObject);

			if (bsnObjects.size() > 0) {
				devObject.setBsnObjects((List) bsnObjects);
			}
		}

		return devObjectsTrees;
	}
}
