/*
 * Reports analytics events by writing each one as a single info-level log line under TAG; nothing
 * is sent or stored anywhere else.
 */
package com.lanrato.riversdk.core.monitor;

import com.lanrato.riversdk.common.log.LogHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * 数据上报: 每个事件输出一行日志, 参数为JSON
 */
public class RiverDataMonitor {

    public static final String TAG = "RiverDataMonitor";

    private static volatile RiverDataMonitor instance;

    private RiverDataMonitor() {
    }

    public static RiverDataMonitor getInstance() {
        if (instance == null) {
            synchronized (RiverDataMonitor.class) {
                if (instance == null) {
                    instance = new RiverDataMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Writes "category=... event=... params={...}"; list values become JSON arrays.
     */
    public void trackEvent(String category, String event, Map<String, Object> params) {
        // The fixed "category=... event=... " prefix, with its space before params, is the text
        // the test helper Logs.events matches on.
        LogHelper.i(TAG, "category=" + category + " event=" + event + " params=" + new JSONObject(params));
    }
}
