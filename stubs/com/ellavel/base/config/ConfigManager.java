/*
 * Stand-in for ConfigManager of the maker's "base" library, which no registry serves: written
 * here from what this project calls. It reads each named parameter (such as glb:OidHost) from the
 * Java system property of that name, e.g. -Dglb:OidHost=127.0.0.1.
 */
package com.ellavel.base.config;

/**
 * Named configuration parameters.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * The parameter's value, or null when it is not set. The flag is true at every caller and
     * not used.
     */
    public String getParam(String name, boolean unused) {
        return System.getProperty(name);
    }
}
