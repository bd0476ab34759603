/*
 * Drives the router firmware update end to end, once through the Settings screen and once through
 * the firmware controller directly, against TestHost's router. Each test reads and edits the
 * router's JSON state and its request log. The Settings tests wait on what the screen shows: the
 * new-version marker, the offer dialog, the countdown view and the no-new-version toast. The
 * controller tests instead collect the codes the controller posts to a main-looper handler and
 * check them in order of arrival. setUp leaves every test bound and logged in, and tests that need
 * another router state change it afterwards.
 */
package com.huawei.gateway.update;

import static com.huawei.TestHost.router;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.huawei.TestHost;
import com.huawei.appsupport.AppsTestUtil;
import com.huawei.gateway.setting.SettingActivity;
import com.huawei.gateway.update.control.BaseUpdateController;
import com.huawei.gateway.update.control.FirmwareUpdateController;
import com.huawei.rumate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The router's firmware: Settings' weekly and forced checks and the upgrade the router steps through. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * Every test starts from a host that is set up, then bound, then logged in, in that order.
     */
    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.bind();
        TestHost.login();
    }

    @After
    public void tearDown() {
        // JUnit runs @After methods even when the test throws, so the host is torn down after
        // failures too.
        TestHost.tearDown();
    }

    /**
     * The dialog must contain an R.id.message TextView; otherwise the cast or the getText call
     * fails.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void weeklyCheckMarksTheRowAndForcedCheckUpgradesTheRouter() throws Exception {
        // setup() takes the activity through to resumed, so the work done on opening, such as the
        // silent check, has been started before the wait.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
        // the silent check on opening: the router finds 1.0.0.12 and the row is marked
        TestHost.runUntil(() -> settings.findViewById(R.id.firmware_newversion).getVisibility() == View.VISIBLE);

        // Tapping the update row forces a check. The wait compares the whole formatted offer, with
        // its version and size arguments, so a dialog with other values does not match.
        settings.findViewById(R.id.setup_update).performClick();
        String offer = settings.getString(R.string.firm_update_dialog_message, "1.0.0.12", "3.5");
        TestHost.runUntil(() -> offer.equals(message(ShadowDialog.getLatestDialog())));
        // Accepting the offer starts the upgrade, which the onlineupg entry in the request log
        // confirms below.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();

        // downloading, installing, then the router restarts: the countdown shows
        ShadowWindowManagerImpl windows = Shadow.extract(settings.getWindowManager());
        TestHost.runUntil(() -> windows.getViews().stream().anyMatch(v -> v.findViewById(R.id.message) != null
                && ((TextView) v.findViewById(R.id.message)).getText().toString().matches("[1-6]?[0-9]")));
        // The router's deviceinfo now reports the offered version, so the upgrade took effect on
        // the router side as well as on screen.
        assertEquals("1.0.0.12", router.get("/api/system/deviceinfo").getAsJsonObject().get("SoftwareVersion").getAsString());
        assertTrue(router.requests.contains("POST /api/system/onlineupg 200"));
    }

    /** The firmware controller, which hands its messages' codes to got. */
    private static BaseUpdateController firmware(List<Integer> got) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what);
            }
        };
        return BaseUpdateController.getUpdateController(RuntimeEnvironment.getApplication(),
                BaseUpdateController.FIRMWARE_TAG, handler);
    }

    @Test
    public void aRouterThatCannotReachItsServerAndARefusedUpgradeAreReported() throws Exception {
        List<Integer> got = new ArrayList<Integer>();
        BaseUpdateController firmware = firmware(got);
        // This is the forced check, with a null second argument; the wait that follows does not
        // run the main looper.
        firmware.checkNewVersion(true, null);
        TestHost.waitFor(() -> router.requests.contains("POST /api/system/onlineupg 200"));
        // Once the router has accepted the onlineupg POST, UpdateState is changed, so the
        // controller's next status read sees the new value. The test expects the first code to be
        // CHECK_UPDATE_NETWORK_ERROR.
        router.get("/api/system/onlinestate").getAsJsonObject().addProperty("UpdateState", 0x16);
        TestHost.runUntil(() -> !got.isEmpty());
        assertEquals(FirmwareUpdateController.CHECK_UPDATE_NETWORK_ERROR, (int) got.remove(0));

        router.remove("firmware");  // nothing to upgrade to: the router refuses
        // With no firmware entry the router refuses the upgrade, and the next code must be
        // UPDATE_VERSION_FAILED.
        firmware.updateNewVersion();
        TestHost.runUntil(() -> !got.isEmpty());
        assertEquals(FirmwareUpdateController.UPDATE_VERSION_FAILED, (int) got.remove(0));
    }

    @Test
    public void anUpgradeWhoseStatusReadsFailAfterAFinishedOneIsReportedFailed() throws Exception {
        List<Integer> got = new ArrayList<Integer>();
        BaseUpdateController firmware = firmware(got);
        firmware.updateNewVersion();  // downloads to 100% and installs
        // Waits for the success code among any earlier codes; got is cleared afterwards, so the
        // second upgrade's first code is read on its own.
        TestHost.runUntil(() -> got.contains(FirmwareUpdateController.UPDATE_VERSION_SUCCESS));

        // A newer image is set so that the router has something to upgrade to a second time.
        JsonObject next = new JsonObject();
        next.addProperty("Version", "1.0.0.13");
        next.addProperty("ImageSize", 3670016);
        router.set("firmware", next);
        got.clear();
        firmware.updateNewVersion();
        // the router takes the upgrade, then drops the login before the first status read: the main
        // looper is not run until then (AppsTestUtil.waitFor), so that read has not been sent yet
        AppsTestUtil.waitFor(() -> Collections.frequency(router.requests, "POST /api/system/onlineupg 200") == 2);
        // With the sessions expired the status read fails, and the controller reports
        // UPDATE_VERSION_FAILED even though the previous upgrade finished.
        router.expireSessions();
        TestHost.runUntil(() -> !got.isEmpty());
        assertEquals(FirmwareUpdateController.UPDATE_VERSION_FAILED, (int) got.remove(0));
    }

    @Test
    public void noNewFirmwareSaysSoAndTheWeeklyCheckWaitsAWeek() throws Exception {
        // Without a firmware entry the router has no newer version, so the forced check ends in a
        // toast and the row's new-version marker stays GONE.
        router.remove("firmware");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
        settings.findViewById(R.id.setup_update).performClick();
        TestHost.runUntil(() -> settings.getString(R.string.update_no_new_version).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, settings.findViewById(R.id.firmware_newversion).getVisibility());
        // the silent check ran when Settings opened; within a week it is not run again
        assertFalse(BaseUpdateController.getUpdateController(settings, 1, null).enableCheckVersion());
    }
}
