/*
 * Test helper that collects the log messages Robolectric captured for a tag whose text starts with
 * a given prefix, in the order they were logged.
 */
package com.lanrato.riversdk;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the SDK logged: its events and its monitors' lines. */
public final class Logs {

    public static List<String> of(String tag, String prefix) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    public static List<String> events(String category, String event) {
        // The trailing space stops "event=login" from also matching lines for "event=login_fail".
        return of(RiverDataMonitor.TAG, "category=" + category + " event=" + event + " ");
    }
}
