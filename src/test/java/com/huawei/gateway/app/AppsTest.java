/*
 * Tests the router's app manager screen and its app market tab. The data comes from the router
 * state in TestHost.router and from MarketStub. Every test starts bound and logged in to the
 * router, with the market list cleared and IS_SIGN false, so the market signs in again. The
 * helpers open the screen, wait for list counts, read row text through the adapter, tap rows to
 * open an app's dialog, and look up apps in the router's stored app list. The tests cover the
 * installed tab (paging, state, stop, clear data, uninstall, the third-party switch, downloading a
 * phone app) and the market tab (sign-in, paging, detail, install, retry after a refused start).
 */
package com.huawei.gateway.app;

import static com.huawei.TestHost.router;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.huawei.TestHost;
import com.huawei.gateway.GatewyApplication;
import com.huawei.gateway.StartTest;
import com.huawei.gateway.app.task.SplashInitTask;
import com.huawei.rumate.R;
import com.huawei.stubs.FileServerStub;
import com.huawei.stubs.MarketStub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** Home's module 3: the router's apps and the app market, against the router and market stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppsTest {
    /**
     * The shared MarketStub. Tests read its recorded calls, with each call's parameters, and can
     * override its answer to a method.
     */
    private MarketStub market;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.bind();
        TestHost.login();
        market = MarketStub.shared();
        // the market's cache and sign-in live for the app's process
        new AppManager().clearMarketList();
        // With IS_SIGN false, the market tab must sign in again (client.front) instead of reusing
        // an earlier sign-in.
        SplashInitTask.IS_SIGN = false;
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    static ActivityController<AppManagerActivity> open() {
        // setup() takes the activity to resumed, which starts its first router queries. The
        // controller is returned so a test can pause and resume the screen later.
        return Robolectric.buildActivity(AppManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppManagerActivity.class)).setup();
    }

    static ListView installed(AppManagerActivity screen, int rows) throws InterruptedException {
        ListView list = screen.findViewById(R.id.install_app_list);
        // Polls until the list holds exactly that many rows. With 11 apps on the router, the first
        // page shows 10.
        TestHost.runUntil(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    static ListView market(AppManagerActivity screen) throws InterruptedException {
        screen.findViewById(R.id.app_market_tab).performClick();
        ListView list = screen.findViewById(R.id.market_app_list);
        // a page of 20 and the "more" row; then the router's installed ones are marked
        TestHost.waitFor(() -> list.getAdapter().getCount() == 21 && "Installed".equals(row(list, 0, R.id.market_app_state)));
        return list;
    }

    static String row(ListView list, int position, int id) {
        // getView with no recycled view builds a fresh row from the adapter's data, so rows that
        // are off-screen can be read too.
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** An installed app's row: its state is read, then its dialog opens. */
    static Dialog tap(ListView list, int position) throws InterruptedException {
        // The previous dialog is kept so the wait can tell a newly opened dialog from an old one.
        // Requiring app_dialog_start picks the app's own dialog rather than a confirm prompt.
        Dialog before = ShadowDialog.getLatestDialog();
        list.performItemClick(null, position, position);
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.app_dialog_start) != null);
        return ShadowDialog.getLatestDialog();
    }

    static void confirm() {
        // Presses OK on the confirm prompt that the previous click opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
    }

    static String app(String pkg, String field) {
        // Scans the router's stored app list by PackageName. null when the package is absent,
        // which is how the uninstall test checks removal.
        for (JsonElement a : router.get("/api/app/appslist").getAsJsonArray()) {
            if (a.getAsJsonObject().get("PackageName").getAsString().equals(pkg)) {
                return a.getAsJsonObject().get(field).getAsString();
            }
        }
        return null;
    }

    static MarketAppDetailActivity detail(AppManagerActivity screen, ListView list, int position) throws InterruptedException {
        list.performItemClick(null, position, position);
        // Tapping a market row starts the detail activity from the screen; next() builds it.
        MarketAppDetailActivity detail = (MarketAppDetailActivity) StartTest.next(screen);
        TextView description = detail.findViewById(R.id.app_description1);
        // The description is filled by an asynchronous load. Its first text marks the detail as
        // ready to check.
        TestHost.waitFor(() -> description.getText().length() > 0);
        return detail;
    }

    @Test
    public void listsTheInstalledAppsPageByPageWithIconsAndState() throws Exception {
        AppManagerActivity screen = open().get();
        // The count label reports all 11 apps even though only the first page of 10 is listed.
        ListView list = installed(screen, 10);
        assertEquals("11 apps installed on the router", ((TextView) screen.findViewById(R.id.app_installed_count)).getText().toString());
        // scrolled to its end (again when an icon's arrival redraws it from the top): the next page
        TestHost.runUntil(() -> {
            list.setSelection(9);
            return list.getAdapter().getCount() == 11;
        });
        // The 11th app comes from the second page.
        assertEquals("Ad Blocker", row(list, 10, R.id.install_app_name));
        // Row 0 is running and row 1 stopped, which is the state the router reports for them.
        assertEquals("Running", row(list, 0, R.id.install_app_status));
        assertEquals("Stopped", row(list, 1, R.id.install_app_status));
        // Icons are saved under the app's files directory, one file per app, such as
        // icons/adblocker.jpg.
        File icon = new File(GatewyApplication.getInstance().getFilesDir(), "icons/adblocker.jpg");
        TestHost.waitFor(icon::isFile);
        StartTest.screenshot(screen, "app-1-installed");
    }

    @Test
    public void stopsCleansAndUninstallsAnApp() throws Exception {
        AppManagerActivity screen = open().get();
        ListView list = installed(screen, 10);
        // Row 0 is the media server app. It is running, so its dialog offers Stop.
        Dialog media = tap(list, 0);
        assertEquals("Stop", ((TextView) media.findViewById(R.id.app_dialog_start)).getText().toString());
        media.findViewById(R.id.app_dialog_start).performClick();
        confirm();
        TestHost.waitFor(() -> "Stopped".equals(row(list, 0, R.id.install_app_status)));
        // After stopping, the router stores State "0", which matches the row's "Stopped".
        assertEquals("0", app("com.huawei.router.mediaserver", "State"));

        tap(list, 0).findViewById(R.id.app_dialog_clear_data).performClick();
        TestHost.waitFor(() -> "Clear data: done".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing data sets the app's stored Data to "0.0 MB" on the router.
        assertEquals("0.0 MB", app("com.huawei.router.mediaserver", "Data"));

        // the router answers "in progress" until the second result query
        tap(list, 2).findViewById(R.id.app_dialog_uninstall).performClick();
        confirm();
        TestHost.waitFor(() -> "The app was uninstalled".equals(ShadowToast.getTextOfLatestToast()));
        // The uninstalled app is removed from the list, so the app that followed it moves up to
        // row 2.
        TestHost.waitFor(() -> "Parental Timer".equals(row(list, 2, R.id.install_app_name)));
        assertEquals("10 apps installed on the router", ((TextView) screen.findViewById(R.id.app_installed_count)).getText().toString());
        // The uninstalled package is no longer in the router's list, so the lookup finds nothing.
        assertEquals(null, app("com.huawei.router.guestportal", "Name"));
    }

    @Test
    public void theThirdPartySwitchKeepsWhatWasChosen() throws Exception {
        CheckBox allow = open().get().findViewById(R.id.app_allow_third_party);
        TestHost.waitFor(allow::isChecked);  // 0: allowed
        allow.performClick();
        TestHost.waitFor(() -> router.requests.contains("POST /api/app/allow3rdpartapp 200"));
        // Unchecking stores 1 on the router, while the initial 0 showed as checked.
        assertEquals(1, router.get("/api/app/allow3rdpartapp").getAsJsonObject().get("allow3rdpartapp").getAsInt());
        CheckBox again = open().get().findViewById(R.id.app_allow_third_party);
        // Waiting for the second GET makes sure the new screen has read the stored 1 before its
        // box is checked.
        TestHost.waitFor(() -> router.requests.stream().filter("GET /api/app/allow3rdpartapp 200"::equals).count() == 2);
        assertFalse(again.isChecked());
    }

    @Test
    public void theThirdPartySwitchSendsWhenItsStateCouldNotBeRead() throws Exception {
        router.remove("/api/app/allow3rdpartapp");  // its query fails (404); a POST is still taken
        AppManagerActivity screen = open().get();
        installed(screen, 10);  // answered after the query, on the same work thread
        ((CheckBox) screen.findViewById(R.id.app_allow_third_party)).performClick();
        // The switch still sends its POST even though its state could not be read.
        TestHost.waitFor(() -> router.requests.contains("POST /api/app/allow3rdpartapp 200"));
    }

    @Test
    public void signsInListsTheMarketAndInstallsAnApp() throws Exception {
        ActivityController<AppManagerActivity> controller = open();
        AppManagerActivity screen = controller.get();
        ListView list = market(screen);
        // The market signs in with client.front, then reads the shelves, then the shelf's apps, in
        // this order and with no other calls.
        assertEquals(Arrays.asList("client.front", "client.waplinkShelves", "client.waplinkShelvesApps"),
                market.calls.stream().map(c -> c.get("method")).collect(Collectors.toList()));
        assertEquals("150", market.calls.get(0).get("cno"));  // assets/config.properties
        // Row 11 is not on the router, unlike row 0, which the market() helper waits to see marked
        // "Installed".
        assertEquals("Not installed", row(list, 11, R.id.market_app_state));
        list.performItemClick(null, 20, 20);  // more
        // The next page adds one app, so 21 rows become 22 with the "more" row kept last.
        TestHost.waitFor(() -> list.getAdapter().getCount() == 22);
        assertEquals("Sleep Scheduler", row(list, 20, R.id.market_app_name));
        // Row 11 shows its size as "1.05 MB".
        assertEquals("1.05 MB", row(list, 11, R.id.market_app_size));
        StartTest.screenshot(screen, "app-2-market");

        MarketAppDetailActivity detail = detail(screen, list, 11);
        assertEquals("Music Box", ((TextView) detail.findViewById(R.id.market_app_name)).getText().toString());
        assertEquals("Developer:Huawei", ((TextView) detail.findViewById(R.id.app_develper)).getText().toString());
        assertEquals("2014-01-13", ((TextView) detail.findViewById(R.id.market_app_time)).getText().toString());
        assertEquals(2, ((Gallery) detail.findViewById(R.id.app_screenshot_gallery)).getAdapter().getCount());
        StartTest.screenshot(detail, "app-3-detail");
        detail.findViewById(R.id.app_install).performClick();
        // Progress passes "50%" before the detail shows the installed mark.
        TestHost.waitFor(() -> "50%".equals(((TextView) detail.findViewById(R.id.app_progress)).getText().toString()));
        TestHost.waitFor(() -> detail.findViewById(R.id.app_already_install).getVisibility() == View.VISIBLE);
        // The install reached the router, whose app list now holds the package.
        assertEquals("com.huawei.router.musicbox", app("com.huawei.router.musicbox", "PackageName"));

        detail.finish();
        // Pausing and resuming the screen makes it read the router's apps again, so the market row
        // changes to "Installed".
        controller.pause().resume();
        TestHost.waitFor(() -> "Installed".equals(row(list, 11, R.id.market_app_state)));
    }

    @Test
    public void signsInOnTheRetryWhenTheMarketRefusesTheFirstStart() throws Exception {
        // the first client.front is refused; forgetting this handler, the stand-in signs the retry in
        market.on("client.front", p -> {
            try {
                // reset() removes this handler. The retry that follows then gets the stub's normal
                // answer, so exactly one client.front is refused.
                market.reset();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // A non-zero rtnCode is the refusal that makes the app retry the sign-in.
            return "{\"rtnCode\":1}";
        });
        market(open().get());
        // After the retry, the recorded calls are the same three methods as in a sign-in that
        // succeeds at once.
        assertEquals(Arrays.asList("client.front", "client.waplinkShelves", "client.waplinkShelvesApps"),
                market.calls.stream().map(c -> c.get("method")).collect(Collectors.toList()));
    }

    @Test
    public void downloadsAnAppsPhoneAppAndOpensTheInstaller() throws Exception {
        FileServerStub site = new FileServerStub();
        site.put("/apps/MediaServer.apk", "PK-media-server".getBytes(StandardCharsets.UTF_8));
        site.start("127.0.0.7", 80);  // consumer.huawei.com
        try {
            AppManagerActivity screen = open().get();
            tap(installed(screen, 10), 0).findViewById(R.id.app_dialog_phone).performClick();
            // The toast confirms the download request; the file itself is fetched below by the
            // test.
            assertEquals("Downloading the phone app…", ShadowToast.getTextOfLatestToast());

            // the system's download manager fetches the URL into its destination
            ShadowDownloadManager system = shadowOf(screen.getSystemService(DownloadManager.class));
            ShadowDownloadManager.ShadowRequest request = shadowOf(system.getRequest(0));
            // The destination's parent folders may not exist yet, so they are created before the
            // file is written.
            File file = new File(request.getDestination().getPath());
            file.getParentFile().mkdirs();
            // Reads from the requested URL, which the FileServerStub serves, so the file holds the
            // bytes put there.
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.write(file.toPath(), in.readAllBytes());
            }
            // Marked successful before the completion broadcast, so the app finds a finished
            // download.
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            TestHost.idle();

            Intent install = shadowOf(screen).getNextStartedActivity();
            // The installer is opened with the APK MIME type.
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The intent's data points at the downloaded file, whose bytes are the ones the site
            // served.
            assertEquals("PK-media-server", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()),
                    StandardCharsets.UTF_8));

            // a later completion (another download's) does not open this one's installer again
            screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            TestHost.idle();
            // After the first completion, no further activity is started.
            assertNull(shadowOf(screen).getNextStartedActivity());
        } finally {
            site.stop();
        }
    }

    @Test
    public void anInstalledAppsDetailShowsItInstalled() throws Exception {
        AppManagerActivity screen = open().get();
        // Row 0 is marked installed, as the market() helper waits for, so its detail shows the
        // installed mark and hides the install button.
        MarketAppDetailActivity detail = detail(screen, market(screen), 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.app_already_install).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.app_install).getVisibility());
    }

    @Test
    public void aDetailOfAnAppNotInTheListShowsTheError() throws Exception {
        // The package is not in any loaded market list, so the detail cannot find its data and
        // shows the error text instead.
        MarketAppDetailActivity detail = Robolectric.buildActivity(MarketAppDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MarketAppDetailActivity.class)
                        .putExtra("packageName", "com.example.none")).setup().get();
        TestHost.idle();
        assertEquals("Could not get the data. Try again.", ((TextView) detail.findViewById(R.id.empty_wait)).getText().toString());
    }
}
