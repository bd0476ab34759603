/*
 * Static wrapper around the Google Analytics tracker: one shared GoogleAnalytics instance and
 * Tracker are created by initializeGa, on first use if needed, and used to send screen views and
 * events. isOpen(Context, boolean) stores the switch in the google_analytics preferences and
 * updates the in-memory flag. The send methods check only the in-memory flag, which starts as
 * true.
 */
package com.huawei.library.googleanalytics;

import android.content.Context;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.huawei.gateway.util.LogUtil;
import com.huawei.gateway.util.PreUtil;

public class GoogleAnalyticsParser {

    private static Tracker mTracher;
    
    private static GoogleAnalytics mGoogleAnalytics;
    
    private static final String GA_PROPERTY_ID = "UA-00000000-0";
    
    /**
     * Local dispatch period, in seconds as GAServiceManager expects.
     */
    private static final int GA_DISPATCH_PERIOD = 5;
    
    /**
     * With dry run off, hits are really sent.
     */
    private static final boolean GA_IS_DRY_RUN = false;
    
    private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.VERBOSE;
    
    private static boolean isOpen = true;

    public static void isOpen(Context context, boolean isOpen) {
        PreUtil pref = new PreUtil(context, "google_analytics");
        pref.saveBoolean("isOpen", isOpen);
        GoogleAnalyticsParser.isOpen = isOpen;
    }
    
    public static void initializeGa(Context context) {
        mGoogleAnalytics = GoogleAnalytics.getInstance(context);
        GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
        mTracher = mGoogleAnalytics.getTracker(GA_PROPERTY_ID); 
        mGoogleAnalytics.setDryRun(GA_IS_DRY_RUN);
        mGoogleAnalytics.getLogger().setLogLevel(GA_LOG_VERBOSITY);
    }
    
    public static void closeTracker() {
        if (mGoogleAnalytics != null) {
            mGoogleAnalytics.closeTracker(GA_PROPERTY_ID);
        }
    }
    
    public static void setTracker(String key, String value) {
        // Needs initializeGa to have run first, as both send methods ensure.
        mTracher.set(key, value);
    }
    
    public static void sendTrackerView(Context context) {
        if (context == null || !isOpen) {
            LogUtil.e("GoogleAnalyticsParser","Context is null, sendTrackerView is fail ");
            return;
        }
        if(mTracher == null) {
            initializeGa(context);
        }
        // Object.toString gives "ClassName@hash", so cutting at the last "@" turns
        // "MainActivity@41a2b3" into "MainActivity".
        String sreenName = context.toString().substring(0, context.toString().lastIndexOf("@"));
        // "&cd" is the screen-name field; set on the shared tracker, it also goes with later hits.
        setTracker("&cd", sreenName);
        mTracher.send(MapBuilder.createAppView().build());
    }
    
    public static void sendTrackerEvent(String category, String action, String label, Long value, Context context) {
        if (context == null || !isOpen) {
            LogUtil.e("GoogleAnalyticsParser","Context null led to Tracher for null, sendTrackerEvent is fail ");
            return;
        }
        if(mTracher == null) {
            initializeGa(context);
        }
        
        // Sends one event hit; value may be null, as MapBuilder.createEvent takes a Long.
        mTracher.send(MapBuilder.createEvent(category, action, label, value).build());
    }
}
