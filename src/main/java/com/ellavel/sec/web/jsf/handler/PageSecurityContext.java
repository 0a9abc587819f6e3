package com.ellavel.sec.web.jsf.handler;

import com.ellavel.common.shared.SharedUtils;
import com.ellavel.common.web.jsf.shared.JSFHelper;
import com.ellavel.sec.business.bo.shared.BOUtils;
import com.ellavel.sec.business.entity.BsnObjectProperty;
import com.ellavel.sec.business.entity.DevObjectTypeProperty;
import com.ellavel.sec.engine.SecurityContext;
import com.ellavel.sec.engine.dto.ApplicationDTO;
import com.ellavel.sec.engine.dto.BsnObjectDTO;
import com.ellavel.sec.engine.dto.DevObjectDTO;
import com.ellavel.sec.engine.dto.ModuleDTO;
import com.ellavel.sec.engine.exceptions.SecurityEngineException;
import com.ellavel.sec.web.jsf.handler.config.JSFPageConfig;
import com.ellavel.sec.web.jsf.handler.exceptions.BsnObjectNotFoundException;
import com.ellavel.sec.web.jsf.handler.exceptions.BusinessModeNotFoundException;
import com.ellavel.sec.web.jsf.handler.exceptions.DevObjectNotFoundException;
import com.ellavel.sec.web.jsf.handler.exceptions.ModuleNotFoundException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * This class represents a set of securable objects and auxiliary data
 * structures on a page, along with their security settings provided by the
 * <b>SecurityEngine</b>.<br>Accordingly, the extracted data facilitates the
 * subsequent handling of the page.
 * 
 * 
 */
public class PageSecurityContext implements Serializable {

	private static final long serialVersionUID = 1L;

	// The facet type code (D_DEV_OBJECT_TYPES)
	private final Long facetTypeCode = JSFSecurityHandler.getInstance()
			.getConfig().getFacetTypeCode();

	// The guiDevProperties map (contains the GUI properties for all
	// D_DEV_OBJECT_TYPE)
	private final Map<Long, List<DevObjectTypeProperty>> guiDevProperties = JSFSecurityHandler
			.getInstance().getGUIProperties();

	// The componentsTypeCodesMappingsMap map (contains mappings between
	// component types codes (D_DEV_OBJECT_TYPES) and component types names)
	private final Map<Long, String> componentsTypeCodesMappingsMap = JSFSecurityHandler
			.getInstance().getConfig().getComponentsTypeCodesMappingsMap();

	// The iterativeComponentsClasses set (contains a set of classes names that
	// represent iterative components)
	private final Set<String> iterativeComponentsClasses = JSFSecurityHandler
			.getInstance().getConfig().getIterativeComponentsClassesSet();

	/**
	 * The page mode that indicates that no configuration exists for this
	 * page.<br>In this mode all other properties have no values.
	 */
	private static final int MODE_NULL = 0;
	
	/**
	 * The page mode that indicates that this page is not secured and only
	 * the tree should be built.<br>In this mode all other properties have no
	 * values.
	 */
	private static final int MODE_BUILD_TREE = 1;
	
	/**
	 * The page mode that indicates that this page is secured, no user is currently logged in and no securable objects were found.<br>
	 * In this mode all other properties have no values.
	 */
	private static final int MODE_NEED_LOGIN = 2;

	/**
	 * The page mode that indicates that this page is secured and at least one securable object was found.<br>
	 * 
	 * <pre>
	 * (<b>bsnObject</b>, <b>iteratriveObjectsMapping</b> and <b>pageProperties</b> are accessible)</b>
	 * </pre>
	 */
	private static final int MODE_SECURED = 3;

	/**
	 * The page mode that indicates that this page is secured and the user have
	 * no access to it.
	 */
	private static final int MODE_ACCESS_DENIED = 4;

	/**
	 * The page mode that indicates that the tree of this page have been built
	 * (after <b>MODE_BUILD_TREE</b>).
	 */
	private static final int MODE_BUILD_TREE_DONE = 5;

