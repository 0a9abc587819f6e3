/*
 * Reads the 'security' XML element into string fields through Simple XML annotations, then, in the
 * @Validate hook, trims, parses and checks each attribute and stores typed results in separate
 * fields that the getters expose. Validation runs in a fixed order because the module check reads
 * the moduleRequired flag set just before it, and a bad or missing required value stops loading
 * with a ConfigException. The state holder is not built during validation: the first
 * getStateHolder call creates it from the factory name, and later calls reuse it. terminate clears
 * derived state and terminates each handler config, last one first.
 */
package com.ellavel.sec.engine.config;

import com.ellavel.common.config.ConfigUtils;
import com.ellavel.common.config.ParamConfig;
import com.ellavel.common.dao.exceptions.DAOInitializationException;
import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.common.stateholder.StateHolder;
import com.ellavel.sec.engine.dto.BsnObjectDTO;
import com.ellavel.sec.engine.dto.ModuleDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

/**
 * Configuration for security engine service.
 * <p>
 * Parameters
 * <ul>
 * <li>xml: root element = 'security'</li>
 * <li>stateHolder: state holder for DAO operations.</li>
 * <li>ssoSessionTimeout: timeout for SSO session (single sign on session), required and must be positive.</li>
 * <li>application: application code, required and must be positive.</li>
 * <li>mainModule: optional main module code, must be positive if set.</li>
 * <li>moduleRequired: if set to 'true', then "module" must be set. Default value is 'true'.</li>
 * <li>module: module code as default module for the application, must be positive if set.</li>
 * <li>enforceSecurity: whether security is enforced. Default value is 'true'.</li>
 * <li>moduleDTO: optional setting if there are any extensions to {@link ModuleDTO}.</li>
 * <li>bsnObjectDTO: optional setting if there are any extensions to {@link BsnObjectDTO}.</li>
 * <li>admin: admin flag. Default value is 'false'.</li>
 * <li>params: list of optional parameters.</li>
 * <li>handlers: security handlers list, handler names must be unique.</li>
 * </ul>
 */
@Root(name = "security")
public class SecurityEngineConfig {

    //validation messages.
    private static final String SSO_SESSION_TIMEOUT_REQUIRED = "SSO Session timeout required";
    /**
     * The %s placeholders in these messages receive the trimmed attribute text that failed, or the
     * handler name for HANDLER_ALREADY_EXISTS and the state holder name for
     * STATE_HOLDER_NOT_INSTANTIATED.
     */
    private static final String INVALID_SSO_SESSION_TIMEOUT = "Invalid SSO Session timeout '%s'";
    private static final String APPLICATION_REQUIRED = "Application required";
    private static final String INVALID_APPLICATION = "Invalid application '%s' value";
    private static final String INVALID_MAIN_MODULE = "Invalid main module code '%s' value";
    private static final String INVALID_MODULE_REQUIRED = "Invalid module required '%s' value";
    private static final String MODULE_REQUIRED = "Module required";
    private static final String INVALID_MODULE = "Invalid module code '%s' value";
    private static final String INVALID_ENFORCE_SECURITY = "Invalid enforce security '%s' value";
    private static final String DTO_NOT_FOUND = "DTO class for '%s' not found";
    private static final String DTO_NOT_VALID = "DTO class for '%s' not valid";
    private static final String INVALID_ADMIN = "Invalid admin '%s' value";
    private static final String HANDLER_ALREADY_EXISTS = "Security handler '%s' already exists";
    private static final String STATE_HOLDER_NOT_INSTANTIATED = "State holder '%s' couldn't be instantiated";

