// Stand-in for Google Analytics v3's com.google.analytics.tracking.android.Tracker (SDK not
// served): keeps the fields set on it and merges them into each hit; the hit goes to the logger.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> mFields = new HashMap<String, String>();

    private final GoogleAnalytics mAnalytics;

    Tracker(String trackingId, GoogleAnalytics analytics) {
        mAnalytics = analytics;
        mFields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        mFields.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(mFields);
        hit.putAll(params);
        if (!mAnalytics.isDryRunEnabled()) {
            // Google Analytics v3 queues the hit for sending; here it is only logged at VERBOSE.
            mAnalytics.getLogger().verbose("hit " + hit);
        }
    }
}
