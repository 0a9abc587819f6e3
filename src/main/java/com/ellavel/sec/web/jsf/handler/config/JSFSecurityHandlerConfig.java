package com.ellavel.sec.web.jsf.handler.config;

import com.ellavel.common.config.ParamConfig;
import com.ellavel.common.exceptions.ConfigException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

/**
 * JSFSecurityHandler config base configuration.
 * 
 */
@Root(name = "jsfSecurityHandler")
public class JSFSecurityHandlerConfig {

	// -----------------------------------------------------------------------------------------------------
	// Private Constants
	// -----------------------------------------------------------------------------------------------------

	/**
	 * the invalid mode error message.
	 */
	private static final String INVALID_MODE = "Invalid mode '%s'";

	/**
	 * the code required message.
	 */
	private static final String CODE_REQUIRED = "%sCode required";

	/**
	 * the code that is not number message.
	 */
	private static final String INVALID_CODE = "Invalid %sCode '%s'";

	/**
	 * the pages folder required message.
	 */
	private static final String PAGES_FOLDER_REQUIRED = "%s pages folder required";

	/**
	 * the index URL required message.
	 */
	private static final String INDEX_URL_REQUIRED = "%s index URL required";

	/**
	 * the trees folder required message.
	 */
	private static final String TREES_FOLDER_REQUIRED = "Trees folder required.";

	/**
	 * the component mapping already exists message.
	 */
	private static final String COMPONENT_MAPPING_ALREADY_EXISTS = "Component mapping '%s' already exists.";

	/**
	 * the iterative component class already exists message.
	 */
	private static final String ITERATIVE_COMPONENT_CLASS_ALREADY_EXISTS = "Iterative component class '%s' already exists.";

	/**
	 * the page already exists message.
	 */
	private static final String PAGE_ALREADY_EXISTS = "Page '%s' already exists.";

	/**
	 * pages mode.
	 */
	private static final String PAGES_MODE = "pages";

	/**
	 * all mode.
	 */
	private static final String ALL_MODE = "all";

	// -----------------------------------------------------------------------------------------------------
	// XML elements
	// -----------------------------------------------------------------------------------------------------

	/**
	 * mode.
	 */
	@Attribute(name = "mode", required = false)
	private String mode;

	/**
	 * technologyCode as String.
	 */
	@Attribute(name = "technologyCode", required = false)
	private String technologyCodeSting;

	/**
	 * applicationHomePageUrl.
	 */
	@Attribute(name = "applicationHomePageUrl", required = false)
	private String applicationHomePageUrl;

	/**
	 * pagesFolder.
	 */
	@Attribute(name = "pagesFolder", required = false)
	private String pagesFolder;

	/**
	 * indexURL.
	 */
	@Attribute(name = "indexURL", required = false)
	private String indexURL;

	/**
	 * webPageTypeCodeString.
	 */
	@Attribute(name = "webPageTypeCode", required = false)
	private String webPageTypeCodeString;

	/**
	 * facetTypeCodeString.
	 */
	@Attribute(name = "facetTypeCode", required = false)
	private String facetTypeCodeString;

	/**
	 * treesFolder.
	 */
	@Attribute(name = "treesFolder", required = false)
	private String treesFolder;

	/**
	 * accessTracingEnabled.
	 */
	@Attribute(name = "accessTracingEnabled", required = false)
	private String accessTracingEnabledString;

	/**
	 * loginPlaceHolderBsnObjectCode.
	 */
	@Attribute(name = "loginPlaceHolderBsnObject", required = false)
	private String loginPlaceHolderBsnObjectString;

	/**
	 * params list.
	 */
	@ElementList(name = "params", entry = "param", required = false)
	private List<ParamConfig> paramsList;

	/**
	 * component type mapping list.
	 */
	@ElementList(name = "componentsTypesMappings", required = false, entry = "componentTypeMapping")
	private List<ComponentTypeMappingConfig> componentsMappingsList;

