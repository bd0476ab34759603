/*
 * Tests the connected-device list in HostInfoActivity and the per-device HostDetailActivity. setUp
 * logs in, hides offline hosts and opens the list. Helpers read the shown rows (rows, names), the
 * router's HostInfo array (host), the filter lists (filtered) and request counts (count). The
 * tests cover list order, the offline-row tap and refreshes counted by HostInfo reads, renaming,
 * QoS priority through qosclass_host posts, and the access switch. That switch rewrites both
 * bands' MAC filters and starts a reconnect thread, which the test stops itself.
 */
package com.huawei.gateway.hosts;

import static com.huawei.TestHost.router;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.TestHost;
import com.huawei.atp.bean.HostInfoBean;
import com.huawei.atp.device.DeviceManager;
import com.huawei.atp.device.WifiConnectThread;
import com.huawei.atp.device.bean.DeviceCapability;
import com.huawei.atp.device.controller.CapabilityController;
import com.huawei.gateway.StartTest;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.gateway.ui.view.SwitchButton;
import com.huawei.library.pulltorefresh.PullToRefreshListView;
import com.huawei.rumate.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Connected devices against the router stand-in: the list, and a device's name, priority and access. */
@RunWith(RobolectricTestRunner.class)
public class HostsTest {
    private HostInfoActivity list;

    @Before
    public void setUp() throws Exception {
        // These steps run in this order before the list is built; the list's first load depends on
        // the login.
        TestHost.setUp();
        TestHost.onHomeWifi();
        TestHost.bind();
        TestHost.login();
        // The static flag is set before the activity is built, so every test starts with offline
        // hosts collapsed behind the offline row.
        HostInfoActivity.showOffline = false;
        // Home's device-list button opens the list so
        list = Robolectric.buildActivity(HostInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HostInfoActivity.class)).setup().get();
        // The adapter exists only once the first HostInfo load has filled the list.
        TestHost.waitFor(() -> rows().getAdapter() != null);
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /**
     * Matches by prefix, so "GET /api/system/HostInfo" counts every logged GET of that path,
     * whatever follows it.
     */
    private static long count(String request) {
        return router.requests.stream().filter(r -> r.startsWith(request)).count();
    }

    private ListView rows() {
        // The inner ListView's positions include the header row at 0, so data rows start at 1.
        return ((PullToRefreshListView) list.findViewById(R.id.online_device)).getRefreshableView();
    }

