/*
 * Wraps a string map of settings with typed lookups that parse the stored text again on each call.
 */
package com.z9.sdk;

import java.util.Map;

/**
 * The SDK's settings; each getter gives null when its key is absent.
 */
public class SDKConfigData {

    private final Map<String, String> configs;

    public SDKConfigData(Map<String, String> configs) {
        this.configs = configs;
    }

    public Map<String, String> getConfigs() {
        return configs;
    }

    public String getString(String key) {
        return configs.get(key);
    }

    public Integer getInt(String key) {
        String value = configs.get(key);
        // Integer.valueOf throws NumberFormatException for text such as "12a", whereas getBoolean
        // treats anything other than "true" in any case as false.
        return value == null ? null : Integer.valueOf(value);
    }

    public Boolean getBoolean(String key) {
        String value = configs.get(key);
        return value == null ? null : Boolean.valueOf(value);
    }
}
