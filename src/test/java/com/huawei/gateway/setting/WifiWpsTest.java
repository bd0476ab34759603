/*
 * Drives the WPS screen against the router that TestHost fakes. setUp connects through
 * WifiSettingTest.connect, and each test opens WpsActivity and reads the router's logged requests
 * and the latest toast. The first test moves a simulated clock in step with the screen's host
 * polls. The second turns WPS off in the router's data before the screen opens, so no start
 * request may be sent.
 */
package com.huawei.gateway.setting;

import static com.huawei.TestHost.router;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.huawei.TestHost;
import com.huawei.rumate.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** WPS (Settings' WPS row): start, then watch the hosts for a new Wi-Fi device. */
@RunWith(RobolectricTestRunner.class)
public class WifiWpsTest {
    @Before
    public void setUp() throws Exception {
        WifiSettingTest.connect();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /**
     * Matches by prefix, so "GET /api/system/HostInfo" counts every such read whatever status
     * follows it.
     */
    private static long reads(String request) {
        return router.requests.stream().filter(r -> r.startsWith(request)).count();
    }

    @Test
    public void findsTheDeviceThatJoinsByWps() throws Exception {
        Activity screen = Robolectric.setupActivity(WpsActivity.class);
        TestHost.waitFor(() -> reads("POST /api/ntwk/wlanWpsStart 200") == 1);
        // one host read every 2 s; the stand-in's new host shows on the third. After the first, the
        // clock moves on only once the router has had the last read, so a slow machine does not
        // run out the search.
        long[] polls = {reads("GET /api/system/HostInfo") + 1};
        // The first host read happens without moving the clock, so the stepping loop below starts
        // with polls[0] already reached.
        TestHost.runUntil(() -> reads("GET /api/system/HostInfo") == polls[0]);
        TestHost.waitFor(() -> {
            // The clock moves one 2 s poll interval only once the expected read has arrived, and
            // the next read becomes the target. For example, after the first read the target
            // becomes 2 and the clock moves 2 s.
            if (reads("GET /api/system/HostInfo") >= polls[0]) {
                polls[0]++;
                TestHost.advance(Duration.ofSeconds(2));
            }
            return screen.isFinishing();
        });
        assertEquals(screen.getString(R.string.wps_user_access) + "AA:BB:CC:00:00:09", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saysSoWhenWpsIsOff() throws Exception {
        // The screen reads this answer while it is being set up, so the first wlanwps entry is
        // changed before the activity is built.
        router.get("/api/ntwk/wlanwps").getAsJsonArray().get(0).getAsJsonObject().addProperty("WpsEnable", false);
        Activity screen = Robolectric.setupActivity(WpsActivity.class);
        WifiSettingTest.settle(screen::isFinishing);
        assertEquals(screen.getString(R.string.wps_not_enable), ShadowToast.getTextOfLatestToast());
        assertEquals(0, reads("POST /api/ntwk/wlanWpsStart"));
    }
}