    /**
     * Raw attribute text; the parser accepts each one as absent, and validate decides which are
     * required and reports its own messages. Some of these strings are set to null once they have
     * been parsed.
     */
    @Attribute(name = "stateHolder", required = false)
    private String stateHolderName;
    @Attribute(name = "ssoSessionTimeout", required = false)
    private String ssoSessionTimeoutString;
    @Attribute(name = "application", required = false)
    private String applicationCodeString;
    @Attribute(name = "mainModule", required = false)
    private String mainModuleString;
    @Attribute(name = "moduleRequired", required = false)
    private String moduleRequiredString;
    @Attribute(name = "module", required = false)
    private String moduleString;
    @Attribute(name = "enforceSecurity", required = false)
    private String enforceSecurityString;
    @Attribute(name = "moduleDTO", required = false)
    private String moduleDTOName;
    @Attribute(name = "bsnObjectDTO", required = false)
    private String bsnObjectDTOName;
    @Attribute(name = "admin", required = false)
    private String adminString;
    /**
     * Parsed param entries, converted into paramsMap by validate and then dropped.
     */
    @ElementList(name = "params", entry = "param", required = false)
    private List<ParamConfig> paramsList;
    /**
     * Handler entries; validate replaces a missing list with an empty one and wraps it read-only,
     * so after loading it is not null until terminate runs.
     */
    @ElementList(name = "handlers", entry = "handler", required = false)
    private List<SecurityHandlerConfig> handlersList;

    /**
     * Typed values derived by validate from the raw strings above; the Long codes stay null when
     * an optional code is not set, and the booleans hold their defaults when unset.
     */
    private int ssoSessionTimeout;
    private Long applicationCode;
    private Long mainModuleCode;
    private boolean moduleRequired;
    private Long moduleCode;
    private boolean enforceSecurity;
    private Class<ModuleDTO> moduleDTOClass;
    private Class<BsnObjectDTO> bsnObjectDTOClass;
    private boolean admin;
    private Map<String, String> paramsMap;
    /**
     * Volatile so that a thread reading it outside the lock in getStateHolder sees a fully
     * published instance created in _getStateHolder.
     */
    private volatile StateHolder stateHolder;

    public int getSSOSessionTimeout() {
        return ssoSessionTimeout;
    }

    public Long getApplicationCode() {
        return applicationCode;
    }

    public Long getMainModuleCode() {
        return mainModuleCode;
    }

    public Long getModuleCode() {
        return moduleCode;
    }

    public boolean isEnforceSecurity() {
        return enforceSecurity;
    }

    public Class<ModuleDTO> getModuleDTOClass() {
        return moduleDTOClass;
    }

    public Class<BsnObjectDTO> getBsnObjectDTOClass() {
        return bsnObjectDTOClass;
    }

    /**
     * Replaces the value that validate derived from the 'admin' attribute during loading.
     */
    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isAdmin() {
        return admin;
    }

    public Map<String, String> getParamsMap() {
        return paramsMap;
    }

    /**
     * Looks up one entry of the map that ParamConfig.validateList built from the params element.
     */
    public String getParam(String paramName) {
        return paramsMap.get(paramName);
    }

    /**
     * Returns the read-only view made in validateHandlersList, so callers cannot add or remove
     * handlers through it.
     */
    public List<SecurityHandlerConfig> getHandlersList() {
        return handlersList;
    }

    /**
     * First half of double-checked locking: the unsynchronized volatile read serves calls after
     * creation, and only early calls fall through to the synchronized _getStateHolder, which
     * checks again.
     */
    public StateHolder getStateHolder() throws DAOInitializationException {
        if (stateHolder == null) {
            return _getStateHolder();
        } else {
            return stateHolder;
        }
    }

    /**
     * Handlers are terminated in reverse of their configured order, each clearing its cached
     * handler instance. stateHolderName is kept, so a later getStateHolder would ask the factory
     * again.
     */
    public void terminate() {
        stateHolder = null;
        applicationCode = null;
        mainModuleString = null;
        moduleString = null;
        paramsMap = null;
        for (int i = handlersList.size() - 1; i >= 0; i--) {
            handlersList.get(i).terminate();
        }
        handlersList = null;
    }

