// Stand-in for the analytics SDK's Tracker (not served by any registry): keeps the fields set on
// it and hands each hit, merged with them, to GoogleAnalytics for dispatch.
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final GoogleAnalytics mAnalytics;
    private final Map<String, String> mFields = new TreeMap<String, String>();

    Tracker(GoogleAnalytics analytics, String trackingId, String clientId) {
        mAnalytics = analytics;
        mFields.put("&tid", trackingId);
        mFields.put("&cid", clientId);
    }

    public void setAppName(String appName) {
        set("&an", appName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        set("&ate", enabled ? "1" : "0");
    }

    public void enableAutoActivityTracking(boolean enabled) {
        set("&aat", enabled ? "1" : "0");
    }

    public void set(String key, String value) {
        mFields.put(key, value);
    }

    public String get(String key) {
        return mFields.get(key);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>(mFields);
        hit.putAll(params);
        mAnalytics.dispatch(hit.toString());
    }
}
