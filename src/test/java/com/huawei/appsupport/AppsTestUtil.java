/*
 * Gives appsupport tests control of the network state and a wait that moves Robolectric's system
 * clock. setNetwork swaps the active network and then has NetworkUtil read it again. waitFor polls
 * a condition without running the main looper.
 */
package com.huawei.appsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.appsupport.utils.NetworkUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

/** The host's part for the appsupport tests: the network, and waiting on the library's threads. */
public final class AppsTestUtil {
    private AppsTestUtil() {
    }

    /** Wi-Fi connected (null: no network), and the library told of it. */
    public static void setNetwork(Context context, boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // false clears the active network entirely, which reads as no connection.
        shadowOf(cm).setActiveNetworkInfo(wifi ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        NetworkUtil.setPsType(context);
    }

    public static void wifiOn(Context context) {
        setNetwork(context, true);
    }

    /** Lets the clock run 100 ms at a time (background handlers wait on it) until the condition holds; 20 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Checks before moving the clock, so a condition that is already true returns at once; a
        // task due in 500 ms holds after about five passes.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            // The real sleep lets background threads run work that has just fallen due; the 20 s
            // limit is also measured in real time.
            Thread.sleep(20);
        }
    }
}
