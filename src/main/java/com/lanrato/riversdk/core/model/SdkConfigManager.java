/*
 * Loads the SDK settings file from the class path once, on the first getInstance call, and serves
 * its keys as strings through ConfigData. A missing file leaves the settings empty, so every key
 * reads as "". A read error is only logged, and construction goes on.
 */
package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * SDK配置管理: 从class path加载river_sdk_config.properties, 只加载一次
 */
public class SdkConfigManager {

    public static final String TAG = "SdkConfigManager";

    public static final String CONFIG_FILE = "river_sdk_config.properties";

    private static volatile SdkConfigManager instance;

    private final ConfigData configData;

    private SdkConfigManager() {
        Properties properties = new Properties();
        // try-with-resources closes the stream; getResourceAsStream gives null when the file is
        // absent, and that is not treated as an error here.
        try (InputStream in = SdkConfigManager.class.getClassLoader().getResourceAsStream(CONFIG_FILE)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            LogHelper.w(TAG, "load " + CONFIG_FILE + " failed: " + e);
        }
        configData = new ConfigData(properties);
    }

    public static SdkConfigManager getInstance() {
        if (instance == null) {
            synchronized (SdkConfigManager.class) {
                if (instance == null) {
                    // Double-checked locking on a volatile field, so the file is read at most once
                    // even when first calls race.
                    instance = new SdkConfigManager();
                }
            }
        }
        return instance;
    }

    /** Never null. */
    public ConfigData getConfigData() {
        return configData;
    }

    public static class ConfigData {

        private final Properties properties;

        ConfigData(Properties properties) {
            this.properties = properties;
        }

        /** A key that the settings file lacks reads as "". */
        public String getStringData(String key) {
            return properties.getProperty(key, "");
        }
    }
}
