/*
 * Holds one handler entry of the security configuration: validate checks that the name is
 * registered in the factory with SecurityHandler as its interface, then turns the three callOn
 * attributes into booleans that default to true. The handler object itself is created lazily on
 * the first getInstance call and cached in a volatile field. Later calls share it until terminate
 * clears it, and the next call then builds a new one.
 */
package com.ellavel.sec.engine.config;

import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.factory.config.FactoryInstanceConfig;
import com.ellavel.sec.engine.SecurityHandler;
import com.ellavel.sec.engine.exceptions.SecurityEngineInitializationException;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

/**
 * Security handler configuration used by the security engine.
 * <p>
 * Parameters:<br/>
 * name: Security handler name, must be defined in factory (interface = {@link SecurityHandler}).<br/>
 * callOnSessionStart: boolean value given as string.<br/>
 * If not set, then it will take true as default.<br/>
 * callOnHandleRequest: boolean value given as string.<br/>
 * If not set, then it will take true as default.<br/>
 * callOnSessionEnd: boolean value given as string.<br/>
 * If not set, then it will take true as default.
 */
@Root
public class SecurityHandlerConfig {

    //validation messages.
    private static final String NAME_REQUIRED = "Security handler name required";
    /**
     * Message templates whose first %s takes the handler name.
     */
    private static final String HANDLER_NOT_DEFINED = "Security handler '%s' not defined";
    private static final String INVALID_HANDLER = "Invalid Security handler '%s'";
    private static final String INVALID_CALL_ON_ATTR = "Security handler '%s', invalid callOn%s '%s' value";
    private static final String HANDLER_NOT_INSTANTIATED = "Security handler '%s' couldn't be couldn't be instantiated";

    @Attribute(name = "name", required = false)
    private String name;
    @Attribute(name = "callOnSessionStart", required = false)
    private String callOnSessionStartValue;
    @Attribute(name = "callOnHandleRequest", required = false)
    private String callOnHandleRequestValue;
    @Attribute(name = "callOnSessionEnd", required = false)
    private String callOnSessionEndValue;

    /**
     * Results of validateCallOn for each callOn attribute; true when the attribute is absent or
     * blank.
     */
    private boolean callOnSessionStart;
    private boolean callOnHandleRequest;
    private boolean callOnSessionEnd;

    /**
     * Volatile so the unsynchronized read in getInstance sees an instance fully set up by
     * _getInstance.
     */
    private volatile SecurityHandler singletonInstance;

    public String getName() {
        return name;
    }

    public boolean isCallOnSessionStart() {
        return callOnSessionStart;
    }

    public boolean isCallOnHandleRequest() {
        return callOnHandleRequest;
    }

    public boolean isCallOnSessionEnd() {
        return callOnSessionEnd;
    }

    /**
     * Fast path without a lock once the instance exists; early callers go to the synchronized
     * _getInstance, which checks again so the factory is asked once per cached instance.
     */
    public SecurityHandler getInstance() throws ConfigException, SecurityEngineInitializationException {
        if (singletonInstance == null) {
            return _getInstance();
        } else {
            return singletonInstance;
        }
    }

    /**
     * Drops only the cached instance; the validated name and flags remain, so getInstance can
     * build a new handler afterwards.
     */
    public void terminate() {
        singletonInstance = null;
    }

    /**
     * Runs after Simple XML reads the entry. The factory definitions must already be loaded when
     * this runs, because the name is looked up there. The interface check compares by identity, so
     * a definition whose interface is a subtype of SecurityHandler is rejected too.
     */
    @Validate
    private void validate() {
        name = StringUtils.trimToNull(name);
        if (name == null) {
            throw new ConfigException(NAME_REQUIRED);
        }
        FactoryInstanceConfig handlerConfig = Factory.getInstanceConfig(name);
        if (handlerConfig == null) {
            throw new ConfigException(String.format(HANDLER_NOT_DEFINED, name));
        }
        if (handlerConfig.getInterface() != SecurityHandler.class) {
            throw new ConfigException(String.format(INVALID_HANDLER, name));
        }
        callOnSessionStart = validateCallOn(callOnSessionStartValue, "SessionStart");
        callOnHandleRequest = validateCallOn(callOnHandleRequestValue, "HandleRequest");
        callOnSessionEnd = validateCallOn(callOnSessionEndValue, "SessionEnd");

    }

    /**
     * Any failure from the factory or the cast is reported as
     * SecurityEngineInitializationException naming the handler.
     */
    private synchronized SecurityHandler _getInstance() throws SecurityEngineInitializationException {
        try {
            if (singletonInstance == null) {
                singletonInstance = (SecurityHandler)Factory.getInstance(name);
            }
            return singletonInstance;
        } catch (Exception e) {
            throw new SecurityEngineInitializationException(String.format(HANDLER_NOT_INSTANTIATED, name));
        }
    }

    /**
     * Returns true for a missing or blank value; otherwise only 'true' in any letter case gives
     * true, so 'false', 'no' or '0' all give false.
     */
    private boolean validateCallOn(String callOnAttrValue, String callOnAttrName) {
        callOnAttrValue = StringUtils.trimToNull(callOnAttrValue);
        if (callOnAttrValue == null) {
            return true;
        }
        try {
            return Boolean.parseBoolean(callOnAttrValue);
        } catch (Exception e) {
            throw new ConfigException(String.format(INVALID_CALL_ON_ATTR, name, callOnAttrName));
        }
    }
}