    /** The shown rows' names; row 0 is the refresh label, the offline row has none. */
    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 1; i < rows().getCount(); i++) {
            names.add(((HostInfoBean) rows().getItemAtPosition(i)).getName());
        }
        return names;
    }

    /**
     * n is 1-based: host(2) is the HostInfo array's entry at index 1.
     */
    private static JsonObject host(int n) {
        return router.get("/api/system/HostInfo").getAsJsonArray().get(n - 1).getAsJsonObject();
    }

    /** Taps a row and opens the detail screen with the intent the list builds. */
    private HostDetailActivity detail(int row) {
        // Position and id both get the row; StartTest.next then yields the detail activity that
        // the tap started.
        rows().performItemClick(null, row, row);
        return (HostDetailActivity) StartTest.next(list);
    }

    @Test
    public void listPutsThisPhoneFirstShowsOfflineOnTapAndRefreshes() throws Exception {
        // This phone comes first, then the other online hosts, then the offline row, whose name is
        // null.
        assertEquals(Arrays.asList("my-phone", "desktop", "laptop", null), names());
        assertTrue(((HostInfoBean) rows().getItemAtPosition(1)).isSelf());
        // Tapping row 4, the offline row, appends the offline hosts; "tablet", at row 5, is
        // blacklisted.
        rows().performItemClick(null, 4, 4);
        TestHost.idle();
        assertEquals(Arrays.asList("my-phone", "desktop", "laptop", null, "console", "tablet"), names());
        assertTrue(((HostInfoBean) rows().getItemAtPosition(5)).isBlack());

        // The read count is taken before the pull, so the refresh must add exactly one GET.
        long reads = count("GET /api/system/HostInfo");
        PullToRefreshListView pull = list.findViewById(R.id.online_device);
        pull.setRefreshing();
        TestHost.waitFor(() -> count("GET /api/system/HostInfo") == reads + 1 && !pull.isRefreshing());

        // Row 3 is "laptop"; the detail screen is started for a result.
        rows().performItemClick(null, 3, 3);
        Intent opened = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("laptop", ((HostInfoBean) opened.getSerializableExtra("hostInfo")).getName());
        shadowOf(list).receiveResult(opened, Activity.RESULT_CANCELED, null);
        // Even a cancelled result reloads the list: reads + 2, one more than after the pull.
        TestHost.waitFor(() -> count("GET /api/system/HostInfo") == reads + 2);
    }

    @Test
    public void withOnlyOfflineHostsTheListShowsThemAndMarksTheBlacklisted() throws Exception {
        JsonArray hosts = router.get("/api/system/HostInfo").getAsJsonArray();
        for (int i = 0; i < 3; i++) {
            hosts.remove(0);  // this phone and the other online hosts leave
        }
        long reads = count("GET /api/system/HostInfo");
        PullToRefreshListView pull = list.findViewById(R.id.online_device);
        pull.setRefreshing();
        TestHost.waitFor(() -> count("GET /api/system/HostInfo") == reads + 1 && !pull.isRefreshing());
        // With no online hosts the offline ones show directly and no offline row appears (there is
        // no null name).
        assertEquals(Arrays.asList("console", "tablet"), names());  // with showOffline still off
        // Renders row 1 ("console") to check its blacklist icon.
        View console = rows().getAdapter().getView(1, null, rows());
        assertEquals(View.VISIBLE, console.findViewById(R.id.blackdeviceicon).getVisibility());
    }

    @Test
    public void renameRefusesAnEmptyNameAndAsksBeforeLeavingUnsaved() throws Exception {
        // Row 2 is "desktop", which the assertions below read as host(2).
        HostDetailActivity detail = detail(2);
        CustomTitle title = detail.findViewById(R.id.host_detail_custom_title);
        EditText name = detail.findViewById(R.id.host_detail_name);
        title.getMenuBt().performClick();
        name.setText("");
        // Only this second tap, made with the field empty, is asserted; it must toast the
        // empty-name message.
        title.getMenuBt().performClick();
        assertEquals(detail.getString(R.string.host_edit_emtpyname), ShadowToast.getTextOfLatestToast());

        name.setText("Study PC");
        // An unsaved name makes back ask first; OK saves it to ActualName and toasts success.
        detail.onBackPressed();
        assertFalse(detail.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        TestHost.waitFor(() -> "Study PC".equals(host(2).get("ActualName").getAsString()));
        TestHost.waitFor(() -> detail.getString(R.string.host_detail_changename_ok).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks an entry of the single-choice dialog shown last. */
    private static void choose(int item) {
        ((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0))
                .performItemClick(null, item, item);
    }

    @Test
    public void priorityGivesAHostAQosClassFirst() throws Exception {
        // Fetches the capability and stores it on the bound device before detail() opens, so the
        // screen can see that the router reports QoS.
        TestHost.Reply reply = new TestHost.Reply();
        new CapabilityController().getInfo(reply);
        DeviceManager.getInstance().getBindDevice().setDeviceCapability((DeviceCapability) reply.await());
        HostDetailActivity detail = detail(2);
        // The host starts without a QoS class, so the first choice must create one.
        assertFalse(host(2).has("QosclassID"));
        // the router reports QoS, so the priority row is there
        assertEquals(View.VISIBLE, detail.findViewById(R.id.host_detail_priority).getVisibility());
        detail.findViewById(R.id.host_detail_priority).performClick();
        // Entry 0 is the high priority; it sets ClassQueue 1 and gives the host a QosclassID.
        choose(0);
        TextView shown = detail.findViewById(R.id.host_detail_priority_item);
        TestHost.waitFor(() -> detail.getString(R.string.host_detail_priority_hige).equals(shown.getText().toString()));
        assertEquals(1, host(2).get("ClassQueue").getAsInt());
        assertTrue(host(2).has("QosclassID"));
        // This first change logs two successful qosclass_host POSTs; the later change, made once
        // the class exists, logs one more.
        assertEquals(2, count("POST /api/app/qosclass_host 200"));

        // now with a class: one update; "normal" turns the rate limit off
        detail.findViewById(R.id.host_detail_priority).performClick();
        // Entry 3 is "normal": ClassQueue becomes -1 and DeviceDownRateEnable becomes false.
        choose(3);
        TestHost.waitFor(() -> count("POST /api/app/qosclass_host 200") == 3);  // logged after the change
        assertEquals(-1, host(2).get("ClassQueue").getAsInt());
        assertFalse(host(2).get("DeviceDownRateEnable").getAsBoolean());
    }

    /**
     * Returns the MACAddress values of the given band's filter, in stored order.
     */
    private static List<String> filtered(String band) {
        List<String> macs = new ArrayList<String>();
        for (JsonElement e : (JsonArray) router.get("/api/ntwk/wlanfilter?frequency=" + band).getAsJsonObject()
                .get("MACAddresses")) {
            macs.add(e.getAsJsonObject().get("MACAddress").getAsString());
        }
        return macs;
    }

    /** The reconnect the screen starts after a filter change (the phone rejoins some 10 s later). */
    private static WifiConnectThread rejoin(HostDetailActivity detail, WifiConnectThread before) throws Exception {
        // mThread is read by reflection; a value different from before means a new reconnect has
        // started, which is null before the first change.
        TestHost.waitFor(() -> ReflectionHelpers.getField(detail, "mThread") != before);
        return ReflectionHelpers.getField(detail, "mThread");
    }

    @Test
    public void blockAndAllowAWifiHostThroughBothBandsFilters() throws Exception {
        HostDetailActivity detail = detail(3);
        SwitchButton access = detail.findViewById(R.id.netSwitch);
        // Turning access off adds this host's MAC (…:03) to both bands, next to the …:05 already
        // blocked.
        access.setChecked(false);
        WifiConnectThread first = rejoin(detail, null);
        assertEquals(List.of("AA:BB:CC:00:00:03", "AA:BB:CC:00:00:05"), filtered("2.4GHz"));
        assertEquals(filtered("2.4GHz"), filtered("5GHz"));

        // Turning access back on removes …:03 and leaves …:05 in both bands.
        access.setChecked(true);
        WifiConnectThread second = rejoin(detail, first);
        assertEquals(List.of("AA:BB:CC:00:00:05"), filtered("2.4GHz"));
        assertEquals(filtered("2.4GHz"), filtered("5GHz"));
        // Both threads are aborted, interrupted and joined, so no reconnect outlives the test.
        for (WifiConnectThread rejoin : List.of(first, second)) {
            rejoin.setAbort();  // not waited for here
            rejoin.interrupt();
            rejoin.join();
        }
    }
}
