/*
 * Tests the router check-up in InspectionActivity. checkUp() runs it until the result list shows;
 * tests first edit the router JSON (firewall level, WAN type, firmware, Wi-Fi key) to choose which
 * items fail. They then check the score text and the rows, and act on them through "Optimize all",
 * a row's own optimize button, or WifiSettingActivity's result. sharing() leads to a share
 * activity whose post reaches the SocialStub, which is started and stopped around each test. Eight
 * title taps open SpeedTestActivity, whose runs and poll limit are checked against logged
 * speedtest requests.
 */
package com.huawei.gateway.inspection;

import static com.huawei.TestHost.router;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.huawei.TestHost;
import com.huawei.gateway.StartTest;
import com.huawei.gateway.setting.WifiSettingActivity;
import com.huawei.gateway.setting.WifiSettingTest;
import com.huawei.rumate.R;
import com.huawei.stubs.SocialStub;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home's module 5: the router check-up, its fixes, sharing the score, and the hidden speed test. */
@RunWith(RobolectricTestRunner.class)
public class InspectionTest {
    /**
     * Collects every post, with its network, text and image, so the tests can compare them.
     */
    private final SocialStub social = new SocialStub();

    @Before
    public void setUp() throws Exception {
        WifiSettingTest.connect();
        social.start();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
        social.stop();
    }

    /** Opens the check-up as Home does and lets it run to its result. */
    static InspectionActivity checkUp() throws InterruptedException {
        InspectionActivity screen = Robolectric.buildActivity(InspectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InspectionActivity.class)).setup().get();
        TestHost.runUntil(() -> screen.findViewById(R.id.resultList).getVisibility() == View.VISIBLE);
        return screen;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the Model at position i of the result list; rows are reordered after fixes.
     */
    static Model item(InspectionActivity screen, int i) {
        return (Model) ((ListView) screen.findViewById(R.id.resultList)).getAdapter().getItem(i);
    }

    static JsonObject firewall() {
        return router.get("/api/ntwk/firewall").getAsJsonObject();
    }

    @Test
    public void scoresTheRouterAndTurnsTheFirewallOn() throws Exception {
        InspectionActivity screen = checkUp();
        // new firmware and the firewall off: each -10 of weight 10 in 65
        assertEquals("70", text(screen, R.id.animation_progress));
        // Fixing the firewall alone lifts 70 to 85, so each of the two failing items costs 15
        // points here.
        assertEquals(5, ((ListView) screen.findViewById(R.id.resultList)).getAdapter().getCount());
        assertEquals("New firmware is available", item(screen, 0).getBad_string());
        assertEquals("The firewall is off", item(screen, 1).getBad_string());
        assertEquals("400GB free of 500GB", item(screen, 4).getOk_string());

        // The button reads "Optimize all" while fixable items exist; tapping it fixes what the app
        // can.
        assertEquals("Optimize all", text(screen, R.id.insperct_cancal));
        screen.findViewById(R.id.insperct_cancal).performClick();
        TestHost.runUntil(() -> "85".equals(text(screen, R.id.animation_progress)));
        // The fix sets the firewall to Low and turns SynFlooding on.
        assertEquals("Low", firewall().get("CurrentLevel").getAsString());
        assertTrue(firewall().get("SynFlooding").getAsBoolean());
        assertEquals("1 optimized, 1 left to fix by hand", text(screen, R.id.insperct_in_optimize_text));  // the firmware is the user's
    }

    @Test
    public void optimizingReconnectsTheInternet() throws Exception {
        JsonObject wan = router.get("/api/ntwk/wan").getAsJsonArray().get(0).getAsJsonObject();
        wan.addProperty("ConnectionType", "PPP_Routed");  // on the DHCP line: no internet
        // The firewall is already fine and the firmware entry is gone, so the internet check is
        // the only fix.
        firewall().addProperty("CurrentLevel", "Low");
        router.remove("firmware");
        InspectionActivity screen = checkUp();
        assertEquals("The router is not connected to the Internet", item(screen, 0).getBad_string());
        assertEquals("63", text(screen, R.id.animation_progress));  // and the firmware can't be checked

        screen.findViewById(R.id.insperct_cancal).performClick();
        TestHost.runUntil(() -> "100".equals(text(screen, R.id.animation_progress)));
        // Optimizing switches the WAN to IP_Routed, which brings the score to 100.
        assertEquals("IP_Routed", wan.get("ConnectionType").getAsString());
    }

