/*
 * Tests ThunderActivity's two button states. Without the assistant installed, the button queues a
 * download through the platform DownloadManager. With a package named THUNDER_PACKAGENAME
 * installed, it launches that app with the router's account. setUp logs in and serves a small APK
 * body from a FileServerStub, which tearDown stops. Robolectric's download manager only records
 * requests, so the test does its work by hand: it fetches the queued URL, writes the file, sets
 * sizes and status, and signals progress and completion the way the screen listens. LegacyRequest
 * lets a download target a public folder that does not exist yet.
 */
package com.huawei.gateway.thunder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.TestHost;
import com.huawei.rumate.R;
import com.huawei.stubs.FileServerStub;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/** Home's module 4: the TV assistant, opened with the router's Thunder account or downloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ThunderTest.LegacyRequest.class)
public class ThunderTest {
    /**
     * The path the screen's download URL ends in; setUp serves the APK bytes under it.
     */
    static final String APK = "/TVAssistant_Android/TVAssistant_hezuo.apk";
    private final FileServerStub host = new FileServerStub();

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.bind();
        TestHost.login();
        host.put(APK, "PK-tv-assistant".getBytes(StandardCharsets.UTF_8));
        host.start("127.0.0.7", 80);  // m.down.sandai.net
    }

    @After
    public void tearDown() {
        host.stop();
        TestHost.tearDown();
    }

    /**
     * The platform keeps the legacy external storage for an app below Q (targetSdk 19): a download
     * may go to any public folder, made on demand (Robolectric's request takes only standard ones).
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String type, String subPath) {
            // The directory is made first, so any type works, not only the standard folders.
            // Returning the real Request keeps the builder calls chaining.
            File dir = Environment.getExternalStoragePublicDirectory(type);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    static ThunderActivity open() {
        return Robolectric.buildActivity(ThunderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ThunderActivity.class)).setup().get();
    }

    @Test
    public void downloadsTheAssistantAndHandsItToTheInstaller() throws Exception {
        ThunderActivity screen = open();
        assertEquals("Download now", ((Button) screen.findViewById(R.id.thunder_button)).getText().toString());
        screen.findViewById(R.id.thunder_button).performClick();

        // the system's download manager: fetches the queued URL into its destination, reporting as it goes
        ShadowDownloadManager system = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
        // Waits for the click's background work to queue exactly one request.
        TestHost.waitFor(() -> system.getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(system.getRequest(0));
        byte[] apk;
        // Reads the bytes from the very URL the screen queued, which the host started in setUp
        // answers.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            apk = in.readAllBytes();
        }
        Files.write(new File(request.getDestination().getPath()).toPath(), apk);
        request.setTotalSize(apk.length);
        // One third of the bytes is shown as 33%. "PK-tv-assistant" is 15 bytes, so 15 / 3 = 5 and
        // 5 of 15 is 33%.
        request.setBytesSoFar(apk.length / 3);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // The screen learns of progress through its observer on
        // ThunderDownloadManager.CONTENT_URI, so the change has to be notified.
        screen.getContentResolver().notifyChange(ThunderDownloadManager.CONTENT_URI, null);
        TestHost.idle();
        assertEquals("33%", ((TextView) screen.findViewById(R.id.status_progress)).getText().toString());
        request.setBytesSoFar(apk.length);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Completion arrives as the ACTION_DOWNLOAD_COMPLETE broadcast, with id 0 for the one
        // queued request.
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        TestHost.idle();

        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent must point at the file written above, so it holds exactly the
        // served bytes.
        assertEquals("PK-tv-assistant", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void opensTheInstalledAssistantWithTheRoutersAccount() throws Exception {
        PackageInfo assistant = new PackageInfo();
        assistant.packageName = ThunderDownloadManager.THUNDER_PACKAGENAME;
        // A package registered under THUNDER_PACKAGENAME turns the button into "Open".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(assistant);
        ThunderActivity screen = open();
        assertEquals("Open", ((Button) screen.findViewById(R.id.thunder_button)).getText().toString());
        screen.findViewById(R.id.thunder_button).performClick();

        TestHost.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.xunlei.tvassistant.loading.LoadingActivity", started.getComponent().getClassName());
        // The router's account travels in the xlboxinfo extra as JSON that holds the activation
        // code.
        assertTrue(started.getStringExtra("xlboxinfo").contains("\"activationcode\":\"AC1234\""));
        File cache = new File(Environment.getExternalStorageDirectory(), ".xlboxinfo");
        // The same code is also written to .xlboxinfo on external storage; the test waits for that
        // file instead of expecting it at once.
        TestHost.waitFor(cache::exists);
        assertTrue(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).contains("AC1234"));
    }
}
