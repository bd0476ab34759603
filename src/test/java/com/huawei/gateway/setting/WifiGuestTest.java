/*
 * Edits the guest network on GuestnetworkActivity and checks the guest_network array the router
 * holds afterwards. setUp reuses WifiSettingTest.connect, so each test starts logged in, with
 * capabilities loaded and the phone on HomeWiFi. open() waits until the screen's real content is
 * visible, which marks the guest settings as read. Saves go through the title's menu button and a
 * confirm dialog. WifiSettingTest.settle then runs time on and interrupts the reconnect threads
 * until the screen finishes.
 */
package com.huawei.gateway.setting;

import static com.huawei.TestHost.router;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.huawei.TestHost;
import com.huawei.atp.device.DeviceManager;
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

/** Guest Wi-Fi (Settings' guest row) against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WifiGuestTest {
    @Before
    public void setUp() throws Exception {
        WifiSettingTest.connect();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    static Activity open() throws InterruptedException {
        // setupActivity runs create, start and resume with a default intent.
        Activity screen = Robolectric.setupActivity(GuestnetworkActivity.class);
        TestHost.waitFor(() -> screen.findViewById(R.id.guestnet_realcontent).getVisibility() == View.VISIBLE);
        return screen;
    }

    static JsonObject guest(int i) {
        // Entries 0 and 1 are the two guest networks, whose names end in _Guest and _Guest_5G.
        return router.get("/api/ntwk/guest_network").getAsJsonArray().get(i).getAsJsonObject();
    }

    @Test
    public void turnsTheGuestNetworkOnForever() throws Exception {
        Activity screen = open();
        // With the guest network off, allLayout stays INVISIBLE until the on/off switch is
        // clicked.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.allLayout).getVisibility());
        screen.findViewById(R.id.guest_network_onoroff).performClick();
        screen.findViewById(R.id.guestnetwork_time_layout).performClick();
        // The time row opens a dialog; it is dismissed and the guestnetwork_0 row is clicked
        // instead to choose the time.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        screen.findViewById(R.id.guestnetwork_0).performClick();
        ((CustomTitle) screen.findViewById(R.id.custom_title)).getMenuBt().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        WifiSettingTest.settle(screen::isFinishing);

        assertTrue(guest(0).get("EnableFrequency").getAsBoolean());
        assertEquals(3, guest(0).get("ValidTime").getAsInt());
        // Both guest names are built from the main name HomeWiFi that connect set up.
        assertEquals("HomeWiFi_Guest", guest(0).get("WifiSsid").getAsString());
        assertEquals("HomeWiFi_Guest_5G", guest(1).get("WifiSsid").getAsString());
        assertEquals("guest1234", guest(1).get("WpaPreSharedKey").getAsString());
    }

    @Test
    public void aFailedRemoteSaveClosesTheProgress() throws Exception {
        // Undone in finally, so later tests start in local mode even if an assertion here fails.
        DeviceManager.switchToRemote();
        try {
            GuestnetworkActivity screen = (GuestnetworkActivity) open();
            router.remove("/api/ntwk/guest_network");  // the save's POST fails
            screen.findViewById(R.id.guest_network_onoroff).performClick();
            screen.findViewById(R.id.guestnetwork_0).performClick();
            ((CustomTitle) screen.findViewById(R.id.custom_title)).getMenuBt().performClick();
            // Unlike the local save, no confirm dialog is pressed before the failure toast is
            // awaited.
            TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(screen.getString(R.string.set_failure), ShadowToast.getTextOfLatestToast());
            // The latest dialog is the save's progress dialog, which must be closed after the
            // failure, with Wi-Fi-loss handling enabled again.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(screen.isEnableHandleWifiDis());
        } finally {
            DeviceManager.switchToLocal();
        }
    }

    @Test
    public void defaultNameIsCutToFitAndThePasswordChecked() throws Exception {
        // 30 bytes of main name: 23 stay, so that the name and "-Guest_5G" fit in 32
        router.get("/api/ntwk/WlanBasic").getAsJsonArray().get(0).getAsJsonObject()
                .addProperty("WifiSsid", "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234");
        Activity screen = open();
        // Letters and digits take one byte each, so 23 bytes kept is also 23 characters before
        // _Guest.
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVW_Guest", ((TextView) screen.findViewById(R.id.wifi_name)).getText().toString());
        screen.findViewById(R.id.guest_network_onoroff).performClick();
        EditText password = screen.findViewById(R.id.password);
        // Five characters is below the password length rule, so the save is refused with an error
        // on the field and no confirm dialog.
        password.setText("guest");
        ((CustomTitle) screen.findViewById(R.id.custom_title)).getMenuBt().performClick();
        assertEquals(screen.getString(R.string.wifi_set_pw_length_fail), password.getError().toString());
        // the refused save keeps back's unsaved-changes prompt
        screen.onBackPressed();
        // Only one dialog so far, the unsaved-changes prompt, which shows the refused save opened
        // none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(screen.getString(R.string.not_save_dialog_message), SettingHost.message());
        ShadowDialog.getLatestDialog().dismiss();
        // with the password switched off, any password goes (an open guest network)
        screen.findViewById(R.id.guest_network_pwonoroff).performClick();
        ((CustomTitle) screen.findViewById(R.id.custom_title)).getMenuBt().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        WifiSettingTest.settle(screen::isFinishing);
        // Saved with the password switched off, entry 0's SecOpt is none.
        assertEquals("none", guest(0).get("SecOpt").getAsString());
    }
}