	/**
	 * iterative component class list.
	 */
	@ElementList(name = "iterativeComponentsClasses", required = false, entry = "componentClass")
	private List<ComponentClassConfig> iterativeComponentsClassesList;

	/**
	 * pages list.
	 */
	@ElementList(name = "pages", required = false, entry = "page")
	private List<JSFPageConfig> pagesList;

	// -----------------------------------------------------------------------------------------------------
	// Internal Values
	// -----------------------------------------------------------------------------------------------------

	/**
	 * technologyCode.
	 */
	private Long technologyCode;

	/**
	 * webPageTypeCode.
	 */
	private Long webPageTypeCode;

	/**
	 * facetTypeCode.
	 */
	private Long facetTypeCode;

	/**
	 * accessTracingEnabled.
	 */
	private boolean accessTracingEnabled;

	/**
	 * loginPlaceHolderBsnObjectCode.
	 */
	private Long loginPlaceHolderBsnObjectCode;

	/**
	 * params map.
	 */
	private Map<String, String> paramsMap;

	/**
	 * component mappings map.
	 */
	private Map<String, Long> componentsTypeNamesMappingsMap;

	/**
	 * componentsTypeCodesMappingsMap.
	 */
	private Map<Long, String> componentsTypeCodesMappingsMap;

	/**
	 * iterative components classes set.
	 */
	private SortedSet<String> iterativeComponentsClassesSet;

	/**
	 * pages map.
	 */
	private Map<String, JSFPageConfig> pagesMap;

	// -----------------------------------------------------------------------------------------------------
	// Public Methods
	// -----------------------------------------------------------------------------------------------------

	/**
	 * check if the current mode is all.
	 * 
	 * @return - true if the current mode is all. Otherwise false.
	 */
	public boolean isAllMode() {
		// After validate, mode is exactly "all" or "pages"; before it, mode may be null.
		return mode.equalsIgnoreCase(ALL_MODE);
	}

	/**
	 * check if the current mode is pages.
	 * 
	 * @return - true if the current mode is pages. Otherwise false.
	 */
	public boolean isPagesMode() {
		return mode.equalsIgnoreCase(PAGES_MODE);
	}

	/**
	 * Getter method for property mode.
	 * 
	 * @return - property value.
	 */
	public String getMode() {
		// Defaults to "all" when the attribute is absent or blank.
		return mode;
	}

	/**
	 * Getter method for property technologyCode.
	 * 
	 * @return - property value.
	 */
	public Long getTechnologyCode() {
		// Always set after validate, because a missing technologyCode fails loading.
		return technologyCode;
	}

	/**
	 * Getter method for property applicationHomePageUrl.
	 * 
	 * @return - property value.
	 */
	public String getApplicationHomePageUrl() {
		// Trimmed, and null when absent or blank; unlike the other top-level text attributes it is
		// optional.
		return applicationHomePageUrl;
	}

	/**
	 * Getter method for property pagesFolder.
	 * 
	 * @return - property value.
	 */
	public String getPagesFolder() {
		// Trimmed and never null after validate.
		return pagesFolder;
	}

	/**
	 * Getter method for property indexURL.
	 * 
	 * @return - property value.
	 */
	public String getIndexURL() {
		return indexURL;
	}

	/**
	 * Getter method for property webPageTypeCode.
	 * 
	 * @return - property value.
	 */
	public Long getWebPageTypeCode() {
		return webPageTypeCode;
	}

	/**
	 * Getter method for property facetTypeCode.
	 * 
	 * @return - property value.
	 */
	public Long getFacetTypeCode() {
		return facetTypeCode;
	}

	/**
	 * Getter method for property treesFolder.
	 * 
	 * @return - property value.
	 */
	public String getTreesFolder() {
		return treesFolder;
	}

	/**
	 * Getter method for property accessTracingEnabled.
	 * 
	 * @return - property value.
	 */
	public boolean isAccessTracingEnabled() {
		// False when the attribute is absent, and for any text other than "true" in any case.
		return accessTracingEnabled;
	}

