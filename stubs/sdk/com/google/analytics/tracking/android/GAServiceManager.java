// Stand-in for Google Analytics v3's com.google.analytics.tracking.android.GAServiceManager (SDK
// not served). Hits are never dispatched, so there is no period to keep.
package com.google.analytics.tracking.android;

public class GAServiceManager {

    private static final GAServiceManager INSTANCE = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return INSTANCE;
    }

    public void setLocalDispatchPeriod(int seconds) {
    }
}
