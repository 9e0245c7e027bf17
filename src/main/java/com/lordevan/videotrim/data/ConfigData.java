/*
 * Wraps a public list of Config entries; when the list is null or empty, ConfigManager gives null.
 */
package com.lordevan.videotrim.data;

import java.util.List;

public class ConfigData {
    public List<Config> data;
}
