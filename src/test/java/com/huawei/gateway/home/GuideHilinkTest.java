/*
 * Tests the companion-app page reached from the start guide, whose go button reads download when
 * the app is absent and open when it is installed. A local site server started for each test
 * records the request paths it receives and serves a version file and an APK. Free space is set
 * through ShadowStatFs. The download is asynchronous, so tests wait on TestHost until an install
 * intent or a toast appears.
 */
package com.huawei.gateway.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.huawei.TestHost;
import com.huawei.gateway.StartTest;
import com.huawei.rumate.R;
import com.huawei.stubs.CompanionStub;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The companion-app page's "go": open the installed app, else fetch it from its site and install. */
@RunWith(RobolectricTestRunner.class)
public class GuideHilinkTest {
    /**
     * Kept static so that setUp can stop the previous test's server before starting a new one;
     * tearDown leaves it running.
     */
    private static CompanionStub site;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        if (site != null) {
            site.stop();
        }
        site = new CompanionStub();
        site.start();
        // the phone's storage, as the host has it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /**
     * Swipes the guide to its third page (index 2), taps enter and returns the activity that tap
     * started.
     */
    static Activity companionPage() throws Exception {
        Activity guide = StartTest.launch();
        ((ViewPager) guide.findViewById(R.id.pager)).setCurrentItem(2);
        // Lets the page change settle before the enter button is clicked.
        TestHost.idle();
        guide.findViewById(R.id.enter_rumate).performClick();
        return StartTest.next(guide);
    }

    @Test
    public void goDownloadsTheCompanionAppAndHandsItToTheInstaller() throws Exception {
        // The arguments are total, free and available blocks; half the blocks free leaves room for
        // the download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Activity page = companionPage();
        Button go = (Button) page.findViewById(R.id.go_hilink);
        assertEquals(page.getString(R.string.download_hilink), go.getText().toString());
        go.performClick();
        // peek does not consume the intent, so getNextStartedActivity below still reads the same
        // one.
        TestHost.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent carries a file URI; the downloaded file must match the served APK's
        // length.
        File apk = new File(Uri.parse(install.getDataString()).getPath());
        assertEquals(site.apk.length, apk.length());
        // The version information is fetched before the APK, and no other request reaches the
        // site.
        assertEquals(Arrays.asList("/minisite/mobilewifiapp/apk/version-information", "/minisite/mobilewifiapp/apk/HiLink.apk"),
                site.requests);
    }

    @Test
    public void withoutFreeSpaceNothingIsDownloaded() throws Exception {
        // Zero free and available blocks: the page shows the no-space toast and neither downloads
        // nor starts anything.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);
        Activity page = companionPage();
        page.findViewById(R.id.go_hilink).performClick();
        TestHost.waitFor(() -> page.getString(R.string.no_enough_free_space).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void goOpensTheCompanionAppWhenInstalled() throws Exception {
        // Registering the package is enough for the button to read open instead of download.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(HomeTest.pkg("com.huawei.mw"));
        Activity page = companionPage();
        Button go = (Button) page.findViewById(R.id.go_hilink);
        assertEquals(page.getString(R.string.open_hilink), go.getText().toString());
        go.performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals("com.huawei.mw.plugin.guide.activity.GuideActivity", open.getComponent().getClassName());
        // The companion's guide is opened with from_where set to 1001, and the site is never
        // contacted.
        assertEquals(1001, open.getIntExtra("from_where", 0));
        assertTrue(site.requests.isEmpty());
    }
}