	/**
	 * Getter method for property loginPlaceHolderBsnObjectCode.
	 * 
	 * @return - property value.
	 */
	public Long getLoginPlaceHolderBsnObjectCode() {
		// Null when the attribute is absent or blank.
		return loginPlaceHolderBsnObjectCode;
	}

	/**
	 * Getter method for property paramsMap.
	 * 
	 * @return - property value.
	 */
	public Map<String, String> getParamsMap() {
		return paramsMap;
	}

	/**
	 * get parameter method.
	 * 
	 * @param paramName
	 *            - parameter name.
	 * @return - parameter value.
	 */
	public String getParam(String paramName) {
		// Returns null for an unknown name. terminate nulls paramsMap, so a call after terminate
		// throws NullPointerException.
		return paramsMap.get(paramName);
	}

	/**
	 * Getter method for property componentsTypeNamesMappingsMap.
	 * 
	 * @return - property value.
	 */
	public Map<String, Long> getComponentsTypeNamesMappingsMap() {
		// Unmodifiable, with type names as unique keys.
		return componentsTypeNamesMappingsMap;
	}

	/**
	 * Getter method for property componentsTypeCodesMappingsMap.
	 * 
	 * @return - property value.
	 */
	public Map<Long, String> getComponentsTypeCodesMappingsMap() {
		// Unmodifiable reverse of the names map.
		return componentsTypeCodesMappingsMap;
	}

	/**
	 * Getter method for property iterativeComponentsClassesSet.
	 * 
	 * @return - property value.
	 */
	public Set<String> getIterativeComponentsClassesSet() {
		// Unmodifiable and sorted in natural String order.
		return iterativeComponentsClassesSet;
	}

	/**
	 * getter method for property pagesMap.
	 * 
	 * @return - property value.
	 */
	public Map<String, JSFPageConfig> getPagesMap() {
		// Unmodifiable and keyed by trimmed viewId; empty when no pages are listed.
		return pagesMap;
	}

	// -----------------------------------------------------------------------------------------------------
	// Public Methods
	// -----------------------------------------------------------------------------------------------------

	/**
	 * release OWNED resources method.
	 */
	public void terminate() {

		// Drops the built collections, after which the matching getters return null, so terminate
		// must follow every lookup.
		paramsMap = null;
		componentsTypeCodesMappingsMap = null;
		iterativeComponentsClassesSet = null;
		pagesMap = null;

	}

	// -----------------------------------------------------------------------------------------------------
	// Validate Methods
	// -----------------------------------------------------------------------------------------------------

	/**
	 * validate method.
	 */
	@Validate
	private void validate() {

		// validate mode
		validateMode();

		// validate technologyCode
		technologyCode = validateCode(technologyCodeSting, "Technology");

		// validate applicationHomePageUrl
		applicationHomePageUrl = StringUtils.trimToNull(applicationHomePageUrl);

		// validate pagesFolder
		validatePagesFolder();

		// validate indexURL
		validateIndexURL();

		// validate webPageTypeCode
		webPageTypeCode = validateCode(webPageTypeCodeString, "WebPageType");

		// validate facetTypeCode
		facetTypeCode = validateCode(facetTypeCodeString, "FacetType");

		// validate treesFolder
		validateTreesFolder();

		// validate accessTracingEnabled
		validateAccessTracingEnabled();

		// validate loginPlaceHolderBsnObjectCode
		validateLoginPlaceHolderBsnObject();

		// validate params
		paramsMap = ParamConfig.validateList(paramsList);
		// The raw list is dropped once converted, leaving only paramsMap. The checks above run in
		// order and stop at the first failure.
		paramsList = null;

		// validate components classes mappings
		validateComponentsClassesMappings();

		// validate iterative components classes
		validateIterativeComponentsClasses();

		// validate pages
		validatePages();

	}

