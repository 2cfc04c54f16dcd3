/*
 * Records in a private preferences file whether a SafetyNet request has been made; the flag starts
 * false and can only be set to true here, never reset.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.Context;

/**
 * 设备安全检测记录 (SharedPreferences)
 */
public class DeviceSafetyDao {

    public static final String PREFS_NAME = "river_sdk_device_safety";

    private static final String KEY_REQUESTED_SAFETYNET = "requested_safetynet";

    public boolean hasRequestSafetyNet(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_REQUESTED_SAFETYNET, false);
    }

    public void setRequestedSafetyNet(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_REQUESTED_SAFETYNET, true).apply();
    }
}