	// The page mode
	private int mode;

	// The D_BSN_OBJECT that is associated with this page
	private BsnObjectDTO bsnObject;

	// The acessTracingEnabled flag, stored as Boolean object, which can be null
	private Boolean accessTracingEnabled;

	// The pageMapping map
	/**
	 * Contains the securable objects (D_BSN_OBJECTs) on the page.
	 * 
	 * <pre>
	 * Key: devObject id, Value: D_BSN_OBJECT
	 * </pre>
	 */
	private Map<String, BsnObjectDTO> pageMapping;

	// The iteratriveObjectsMapping map
	/**
	 * Contains the iterative securable objects (D_BSN_OBJECTs) on the
	 * page.<br>
	 * Iterative securable objects are those that represent component types that
	 * support the iteration functionality (provide internal iterations).<br>
	 * They are global iterators in the page, so they have iterative children
	 * that need to use them for updating the propertiesMap.<br>
	 * Typically that children are securable objects (children having D_DEV_TYPE
	 * code different than the facet type code).
	 * 
	 * <pre>
	 * Key: iterative parent D_BSN_OBJECT, Value: child securable objects (for the given iterative parent)
	 *   - Key: devObject id, Value: D_BSN_OBJECT
	 * </pre>
	 */
	private Map<BsnObjectDTO, Map<String, BsnObjectDTO>> iteratriveObjectsMapping;

	// The pageProperties map
	/**
	 * Contains properties for each securable object on the page.<br>Note that only
	 * non-empty set of properties will be created
	 * 
	 * <code>
	 * Key: D_BSN_OBJECT, Value: properties set (map)
	 *   - Key: property name, Value: property value
	 * </code>
	 */
	private Map<BsnObjectDTO, Map<String, String>> pageProperties;

	/**
	 * Creates the security context of the page identified by the given view id.<br>
	 * During the creation of page context, the business object and other
	 * auxiliary objects are initialized.
	 * 
	 * @throws SecurityEngineException
	 */
	PageSecurityContext(SecurityContext context, String viewId)
			throws SecurityEngineException {
		System.out.println("viewId: " + viewId);
		JSFPageConfig page = JSFSecurityHandler.getInstance().getConfig()
				.getPagesMap().get(viewId);

		// Order matters: a missing configuration wins, then the build-tree and need-login flags.
		// Only a page with neither flag looks at the security context, and a null context there
		// also yields MODE_NEED_LOGIN.
		if (page == null) {
			//* Page flag
			mode = MODE_NULL;
		} else if (page.isModeBuildTree()) {
			//* Page flag
			mode = MODE_BUILD_TREE;
		} else if (page.isModeNeedLogin()) {
			//* Page flag
			mode = MODE_NEED_LOGIN;
		} else if (context == null) {
			// No security context is available for a secured page
			//* Page flag
			mode = MODE_NEED_LOGIN;
		} else {
			// Only this branch can end in MODE_SECURED or MODE_ACCESS_DENIED. Field initializers
			// have already run, so the facet code and type mappings are in place for the tree
			// walk.
			creatPageContext(context, page);
		}
	}

	//* Heuristics
	boolean isModeBuildTree() {
		return mode == MODE_BUILD_TREE;
	}

	//* Heuristics Page flag
	boolean isModeSecured() {
		return mode == MODE_SECURED;
	}

	//* Heuristics Page flags
	boolean isModeAccessDenied() {
		return mode == MODE_ACCESS_DENIED;
	}

	boolean isModeNeedLogin() {
		return mode == MODE_NEED_LOGIN;
	}

	/*
	 * The property is nullable
	 */
	BsnObjectDTO getBsnObject() {
		return bsnObject;
	}

	//* Page flag
	Boolean getAcessTracingEnabled() {
		return accessTracingEnabled;
	}

	//* Heuristics
	Map<String, BsnObjectDTO> getPageMapping() {
		return pageMapping;
	}