    @Test
    public void theFirmwareUpdateFinishesAndTheRouterIsLoggedInAgain() throws Exception {
        // Only the firmware item fails, which gives 85.
        firewall().addProperty("CurrentLevel", "Low");
        InspectionActivity screen = checkUp();
        assertEquals("85", text(screen, R.id.animation_progress));
        ListAdapter rows = ((ListView) screen.findViewById(R.id.resultList)).getAdapter();
        // Renders row 0 to reach its optimize button; the dialog's OK starts the update.
        rows.getView(0, null, screen.findViewById(R.id.resultList)).findViewById(R.id.buttonOptimize).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();

        TestHost.runUntil(() -> "100".equals(text(screen, R.id.animation_progress)));
        // The update leaves a new SoftwareVersion, closes the progress dialog and moves the
        // firmware item to row 1 as OK.
        assertEquals("1.0.0.12", router.get("/api/system/deviceinfo").getAsJsonObject().get("SoftwareVersion").getAsString());
        assertFalse(screen.rMultiDialog.isShowing());
        assertEquals("The firmware is up to date", item(screen, 1).getOk_string());
        // at half the reboot time (60 s) the phone rejoins the Wi-Fi and logs in anew
        TestHost.advance(Duration.ofSeconds(30));
        // The check passes once the second user_login POST is logged and the last dialog is
        // closed.
        WifiSettingTest.settle(() -> router.requests.stream().filter(r -> r.startsWith("POST /api/system/user_login")).count() == 2
                && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen.isEnableHandleWifiDis());
    }

    @Test
    public void aWeakWifiPasswordIsChangedInWifiSettings() throws Exception {
        // A weak key in the first WlanBasic entry makes the password check fail.
        router.get("/api/ntwk/WlanBasic").getAsJsonArray().get(0).getAsJsonObject().addProperty("WpaPreSharedKey", "12345678");
        firewall().addProperty("CurrentLevel", "Low");
        router.remove("firmware");
        InspectionActivity screen = checkUp();
        assertEquals("The Wi-Fi password is weak", item(screen, 0).getBad_string());
        ListAdapter rows = ((ListView) screen.findViewById(R.id.resultList)).getAdapter();
        rows.getView(0, null, screen.findViewById(R.id.resultList)).findViewById(R.id.buttonOptimize).performClick();

        // The row's optimize action opens WifiSettingActivity; its result carries the new key in
        // "newpassword".
        Intent change = shadowOf(screen).getNextStartedActivity();
        assertEquals(WifiSettingActivity.class.getName(), change.getComponent().getClassName());
        shadowOf(screen).receiveResult(change, Activity.RESULT_OK, new Intent().putExtra("newpassword", "Kx9#mQ2!vLp7"));
        // The password item now counts as strong at row 3, and the score reaches 100.
        assertEquals("The Wi-Fi password is strong", item(screen, 3).getOk_string());
        assertEquals("100", text(screen, R.id.animation_progress));
    }

    /** The check-up with nothing to fix, its share dialog open. */
    static InspectionActivity sharing() throws InterruptedException {
        firewall().addProperty("CurrentLevel", "Low");
        router.remove("firmware");
        InspectionActivity screen = checkUp();
        // With nothing to fix, the same button opens the share dialog.
        screen.findViewById(R.id.insperct_cancal).performClick();
        return screen;
    }

