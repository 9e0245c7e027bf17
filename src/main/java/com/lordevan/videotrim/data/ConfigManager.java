/*
 * Holds one static ConfigData and returns its first Config, or null when none is set or its list
 * is empty.
 */
package com.lordevan.videotrim.data;

public class ConfigManager {
    private static ConfigData config;

    public static Config getConfig() {
        if (config == null || config.data == null || config.data.size() <= 0) {
            return null;
        }
        return config.data.get(0);
    }

    public static void setConfigData(ConfigData config) {
        ConfigManager.config = config;
    }
}
