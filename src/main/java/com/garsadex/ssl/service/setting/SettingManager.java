/*
 * Keeps process-wide SDK values in an in-memory map; writing an existing key replaces its value,
 * and nothing survives the process.
 */
package com.garsadex.ssl.service.setting;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide settings of the SDK (for example "shutdown_state"), kept in memory.
 */
public class SettingManager {

    private static final SettingManager sInstance = new SettingManager();

    private final Map<String, Object> mGlobalValues = new HashMap<String, Object>();

    public static SettingManager getInstance() {
        return sInstance;
    }

    private SettingManager() {
    }

    /**
     * Synchronized because HashMap is not thread-safe.
     */
    public synchronized void setGlobalValue(String key, Object value) {
        mGlobalValues.put(key, value);
    }
}
