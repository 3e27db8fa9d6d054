// Stand-in for the Bugfender remote-logging SDK (com.bugfender.sdk.Bugfender): the only version the
// Maven registry serves (com.bugfender.sdk:android:0.8.4) lacks setApiUrl, setBaseUrl and
// overrideDeviceName, which the app calls, so it counts as not served. Only the members the app
// calls are written here, plus read-back getters for what was stored. Nothing is uploaded: log
// lines and device strings are kept in memory and log lines are forwarded to android.util.Log.
package com.bugfender.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Bugfender {

    /** At most this many log lines are kept; older ones are dropped first. */
    private static final int MAX_LOG_LINES = 10_000;

    /** One log line as it was sent. */
    public static final class LogLine {
        /** An android.util.Log level: Log.DEBUG, Log.INFO, Log.WARN or Log.ERROR. */
        public final int level;
        public final String tag;
        public final String text;
        public final long timeMillis;

        LogLine(int level, String tag, String text, long timeMillis) {
            this.level = level;
            this.tag = tag;
            this.text = text;
            this.timeMillis = timeMillis;
        }
    }

    private static final List<LogLine> logLines = new ArrayList<>();
    private static final Map<String, String> deviceStrings = new LinkedHashMap<>();
    private static String apiUrl;
    private static String baseUrl;
    private static String deviceName;
    private static String appKey;
    private static boolean debug;
    private static boolean initialized;

    private Bugfender() {
    }

    public static synchronized void setApiUrl(String url) {
        apiUrl = url;
    }

    public static synchronized void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static synchronized void overrideDeviceName(String name) {
        deviceName = name;
    }

    public static synchronized void init(Context context, String key, boolean debugMode) {
        appKey = key;
        debug = debugMode;
        initialized = true;
    }

    public static void d(String tag, String text) {
        log(android.util.Log.DEBUG, tag, text);
    }

    public static void i(String tag, String text) {
        log(android.util.Log.INFO, tag, text);
    }

    public static void w(String tag, String text) {
        log(android.util.Log.WARN, tag, text);
    }

    public static void e(String tag, String text) {
        log(android.util.Log.ERROR, tag, text);
    }

    public static synchronized void setDeviceString(String key, String value) {
        deviceStrings.put(key, value);
    }

    private static void log(int level, String tag, String text) {
        synchronized (Bugfender.class) {
            if (logLines.size() >= MAX_LOG_LINES) {
                logLines.remove(0);
            }
            logLines.add(new LogLine(level, tag, text, System.currentTimeMillis()));
        }
        android.util.Log.println(level, tag, text == null ? "null" : text);
    }

    // ---- read-back of what was stored ----

    public static synchronized List<LogLine> getLogLines() {
        return Collections.unmodifiableList(new ArrayList<>(logLines));
    }

    public static synchronized Map<String, String> getDeviceStrings() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(deviceStrings));
    }

    public static synchronized String getApiUrl() {
        return apiUrl;
    }

    public static synchronized String getBaseUrl() {
        return baseUrl;
    }

    public static synchronized String getDeviceName() {
        return deviceName;
    }

    public static synchronized String getAppKey() {
        return appKey;
    }

    public static synchronized boolean isDebug() {
        return debug;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