	// * Heuristics
	Map<BsnObjectDTO, Map<String, BsnObjectDTO>> getIteratriveObjectsMapping() {
		return iteratriveObjectsMapping;
	}

	/*
	 * The property is nullable
	 */
	//* Heuristics
	Map<BsnObjectDTO, Map<String, String>> getPageProperties() {
		return pageProperties;
	}

	/**
	 * Updates the page mode to avoid another build tree for the same page in
	 * the same request.
	 */
	//* Page flag
	void resetBuildTree() {
		// After this, isModeBuildTree() returns false, so the tree is not built a second time from
		// this context.
		mode = MODE_BUILD_TREE_DONE;
	}

	/*
	 * This method creates the page's context (extract properties, map objects
	 * and set page's flag)
	 */
	private void creatPageContext(SecurityContext context, JSFPageConfig page)
			throws SecurityEngineException {
		Long bsnObjectCode = page.getBsnObjectCode();

		String businessMode = JSFHelper.getBusinessMode();
		// A non-empty business mode replaces the page's default object code. A mode missing from
		// the page's map fails instead of falling back to the default.
		if (businessMode != null && businessMode.length() != 0) {
			bsnObjectCode = page.getBusinessModesMap().get(businessMode);
			if (bsnObjectCode == null) {
				throw new BusinessModeNotFoundException(
						String.format("bunsiness mode '%s' not found",
								businessMode));
			}
		}

		System.out.println("page.getModulePathString(): "+page.getModulePathString());
		System.out.println("page.getModulePath(): "+page.getModulePath());
		bsnObject = this.getObject(context, page.getModulePathString(),
				page.getModulePath(), page.getDevObjectCode(), bsnObjectCode);

		accessTracingEnabled = page.getAcessTracingEnabled();

		// bsnObject cannot be null here, because getObject either returns a match or throws.
		if (!bsnObject.isGranted()) {
			//* Page flag
			mode = MODE_ACCESS_DENIED;
			return;
		} else {
			// Defer creation of required objects
			pageMapping = new HashMap<String, BsnObjectDTO>();
			iteratriveObjectsMapping = new HashMap<BsnObjectDTO, Map<String, BsnObjectDTO>>();
			pageProperties = new HashMap<BsnObjectDTO, Map<String, String>>();
			fillPageContext(context, bsnObject);

			/*
			 * The condition clears unnecessary empty objects that take up
			 * memory.
			 */
			if (pageProperties.size() == 0) {
				pageMapping = null;
				iteratriveObjectsMapping = null;
				pageProperties = null;

				/*
				 * The page is still accessible (bsnObject is granted), so the
				 * mode is not set to access denied.
				 */
				//* Page flag
				mode = MODE_NEED_LOGIN;
			} else {
				//* Page flag
				mode = MODE_SECURED;
			}
		}
	}

	private BsnObjectDTO getObject(SecurityContext context,
			String modulePathString, Long[] modulePath, Long devObjectCode,
			Long bsnObjectCode) throws SecurityEngineException {
		ApplicationDTO application = context.getApplication();
		ModuleDTO module = null;
		
		System.out.println("context module"+(context.getModule() == null ? null : context.getModule().getName()));
		System.out.println("check if module path is null");
		// Without an explicit module path, the module of the current security context is used.
		// Otherwise the path is resolved from the application's module tree, and an unmatched path
		// ends in ModuleNotFoundException below.
		if (modulePath == null) {
			System.out.println("module path is null");
			module = context.getModule();
		} else {
			System.out.println("check if module path is NOT null");
			System.out.println("module path: "+modulePath.toString());
			module = (ModuleDTO) BOUtils.getTreeNodeForPath(
					application.getModules(), modulePath);
		}
		if (module == null) {
			throw new ModuleNotFoundException(String.format(
					"Module '%s' not found.", modulePathString));
		}

		List<DevObjectDTO> devObjects = module.getDevObjects();
		DevObjectDTO devObject = null;
		if (devObjects != null) {
			// The first dev object with a matching code wins; a null list is treated like no
			// match.
			for (DevObjectDTO obj : devObjects) {
				if (SharedUtils.equalsObjects(obj.getCode(), devObjectCode)) {
					devObject = obj;
					break;
				}
			}
		}
		if (devObject == null) {
			throw new DevObjectNotFoundException(String.format(
					"DevObject '%s' not found", devObjectCode));
		}

		List<BsnObjectDTO> bsnObjects = devObject.getBsnObjects();
		if (bsnObjects != null) {
			// Returns the first matching business object under that dev object; no match throws
			// instead of returning null.
			for (BsnObjectDTO obj : bsnObjects) {
				if (SharedUtils.equalsObjects(obj.getCode(), bsnObjectCode)) {
					return obj;
				}
			}
		}
		throw new BsnObjectNotFoundException(String.format(
				"BsnObject '%s' not found", bsnObjectCode));
	}