	/**
	 * validate mode method.
	 */
	private void validateMode() {

		// trim it
		mode = StringUtils.trimToNull(mode);

		// check if mode is null
		if (mode == null) {
			// When no mode is given, all mode applies.
			mode = ALL_MODE;
		}

		else {

			// check mode
			if (!(mode.equals(ALL_MODE)) && (!mode.equals(PAGES_MODE))) {
				// Case-sensitive, so "All" is rejected here even though isAllMode ignores case.
				throw new ConfigException(String.format(INVALID_MODE, mode));
			}

		}
	}

	/**
	 * validate code method.
	 * 
	 * @param codeValue
	 *            - the code value.
	 * @param codeName
	 *            - the code name.
	 * @return - code value.
	 */
	private Long validateCode(String codeValue, String codeName) {

		// trim it
		codeValue = StringUtils.trimToNull(codeValue);

		// check null
		if (codeValue == null) {
			// codeName builds the message: "Technology" gives "TechnologyCode required".
			throw new ConfigException(String.format(CODE_REQUIRED, codeName));
		}

		try {
			// parse it
			return Long.parseLong(codeValue);
		} catch (Exception e) {
			// For example, "12x" for WebPageType gives "Invalid WebPageTypeCode '12x'"; the parse
			// failure is not attached as the cause.
			throw new ConfigException(String.format(INVALID_CODE, codeName, codeValue));
		}

	}

	/**
	 * validate pagesFolder method.
	 */
	private void validatePagesFolder() {

		// trim it
		pagesFolder = StringUtils.trimToNull(pagesFolder);

		// check pagesFolder
		if (pagesFolder == null) {
			// Required in both modes.
			throw new ConfigException(String.format(PAGES_FOLDER_REQUIRED, "JSF"));
		}

	}

	/**
	 * validate indexURL method.
	 */
	private void validateIndexURL() {

		// trim it
		indexURL = StringUtils.trimToNull(indexURL);

		// check indexURL
		if (indexURL == null) {
			// Required in both modes.
			throw new ConfigException(String.format(INDEX_URL_REQUIRED, "JSF"));
		}

	}

	/**
	 * validate treesFolder method.
	 */
	private void validateTreesFolder() {

		// trim it
		treesFolder = StringUtils.trimToNull(treesFolder);

		// check treesFolder
		if (treesFolder == null) {
			// Required in both modes.
			throw new ConfigException(TREES_FOLDER_REQUIRED);
		}

	}

	/**
	 * validate accessTracingEnabled method.
	 */
	private void validateAccessTracingEnabled() {

		// trim it
		accessTracingEnabledString = StringUtils.trimToNull(accessTracingEnabledString);

		// check accessTracingEnabledString
		if (accessTracingEnabledString != null) {
			// When absent or blank, the field keeps its default of false.
			try {
				// parse it
				accessTracingEnabled = Boolean.parseBoolean(accessTracingEnabledString);

			} catch (Exception e) {
				throw new ConfigException(String.format("Invalid accessTracingEnabled value '%s'",
						accessTracingEnabledString));
			}
		}

		// erase it
		accessTracingEnabledString = null;

	}

	/**
	 * validate loginPlaceHolderBsnObject method.
	 */
	private void validateLoginPlaceHolderBsnObject() {

		// trim it
		loginPlaceHolderBsnObjectString = StringUtils.trimToNull(loginPlaceHolderBsnObjectString);

		// check loginPlaceHolderBsnObjectString
		if (loginPlaceHolderBsnObjectString != null) {
			// Optional: when absent or blank the code stays null; otherwise the trimmed text must
			// parse as a long, so " 300 " gives 300.
			try {
				// parse it
				loginPlaceHolderBsnObjectCode = Long.parseLong(loginPlaceHolderBsnObjectString);
			} catch (Exception e) {
				throw new ConfigException(String.format("Invalid loginPlaceHolderBsnObject value '%s'",
						loginPlaceHolderBsnObjectString));
			}
		}

		// erase it
		loginPlaceHolderBsnObjectString = null;

	}

