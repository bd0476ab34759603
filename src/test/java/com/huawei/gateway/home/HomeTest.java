/*
 * Drives the app from launch to the home screen under Robolectric against the router reached
 * through TestHost.router, whose JSON answers tests edit before starting and whose request log
 * (entries such as "POST /api/... 200") they count. The static helpers are shared with other tests
 * in the package. start walks the guide and companion pages, loggedIn waits until DeviceManager's
 * bound device reports a login, and until advances the fake clock so that polls run. The tests
 * cover login, the drawer's device list, dashboard figures, module navigation, the back key and
 * Wi-Fi changes. TestHost.setUp must run before any helper.
 */
package com.huawei.gateway.home;

import static com.huawei.TestHost.router;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.huawei.TestHost;
import com.huawei.atp.device.DeviceManager;
import com.huawei.gateway.StartTest;
import com.huawei.gateway.app.AppManagerActivity;
import com.huawei.gateway.hosts.HostInfoActivity;
import com.huawei.gateway.inspection.InspectionActivity;
import com.huawei.gateway.parent.ParentControlActivity;
import com.huawei.gateway.setting.DiagnoseActivity;
import com.huawei.gateway.setting.GuestnetworkActivity;
import com.huawei.gateway.setting.InternetSettingActivity;
import com.huawei.gateway.setting.SettingActivity;
import com.huawei.gateway.setting.WifiSettingActivity;
import com.huawei.gateway.storage.StorageManagerActivity;
import com.huawei.gateway.thunder.ThunderActivity;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.gateway.ui.view.DeviceTextImageButton;
import com.huawei.gateway.ui.view.ModuleView;
import com.huawei.library.pulltorefresh.PullToRefreshListView;
import com.huawei.rumate.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Home, from the app's start against the router stand-in: login, drawer, dashboard, modules. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /** From the launcher through the guide and companion pages to home, which then searches. */
    static HomeActivityNew start() throws Exception {
        Activity guide = StartTest.launch();
        // When the guide has already finished by itself, the swipe and tap are skipped and the
        // next activity is taken straight from it.
        if (!guide.isFinishing()) {
            ((ViewPager) guide.findViewById(R.id.pager)).setCurrentItem(2);
            TestHost.idle();
            guide.findViewById(R.id.enter_rumate).performClick();
        }
        Activity hilink = StartTest.next(guide);
        // Skipping the companion page leads to home.
        hilink.findViewById(R.id.skip_hilink).performClick();
        HomeActivityNew home = (HomeActivityNew) StartTest.next(hilink);
        // Advances the fake clock by one second so that home's delayed search for the router gets
        // to run.
        TestHost.advance(Duration.ofSeconds(1));
        return home;
    }

    public static HomeActivityNew loggedIn() throws Exception {
        HomeActivityNew home = start();
        // Login happens asynchronously after the search, so the test waits on the bound device's
        // flag.
        TestHost.waitFor(HomeTest::hasLogin);
        return home;
    }

    static boolean hasLogin() {
        // Before any device is bound, getBindDevice is null, hence the null check before the login
        // flag.
        return DeviceManager.getInstance().getBindDevice() != null
                && DeviceManager.getInstance().getBindDevice().isHasLogin();
    }

    /** Lets the clock run (polls, heartbeats) until the condition holds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 500 ms of fake time, 100 seconds in all, each with a 20 ms real
        // pause so background threads can answer; the final assertion fails the test if the
        // condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            TestHost.advance(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static View content(Activity home) {
        // Child 1 is the home content; the drawer has its own custom_title, which is why title()
        // looks only inside the content.
        return ((SlidingMenu) home.findViewById(R.id.slidingmenu)).getChildAt(1);
    }

    static CustomTitle title(Activity home) {
        return (CustomTitle) content(home).findViewById(R.id.custom_title);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The activity the last action started (and forgets those before). */
    static Intent started(Activity from) {
        Intent last = null;
        // Reads until the queue is empty and keeps the last intent, so later calls see only newer
        // starts; returns null when nothing was started.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            last = i;
        }
        return last;
    }

    static void assertStarted(Activity from, Class<?> type) {
        Intent intent = started(from);
        // The simple class name is the failure message, so a missing start names the expected
        // screen.
        assertNotNull(type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    static long count(String request) {
        // Log entries begin with the method and path followed by the status, so a prefix ending in
        // " 200" counts only successful calls.
        return router.requests.stream().filter(r -> r.startsWith(request)).count();
    }

    @Test
    public void routerWithAnotherPasswordAsksForItThenLaterStartsUseTheStoredOne() throws Exception {
        // A password the app does not know, together with FirstLogin set to 1, keeps the app from
        // logging in by itself, so home opens the drawer and waits for the user.
        router.get("account").getAsJsonObject().addProperty("Password", "secret");
        router.get("/api/system/useraccount").getAsJsonArray().get(0).getAsJsonObject().addProperty("FirstLogin", 1);
        HomeActivityNew home = start();
        TestHost.waitFor(() -> ((SlidingMenu) home.findViewById(R.id.slidingmenu)).isMenuShowing());
        // No login may be posted before the user acts.
        assertEquals(0, count("POST /api/system/user_login"));
        tapRouter(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.local_login_need_enter_pw).getVisibility());
        ((EditText) home.findViewById(R.id.device_pw)).setText("secret");
        home.findViewById(R.id.login).performClick();
        TestHost.waitFor(HomeTest::hasLogin);
        assertEquals(View.GONE, home.findViewById(R.id.local_login_need_enter_pw).getVisibility());

        // the app again: home finds the router and logs in with the password it stored
        router.requests.clear();
        HomeActivityNew again = start();
        // Exactly one successful login, made with the password stored during the first run.
        TestHost.waitFor(() -> count("POST /api/system/user_login 200") == 1 && hasLogin());
        assertEquals(View.GONE, again.findViewById(R.id.local_login_need_enter_pw).getVisibility());
    }

    /** Rows of the drawer's device list. */
    static int rows(Activity home) {
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.listDevice_remount)).getRefreshableView();
        // The pull-to-refresh list counts its header and footer rows too, so those are subtracted.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The router's row as the drawer shows it. */
    static View row(Activity home) {
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.listDevice_remount)).getRefreshableView();
        // Idling first lets the adapter lay out its rows before getChildAt is read.
        TestHost.idle();
        // The first child after the headers is the router's row, the only device listed here.
        return list.getChildAt(list.getHeaderViewsCount());
    }

    static void tapRouter(Activity home) {
        row(home).findViewById(R.id.device_text).performClick();
    }

    @Test
    public void passwordPanelRefusesEmptyAndNamesWrongPasswords() throws Exception {
        router.get("account").getAsJsonObject().addProperty("Password", "secret");
        router.get("/api/system/useraccount").getAsJsonArray().get(0).getAsJsonObject().addProperty("FirstLogin", 1);
        HomeActivityNew home = start();
        TestHost.waitFor(() -> ((SlidingMenu) home.findViewById(R.id.slidingmenu)).isMenuShowing());
        tapRouter(home);
        // An empty password is refused locally with a toast and no request.
        home.findViewById(R.id.login).performClick();
        assertEquals(home.getString(R.string.login_wrong), ShadowToast.getTextOfLatestToast());
        // Two wrong tries give the wrong-password message and the third gives the three-times
        // message; each is read after its own click.
        String[] expected = {home.getString(R.string.login_err_usrpass_err), home.getString(R.string.login_err_usrpass_err),
            home.getString(R.string.login_err_three_time)};
        for (String message : expected) {
            // Recording the count before the click lets the wait below see this attempt's toast
            // rather than an earlier one.
            int shown = ShadowToast.shownToastCount();
            ((EditText) home.findViewById(R.id.device_pw)).setText("wrong");
            home.findViewById(R.id.login).performClick();
            TestHost.waitFor(() -> ShadowToast.shownToastCount() > shown);  // this attempt's own answer
            assertEquals(message, ShadowToast.getTextOfLatestToast());
        }
        assertFalse(hasLogin());
    }

    @Test
    public void drawerListsTheRouterAndRefreshesAndLogsIntoATappedRow() throws Exception {
        HomeActivityNew home = loggedIn();
        title(home).getBackBt().performClick();
        SlidingMenu menu = (SlidingMenu) home.findViewById(R.id.slidingmenu);
        assertTrue(menu.isMenuShowing());
        PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.listDevice_remount);
        View row = row(home);
        assertEquals("Home Router", ((TextView) row.findViewById(R.id.device_text)).getText().toString());
        // A router found on the local network shows the local tip in its status text.
        assertEquals(home.getString(R.string.device_local_tips), ((TextView) row.findViewById(R.id.on_off)).getText().toString());

        router.requests.clear();
        // Refreshing queries the account again and drops the current login; tapping the row then
        // logs in again and closes the drawer.
        pull.setRefreshing();
        TestHost.waitFor(() -> count("GET /api/system/useraccount") > 0 && !pull.isRefreshing());
        assertFalse(hasLogin());
        tapRouter(home);
        TestHost.waitFor(HomeTest::hasLogin);
        assertFalse(menu.isMenuShowing());
    }

    @Test
    public void dashboardShowsOnlineDevicesRateAndMemoryThroughThePipe() throws Exception {
        HomeActivityNew home = loggedIn();
        // The dashboard's rate, unit, maximum rate and memory figures must all come from the
        // router's canned answers.
        until(() -> "2.0".equals(text(home, R.id.downband)));
        assertEquals("Mbps", text(home, R.id.downband_label_btm));
        assertEquals(home.getString(R.string.home_wan_max_rate) + "2.0Mbps", text(home, R.id.max_rate_txt));
        assertEquals(home.getString(R.string.home_memo_used) + "35", text(home, R.id.memory));
        // Takes the last DeviceTextImageButton among the title's children as the online-device
        // badge.
        View badge = null;
        for (int i = 0; i < title(home).getChildCount(); i++) {
            if (title(home).getChildAt(i) instanceof DeviceTextImageButton) {
                badge = title(home).getChildAt(i);
            }
        }
        long online = 0;
        // The expected number of online devices is the count of hosts whose Active flag is true in
        // the router's HostInfo answer, compared with the badge's private field.
        for (JsonElement host : router.get("/api/system/HostInfo").getAsJsonArray()) {
            online += host.getAsJsonObject().get("Active").getAsBoolean() ? 1 : 0;
        }
        assertEquals(online, (int) ReflectionHelpers.getField(badge, "mDeviceNum"));
        List<Double> chart = ReflectionHelpers.getField(home.findViewById(R.id.band_view), "mData");
        assertEquals(256.0, chart.get(56), 0);
        // With the pipe in use, data arrives through at least two pipe posts and the WAN API is
        // never polled on its own.
        assertTrue(count("POST /api/device/pipe 200") >= 2);
        assertEquals(0, count("GET /api/ntwk/wan"));
    }

    @Test
    public void withoutMultiGetTheDashboardPollsEachApi() throws Exception {
        // With this capability entry changed, the dashboard fetches HostInfo and cpuandmem
        // directly and posts nothing to the pipe.
        router.get("/api/system/devcapacity").getAsJsonObject().getAsJsonObject("SoftwareCapability").addProperty("22", 1);
        HomeActivityNew home = loggedIn();
        until(() -> "2.0".equals(text(home, R.id.downband)) && count("GET /api/system/HostInfo 200") > 0);
        assertEquals(home.getString(R.string.home_memo_used) + "35", text(home, R.id.memory));
        assertTrue(count("GET /api/system/cpuandmem 200") > 0);
        assertEquals(0, count("POST /api/device/pipe"));
    }

    @Test
    public void titleButtonsAndModulesOpenTheirScreens() throws Exception {
        HomeActivityNew home = loggedIn();
        // Drains the intents started during login so each assertStarted sees only its own click.
        started(home);
        title(home).getMenuBt().performClick();
        assertStarted(home, SettingActivity.class);
        title(home).findViewById(4).performClick();  // the device-list button (CustomTitle's second menu button)
        assertStarted(home, HostInfoActivity.class);
        ((CustomTitle) home.findViewById(R.id.slidingmenu).findViewById(R.id.custom_title)).getBackBt().performClick();
        assertStarted(home, AboutActivity.class);

        ViewPager pager = (ViewPager) home.findViewById(R.id.home_fragment_bottom_viewPager);
        // Two pages of four modules each, read through modules() in tag order.
        assertEquals(2, pager.getAdapter().getCount());
        // Indexed by module tag; slot 1 is the memo app, which depends on whether it is installed,
        // so it is checked after the loop.
        Class<?>[] screens = {WifiModeActivity.class, null, AppManagerActivity.class, ThunderActivity.class,
            InspectionActivity.class, QosModeActivity.class, ParentControlActivity.class, GuestnetworkActivity.class};
        List<ModuleView> modules = modules(home);
        for (int i = 0; i < 8; i++) {
            if (screens[i] != null) {
                modules.get(i).performClick();
                assertStarted(home, screens[i]);
            }
        }
        // the memo app: launched when installed
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pkg("com.huawei.mytimeapp"));
        modules.get(1).performClick();
        // Once installed, the memo module launches that package instead of another screen.
        assertEquals("com.huawei.mytimeapp", started(home).getComponent().getPackageName());
    }

    /**
     * Builds the minimal package info the shadow package manager needs in order to report a
     * package as installed.
     */
    static android.content.pm.PackageInfo pkg(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    /**
     * Collects the four modules on each pager page and sorts them by their Integer tags, so the
     * list index follows tag order whatever the page order; a tag that is not an Integer fails the
     * cast.
     */
    static List<ModuleView> modules(Activity home) {
        List<ModuleView> all = new java.util.ArrayList<ModuleView>();
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_fragment_bottom_viewPager);
        for (int p = 0; p < pager.getChildCount(); p++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(p);
            for (int id : new int[] {R.id.module_top_one, R.id.module_top_two, R.id.module_bottom_one, R.id.module_bottom_two}) {
                all.add((ModuleView) page.findViewById(id));
            }
        }
        all.sort((a, b) -> Integer.compare((Integer) a.getTag(), (Integer) b.getTag()));
        return all;
    }

    @Test
    public void withoutMControlOnePageOfFourWithWifiSettingsForNoGuestNetwork() throws Exception {
        // With these two capability entries off, home shows a single page of four modules, hides
        // the memory figure, and puts Wi-Fi settings in the fourth slot.
        JsonObject caps = router.get("/api/system/devcapacity").getAsJsonObject().getAsJsonObject("SoftwareCapability");
        caps.addProperty("11", 0);
        caps.addProperty("2", 0);
        HomeActivityNew home = loggedIn();
        started(home);
        List<ModuleView> modules = modules(home);
        assertEquals(4, modules.size());
        assertEquals(View.GONE, home.findViewById(R.id.mem_layout).getVisibility());
        modules.get(3).performClick();
        assertStarted(home, WifiSettingActivity.class);
    }

    @Test
    public void wanDownOffersInternetSettingsAndAnUnformattedDiskOffersStorage() throws Exception {
        // WAN down makes the rate text read not-connected and open internet settings; an
        // unformatted disk makes a popup whose click opens storage with disk_state true.
        router.get("/api/ntwk/wandetect").getAsJsonObject().addProperty("AccessStatus", "Down");
        router.get("/api/app/diskstatus").getAsJsonObject().addProperty("Format", 0);
        HomeActivityNew home = loggedIn();
        started(home);
        until(() -> home.getString(R.string.net_not_connect).equals(text(home, R.id.max_rate_txt)));
        home.findViewById(R.id.max_rate_txt).performClick();
        assertStarted(home, InternetSettingActivity.class);

        // The disk popup is shown asynchronously after login, so the test waits for it before
        // clicking.
        TestHost.waitFor(() -> shadowOf(home.getApplication()).getLatestPopupWindow() != null);
        shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().performClick();
        Intent storage = started(home);
        assertEquals(StorageManagerActivity.class.getName(), storage.getComponent().getClassName());
        assertTrue(storage.getBooleanExtra("disk_state", false));
    }

    @Test
    public void firstLoginToARouterWithoutItsWizardOpensDiagnose() throws Exception {
        // A router reporting no wizard makes the first login open Diagnose with ISFRIST true;
        // reading is_channel_guide with a default of true proves it was sent explicitly as false.
        router.set("IsWizard", new JsonPrimitive(false));
        HomeActivityNew home = loggedIn();
        Intent diagnose = started(home);
        assertEquals(DiagnoseActivity.class.getName(), diagnose.getComponent().getClassName());
        assertTrue(diagnose.getBooleanExtra("ISFRIST", false));
        assertFalse(diagnose.getBooleanExtra("is_channel_guide", true));
    }

    @Test
    public void aRouterNotYetGuidedOpensTheChannelGuide() throws Exception {
        // A router whose guide flag is false makes login open Diagnose with is_channel_guide set.
        router.get("/api/system/guide").getAsJsonObject().addProperty("guide", false);
        HomeActivityNew home = loggedIn();
        Intent diagnose = started(home);
        assertEquals(DiagnoseActivity.class.getName(), diagnose.getComponent().getClassName());
        assertTrue(diagnose.getBooleanExtra("is_channel_guide", false));
    }

    @Test
    public void eightQuickTapsOnTheTitleOpenTheHeartbeatTest() throws Exception {
        HomeActivityNew home = loggedIn();
        started(home);
        // Eight quick taps on the home title open the heartbeat test screen.
        for (int i = 0; i < 8; i++) {
            title(home).performClick();
        }
        Activity test = StartTest.next(home);
        assertTrue(test instanceof RemoteTestActivity);
        router.requests.clear();
        ((EditText) test.findViewById(R.id.editText_num)).setText("");
        test.findViewById(R.id.heart_start).performClick();  // a cleared count starts nothing
        ((EditText) test.findViewById(R.id.editText_num)).setText("3");
        test.findViewById(R.id.heart_start).performClick();
        ListView list = (ListView) test.findViewById(R.id.test_list);
        // A count of 3 makes three heartbeat requests, then shows three result rows, with the
        // total in the first row and the success count and average in the second.
        TestHost.waitFor(() -> list.getAdapter().getCount() == 3
                && String.valueOf(list.getAdapter().getItem(0)).contains("Total Count = 3"));
        assertTrue(String.valueOf(list.getAdapter().getItem(1)).startsWith("success Count = 3; avgSpend = "));
        assertEquals(3, count("GET /api/system/heartbeat 200"));
        // each result is appended to the day's log
        File[] logs = android.os.Environment.getExternalStoragePublicDirectory("/Rumate/Test/").listFiles();
        List<String> lines = Files.readAllLines(logs[0].toPath());
        assertTrue(lines.subList(lines.size() - 3, lines.size()).stream().allMatch(l -> l.contains("Local request ->Success")));
    }

    @Test
    public void backTwiceLogsOutAndCloses() throws Exception {
        HomeActivityNew home = loggedIn();
        // The first back press only shows the exit toast; the second finishes home and logs out
        // once.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.back_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
        TestHost.waitFor(() -> count("POST /api/system/user_logout 200") == 1);
    }

    /** The phone's Wi-Fi goes down or comes back, as the platform tells the app. */
    static void wifi(Activity home, boolean on) {
        // Builds one NetworkInfo, makes it both the active network and the Wi-Fi entry, and
        // broadcasts it, so the app sees the same state whether it reads the extra or asks
        // ConnectivityManager; idle delivers the broadcast.
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, on, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        home.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        TestHost.idle();
    }

    @Test
    public void wifiLostClearsTheListAndWifiBackSearchesAgain() throws Exception {
        BaseActivity.enableWifiStateListener();  // as in a new process (screens of earlier tests may have left it off)
        HomeActivityNew home = loggedIn();
        // Losing Wi-Fi opens the drawer, empties the device list and drops the login.
        wifi(home, false);
        assertTrue(((SlidingMenu) home.findViewById(R.id.slidingmenu)).isMenuShowing());
        assertEquals(0, rows(home));
        assertFalse(hasLogin());

        router.requests.clear();
        wifi(home, true);
        // When Wi-Fi returns, home searches again until the router's row is back and the account
        // has been queried.
        TestHost.waitFor(() -> rows(home) == 1 && count("GET /api/system/useraccount") > 0);
    }
}
