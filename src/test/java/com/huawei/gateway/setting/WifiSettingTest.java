/*
 * Drives the Wi-Fi settings screen end to end. Each test logs in to the router through TestHost,
 * opens WifiSettingActivity, edits the form, and then checks three things: what the router holds,
 * the activity's result, and the phone's WifiManager. connect and onWifi build the starting state
 * and are public static so other tests can start from it. settle advances the clock and interrupts
 * the reconnect threads so that a save can run to its end. open, save and band are the shared
 * steps: open waits for a filled form, save clicks the title menu and confirms, and band reads one
 * entry of the router's WLAN array.
 */
package com.huawei.gateway.setting;

import static com.huawei.TestHost.router;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiConfiguration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.huawei.TestHost;
import com.huawei.atp.device.Device;
import com.huawei.atp.device.DeviceManager;
import com.huawei.atp.device.bean.DeviceCapability;
import com.huawei.atp.device.controller.CapabilityController;
import com.huawei.atp.device.FindDeviceThread;
import com.huawei.atp.device.WifiConnectThread;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.rumate.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Wi-Fi name and password (Settings' setup_wifi row) against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WifiSettingTest {
    @Before
    public void setUp() throws Exception {
        connect();
    }

    /** Logged in to the router with its capabilities, as home leaves it, the phone on its Wi-Fi. */
    public static void connect() throws Exception {
        TestHost.setUp();
        TestHost.bind();
        TestHost.login();
        // The bound device's stored password becomes "admin". The tests expect this value as the
        // login password whenever a save is refused or the network is left open.
        Device device = DeviceManager.getInstance().getBindDevice();
        DeviceManager.getInstance().save(device.password, "admin");
        // The capability query answers through the controller's callback, and reply.await blocks
        // until it arrives. This way the device carries its capabilities before any screen opens.
        TestHost.Reply reply = new TestHost.Reply();
        new CapabilityController().getInfo(reply);
        device.setDeviceCapability((DeviceCapability) reply.await());
        // HomeWiFi is the name the router starts with, as the refused-save test shows by finding
        // it still on band 0.
        onWifi("HomeWiFi");
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /** The phone is on the given network, and sees it (and its _5G twin) in scans. */
    public static void onWifi(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The shadowed connection info makes WifiManager report ssid as the current network.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        // There are two WPA2 scan results, at 2412 MHz (2.4 GHz) and 5180 MHz (5 GHz). The second
        // carries the _5G suffix the router gives its 5 GHz band, as
        // savesNameAndPasswordAndRejoins shows.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance(ssid, "00:e0:fc:00:00:01", "[WPA2]", -40, 2412),
                ShadowScanResult.newInstance(ssid + "_5G", "00:e0:fc:00:00:05", "[WPA2]", -40, 5180)));
    }

    /** Lets time run on until done; the reconnect threads' sleeps (between scans, before the search) are cut short. */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        // Holds the search threads already interrupted, so each is interrupted once.
        Set<Thread> searches = new HashSet<Thread>();
        TestHost.waitFor(() -> {
            // Each poll moves the test clock on by 100 ms before done is asked.
            TestHost.advance(Duration.ofMillis(100));
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // && binds tighter than ||. A WifiConnectThread is interrupted on every poll, but
                // a FindDeviceThread only on the first poll that sees it, because searches.add
                // returns false for a thread already in the set.
                if (t instanceof WifiConnectThread || t instanceof FindDeviceThread && searches.add(t)) {
                    t.interrupt();
                }
            }
            return done.getAsBoolean();
        });
    }

    static Activity open(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume.
        Activity screen = Robolectric.buildActivity(WifiSettingActivity.class, intent).setup().get();
        // Waits until the password field holds text, so the loaded settings are in the form before
        // a test changes it.
        TestHost.waitFor(() -> ((EditText) screen.findViewById(R.id.password)).length() > 0);
        return screen;
    }

    /**
     * Presses the title bar's menu button, which is the screen's save action, then OK on the
     * confirm dialog it brings up.
     */
    static void save(Activity screen) {
        ((CustomTitle) screen.findViewById(R.id.custom_title)).getMenuBt().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
    }

    /**
     * Entry i of the router's WlanBasic array. The tests read index 0 as the plain name and index
     * 1 as the name with _5G.
     */
    static JsonObject band(int i) {
        return router.get("/api/ntwk/WlanBasic").getAsJsonArray().get(i).getAsJsonObject();
    }

    @Test
    public void savesNameAndPasswordAndRejoins() throws Exception {
        Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), WifiSettingActivity.class));
        ((EditText) screen.findViewById(R.id.wifi_name)).setText("MyHome");
        ((EditText) screen.findViewById(R.id.password)).setText("Newpass#456");
        // The phone is moved to the new name before saving, so the rejoin finds MyHome in its
        // scans.
        onWifi("MyHome");
        save(screen);
        // Keeps time and the reconnect threads moving until the activity finishes.
        settle(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The new Wi-Fi password is handed back as the newpassword extra and also becomes the
        // router's login password.
        assertEquals("Newpass#456", shadowOf(screen).getResultIntent().getStringExtra("newpassword"));
        assertEquals("Newpass#456", router.get("account").getAsJsonObject().get("Password").getAsString());
        assertEquals("MyHome", band(0).get("WifiSsid").getAsString());
        // The 5 GHz name is the typed name plus _5G, and band 1 gets the same key.
        assertEquals("MyHome_5G", band(1).get("WifiSsid").getAsString());
        assertEquals("Newpass#456", band(1).get("WpaPreSharedKey").getAsString());
    }

    @Test
    public void passwordRulesAndStrength() throws Exception {
        Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), WifiSettingActivity.class));
        EditText password = screen.findViewById(R.id.password);
        TextView tip = screen.findViewById(R.id.pwd_tip);
        password.setText("12345678");
        // Eight digits rate Weak, eight lowercase letters rate Medium, and ten characters mixing
        // upper case, lower case and digits rate Strong.
        assertEquals("Weak", tip.getText().toString());
        password.setText("abcdefgh");
        assertEquals("Medium", tip.getText().toString());
        password.setText("Abcdefg123");
        assertEquals("Strong", tip.getText().toString());
        // only printable ASCII gets into the field, so no CJK; 8 to 32 characters
        password.setText("\u5bc6\u7801abc1234");
        // Dropping the two CJK characters leaves abc1234, which is 7 characters and so one short
        // of the minimum.
        assertEquals("abc1234", password.getText().toString());
        ((CustomTitle) screen.findViewById(R.id.custom_title)).getMenuBt().performClick();
        // Pressing save with 7 characters puts the length error on the field.
        assertEquals(screen.getString(R.string.wifi_set_pw_length_fail), password.getError().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.showPw).getVisibility());
        // No request reached the user-account endpoint, so the rejected form never got to the
        // router.
        assertFalse(router.requests.stream().anyMatch(r -> r.startsWith("POST /api/system/useraccount")));
    }

    @Test
    public void aRefusedSaveRollsTheLoginPasswordBack() throws Exception {
        Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), WifiSettingActivity.class));
        // 30 characters are allowed here, but the 5 GHz name gets "_5G" and passes the router's 32
        ((EditText) screen.findViewById(R.id.wifi_name)).setText("A-very-long-home-network-name-");
        ((EditText) screen.findViewById(R.id.password)).setText("Newpass#456");
        save(screen);
        // The expected toast joins the general failure string and the name failure string, each
        // followed by a space.
        String error = screen.getString(R.string.wifi_set_fail) + " " + screen.getString(R.string.wifi_set_ssidfail) + " ";
        TestHost.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));

        // The router account, band 0's name and the device's origPasswod all keep the values
        // connect left.
        assertEquals("admin", router.get("account").getAsJsonObject().get("Password").getAsString());
        assertEquals("HomeWiFi", band(0).get("WifiSsid").getAsString());
        assertEquals("admin", DeviceManager.getInstance().getBindDevice().origPasswod);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void firstRunSavesAnOpenNetworkWhenThePasswordIsSwitchedOff() throws Exception {
        // as Diagnose opens it in the channel guide; the Next button saves
        Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), WifiSettingActivity.class)
                .putExtra("ISFRIST", true).putExtra("is_channel_guide", true));
        // The switch is flipped with a raw down/up touch pair at (1,1) inside it, and the password
        // layout hides once it is off.
        View toggle = screen.findViewById(R.id.switchbutton);
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.GONE, screen.findViewById(R.id.passwordlayout).getVisibility());
        // With ISFRIST and is_channel_guide set, wifi_next starts the save and the dialog's OK
        // confirms it.
        screen.findViewById(R.id.wifi_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        settle(screen::isFinishing);

        Intent next = shadowOf(screen).getNextStartedActivity();
        // Finishing starts DiagnoseActivity with settingwifi_key set to 1.
        assertEquals(DiagnoseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("settingwifi_key", 0));
        // BeaconType None on both bands makes the network open.
        assertEquals("None", band(0).get("BeaconType").getAsString());
        assertEquals("None", band(1).get("BeaconType").getAsString());
        // an open network leaves the login password as it was
        assertEquals("admin", router.get("/api/system/wanguiderules").getAsJsonObject().get("upassword").getAsString());
        assertEquals("admin", router.get("account").getAsJsonObject().get("Password").getAsString());
        WifiManager wifi = (WifiManager) screen.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The phone rejoins through a saved configuration. Its SSID is wrapped in quotes, as
        // WifiConfiguration stores it, and its key management is NONE for the open network.
        WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"HomeWiFi\"", joined.SSID);
        assertTrue(joined.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
    }
}