	/*
	 * This method is an auxiliary method to iterate for each securable object on
	 * the page, putting in pageMapping map, retrieving properties and setting
	 * them in pageProperties map, and finally calling
	 * fillIterativeObjectPageProperties() to (if neccessary) retrieve properties
	 * for iterative objects.
	 */
	private void fillPageContext(SecurityContext context, BsnObjectDTO bsnObject) {
		List<BsnObjectDTO> subBsnObjects = bsnObject.getSubObjects();
		if (subBsnObjects != null) {
			for (BsnObjectDTO subBsnObject : subBsnObjects) {
				System.out.println("subBsnObject: "+subBsnObject.getCode()+" - "+subBsnObject.getName());
				// Page mapping
				pageMapping.put(subBsnObject.getDevObject().getId(),
						subBsnObject);
				// Page properties
				List<BsnObjectProperty> bsnProperties = subBsnObject
						.getProperties();
				List<DevObjectTypeProperty> guiProperties = guiDevProperties.get(subBsnObject
						.getDevObject().getObjectTypeCode());
				// Object types without configured GUI properties contribute only to pageMapping,
				// never to pageProperties.
				if (guiProperties != null) {
					Map<String, String> properties = getProperties(
							subBsnObject.isGranted(), guiProperties,
							bsnProperties);
					// Empty property sets are not stored, so pageProperties holds only objects
					// with at least one value.
					if (properties.size() > 0) {
						pageProperties.put(subBsnObject, properties);
					}
				}
				// Iterative objects
				if (isIterativeObject(subBsnObject)) {
					Map<String, BsnObjectDTO> mapping = new HashMap<String, BsnObjectDTO>();
					fillIterativeObjectPageProperties(context, subBsnObject,
							mapping);
					if (mapping.size() > 0) {
						iteratriveObjectsMapping.put(subBsnObject, mapping);
					}
				} else {
					fillPageContext(context, subBsnObject);
				}
			}
		}
	}

	/*
	 * This method is an auxiliary method to iterate for the children of the
	 * iterative objects to retrieve properties.
	 */
	private void fillIterativeObjectPageProperties(SecurityContext context,
			BsnObjectDTO bsnObject, Map<String, BsnObjectDTO> mapping) {
		List<BsnObjectDTO> subBsnObjects = bsnObject.getSubObjects();
		if (subBsnObjects != null) {
			for (BsnObjectDTO subBsnObject : subBsnObjects) {
				// Facet children are structural only, so they get neither a mapping entry nor
				// properties. The type code must be non-null here or equals throws.
				if (!subBsnObject.getDevObject().getObjectTypeCode()
						.equals(facetTypeCode)) {
					// Iterative objects mapping
					mapping.put(subBsnObject.getDevObject().getId(),
							subBsnObject);
					// Page properties
					List<BsnObjectProperty> bsnProperties = subBsnObject
							.getProperties();
					List<DevObjectTypeProperty> guiProperties = guiDevProperties.get(subBsnObject
							.getDevObject().getObjectTypeCode());
					if (guiProperties != null) {
						Map<String, String> properties = getProperties(
								subBsnObject.isGranted(), guiProperties,
								bsnProperties);
						if (properties.size() > 0) {
							pageProperties.put(subBsnObject, properties);
						}
					}
				}
				// Descends into every child, facets included, so securable objects nested under a
				// facet still land in this iterator's mapping even though the facet itself is not
				// recorded.
				fillIterativeObjectPageProperties(context, subBsnObject,
						mapping);
			}
		}
	}

