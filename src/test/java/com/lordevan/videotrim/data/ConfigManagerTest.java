/*
 * getConfig returns the first entry of the data given to setConfigData, and null when the list is
 * empty, the list is null or no data is set. The list is read at each call, so changing it after
 * setConfigData changes the result.
 */
package com.lordevan.videotrim.data;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class ConfigManagerTest {
    @Test
    public void firstEntryOrNull() {
        Config first = new Config();
        ConfigData data = new ConfigData();
        data.data = Arrays.asList(first, new Config());
        ConfigManager.setConfigData(data);
        assertSame(first, ConfigManager.getConfig());

        data.data = new ArrayList<>();
        assertNull(ConfigManager.getConfig());
        data.data = null;
        assertNull(ConfigManager.getConfig());
        ConfigManager.setConfigData(null);
        assertNull(ConfigManager.getConfig());
    }
}