	/**
	 * validate component classes mapping method.
	 */
	private void validateComponentsClassesMappings() {

		// initialize mappings maps
		componentsTypeNamesMappingsMap = new HashMap<String, Long>();
		// Both directions are built in one pass so the two maps stay in step.
		componentsTypeCodesMappingsMap = new HashMap<Long, String>();

		// loop over componentsMappings
		if (componentsMappingsList != null && componentsMappingsList.size() != 0) {
			// Names arrive trimmed and non-null from each mapping's own validation.
			for (ComponentTypeMappingConfig componentMapping : componentsMappingsList) {

				// get the component type name
				String typeName = componentMapping.getTypeName();

				// check if component is already exists
				if (componentsTypeNamesMappingsMap.containsKey(typeName)) {
					// Only names are checked for repeats; codes may repeat.
					throw new ConfigException(String.format(COMPONENT_MAPPING_ALREADY_EXISTS, typeName));
				}

				// add it
				componentsTypeNamesMappingsMap.put(componentMapping.getTypeName(), componentMapping.getTypeCode());
				// If two names share a code, the later name in the XML overwrites the earlier one
				// in this map.
				componentsTypeCodesMappingsMap.put(componentMapping.getTypeCode(), componentMapping.getTypeName());

			}
		}

		// unmodifiable the maps
		componentsTypeNamesMappingsMap = Collections.unmodifiableMap(componentsTypeNamesMappingsMap);
		// Wrapped after filling so callers cannot change either map.
		componentsTypeCodesMappingsMap = Collections.unmodifiableMap(componentsTypeCodesMappingsMap);

		// null the componentsMappings list
		componentsMappingsList = null;

	}

	/**
	 * validate iterativeComponentsClasses method.
	 */
	private void validateIterativeComponentsClasses() {

		// initialize iterativeComponentsClassesSet
		iterativeComponentsClassesSet = new TreeSet<String>();

		// loop over iterativeComponentsClassesList
		if (iterativeComponentsClassesList != null && iterativeComponentsClassesList.size() != 0) {
			// Values are already trimmed, and the sorted set compares them case-sensitively.
			for (ComponentClassConfig componentClass : iterativeComponentsClassesList) {

				// get the key
				String key = componentClass.getValue();

				// check if the key is already exists
				if (iterativeComponentsClassesSet.contains(key)) {
					// A repeated class value fails loading instead of being merged.
					throw new ConfigException(String.format(ITERATIVE_COMPONENT_CLASS_ALREADY_EXISTS, key));
				}

				// add it to iterativeComponentsClassesSet
				iterativeComponentsClassesSet.add(key);

			}
		}

		// unmodifiable iterativeComponentsClassesSet
		iterativeComponentsClassesSet = Collections.unmodifiableSortedSet(iterativeComponentsClassesSet);

		// null iterativeComponentsClassesList
		iterativeComponentsClassesList = null;

	}

	/**
	 * validate pages method.
	 */
	private void validatePages() {

		// initialize pagesMap
		pagesMap = new HashMap<String, JSFPageConfig>();

		// loop over pages list
		if (pagesList != null && pagesList.size() != 0) {
			// Each page arrives trimmed and already validated, so only secured pages carry codes
			// and business modes.
			for (JSFPageConfig page : pagesList) {

				// get viewId
				String pageViewId = page.getViewId();

				// check if this page already exists
				if (pagesMap.containsKey(pageViewId)) {
					// viewIds must be unique across all pages, and the comparison is
					// case-sensitive.
					throw new ConfigException(String.format(PAGE_ALREADY_EXISTS, pageViewId));
				}

				// add it to pagesMap
				pagesMap.put(pageViewId, page);

			}

		}

		// make pagesMap unmodifiable
		pagesMap = Collections.unmodifiableMap(pagesMap);

		// null pagesList
		pagesList = null;

	}

}
