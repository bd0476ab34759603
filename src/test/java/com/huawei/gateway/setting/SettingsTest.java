/*
 * Each test starts from SettingHost.start and ends with TestHost.tearDown. Tests change the
 * router's JSON replies before logging in or opening a screen, so the screen reads the changed
 * values. They drive the screen through row clicks and dialog confirmations, then poll with
 * TestHost.waitFor because router replies arrive asynchronously. Checks read views, started
 * intents, toasts and dialogs through Robolectric shadows, and read router.requests, a log of
 * lines giving method, path and status.
 */
package com.huawei.gateway.setting;

import static com.huawei.TestHost.router;
import static com.huawei.gateway.setting.SettingHost.click;
import static com.huawei.gateway.setting.SettingHost.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.huawei.TestHost;
import com.huawei.atp.device.DeviceManager;
import com.huawei.cloudservice.CloudAccount;
import com.huawei.gateway.ui.view.SwitchButton;
import com.huawei.gateway.util.Cache;
import com.huawei.gateway.util.PreUtil;
import com.huawei.rumate.R;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen against the router stand-in: its rows, the LED, reboot and exit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void setUp() throws Exception {
        SettingHost.start();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /**
     * A prefix match, so "POST /api/service/reboot.cgi 200" finds that request with that status
     * whatever else its line holds.
     */
    private static boolean asked(String request) {
        return router.requests.stream().anyMatch(r -> r.startsWith(request));
    }

    @Test
    public void rowsOpenTheirScreensAndNoDiskGivesAToast() throws Exception {
        // Changed before login and opening, so the screen's first disk status read already sees
        // Format 2.
        router.get("/api/app/diskstatus").getAsJsonObject().addProperty("Format", 2);
        SettingHost.loggedIn();
        SettingActivity settings = SettingHost.open(SettingActivity.class, new Intent());
        // the screen has heard that there is no disk
        TestHost.waitFor(() -> !(boolean) ReflectionHelpers.getField(settings, "bDiskExisted"));
        // Rows and screens are paired by index: each row must be visible and must start the screen
        // at the same position.
        int[] rows = {R.id.setup_guide, R.id.setup_wifi, R.id.setup_guest, R.id.setup_wps, R.id.setup_about};
        Class<?>[] screens = {InternetSettingActivity.class, WifiSettingActivity.class, GuestnetworkActivity.class,
                WpsActivity.class, AboutBoxActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(View.VISIBLE, settings.findViewById(rows[i]).getVisibility());
            click(settings, rows[i]);
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // start its own click caused.
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        click(settings, R.id.setup_disk_manager);
        // Without a disk, disk manager starts nothing and shows the toast instead.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(settings.getString(R.string.hard_disk_not_exit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutBoxShowsTheRouterAndCountsItsOnlineTime() throws Exception {
        // UpTime is set before login, so the about screen starts its online time from it.
        router.get("/api/system/deviceinfo").getAsJsonObject().addProperty("UpTime", 3599);
        SettingHost.loggedIn();
        ActivityController<AboutBoxActivity> about = Robolectric.buildActivity(AboutBoxActivity.class).setup();
        // Waiting on the outside address first means the device info has arrived before the other
        // fields are read.
        TestHost.waitFor(() -> text(about.get(), R.id.out_address).equals("100.64.0.2"));
        assertEquals("WS331c", text(about.get(), R.id.model_number));
        assertEquals("SN20140001", text(about.get(), R.id.serial_number));
        assertEquals("1.0.0.10", text(about.get(), R.id.firmware_version));
        // Two DNS servers, shown one per line.
        assertEquals("100.64.0.1\n100.64.0.3", text(about.get(), R.id.dns_server));
        String before = text(about.get(), R.id.online_time);
        // The online time must change without any new reply, so the screen counts on its own.
        TestHost.waitFor(() -> !text(about.get(), R.id.online_time).equals(before));
        // Runs the activity through pause, stop and destroy to end the test.
        about.pause().stop().destroy();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void ledSwitchTurnsTheRouterLightsOff() throws Exception {
        SettingHost.loggedIn();
        SettingActivity settings = SettingHost.open(SettingActivity.class, new Intent());
        SwitchButton led = settings.findViewById(R.id.ledSwitch);
        // the router's eco LedEnable means "lights off"
        TestHost.waitFor(led::isCheck);
        click(settings, R.id.ledSwitch);
        TestHost.waitFor(() -> !led.isCheck());
        // Switched off in the app, the router's LedEnable ends up true.
        assertTrue(router.get("/api/system/eco").getAsJsonObject().get("LedEnable").getAsBoolean());
        // a refused change redraws the switch as it was
        router.expireSessions();
        click(settings, R.id.ledSwitch);
        assertTrue(led.isChangeing());
        // Cleared after the click, so wasInvalidated below counts only redraws made while the
        // refused change is undone.
        shadowOf(led).clearWasInvalidated();
        TestHost.waitFor(() -> !led.isChangeing());
        assertFalse(led.isCheck());
        assertTrue(shadowOf(led).wasInvalidated());
    }

    @Test
    public void rebootCountsTheRouterDownThenGoesHome() throws Exception {
        // A 4-second reboot: the dialog names it, the countdown shows 3 after one second, and half
        // time is 2 seconds.
        router.get("/api/system/devcapacity").getAsJsonObject().addProperty("RebootTime", 4);
        SettingHost.loggedIn();
        SettingActivity settings = SettingHost.open(SettingActivity.class, new Intent());
        click(settings, R.id.setup_reboot);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()
                .contains("4 seconds"));
        confirm();
        TestHost.waitFor(() -> asked("POST /api/service/reboot.cgi 200"));
        // The countdown view is on screen once the reboot request has gone out.
        assertTrue(settings.rebootView.isAttachedToWindow());
        TestHost.waitFor(() -> "3".equals(settings.rebootTimeText.getText().toString()));
        // the phone looks for the router again at half time
        TestHost.advance(Duration.ofSeconds(2));
        TestHost.waitFor(settings::isFinishing);
        assertFalse(settings.rebootView.isAttachedToWindow());
        // After the countdown the screen closes, Wi-Fi disconnects are handled again and the
        // router login is forgotten.
        assertTrue(settings.isEnableHandleWifiDis());
        assertFalse(DeviceManager.getInstance().getBindDevice().isHasLogin());
    }

    @Test
    public void rebootedRouterFoundAgainAtHalfTimeKeepsTheScreen() throws Exception {
        // The screen reads 40 when it opens; lowering the value to 5 afterwards only changes how
        // soon the router itself comes back.
        router.get("/api/system/devcapacity").getAsJsonObject().addProperty("RebootTime", 40);
        SettingHost.loggedIn();
        SettingHost.onHomeWifi();
        SettingActivity settings = SettingHost.open(SettingActivity.class, new Intent());
        // the router itself is back in 5 of the 40 s it gives
        router.get("/api/system/devcapacity").getAsJsonObject().addProperty("RebootTime", 5);
        click(settings, R.id.setup_reboot);
        confirm();
        // the phone rejoins the router's Wi-Fi and finds and logs into the router again (~20 s)
        SettingHost.until(() -> !settings.rebootView.isAttachedToWindow(), 35);
        // Finding the router again ends the countdown early and keeps the screen open.
        assertFalse(settings.isFinishing());
        assertTrue(settings.isEnableHandleWifiDis());
        // the reboot forgot the login: the heartbeat's is gone, and the app logged in anew
        List<String> after = router.requests.subList(router.requests.indexOf("POST /api/service/reboot.cgi 200"), router.requests.size());
        assertTrue(after.contains("GET /api/system/heartbeat 404"));
        assertTrue(after.contains("POST /api/system/user_login 200"));
    }

    @Test
    public void exitLogsOutAndGoesHome() throws Exception {
        SettingHost.loggedIn();
        SettingActivity settings = SettingHost.open(SettingActivity.class, new Intent());
        click(settings, R.id.setup_exit);
        confirm();
        TestHost.waitFor(settings::isFinishing);
        assertTrue(asked("POST /api/system/user_logout 200"));
        assertFalse(DeviceManager.getInstance().getBindDevice().isHasLogin());
    }

    @Test
    public void remoteOrUnsupportedRowsHideAndRemoteExitForgetsTheCloudAccount() throws Exception {
        // a router without guest Wi-Fi
        router.get("/api/system/devcapacity").getAsJsonObject().getAsJsonObject("SoftwareCapability").addProperty("2", 0);
        SettingHost.loggedIn();
        // A cloud account is saved first, so the remote exit has one to forget.
        Bundle account = new Bundle();
        account.putString("accountName", "someone@example.com");
        account.putString("userId", "42");
        Cache.getCache().saveAccount(new CloudAccount(account), RuntimeEnvironment.getApplication());
        // Remote mode is set before opening, so the screen lays out its remote form: the guide,
        // account and unsupported guest rows are hidden and the exit is labelled for remote
        // control.
        DeviceManager.switchToRemote();
        SettingActivity settings = SettingHost.open(SettingActivity.class, new Intent());
        assertEquals(View.GONE, settings.findViewById(R.id.setup_guide).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_account_layout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setup_guest).getVisibility());
        assertEquals(settings.getString(R.string.exit_remote_control),
                ((TextView) settings.findViewById(R.id.setup_exit_text)).getText().toString());
        click(settings, R.id.setup_exit);
        confirm();
        // Checked right after confirm without waiting: the remote exit finishes at once and clears
        // the cloud login.
        assertTrue(settings.isFinishing());
        assertFalse(PreUtil.CloudAccountPre.getCloudAccountPreferences(settings).isLogin());
    }
}