	/*
	 * This method is an auxiliary method to retrieve the object property.
	 */
	private Map<String, String> getProperties(boolean granted,
			List<DevObjectTypeProperty> guiDevProperties,
			List<BsnObjectProperty> bsnProperties) {
		Map<String, String> properties = new HashMap<String, String>();
		// Without any overrides, every property takes the default for the object's granted or
		// revoked state.
		if (bsnProperties == null) { // Get only default values
			if (granted) {
				// Use granted default value
				for (DevObjectTypeProperty devProperty : guiDevProperties) {
					addProperty(properties, devProperty.getName(),
							devProperty.getGrantedDefaultValue(), null);
				}
			} else {
				// Use revoked default value
				for (DevObjectTypeProperty devProperty : guiDevProperties) {
					addProperty(properties, devProperty.getName(),
							devProperty.getRevokedDefaultValue(), null);
				}
			}
		} else { // Get overiding values
			if (granted) {
				/*
				 * Use granted overriding value if available, if not use granted
				 * default value
				 */
				for (DevObjectTypeProperty devProperty : guiDevProperties) {
					String overrideValue = null;
					for (BsnObjectProperty bsnProperty : bsnProperties) {
						if (devProperty.getCode()
								.equals(bsnProperty.getPropertyCode())) {
							overrideValue = bsnProperty.getGrantedValue();
							// The break right after remove matters: continuing the for-each over
							// the modified list would throw ConcurrentModificationException. The
							// removal also shortens the object's own property list, so each entry
							// is consumed by at most one matching type property.
							bsnProperties.remove(bsnProperty);
							break;
						}
					}
					addProperty(properties, devProperty.getName(),
							devProperty.getGrantedDefaultValue(), overrideValue);
				}
			} else {
				/*
				 * Use revoked overriding value if available, if not use revoked
				 * default value
				 */
				for (DevObjectTypeProperty devProperty : guiDevProperties) {
					String overrideValue = null;
					for (BsnObjectProperty bsnProperty : bsnProperties) {
						if (devProperty.getCode()
								.equals(bsnProperty.getPropertyCode())) {
							overrideValue = bsnProperty.getRevokedValue();
							// Same rule as the granted branch: leave the loop immediately after
							// remove, before the for-each iterator is used again.
							bsnProperties.remove(bsnProperty);
							break;
						}
					}
					addProperty(properties, devProperty.getName(),
							devProperty.getRevokedDefaultValue(), overrideValue);
				}
			}
		}
		return properties;
	}

	/*
	 * This method is an auxiliary method to add the retrieved property.
	 */
	private void addProperty(Map<String, String> properties, String name,
			String defaultValue, String overrideValue) {
		// A property with neither a default nor an override is left out instead of being stored as
		// null.
		if (defaultValue == null && overrideValue == null) {
			return;
		}
		// The override wins over the default: a default "true" with an override "false" gives
		// "false".
		String value = overrideValue == null ? defaultValue : overrideValue;
		properties.put(name, value);
	}

	/*
	 * This method identifies the iterative objects, i.e. objects whose
	 * component type name is one of the configured iterative component classes.
	 */
	private boolean isIterativeObject(BsnObjectDTO bsnObject) {
		// Objects whose type code has no component name mapping are never iterative.
		String componentTypeName = componentsTypeCodesMappingsMap
				.get(bsnObject.getDevObject().getObjectTypeCode());
		if (componentTypeName != null) {
			return iterativeComponentsClasses.contains(componentTypeName);
		}

		return false;
	}
}
