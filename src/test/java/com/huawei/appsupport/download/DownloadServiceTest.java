/*
 * Drives the download service end to end against a loopback file server. The tests cover starting,
 * pausing across a service restart, a read ending on a range boundary, queueing with no listener,
 * cancelling, and recovery after the network drops. Each test sends numbered commands through
 * requestCommand, then waits on the listener's recorded callback names or on task fields, because
 * the work runs off the test thread. setUp starts the server, registers the listener and starts
 * the service; tearDown destroys the service and stops the server.
 */
package com.huawei.appsupport.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.appsupport.AppsTestUtil;
import com.huawei.appsupport.download.provider.ProviderInterface;
import com.huawei.appsupport.download.subtask.SubTaskModel;
import com.huawei.stubs.FileServerStub;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** DownloadService as a host app drives it, against a download stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private static final int SIZE = 3 * 1024 * 1024;
    /**
     * Filled in setUp from a fixed seed, so every run serves the same bytes and the finished file
     * can be compared byte for byte.
     */
    private final byte[] data = new byte[SIZE];
    /**
     * Synchronized because the proxy listener appends from download threads while the test thread
     * polls it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private Application app;
    private FileServerStub files;
    private ServiceController<DownloadService> controller;
    private DownloadTask task;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppsTestUtil.wifiOn(app);
        new Random(17).nextBytes(data);
        // Port 0 lets the server take any free port; task URLs come from files.url, so they follow
        // it.
        files = new FileServerStub().start(0);
        files.put("/helper.apk", data);
        // A small delay per chunk keeps a 3 MiB transfer slow enough for the tests to catch it
        // part way through.
        files.chunkDelayMs = 4;
        // the host's listener: allows every wait, renames the finished file, records the rest
        IDownloadEventListener listener = (IDownloadEventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IDownloadEventListener.class}, (p, m, a) -> {
                    events.add(m.getName());
                    switch (m.getName()) {
                        case "beforeWait":
                            return true;
                        case "processDownloadedTempFile":
                            // Returns null when the rename fails, so the finished file exists only
                            // under task.fileName.
                            File done = new File(((File) a[0]).getParent(), ((DownloadTask) a[1]).fileName);
                            return ((File) a[0]).renameTo(done) ? done : null;
                        case "alreadyDownloaded":
                        case "doInit":
                            return false;
                        default:
                            return null;
                    }
                });
        // The listener is registered before the service starts, so the first start already reports
        // to it.
        DownloadService.init(null, listener, new File(app.getCacheDir(), "sd").getPath());
        startService();
        task = new DownloadTask(app);
        task.resourceId = "C10001";
        task.name = "Router Helper";
        task.fileName = "helper.apk";
        task.url = files.url("/helper.apk");
        task.totalSize = SIZE;
    }

    @After
    public void tearDown() {
        controller.destroy();
        files.stop();
    }

    private void startService() {
        // Creates the service and delivers one start command, which makes it load its task
        // container.
        controller = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
    }

    private DownloadTask queued() {
        return DownloadingTaskContainer.getInstance().getItemByresourceId("C10001");
    }

    @Test
    public void downloadsInRangesPausesAndResumesAfterARestart() throws Exception {
        // Command 1 starts the task, 2 pauses it and 3 cancels it, as the tests below show.
        DownloadService.getCurrent().requestCommand(task, 1);
        // Waiting for a quarter of the file and a second request ensures the ranges were split
        // before the pause.
        AppsTestUtil.waitFor(() -> task.currentSize > SIZE / 4 && files.requests.size() >= 2);
        // The first request asks for the whole file as an open range from byte 0.
        assertEquals("/helper.apk bytes=0-", files.requests.get(0));

        DownloadService.getCurrent().requestCommand(task, 2);
        AppsTestUtil.waitFor(() -> events.contains("onPause"));
        controller.destroy();
        // Read from the database after the service is gone, so it is the size the restart must
        // resume from.
        long atPause = new ProviderInterface(app).getTaskCurrSize("C10001");
        assertTrue(atPause > 0 && atPause < SIZE);

        // a new service finds the paused task in the database and resumes each range where it stopped
        files.requests.clear();
        startService();
        // doAfterDownloadTaskContainerLoaded fires once per service start, so a count of two means
        // the restarted service has loaded the paused task.
        AppsTestUtil.waitFor(() -> Collections.frequency(events, "doAfterDownloadTaskContainerLoaded") == 2);
        assertEquals(2, queued().taskState);
        FileOperate ranges = new FileOperate(Downloader.getSubOperateFile(task));
        List<String> expected = new ArrayList<String>();
        for (SubTaskModel range : ranges.querySubTaskTodo()) {
            // A range whose current position is past its end is finished and must not be requested
            // again.
            if (range.getCurrPos() <= range.getEndPos()) {
                expected.add("/helper.apk bytes=" + range.getCurrPos() + "-");
            }
        }
        ranges.close();
        DownloadService.getCurrent().requestCommand(task, 1);
        AppsTestUtil.waitFor(() -> events.contains("onFinish"));
        assertTrue(files.requests.containsAll(expected) && !expected.isEmpty());
        // No request restarts from 0, so nothing written before the pause is fetched again.
        assertFalse(files.requests.contains("/helper.apk bytes=0-"));
        File done = new File(queued().filePath, "helper.apk");
        assertArrayEquals(data, Files.readAllBytes(done.toPath()));
        assertEquals(3, queued().taskState);
    }

    @Test
    public void aReadThatEndsOnTheRangesLastByteStillWritesThatByte() throws Exception {
        // 4097 bytes come in one piece, so the first 4096-byte read ends on the range's last byte (4096)
        byte[] small = Arrays.copyOf(data, 4097);
        files.put("/small.apk", small);
        task.fileName = "small.apk";
        task.url = files.url("/small.apk");
        task.totalSize = small.length;
        DownloadService.getCurrent().requestCommand(task, 1);
        AppsTestUtil.waitFor(() -> events.contains("onFinish"));
        // Comparing all 4097 bytes checks the byte at index 4096, the one on the range boundary.
        assertArrayEquals(small, Files.readAllBytes(new File(task.filePath, "small.apk").toPath()));
    }

    @Test
    public void withoutAListenerAWaitingTaskStartsWhenARunningOneFinishes() throws Exception {
        // With no listener, events stays empty, so this test waits only on task states.
        DownloadService.init(null, null);  // a host that listens to nothing
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        for (int i = 1; i <= 3; i++) {
            DownloadTask t = new DownloadTask(app);
            t.resourceId = "C2000" + i;
            t.name = "App " + i;
            t.fileName = "app" + i + ".apk";
            t.url = task.url;
            t.totalSize = SIZE;
            tasks.add(t);
            DownloadService.getCurrent().requestCommand(t, 1);
        }
        // two run at once on Wi-Fi: the third waits, and starts when one of them finishes
        AppsTestUtil.waitFor(() -> tasks.get(2).taskState == 5);
        AppsTestUtil.waitFor(() -> tasks.stream().allMatch(t -> t.taskState == 3));
    }

    @Test
    public void cancelRemovesTheTaskAndItsFiles() throws Exception {
        DownloadService.getCurrent().requestCommand(task, 1);
        // The service may hold its own copy of the task, so progress is checked on both.
        AppsTestUtil.waitFor(() -> task.currentSize > 0 || (queued() != null && queued().currentSize > 0));
        DownloadService.getCurrent().requestCommand(task, 3);
        AppsTestUtil.waitFor(() -> events.contains("onCancle"));
        assertNull(queued());
        assertEquals(0, new ProviderInterface(app).queryTaskByUnFinishState().size());
        String dir = task.filePath;
        // Both the temporary .dstmp file and the file named after the resourceId must be gone.
        assertFalse(new File(dir, "helper.apk.dstmp").exists() || new File(dir, "C10001").exists());
    }

    @Test
    public void aLostNetworkStopsTheDownloadAndItsReturnResumesIt() throws Exception {
        DownloadService.getCurrent().requestCommand(task, 1);
        AppsTestUtil.waitFor(() -> task.currentSize > SIZE / 4);
        AppsTestUtil.setNetwork(app, false);
        // 0 makes the server cut connections at once, so the running ranges fail instead of
        // finishing.
        files.cutAfter = 0;
        AppsTestUtil.waitFor(() -> events.contains("onError"));
        // State 4 with error code 4 is what the lost network leaves on the task.
        assertEquals(4, task.taskState);
        assertEquals(4, task.errorCode);

        // -1 lets transfers complete again.
        files.cutAfter = -1;
        AppsTestUtil.wifiOn(app);
        Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(
                ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(connected);  // to the manifest's receivers
        // Runs the receivers queued on the main looper; one of them starts the service.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Delivers the intent that receiver started to the existing service as start id 2, which
        // resumes the task.
        controller.withIntent(org.robolectric.Shadows.shadowOf(app).getNextStartedService()).startCommand(0, 2);
        AppsTestUtil.waitFor(() -> events.contains("onFinish"));
        assertArrayEquals(data, Files.readAllBytes(new File(task.filePath, "helper.apk").toPath()));
    }
}
