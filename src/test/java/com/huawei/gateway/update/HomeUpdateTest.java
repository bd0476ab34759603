/*
 * Runs the update flows from the home screen against the update server that AppUpdateTest.serverUp
 * starts, using AppUpdateTest's helpers and its shared server object. One test confirms the dialog
 * DialogCreater holds for home and expects the new-version dialog. The other clicks the memo entry
 * on home's bottom pager three times: first with the server down, then with a wrong checksum, then
 * normally. After that it checks the saved file, the installer intent, the server's request log
 * and the download notification.
 */
package com.huawei.gateway.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.huawei.TestHost;
import com.huawei.gateway.home.HomeActivityNew;
import com.huawei.gateway.home.HomeTest;
import com.huawei.gateway.update.util.DialogCreater;
import com.huawei.rumate.R;
import com.huawei.stubs.UpdateServerStub;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home's update jobs: the app's check at start, and the memo-app module fetching the absent memo app. */
@RunWith(RobolectricTestRunner.class)
public class HomeUpdateTest {
    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        AppUpdateTest.serverUp();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    @Test
    public void homeOffersTheNewVersionAtStart() throws Exception {
        HomeActivityNew home = HomeTest.loggedIn();
        // Pressing OK on the dialog DialogCreater holds for home is followed by a dialog that has
        // a version label.
        DialogCreater.GateWayDialog.getDialog(home).findViewById(R.id.button_ok).performClick();
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.update_version_label) != null);
        // The dialog shows version 1.1 and a size of "0 M ".
        assertEquals(home.getString(R.string.update_dialog_newVersion, "1.1", "0 M "),
                AppUpdateTest.text(ShadowDialog.getLatestDialog(), R.id.update_version_label));
    }

    @Test
    public void theMemoModuleDownloadsTheAppAndHandsItToTheInstaller() throws Exception {
        HomeActivityNew home = HomeTest.loggedIn();
        // The pager's view tagged 2 is the entry this test clicks to fetch the memo app.
        View memo = ((ViewPager) home.findViewById(R.id.home_fragment_bottom_viewPager)).findViewWithTag(2);
        // the update server down: the download failed
        AppUpdateTest.server.down = true;
        memo.performClick();
        String failed = home.getString(R.string.firm_update_download_failed);
        TestHost.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        AppUpdateTest.server.down = false;
        // a file that is not the one the file list names is not installed
        JsonObject entry = AppUpdateTest.server.entry("com.huawei.mytimeapp");
        entry.addProperty("md5", "0123456789abcdef0123456789abcdef");
        // Resetting the toasts means the wait below can only match a toast from the second click,
        // not one left from the first failure.
        ShadowToast.reset();
        memo.performClick();
        TestHost.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // With the checksum gone from the entry, the third click downloads and installs.
        entry.remove("md5");
        memo.performClick();
        File apk = new File(home.getFilesDir(), entry.get("file").getAsString());
        // The installer intent points at the file saved under filesDir with the entry's name, and
        // its bytes equal what the server serves for that entry.
        assertEquals(Uri.fromFile(apk), AppUpdateTest.installer(home).getData());
        assertArrayEquals(UpdateServerStub.apk(entry), Files.readAllBytes(apk.toPath()));
        assertTrue(AppUpdateTest.server.requests.contains("POST /RuMate/v2/check.action 200"));
        // The bytes=0- range shows the download started from the first byte.
        assertTrue(AppUpdateTest.server.requests.contains("GET /MemoBox/v2/f10001/full/" + apk.getName() + " bytes=0- 200"));
        // the progress notification ends saying the download is done
        String finished = home.getString(R.string.update_down_finsh);
        TestHost.waitFor(() -> finished.equals(doneText(home)));
    }

    static String doneText(HomeActivityNew home) {
        // Notification 11 carries the download text. Its RemoteViews are inflated to read that
        // text, and the helper gives null while no notification is posted.
        Notification bar = shadowOf(home.getSystemService(NotificationManager.class)).getNotification(11);
        return bar == null ? null
                : ((TextView) bar.contentView.apply(home, null).findViewById(R.id.update_done_text)).getText().toString();
    }
}
