/*
 * Tests QosModeActivity against /api/app/qos. It waits until the router's current mode, "equal",
 * is checked, then taps another mode's layout. That mode is saved either by the title's menu
 * button or through the leave dialog, and the test waits for currentmode to change. Another test
 * first sets a WIFI uplink and checks that the screen finishes with a toast and never reads the
 * QoS state.
 */
package com.huawei.gateway.home;

import static com.huawei.TestHost.router;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.huawei.TestHost;
import com.huawei.gateway.setting.WifiSettingTest;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.rumate.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Smart QoS (Home's module 6) against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WifiQosTest {
    @Before
    public void setUp() throws Exception {
        WifiSettingTest.connect();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /**
     * Reads the QoS object on every call, so the waitFor conditions see later writes.
     */
    static JsonObject qos() {
        return router.get("/api/app/qos").getAsJsonObject();
    }

    @Test
    public void savesTheGameMode() throws Exception {
        Activity screen = Robolectric.setupActivity(QosModeActivity.class);
        // The screen loads the mode asynchronously, so taps only begin once the "equal" radio is
        // checked.
        TestHost.waitFor(() -> ((RadioButton) screen.findViewById(R.id.qos_equal_mode)).isChecked());
        screen.findViewById(R.id.game_layout).performClick();
        CustomTitle title = screen.findViewById(R.id.custom_title);
        title.getMenuBt().performClick();
        // Saving is asynchronous; beforemode must then hold the previous mode, "equal".
        TestHost.waitFor(() -> "game".equals(qos().get("currentmode").getAsString()));
        assertEquals("equal", qos().get("beforemode").getAsString());
        // After a successful save the menu button is hidden and the game radio stays checked.
        TestHost.waitFor(() -> title.getMenuBt().getVisibility() != View.VISIBLE);
        assertTrue(((RadioButton) screen.findViewById(R.id.qos_game_mode)).isChecked());
        assertEquals(screen.getString(R.string.change_qosmode_submit_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavesWhenTheRouterIsOnWifiUplink() throws Exception {
        // Sets the first WAN entry's AccessType to WIFI before the screen opens, so its first
        // check already sees the WIFI uplink.
        router.get("/api/ntwk/wan").getAsJsonArray().get(0).getAsJsonObject().addProperty("AccessType", "WIFI");
        Activity screen = Robolectric.setupActivity(QosModeActivity.class);
        WifiSettingTest.settle(screen::isFinishing);
        assertEquals(screen.getString(R.string.wlan_conn_wifi_qos), ShadowToast.getTextOfLatestToast());
        // Zero GET requests to /api/app/qos show that the screen leaves before reading QoS.
        assertEquals(0, router.requests.stream().filter(r -> r.startsWith("GET /api/app/qos")).count());
    }

    @Test
    public void leavingWithAnUnsavedModeOffersToSave() throws Exception {
        Activity screen = Robolectric.setupActivity(QosModeActivity.class);
        TestHost.waitFor(() -> ((RadioButton) screen.findViewById(R.id.qos_equal_mode)).isChecked());
        screen.findViewById(R.id.video_layout).performClick();
        // Back with an unsaved mode shows a dialog; its OK button saves "video".
        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        TestHost.waitFor(() -> "video".equals(qos().get("currentmode").getAsString()));
    }
}
