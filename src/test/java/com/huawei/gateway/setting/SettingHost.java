/*
 * Shared setup and steps for the settings tests. start brings TestHost up and binds the service,
 * and loggedIn discovers the router and logs in the way home does. open, click and until drive a
 * screen by idling or advancing the main looper. Call order matters: start goes in @Before, then
 * loggedIn (and onHomeWifi if needed) runs before open, because screens read the bound, logged-in
 * device as they start. The dialog helpers act on the latest dialog only, so they must follow the
 * click that shows it.
 */
package com.huawei.gateway.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.huawei.TestHost;
import com.huawei.atp.device.Device;
import com.huawei.atp.device.DeviceManager;
import com.huawei.rumate.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/** The state home leaves behind (router found, logged in, saved), and the steps the settings tests share. */
final class SettingHost {
    private SettingHost() {
    }

    /** The stand-ins up with fresh state and the service bound. */
    static void start() throws Exception {
        TestHost.setUp();
        TestHost.bind();
    }

    /** Finds the router stand-in and logs in as home does. */
    static Device loggedIn() throws Exception {
        // discoverDevice answers through a callback, so the list is handed out via an
        // AtomicReference and polled until it is set.
        AtomicReference<List<Device>> found = new AtomicReference<List<Device>>();
        DeviceManager.getInstance().discoverDevice((result, devices) -> found.set(devices));
        TestHost.waitFor(() -> found.get() != null);
        // Takes the first device found; an empty list would throw here.
        Device device = found.get().get(0);
        TestHost.Reply reply = new TestHost.Reply();
        DeviceManager.getInstance().autoLogin(device, reply);
        // Blocks until autoLogin answers, so the save below stores the device's password fields as
        // they are after login.
        reply.await();
        DeviceManager.getInstance().save(device.password, device.origPasswod);
        // After saving password and origPasswod, the device is marked logged in, which is the
        // state the screens expect.
        DeviceManager.getInstance().setDeviceisLogined(device);
        return device;
    }

    /** The phone is on the router's own Wi-Fi (saved), which its scans keep finding. */
    static void onHomeWifi() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWiFi");
        shadowOf(info).setBSSID("00:e0:fc:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeWiFi", "00:e0:fc:00:00:01", "[WPA2-PSK-CCMP]", -40, 2412)));
        WifiConfiguration saved = new WifiConfiguration();
        // WifiConfiguration.SSID holds a plain network name in double quotes, as Android expects.
        saved.SSID = "\"HomeWiFi\"";
        wifi.addNetwork(saved);
    }

    /** Opens a screen with the intent its caller builds and waits until it has bound the service. */
    static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // setClass fills in the component, so callers pass only extras; setup runs create, start
        // and resume, and the idle then flushes posted work.
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
                .setup().get();
        TestHost.idle();
        return activity;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted to the main looper before the
        // caller checks the result.
        TestHost.idle();
    }

    /**
     * Lets the main looper's clock run on (the screens poll the router on it) until the condition
     * holds; fails after the given real seconds.
     */
    static void until(BooleanSupplier condition, int seconds) throws InterruptedException {
        // The deadline uses wall-clock time because the looper clock is simulated and moves only
        // when advanced.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round moves simulated time 500 ms, so a 1.5 s poll fires every third round; the
            // 10 ms sleep gives background threads real time to answer.
            TestHost.advance(Duration.ofMillis(500));
            Thread.sleep(10);
        }
    }

    /** The message of the dialog shown last. */
    static String message() {
        // If no dialog has been shown, or it lacks that view, this ends in a NullPointerException.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    /** Presses the positive button of the dialog shown last. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ok = dialog.findViewById(R.id.button_ok);
        ok.performClick();
        // Idles after the press so the dialog's action has run before the test checks its effect.
        TestHost.idle();
    }
}
