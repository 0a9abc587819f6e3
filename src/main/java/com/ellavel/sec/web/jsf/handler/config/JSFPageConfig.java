package com.ellavel.sec.web.jsf.handler.config;

import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.sec.business.bo.shared.BOUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

/**
 * page config class.
 * 
 */
@Root
public class JSFPageConfig {

	// -----------------------------------------------------------------------------------------------------
	// Private Constants
	// -----------------------------------------------------------------------------------------------------

	/**
	 * the viewId required message.
	 */
	private static final String VIEW_ID_REQUIRED = "Page viewId required.";

	/**
	 * the invalid mode message.
	 */
	private static final String INVALID_MODE = "Page '%s', invalid mode '%s'";

	/**
	 * the invalid module path message.
	 */
	private static final String INVALID_MODULE_PATH = "invalid module path '%s'";

	/**
	 * the devObject required message.
	 */
	private static final String DEV_OBJECT_REQUIRED = "Page '%s', devObject required.";

	/**
	 * the invalid devObject message.
	 */
	private static final String INVALID_DEV_OBJECT = "Page '%s', invalid devObject '%s' value.";

	/**
	 * the bsnObject required message.
	 */
	private static final String BSN_OBJECT_REQUIRED = "Page '%s', bsnObject required.";

	/**
	 * the invalid bsnObject message.
	 */
	private static final String INVALID_BSN_OBJECT = "Page '%s', invalid bsnObject '%s' value.";

	/**
	 * the business mode already exists message.
	 */
	private static final String BUSINESS_MODE_ALREADY_EXISTS = "Page '%s', business mode with name '%s' already exists.";

	/**
	 * mode unsecured.
	 */
	private static final String MODE_UNSECURED = "unsecured";

	/**
	 * mode buildTree.
	 */
	private static final String MODE_BUILD_TREE = "buildTree";

	/**
	 * mode needLogin.
	 */
	private static final String MODE_NEED_LOGIN = "needLogin";

	/**
	 * mode secured.
	 */
	private static final String MODE_SECURED = "secured";

	// -----------------------------------------------------------------------------------------------------
	// XML Elements
	// -----------------------------------------------------------------------------------------------------

	/**
	 * viewId.
	 */
	@Attribute(name = "viewId", required = true)
	private String viewId;

	/**
	 * mode.
	 */
	@Attribute(name = "mode", required = false)
	private String mode;

	/**
	 * modulePathString.
	 */
	@Attribute(name = "modulePath", required = false)
	private String modulePathString;

	/**
	 * devObjectString.
	 */
	@Attribute(name = "devObject", required = false)
	private String devObjectString;

	/**
	 * bsnObjectString.
	 */
	@Attribute(name = "bsnObject", required = false)
	private String bsnObjectString;

	/**
	 * accessTracingEnabledString.
	 */
	@Attribute(name = "accessTracingEnabled", required = false)
	private String accessTracingEnabledString;

	/**
	 * businessModes list.
	 */
	@ElementList(name = "businessModes", required = false, entry = "businessMode")
	private List<BusinessModeConfig> businessModesList;

	// -----------------------------------------------------------------------------------------------------
	// Internal Values
	// -----------------------------------------------------------------------------------------------------

	/**
	 * modulePath.
	 */
	private Long[] modulePath;

	/**
	 * devObjectCode.
	 */
	private Long devObjectCode;

	/**
	 * bsnObjectCode.
	 */
	private Long bsnObjectCode;

	/**
	 * accessTracingEnabled.
	 */
	private Boolean accessTracingEnabled;

	/**
	 * businessModesMap.
	 */
	private Map<String, Long> businessModesMap;

	// -----------------------------------------------------------------------------------------------------
	// Getters
	// -----------------------------------------------------------------------------------------------------

	/**
	 * getter method for property viewId.
	 * 
	 * @return - property value.
	 */
	public String getViewId() {
		// Trimmed and never null after validate; the handler config keys its pages map by it.
		return viewId;
	}

	/**
	 * check if mode is unsecured.
	 * 
	 * @return - true if mode is unsecured. Otherwise false.
	 */
	public boolean isModeUnsecured() {
		// mode is non-null only once validate has run, so these checks must not be called before
		// it. After it, mode is one of the four constants, and "secured" when the attribute is
		// absent.
		return mode.equals(MODE_UNSECURED);
	}

	/**
	 * check if mode is buildTree.
	 * 
	 * @return - true if mode is buildTree. Otherwise false.
	 */
	public boolean isModeBuildTree() {
		return mode.equals(MODE_BUILD_TREE);
	}

	/**
	 * check if mode is needLogin.
	 * 
	 * @return - true if mode is needLogin. Otherwise false.
	 */
	public boolean isModeNeedLogin() {
		return mode.equals(MODE_NEED_LOGIN);
	}

	/**
	 * check if mode is secured.
	 * 
	 * @return - true if mode is secured. Otherwise false.
	 */
	public boolean isModeSecured() {
		return mode.equals(MODE_SECURED);
	}

	/**
	 * getter method for property modulePathString.
	 * 
	 * @return - property value.
	 */
	public String getModulePathString() {
		// Kept as given in the XML for every mode; validate never rewrites it.
		return modulePathString;
	}

	/**
	 * getter method for property modulePath.
	 * 
	 * @return - property value.
	 */
	public Long[] getModulePath() {
		// Set only for secured pages and null for every other mode, like the other derived values
		// below.
		return modulePath;
	}