    /**
     * Called by Simple XML after the element is read. Order matters: validateModuleRequired must
     * run before validateModuleCode, which reads moduleRequired to decide whether a missing module
     * is an error.
     */
    @Validate
    private void validate() {

        // The returned name replaces the configured one and is what _getStateHolder later passes
        // to the factory.
        stateHolderName = ConfigUtils.validateStateHolder(stateHolderName);

        validateSSOSessionTimeout();
        validateApplicationCode();
        validateMainModuleCode();
        validateModuleRequired();
        validateModuleCode();
        validateEnforceSecurity();
        validateAdmin();
        // The casts are unchecked; validateDTOClass returns either the base class itself or a
        // loaded class that ConfigUtils.isValidClass accepted against that base.
        moduleDTOClass = (Class<ModuleDTO>)validateDTOClass(moduleDTOName, "moduleDTO", ModuleDTO.class);
        bsnObjectDTOClass = (Class<BsnObjectDTO>)validateDTOClass(bsnObjectDTOName, "bsnObjectDTO", BsnObjectDTO.class);
        paramsMap = ParamConfig.validateList(paramsList);
        // The raw list is not needed once the map exists.
        paramsList = null;
        validateHandlersList();
    }

    /**
     * Example: ' 30 ' trims to '30' and gives 30; '0' or '-5' parse but fail the positive check;
     * 'abc' or '99999999999' make parseInt throw, and that exception becomes the cause of the
     * ConfigException.
     */
    private void validateSSOSessionTimeout() {
        ssoSessionTimeoutString = StringUtils.trimToNull(ssoSessionTimeoutString);
        if (ssoSessionTimeoutString == null) {
            throw new ConfigException(SSO_SESSION_TIMEOUT_REQUIRED);
        }
        try {
            ssoSessionTimeout = Integer.parseInt(ssoSessionTimeoutString);
            //if timeout is not valid, then throw an exception.
        } catch (Exception e) {
            throw new ConfigException(String.format(INVALID_SSO_SESSION_TIMEOUT, ssoSessionTimeoutString), e);
        }
        if (ssoSessionTimeout <= 0) {
            throw new ConfigException(String.format(INVALID_SSO_SESSION_TIMEOUT, ssoSessionTimeoutString));
        }
    }

    /**
     * Same steps as the timeout check but parsed as a long, so values beyond int range such as
     * 3000000000 are accepted; the raw string is cleared only after all checks pass.
     */
    private void validateApplicationCode() {
        applicationCodeString = StringUtils.trimToNull(applicationCodeString);
        if (applicationCodeString == null) {
            throw new ConfigException(APPLICATION_REQUIRED);
        }
        try {
            applicationCode = Long.parseLong(applicationCodeString);
            //if application code is not valid, then throw an exception.
        } catch (Exception e) {
            throw new ConfigException(String.format(INVALID_APPLICATION, applicationCodeString), e);
        }
        if (applicationCode <= 0) {
            throw new ConfigException(String.format(INVALID_APPLICATION, applicationCodeString));
        }
        applicationCodeString = null;
    }

    /**
     * An absent or blank mainModule leaves mainModuleCode null and returns without error; a set
     * value must parse to a long above zero.
     */
    private void validateMainModuleCode() {
        mainModuleString = StringUtils.trimToNull(mainModuleString);
        if (mainModuleString == null) {
            return;
        }
        try {
            mainModuleCode = Long.parseLong(mainModuleString);
            //if module code is not valid, then throw an exception.
        } catch (Exception e) {
            throw new ConfigException(String.format(INVALID_MAIN_MODULE, mainModuleString), e);
        }
        if (mainModuleCode <= 0) {
            throw new ConfigException(String.format(INVALID_MAIN_MODULE, mainModuleString));
        }
        mainModuleString = null;
    }

    /**
     * Unset means true. Boolean.parseBoolean returns true only for 'true' in any letter case, so
     * text such as 'yes' or '1' gives false.
     */
    private void validateModuleRequired() {
        moduleRequiredString = StringUtils.trimToNull(moduleRequiredString);
        if (moduleRequiredString == null) {
            moduleRequired = true;

        } else {
            try {
                moduleRequired = Boolean.parseBoolean(moduleRequiredString);
            } catch (Exception e) {
                throw new ConfigException(String.format(INVALID_MODULE_REQUIRED, moduleRequiredString), e);
            }
        }
        moduleRequiredString = null;
    }

