/*
 * Runs DiagnoseActivity, the internet wizard, against line states set in the router's wandetect
 * object. Each test checks which panel the wizard reaches and what it writes to the WAN. firstRun
 * logs in through SettingHost and opens the wizard with the first-run extras. until() then
 * advances the main looper clock in 500 ms steps, for up to 30 real seconds, while the wizard
 * polls. Tests set the line state before firstRun and change it mid-test to move the wizard on,
 * for example Down and then Up for a retry.
 */
package com.huawei.gateway.setting;

import static com.huawei.TestHost.router;
import static com.huawei.gateway.setting.SettingHost.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.huawei.TestHost;
import com.huawei.rumate.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The internet wizard (DiagnoseActivity) against the stand-in router's line. */
@RunWith(RobolectricTestRunner.class)
public class InternetWizardTest {
    @Before
    public void setUp() throws Exception {
        SettingHost.start();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    private static JsonObject line() {
        // Returns the live object, so addProperty edits what the wizard's next poll reads.
        return router.get("/api/ntwk/wandetect").getAsJsonObject();
    }

    /** The wizard as home opens it after a first login. */
    private static DiagnoseActivity firstRun() throws Exception {
        SettingHost.loggedIn();
        // SettingHost.open sets the component on this intent, so only the extras are given here.
        return SettingHost.open(DiagnoseActivity.class,
                new Intent().putExtra("ISFRIST", true).putExtra("is_channel_guide", false));
    }

    /** Lets the wizard's 1.5 s polls run until the panel shows. */
    private static void until(Activity wizard, int panel) throws InterruptedException {
        SettingHost.until(() -> wizard.findViewById(panel).getVisibility() == View.VISIBLE, 30);
    }

    private static void account(Activity wizard, String name, String password) {
        ((EditText) wizard.findViewById(R.id.connect_edt_uname)).setText(name);
        ((EditText) wizard.findViewById(R.id.auth_edt_pwd)).setText(password);
        // click also idles the looper, so any immediate check on the fields runs before this
        // returns; the router's answer still needs until().
        click(wizard, R.id.diagnose_line_btn_connect);
    }

    @Test
    public void pppoeLineAsksForTheAccountUntilItIsRight() throws Exception {
        line().addProperty("WanResult", "1");
        DiagnoseActivity wizard = firstRun();
        until(wizard, R.id.auth_fail_layout);
        account(wizard, "isp-user", "wrong");
        // Only the error on the password field marks the rejected attempt, since the auth panel is
        // visible either way.
        SettingHost.until(() -> ((EditText) wizard.findViewById(R.id.auth_edt_pwd)).getError() != null, 30);
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.auth_fail_layout).getVisibility());
        account(wizard, "isp-user", "isp-pass");
        until(wizard, R.id.diagnose_success_layout);
        assertEquals("PPP_Routed", router.get("/api/ntwk/wan").getAsJsonArray().get(0).getAsJsonObject()
                .get("ConnectionType").getAsString());
        click(wizard, R.id.connect_txt_next);
        // Pops the queued intent, which must be the Wi-Fi settings screen with is_success_key
        // true.
        Intent next = shadowOf(wizard).getNextStartedActivity();
        assertEquals(WifiSettingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_success_key", false));
    }

    @Test
    public void lineDownThenRetryOnDhcp() throws Exception {
        line().addProperty("AccessStatus", "Down");
        // Starting from PPP_Routed makes the later IP_Routed check prove the retry rewrote the
        // connection type.
        router.get("/api/ntwk/wan").getAsJsonArray().get(0).getAsJsonObject().addProperty("ConnectionType", "PPP_Routed");
        DiagnoseActivity wizard = firstRun();
        until(wizard, R.id.line_down_layout);
        line().addProperty("AccessStatus", "Up");
        click(wizard, R.id.diagnose_line_btn_retry);
        until(wizard, R.id.diagnose_success_layout);
        assertEquals("IP_Routed", router.get("/api/ntwk/wan").getAsJsonArray().get(0).getAsJsonObject()
                .get("ConnectionType").getAsString());
    }

    @Test
    public void lineDownOffersTheWifiUplink() throws Exception {
        line().addProperty("AccessStatus", "Down");
        DiagnoseActivity wizard = firstRun();
        until(wizard, R.id.line_down_layout);
        click(wizard, R.id.diagnose_line_btn_wlan_connect);
        // Taken as a for-result start so receiveResult below can answer that same request.
        Intent uplink = shadowOf(wizard).getNextStartedActivityForResult().intent;
        assertEquals(WlanConnectActivity.class.getName(), uplink.getComponent().getClassName());
        // receiveResult delivers the result synchronously, so the success panel is checked with no
        // wait.
        shadowOf(wizard).receiveResult(uplink, Activity.RESULT_OK,
                new Intent().putExtra("status", -1593835520).putExtra("ssid", "Neighbour"));
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.diagnose_success_layout).getVisibility());
    }

    @Test
    public void finalFailureOffersSupportRouterPageAboutBoxAndReconfiguring() throws Exception {
        SettingHost.loggedIn();
        // Opened without firstRun's extras; with settingwifi_key 2 the final-failure panel is
        // already visible when open returns.
        DiagnoseActivity wizard = SettingHost.open(DiagnoseActivity.class, new Intent().putExtra("settingwifi_key", 2));
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.final_failed_layout).getVisibility());
        click(wizard, R.id.connect_btn_failed_customer_service);
        // Presses the support dialog's second number; the idle lets the call intent start before
        // it is read.
        ShadowDialog.getLatestDialog().findViewById(R.id.number_two).performClick();
        TestHost.idle();
        // Each getNextStartedActivity pops one intent, so every assertion sees only what its own
        // click started.
        assertEquals(Intent.ACTION_CALL, shadowOf(wizard).getNextStartedActivity().getAction());
        click(wizard, R.id.connect_failed_tx_other_way);
        // The other-way option opens the router's web page by its data URI.
        assertEquals("http://127.0.0.1", shadowOf(wizard).getNextStartedActivity().getDataString());
        click(wizard, R.id.connect_btn_failed_rumate_info);
        assertEquals(AboutBoxActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        click(wizard, R.id.connect_btn_failed_wlan);
        assertEquals(InternetSettingActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        // Choosing to reconfigure starts InternetSettingActivity and also finishes the wizard.
        assertTrue(wizard.isFinishing());
    }
}