	/**
	 * getter method for property devObjectCode.
	 * 
	 * @return - property value.
	 */
	public Long getDevObjectCode() {
		return devObjectCode;
	}

	/**
	 * getter method for property bsnObjectCode.
	 * 
	 * @return - property value.
	 */
	public Long getBsnObjectCode() {
		return bsnObjectCode;
	}

	/**
	 * getter method for property accessTracingEnabled.
	 * 
	 * @return - property value.
	 */
	public Boolean getAcessTracingEnabled() {
		// Null when the page is not secured or the attribute is absent, so callers can tell "not
		// set" from false.
		return accessTracingEnabled;
	}

	/**
	 * getter method for property businessModesMap.
	 * 
	 * @return - property value.
	 */
	public Map<String, Long> getBusinessModesMap() {
		// Null for pages that are not secured; for secured pages it is an unmodifiable map, empty
		// when no business modes are listed.
		return businessModesMap;
	}

	// -----------------------------------------------------------------------------------------------------
	// Private Methods
	// -----------------------------------------------------------------------------------------------------

	/**
	 * validate method.
	 */
	@Validate
	private void validate() {

		// validate core info
		validateCoreInfo();

		// check if mode is secured
		if (isModeSecured()) {

			// validate module path
			modulePath = BOUtils.validateTreePath(modulePathString, String.format("Page '%s',", viewId)
					+ INVALID_MODULE_PATH);

			// validate devObjectCode
			validateDevObject();

			// validate bsnObjectCode
			validateBsnObject();

			// validate accessTracingEnabled
			validateAccessTracingEnabled();

			// validate business modes list
			validateBusinessModesList();

		}

	}

	/**
	 * validate core info method.
	 */
	private void validateCoreInfo() {

		// trim it
		viewId = StringUtils.trimToNull(viewId);

		// check if null
		if (viewId == null) {
			// A whitespace-only viewId fails here too.
			throw new ConfigException(VIEW_ID_REQUIRED);
		}

		// Core info runs for every mode, before the secured-only checks that depend on mode.
		mode = StringUtils.trimToNull(mode);

		// check if mode is null
		if (mode == null) {
			// An absent or blank mode makes the page secured, so devObject and bsnObject become
			// required.
			mode = MODE_SECURED;
		}

		else {

			// check if invalid mode
			if ((!mode.equals(MODE_UNSECURED)) && (!mode.equals(MODE_BUILD_TREE))
					&& (!mode.equals(MODE_NEED_LOGIN)) && (!mode.equals(MODE_SECURED))) {
				// Matching is case-sensitive, so "Secured" is rejected.
				throw new ConfigException(String.format(INVALID_MODE, viewId, mode));
			}

		}
	}

	/**
	 * validate devObject method.
	 */
	private void validateDevObject() {

		// trim it
		devObjectString = StringUtils.trimToNull(devObjectString);

		// check if null
		if (devObjectString == null) {
			// Required only for secured pages.
			throw new ConfigException(String.format(DEV_OBJECT_REQUIRED, viewId));
		}

		// The trimmed text must be a plain long: " 15 " gives 15, while "15a" fails.
		try {
			// parse it
			devObjectCode = Long.parseLong(devObjectString);
		} catch (Exception e) {
			throw new ConfigException(String.format(INVALID_DEV_OBJECT, viewId, devObjectString), e);
		}

		// erase it
		devObjectString = null;

	}

	/**
	 * validate bsnObject method.
	 */
	private void validateBsnObject() {

		// trim it
		bsnObjectString = StringUtils.trimToNull(bsnObjectString);

		// check if null
		if (bsnObjectString == null) {
			// Also required only for secured pages, and checked after devObject.
			throw new ConfigException(String.format(BSN_OBJECT_REQUIRED, viewId));
		}

		try {
			// parse it
			bsnObjectCode = Long.parseLong(bsnObjectString);
		} catch (Exception e) {
			throw new ConfigException(String.format(INVALID_BSN_OBJECT, viewId, bsnObjectString), e);
		}

		// erase it
		bsnObjectString = null;

	}

	/**
	 * validate accessTracingEnabled method.
	 */
	private void validateAccessTracingEnabled() {

		// trim it
		accessTracingEnabledString = StringUtils.trimToNull(accessTracingEnabledString);

		// check accessTracingEnabledString
		if (accessTracingEnabledString != null) {
			// Boolean.parseBoolean gives true only for "true" in any case; any other text, such as
			// "yes", gives false.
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
	 * validate businessModesList.
	 */
	private void validateBusinessModesList() {

		// initialize businessModesMap
		businessModesMap = new HashMap<String, Long>();

		// loop over businessModesList
		if (businessModesList != null && businessModesList.size() != 0) {
			// Each mode's name is already trimmed and non-null from its own validation, and names
			// compare case-sensitively.
			for (BusinessModeConfig businessMode : businessModesList) {

				// get business mode name
				String name = businessMode.getName();

				// check if this business mode already exists
				if (businessModesMap.containsKey(name)) {
					// A repeated name fails the whole page instead of replacing the earlier code.
					throw new ConfigException(String.format(BUSINESS_MODE_ALREADY_EXISTS, viewId, name));
				}

				// add it to businessModesMap
				businessModesMap.put(name, businessMode.getBsnObjectCode());

			}
		}

		// make businessModesMap unmodifiable
		businessModesMap = Collections.unmodifiableMap(businessModesMap);

		// null businessModesList
		businessModesList = null;

	}

}
