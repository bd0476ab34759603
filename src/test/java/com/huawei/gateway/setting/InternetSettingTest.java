/*
 * Drives InternetSettingActivity through each connection type against the JSON router state in
 * TestHost.router. Each test then checks both what the screen shows and what the router stored.
 * Every test runs SettingHost.start first. open() then logs in and waits out the WAN read before
 * any click, and connect() presses the connect button and runs the looper clock until a given
 * panel is visible. Router values are set before open() so the screen's first read sees them, or
 * changed mid-test so that later polls return something new.
 */
package com.huawei.gateway.setting;

import static com.huawei.TestHost.router;
import static com.huawei.gateway.setting.SettingHost.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.huawei.TestHost;
import com.huawei.rumate.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Setting the router's internet connection by hand (InternetSettingActivity, opened from settings). */
@RunWith(RobolectricTestRunner.class)
public class InternetSettingTest {
    /**
     * Assigned by open(); tests that touch it before calling open() would get null.
     */
    private InternetSettingActivity screen;

    @Before
    public void setUp() throws Exception {
        SettingHost.start();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    private void open() throws Exception {
        SettingHost.loggedIn();
        // Runs after loggedIn, so the screen starts with a bound, logged-in device;
        // SettingHost.open has already idled the main looper once.
        screen = SettingHost.open(InternetSettingActivity.class, new Intent());
        // the router's WAN is read behind a progress dialog
        TestHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static JsonObject wan() {
        // Element 0 of the WAN array is the connection this screen edits; the Wi-Fi uplink test
        // reads element 1 instead.
        return router.get("/api/ntwk/wan").getAsJsonArray().get(0).getAsJsonObject();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void connect(int panel) throws InterruptedException {
        click(screen, R.id.internet_setting_connect);
        // Advances the simulated clock 500 ms per round for up to 30 real seconds, because the
        // result arrives through the screen's own polling rather than one idle.
        SettingHost.until(() -> screen.findViewById(panel).getVisibility() == View.VISIBLE, 30);
    }

    private String result() {
        return ((TextView) screen.findViewById(R.id.internet_result_txt)).getText().toString();
    }

    @Test
    public void pppoeAccountConnectsTheRouter() throws Exception {
        // Set before open so that the screen's first line detection already reads this WanResult.
        router.get("/api/ntwk/wandetect").getAsJsonObject().addProperty("WanResult", "1");
        open();
        click(screen, R.id.internet_type_pppoe);
        type(R.id.internet_ppp_name, "isp-user");
        type(R.id.internet_ppp_pwd, "isp-pass");
        connect(R.id.internet_result_layout);
        assertEquals(screen.getString(R.string.internet_setting_success), result());
        assertEquals("PPP_Routed", wan().get("ConnectionType").getAsString());
        assertEquals("isp-user", wan().get("Username").getAsString());
    }

    @Test
    public void emptyPppoeNameGetsTheTip() throws Exception {
        open();
        click(screen, R.id.internet_type_pppoe);
        type(R.id.internet_ppp_name, "");
        type(R.id.internet_ppp_pwd, "isp-pass");
        // A plain click rather than connect(): the form is meant to stay up, so waiting for a
        // result panel would only time out.
        click(screen, R.id.internet_setting_connect);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ppp_namepwd_null_tips).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.internet_form_layout).getVisibility());
    }

    @Test
    public void staticAddressIsCheckedThenSet() throws Exception {
        open();
        click(screen, R.id.internet_type_static);
        type(R.id.internet_static_ip, "100.64.0.9");
        type(R.id.internet_static_mask, "255.255.255.0");
        // This gateway's last octet, 300, is above 255, so the first connect is refused with the
        // invalid-IP toast until the value is corrected below.
        type(R.id.internet_static_gateway, "100.64.0.300");
        type(R.id.internet_static_dns, "100.64.0.53");
        click(screen, R.id.internet_setting_connect);
        assertEquals(screen.getString(R.string.internet_setting_ip_invalid), ShadowToast.getTextOfLatestToast());
        type(R.id.internet_static_gateway, "100.64.0.1");
        connect(R.id.internet_result_layout);
        assertEquals(screen.getString(R.string.internet_setting_success), result());
        assertEquals("Static", wan().get("IPv4AddrType").getAsString());
        assertEquals("100.64.0.9", wan().get("IPv4Addr").getAsString());
        // the router's internet status (the about box) has the address and DNS server that were set
        ActivityController<AboutBoxActivity> about = Robolectric.buildActivity(AboutBoxActivity.class).setup();
        TestHost.waitFor(() -> "100.64.0.9".equals(((TextView) about.get().findViewById(R.id.out_address)).getText().toString()));
        assertEquals("100.64.0.53", ((TextView) about.get().findViewById(R.id.dns_server)).getText().toString());
        // Ends the about box's lifecycle so it does not outlive this test.
        about.pause().stop().destroy();
    }

    @Test
    public void dhcpOnAnUnpluggedLineShowsTheCable() throws Exception {
        // With AccessStatus Down the DHCP connect lands on the line-down panel instead of the
        // result panel.
        router.get("/api/ntwk/wandetect").getAsJsonObject().addProperty("AccessStatus", "Down");
        open();
        click(screen, R.id.internet_type_dhcp);
        connect(R.id.internet_line_down_layout);
        // Flipped back to Up before the retry, so the retry's polling finds a working line.
        router.get("/api/ntwk/wandetect").getAsJsonObject().addProperty("AccessStatus", "Up");
        click(screen, R.id.internet_line_down_retry);
        SettingHost.until(() -> screen.findViewById(R.id.internet_result_layout).getVisibility() == View.VISIBLE, 30);
        assertEquals(screen.getString(R.string.internet_setting_success), result());
    }

    @Test
    public void wifiUplinkGetsAWanOnTheWifiLinkAndOpensTheNetworks() throws Exception {
        open();
        click(screen, R.id.internet_type_wlan);
        click(screen, R.id.internet_setting_connect);
        // The uplink screen is started asynchronously; peek leaves the intent queued for the get
        // below.
        TestHost.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        assertEquals(WlanConnectActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // A second WAN entry whose LowerLayer names the Wi-Fi interface shows the connect created
        // a WAN on the Wi-Fi link.
        assertEquals("InternetGatewayDevice.WANDevice.2.WiFiInterfaceConfig.", router.get("/api/ntwk/wan")
                .getAsJsonArray().get(1).getAsJsonObject().get("LowerLayer").getAsString());
    }
}