    /**
     * A blank module is an error only when moduleRequired is true; otherwise moduleCode stays
     * null. Example: moduleRequired='false' with no module attribute loads and getModuleCode
     * returns null.
     */
    private void validateModuleCode() {
        moduleString = StringUtils.trimToNull(moduleString);
        if (moduleString == null) {
            if (moduleRequired) {
                throw new ConfigException(MODULE_REQUIRED);
            }
            return;
        }
        try {
            moduleCode = Long.parseLong(moduleString);
            //if module code is not valid, then throw an exception.
        } catch (Exception e) {
            throw new ConfigException(String.format(INVALID_MODULE, moduleString), e);
        }
        if (moduleCode <= 0) {
            throw new ConfigException(String.format(INVALID_MODULE, moduleString));
        }
        moduleString = null;
    }

    /**
     * Unset means true; any text other than 'true' in any letter case turns enforcement off, as
     * with moduleRequired.
     */
    private void validateEnforceSecurity() {
        enforceSecurityString = StringUtils.trimToNull(enforceSecurityString);
        if (enforceSecurityString == null) {
            enforceSecurity = true;
            return;
        }
        try {
            enforceSecurity = Boolean.parseBoolean(enforceSecurityString);
        } catch (Exception e) {
            throw new ConfigException(String.format(INVALID_ENFORCE_SECURITY, enforceSecurityString), e);
        }
    }

    /**
     * Returns baseDTO when no class name is given, so the getters never return null for the DTO
     * classes after loading. dtoName, not the class name, goes into the error messages.
     */
    private Class<?> validateDTOClass(String dtoClassName, String dtoName, Class<?> baseDTO) {
        dtoClassName = StringUtils.trimToNull(dtoClassName);
        if (dtoClassName == null) {
            return baseDTO;
        }
        //check if the class is available in the JVM.
        Class<?> dtoClass = null;
        try {
            dtoClass = SharedUtils.loadClass(dtoClassName);
        } catch (ClassNotFoundException e) {
            throw new ConfigException(String.format(DTO_NOT_FOUND, dtoName));
        }
        if (ConfigUtils.isValidClass(dtoClass, baseDTO) == false) {
            //if the class is not valid for the base DTO class, then throw an exception.
            throw new ConfigException(String.format(DTO_NOT_VALID, dtoName));
        }
        return dtoClass;
    }

    /**
     * Unset means false; only 'true' in any letter case gives true.
     */
    private void validateAdmin() {
        adminString = StringUtils.trimToNull(adminString);
        if (adminString == null) {
            admin = false;
            return;
        }
        try {
            admin = Boolean.parseBoolean(adminString);
        } catch (Exception e) {
            throw new ConfigException(String.format(INVALID_ADMIN, adminString), e);
        }
    }

    /**
     * Rejects the second handler whose name equals one seen earlier; for example, two entries
     * named 'audit' fail on the second, reporting 'audit'.
     */
    private void validateHandlersList() {
        if (handlersList == null) {
            handlersList = new ArrayList<SecurityHandlerConfig>();
        }
        HashSet<String> handlersNames = new HashSet<String>();
        String handlerName;
        for (SecurityHandlerConfig handler : handlersList) {
            handlerName = handler.getName();
            if (handlersNames.contains(handlerName)) {
                throw new ConfigException(String.format(HANDLER_ALREADY_EXISTS, handlerName));
            }
            handlersNames.add(handlerName);
        }
        // Wrapping happens after the duplicate scan, and from here on the list cannot be changed
        // through this reference.
        handlersList = Collections.unmodifiableList(handlersList);
    }

    /**
     * Synchronized second check: when several threads race past the volatile read, only the first
     * builds the state holder through the factory and the rest return that instance. Any factory
     * or cast failure is wrapped in DAOInitializationException with the cause kept.
     */
    private synchronized StateHolder _getStateHolder() throws DAOInitializationException {
        try {
            if (stateHolder == null) {
                stateHolder = (StateHolder)Factory.getInstance(stateHolderName);
            }
            return stateHolder;
        } catch (Exception e) {
            throw new DAOInitializationException(String.format(STATE_HOLDER_NOT_INSTANTIATED, stateHolderName), e);
        }
    }
}