    @Test
    public void sharesTheScoreThroughTheSharingSdk() throws Exception {
        InspectionActivity screen = sharing();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.sharedGrid);
        grid.performItemClick(null, 2, 2);  // WeChat, whose client is not installed
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 0, 0);  // Sina Weibo

        Activity share = StartTest.next(screen);
        // "image" is the screenshot's file path; its bytes are read now because the file is
        // deleted after posting.
        String shot = share.getIntent().getStringExtra("image");
        byte[] image = Files.readAllBytes(new File(shot).toPath());
        assertTrue(image.length > 0);
        assertEquals("My router scored 100 points in its check-up.", text(share, R.id.sharedContent));
        // 44 is the length of the default text.
        assertEquals("44 characters", text(share, R.id.leftCount));
        ((TextView) share.findViewById(R.id.sharedContent)).append(" Beat that!");
        share.findViewById(R.id.post_btn).performClick();
        // The share screen finishes and deletes the screenshot file.
        TestHost.waitFor(() -> share.isFinishing() && !new File(shot).exists());
        assertEquals("Shared to Sina Weibo", ShadowToast.getTextOfLatestToast());
        assertEquals("SinaWeibo", social.posts.get(0).network);
        assertEquals("My router scored 100 points in its check-up. Beat that!", social.posts.get(0).text);
        // The stub received exactly the screenshot's bytes.
        assertArrayEquals(image, social.posts.get(0).image);
    }

    @Test
    public void aPostTheNetworkRefusesReportsTheFailure() throws Exception {
        InspectionActivity screen = sharing();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.sharedGrid)).performItemClick(null, 0, 0);
        Activity share = StartTest.next(screen);
        ((TextView) share.findViewById(R.id.sharedContent)).setText("");  // a post needs a text
        share.findViewById(R.id.post_btn).performClick();
        TestHost.waitFor(share::isFinishing);
        // The toast names the failure, and no post reached the stub.
        assertEquals("Sharing failed IOException", ShadowToast.getTextOfLatestToast());
        assertTrue(social.posts.isEmpty());
    }

    @Test
    public void eightQuickTapsOnTheTitleRunTheSpeedTest() throws Exception {
        // 512 is shown as 512Kb/s and 20480 as 20.00Mb/s (20480 / 1024).
        router.get("/api/ntwk/wandetect").getAsJsonObject().addProperty("UpBandwidth", 512);
        router.get("/api/ntwk/wandetect").getAsJsonObject().addProperty("DownBandwidth", 20480);
        InspectionActivity screen = checkUp();
        // Eight title taps in a row start SpeedTestActivity.
        for (int i = 0; i < 8; i++) {
            screen.findViewById(R.id.custom_title).performClick();
        }
        SpeedTestActivity speed = (SpeedTestActivity) StartTest.next(screen);
        TestHost.waitFor(() -> "StartTest".equals(text(speed, R.id.speed_start)));  // its first read
        ((TextView) speed.findViewById(R.id.speed_num)).setText("99999999999");  // too large: starts nothing
        speed.findViewById(R.id.speed_start).performClick();
        // A count that is too large leaves the button clickable and its label unchanged.
        assertTrue(speed.findViewById(R.id.speed_start).isClickable());
        assertEquals("StartTest", text(speed, R.id.speed_start));
        ((TextView) speed.findViewById(R.id.speed_num)).setText("2");
        speed.findViewById(R.id.speed_start).performClick();
        TestHost.runUntil(() -> "StartTest".equals(text(speed, R.id.speed_start)));
        ListAdapter rows = ((ListView) speed.findViewById(R.id.test_list)).getAdapter();
        // A count of 2 gives one result row per run.
        assertEquals(2, rows.getCount());
        for (int i = 0; i < 2; i++) {
            assertEquals("up rate = 512Kb/s  , down rate = 20.00Mb/s", rows.getItem(i));
        }
        // a late read of the first run can end the second before the router has logged its start
        TestHost.waitFor(() -> count("POST /api/ntwk/speedtest 200") >= 2);
        assertEquals(2, count("POST /api/ntwk/speedtest 200"));
    }

    @Test
    public void aSpeedTestWhoseReadsFailEndsAtThePollLimit() throws Exception {
        SpeedTestActivity speed = Robolectric.buildActivity(SpeedTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpeedTestActivity.class)).setup().get();
        TestHost.waitFor(() -> "StartTest".equals(text(speed, R.id.speed_start)));
        ((TextView) speed.findViewById(R.id.speed_num)).setText("1");
        speed.findViewById(R.id.speed_start).performClick();
        // The run has started polling before the route is removed, so every later read fails.
        TestHost.waitFor(() -> speed.mPollingTask != null);
        router.remove("/api/ntwk/speedtest");  // from now on every read fails

        // i runs from 0 to 120, so the clock moves 121 seconds, one past the 120 polls.
        for (int i = 0; i <= 120; i++) {
            TestHost.advance(Duration.ofSeconds(1));  // the code's 120 polls of a second
        }
        assertEquals("test fail", ((ListView) speed.findViewById(R.id.test_list)).getAdapter().getItem(0));
        assertEquals("StartTest", text(speed, R.id.speed_start));
        // The sleep and idle give any extra poll a chance to appear before the exact count is
        // checked.
        TestHost.waitFor(() -> failedReads() >= 120);
        Thread.sleep(500);
        TestHost.idle();
        assertEquals(120, failedReads());  // no retries after the limit
    }

    static long count(String request) {
        // Counts exact matches, including the status, over a copy of router.requests rather than
        // the list itself.
        return new ArrayList<String>(router.requests).stream().filter(request::equals).count();
    }

    static long failedReads() {
        return count("GET /api/ntwk/speedtest 404");
    }
}
