/*
 * Tests the app's own update from SettingActivity against an UpdateServerStub, and provides static
 * helpers that other update tests call. Each test logs in, taps the update row, accepts consent,
 * then waits for the update dialog, a toast or a failure dialog; the server's request log shows
 * what was fetched. The download test pauses the server with its hold latch, cancels halfway, then
 * checks that the next attempt asks only for the rest with a range. It also checks that a whole
 * file is installed again without any GET. server is static, so one instance serves every test and
 * is reset before each one.
 */
package com.huawei.gateway.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.huawei.TestHost;
import com.huawei.gateway.setting.SettingActivity;
import com.huawei.rumate.R;
import com.huawei.stubs.UpdateServerStub;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** The app's own update from Settings' "check for updates" against the update server stand-in (and the helpers the other update tests share). */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * Shared across tests and classes, so changes a test makes to its entries, hold or down must
     * be undone by the reset in serverUp.
     */
    static UpdateServerStub server;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.bind();
        TestHost.login();
        serverUp();
    }

    /** The update server stand-in, started once, back to its data file's catalogue. */
    static void serverUp() throws Exception {
        // The server is started only once, so it never binds twice; reset still runs every time to
        // restore the catalogue.
        if (server == null) {
            server = new UpdateServerStub();
            server.start();
        }
        server.reset();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /**
     * Reads a TextView's text by id from any dialog: update, consent or failure.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps "check for updates" and gives the consent English phones are asked for (the phone's identifier goes to the server). */
    static Dialog consent(SettingActivity settings) {
        settings.findViewById(R.id.about_update).performClick();
        TestHost.idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        // The check is sent only after consent is accepted.
        consent.findViewById(R.id.button_ok).performClick();
        return consent;
    }

    /** The check, up to the update dialog. */
    static Dialog newVersion(SettingActivity settings) throws Exception {
        Dialog consent = consent(settings);
        // The consent dialog can remain the latest until the check answers. The wait therefore
        // needs a different dialog that also has update_detail_tx1, which only the update dialog
        // has.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != consent
                && ShadowDialog.getLatestDialog().findViewById(R.id.update_detail_tx1) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionShowsItsChangeLog() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
        Dialog update = newVersion(settings);
        assertEquals("Finds the router faster\nShows new router firmware", text(update, R.id.update_detail_tx1));
        // update_dialog_newVersion is filled with version "1.1" and the size text "0 M " for the
        // small test file.
        assertEquals(settings.getString(R.string.update_dialog_newVersion, "1.1", "0 M "),
                text(update, R.id.update_version_label));
        assertTrue(server.requests.contains("POST /RuMate/v2/check.action 200"));
    }

    @Test
    public void aCancelledDownloadResumesWithARangeThenInstallsAndIsReused() throws Exception {
        JsonObject entry = server.entry("com.huawei.rumate");
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), entry.get("file").getAsString());
        SharedPreferences info = RuntimeEnvironment.getApplication().getSharedPreferences("updateInfo", 0);
        // The app records how much it has downloaded in updateInfo, under downloadLengthMem plus
        // the file name.
        String length = "downloadLengthMem" + apk.getName();
        // hold is set before the check, so the server stops partway through the file until
        // countDown.
        server.hold = new CountDownLatch(1);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
        newVersion(settings).findViewById(R.id.button_ok).performClick();

        // half the file has come when the progress notification's cancel is tapped
        ShadowNotificationManager notifications = shadowOf(settings.getSystemService(NotificationManager.class));
        // Waits until at least 98304 bytes are recorded and notification 11 is up. That is half of
        // 196608, the bound asserted on the kept file below.
        TestHost.waitFor(() -> info.getLong(length, 0) >= 98304 && notifications.getNotification(11) != null);
        // The notification's RemoteViews are inflated against settings so its cancel control can
        // be clicked like a view.
        View bar = notifications.getNotification(11).contentView.apply(settings, null);
        assertTrue(((TextView) bar.findViewById(R.id.mytext)).getText().toString().contains("%"));
        bar.findViewById(R.id.notify_cancle).performClick();
        TestHost.idle();
        assertNull(notifications.getNotification(11));
        // Releasing the hold lets the server send what it still has. The wait then needs a
        // recorded length past 98304 that equals the file on disk, which fixes the resume point.
        server.hold.countDown();
        TestHost.waitFor(() -> info.getLong(length, 0) > 98304 && apk.length() == info.getLong(length, 0));
        long kept = apk.length();
        // A file shorter than 196608 shows the cancel stopped the download before the end.
        assertTrue(kept < 196608);

        // the next "update now" asks for the rest only, then hands the checked file to the installer
        newVersion(settings).findViewById(R.id.button_ok).performClick();
        Intent install = installer(settings);
        // The resume asks for "bytes=<kept>-" and gets 206, and the finished file matches the
        // server's full APK byte for byte.
        assertTrue(server.requests.contains("GET /RuMate/v2/f2/full/" + apk.getName() + " bytes=" + kept + "- 206"));
        assertArrayEquals(UpdateServerStub.apk(entry), Files.readAllBytes(apk.toPath()));
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // a file already downloaded whole is installed again without a download
        server.requests.clear();
        newVersion(settings).findViewById(R.id.button_ok).performClick();
        assertEquals(Uri.fromFile(apk), installer(settings).getData());
        assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("GET")));
    }

    @Test
    public void noNewerVersionGivesAToastAndAFailedCheckADialog() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
        String latest = settings.getString(R.string.update_no_new_version);
        // the server has nothing newer than version code 1
        server.entry("com.huawei.rumate").addProperty("versionCode", 1);
        consent(settings);
        TestHost.waitFor(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.requests.contains("POST /RuMate/v2/check.action 200"));
        // a newer code whose file list still names this version: nothing to offer either
        server.entry("com.huawei.rumate").addProperty("versionCode", 2);
        server.entry("com.huawei.rumate").addProperty("versionName", "1.0");
        // The earlier toast is cleared, so the wait cannot pass on it.
        ShadowToast.reset();
        consent(settings);
        TestHost.waitFor(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.requests.contains("POST /RuMate/v2/f2/full/filelist.xml 200"));
        // the server is down
        server.down = true;
        consent(settings);
        String failed = settings.getString(R.string.update_check_failed);
        // getShownDialogs plus isShowing finds the failure dialog by its update_check_failed
        // title, whichever dialog is latest.
        TestHost.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(R.id.alertTitle) != null && failed.equals(text(d, R.id.alertTitle))));
    }

    /** The installer the given screen started (ACTION_VIEW of the APK). */
    static Intent installer(Activity from) throws Exception {
        // The lambda cannot assign a local, hence the AtomicReference. Started activities that are
        // not ACTION_VIEW are taken off the queue and skipped.
        AtomicReference<Intent> started = new AtomicReference<Intent>();
        TestHost.waitFor(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                started.set(next);
            }
            return started.get() != null;
        });
        return started.get();
    }
}
