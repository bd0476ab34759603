/*
 * Drives WifiModeActivity: each test opens it through open(), whose "version2" extra picks the new
 * API (router state in /api/ntwk/wlanradio) or the old one (the /api/ntwk/WlanBasic array). A test
 * then taps a mode row and presses the title's menu button through save(). It checks the stored
 * router JSON once settle sees the screen finishing, or checks the toast or dialog when the screen
 * must stay open. Every test starts after WifiSettingTest.connect() and ends with
 * TestHost.tearDown().
 */
package com.huawei.gateway.home;

import static com.huawei.TestHost.router;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.huawei.TestHost;
import com.huawei.atp.device.DeviceManager;
import com.huawei.gateway.setting.WifiSettingTest;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.rumate.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wi-Fi mode (Home's module 1): power modes and Wi-Fi off, on the new and the old API. */
@RunWith(RobolectricTestRunner.class)
public class WifiModeTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test, so open() always follows connect().
        WifiSettingTest.connect();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /** Opens the screen with the intent home builds from the router's capabilities. */
    static Activity open(boolean newApi) throws InterruptedException {
        // "version2" true makes the screen use wlanradio and false makes it use WlanBasic, as the
        // assertions show; "wifiSwitch" is true in every test here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WifiModeActivity.class)
                .putExtra("version2", newApi).putExtra("wifiSwitch", true);
        Activity screen = Robolectric.buildActivity(WifiModeActivity.class, intent).setup().get();
        // Waiting for wifi_realcontent means the caller sees the loaded mode, such as wifi_mode_2
        // already checked in the first test, before any tap.
        TestHost.waitFor(() -> screen.findViewById(R.id.wifi_realcontent).getVisibility() == View.VISIBLE);
        return screen;
    }

    /**
     * The title's menu button is the screen's save action; with an unsaved Wi-Fi-off choice it
     * opens a confirm dialog instead.
     */
    static void save(Activity screen) {
        ((CustomTitle) screen.findViewById(R.id.custom_title)).getMenuBt().performClick();
    }

    /**
     * Reads wlanradio on every call, so checks made after settle see what the save wrote.
     */
    static JsonObject radio() {
        return router.get("/api/ntwk/wlanradio").getAsJsonObject();
    }

    @Test
    public void setsThroughWallModeAndRejoins() throws Exception {
        Activity screen = open(true);
        assertTrue(((RadioButton) screen.findViewById(R.id.wifi_mode_2)).isChecked());
        // The third row, hidden on old routers, is stored as PowerMode 2.
        screen.findViewById(R.id.wifi_mode_3_layout).performClick();
        save(screen);
        WifiSettingTest.settle(screen::isFinishing);
        assertEquals(2, radio().get("PowerMode").getAsInt());
        // Changing the power mode leaves the 5 GHz radio enabled.
        assertTrue(radio().get("Enable5G").getAsBoolean());
    }

    @Test
    public void oldRoutersTakeTheTransmitPower() throws Exception {
        Activity screen = open(false);
        assertEquals(View.GONE, screen.findViewById(R.id.wifi_mode_3_layout).getVisibility());
        screen.findViewById(R.id.wifi_mode_1_layout).performClick();
        save(screen);
        WifiSettingTest.settle(screen::isFinishing);
        // WlanBasic is an array; only its second entry is checked for the new power.
        JsonObject band = router.get("/api/ntwk/WlanBasic").getAsJsonArray().get(1).getAsJsonObject();
        // Choosing wifi_mode_1 on the old API writes TransmitPower 50.
        assertEquals(50, band.get("TransmitPower").getAsInt());
    }

    @Test
    public void aFailedRemoteModeChangeOnAnOldRouterSaysSoAndStays() throws Exception {
        // The finally block switches back to local, so later tests are not left in remote mode.
        DeviceManager.switchToRemote();
        try {
            Activity screen = open(false);
            router.remove("/api/ntwk/WlanBasic");  // the mode's POST fails
            screen.findViewById(R.id.wifi_mode_1_layout).performClick();
            save(screen);
            TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(screen.getString(R.string.wifimode_change_mode_fail), ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
        } finally {
            DeviceManager.switchToLocal();
        }
    }

    @Test
    public void wifiOffAsksFirst() throws Exception {
        Activity screen = open(true);
        screen.findViewById(R.id.wifi_mode_close_layout).performClick();
        save(screen);
        // Cancel writes nothing, so Enable2G stays true.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancle).performClick();
        assertTrue(radio().get("Enable2G").getAsBoolean());
        // A second save shows the confirm dialog again; OK then turns off both bands.
        save(screen);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        WifiSettingTest.settle(screen::isFinishing);
        assertFalse(radio().get("Enable2G").getAsBoolean());
        assertFalse(radio().get("Enable5G").getAsBoolean());
    }

    @Test
    public void leavingWithAnUnsavedModeAsks() throws Exception {
        Activity screen = open(true);
        screen.findViewById(R.id.wifi_mode_1_layout).performClick();
        // With an unsaved choice, back opens a dialog and does not finish the screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancle).performClick();
        WifiSettingTest.settle(screen::isFinishing);
        // The wait ends once the screen finishes after the dialog's cancel button; PowerMode must
        // then be 1.
        assertEquals(1, radio().get("PowerMode").getAsInt());
    }
}
