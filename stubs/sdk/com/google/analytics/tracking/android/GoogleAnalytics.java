// Stand-in for Google Analytics v3's com.google.analytics.tracking.android.GoogleAnalytics (SDK
// not served): one instance handing out one tracker per property id. Nothing leaves the device:
// hits go to the logger only (see Tracker).
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();

    private boolean mDryRun = false;

    private final Logger mLogger = new Logger() {
        private LogLevel mLevel = LogLevel.WARNING;

        @Override
        public void setLogLevel(LogLevel level) {
            mLevel = level;
        }

        @Override
        public void verbose(String message) {
            if (mLevel == LogLevel.VERBOSE) {
                Log.v("GAV3", message);
            }
        }
    };

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = mTrackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId, this);
            mTrackers.put(trackingId, tracker);
        }
        return tracker;
    }

    public synchronized void closeTracker(String trackingId) {
        mTrackers.remove(trackingId);
    }

    /** In a dry run hits are built but not even logged. */
    public void setDryRun(boolean dryRun) {
        mDryRun = dryRun;
    }

    public boolean isDryRunEnabled() {
        return mDryRun;
    }

    public Logger getLogger() {
        return mLogger;
    }
}
