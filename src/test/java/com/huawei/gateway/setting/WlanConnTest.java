/*
 * Walks the router's Wi-Fi uplink screens against the fake router. setUp starts SettingHost,
 * clears WlanConnManager, logs in and joins the home Wi-Fi, in that order. Robolectric records
 * started activities but does not launch them, so each test takes the recorded intent, opens the
 * next screen itself with SettingHost.open, and feeds results back with receiveResult. Router
 * answers are awaited with SettingHost.until, using a longer limit where the radio restart is
 * involved.
 */
package com.huawei.gateway.setting;

import static com.huawei.gateway.setting.SettingHost.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.TestHost;
import com.huawei.gateway.wlanconn.WlanConnManager;
import com.huawei.rumate.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The router's Wi-Fi uplink: its scan, a listed or typed network, the key rules, and the dial that
 * restarts the router's radio (the phone rejoins the home Wi-Fi and finds the router again, ~20 s).
 */
@RunWith(RobolectricTestRunner.class)
public class WlanConnTest {
    /** The status a joined uplink hands back to the caller. */
    private static final int JOINED = -1593835520;

    @Before
    public void setUp() throws Exception {
        SettingHost.start();
        // Called statically before login, so anything WlanConnManager kept from an earlier test
        // does not carry into this one.
        WlanConnManager.destory();
        SettingHost.loggedIn();
        SettingHost.onHomeWifi();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /**
     * Taps child 3 of the given title bar, the same control whose visibility the detail test
     * checks, then idles TestHost so the tap's work finishes before the next step.
     */
    private static void next(Activity screen, int title) {
        screen.findViewById(title).findViewById(3).performClick();
        TestHost.idle();
    }

    @Test
    public void listedNetworkJoinsWithItsKeyAndTheResultGoesBack() throws Exception {
        WlanConnectActivity list = SettingHost.open(WlanConnectActivity.class, new Intent().putExtra("isFromDiagnose", true));
        ListView rows = list.findViewById(R.id.wlan_list);
        // Waits until the scan lists four networks, within a limit of 30. populateItems then
        // builds the row views so getChildAt can read them.
        SettingHost.until(() -> rows.getAdapter().getCount() == 4, 30);
        shadowOf(rows).populateItems();
        // the strongest first
        assertEquals("Neighbour", ((TextView) rows.getChildAt(0).findViewById(R.id.wlan_ssid)).getText().toString());
        shadowOf(rows).performItemClick(0);
        // The list only asks for the detail screen, and the test opens it from that intent. row is
        // kept so receiveResult can later name the same request.
        Intent row = shadowOf(list).getNextStartedActivityForResult().intent;
        WlanConnDetailActivity detail = SettingHost.open(WlanConnDetailActivity.class, row);
        EditText key = detail.findViewById(R.id.connect_edt_pwd);
        key.setText("short");
        // With the five-character key the title's next control stays hidden, so onNext is called
        // directly to get the key error.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.detail_custom_title).findViewById(3).getVisibility());
        detail.onNext(null);
        assertNotNull(key.getError());
        key.setText("neighbour-pass");
        next(detail, R.id.detail_custom_title);
        // The join restarts the router's radio and the phone has to find it again, hence the wider
        // limit of 45.
        SettingHost.until(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK, 45);
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(JOINED, result.getIntExtra("status", 0));
        assertEquals("Neighbour", result.getStringExtra("ssid"));
        // Delivering the detail result makes the list finish and pass the ssid on in its own
        // result.
        shadowOf(list).receiveResult(row, Activity.RESULT_OK, result);
        assertTrue(list.isFinishing());
        assertEquals("Neighbour", shadowOf(list).getResultIntent().getStringExtra("ssid"));
    }

    @Test
    public void typedNetworkWithAWrongKeyGetsThePasswordError() throws Exception {
        WlanConnectActivity list = SettingHost.open(WlanConnectActivity.class, new Intent().putExtra("isFromDiagnose", true));
        click(list, R.id.other_conn);
        WlanConnOtherActivity other = SettingHost.open(WlanConnOtherActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent);
        ((EditText) other.findViewById(R.id.wlan_input_ssid)).setText("HiddenNet");
        click(other, R.id.wlan_conn_encrypt);
        // none, WEP, WPA/WPA2
        ViewGroup modes = ShadowDialog.getLatestDialog().findViewById(R.id.custom);
        // Position 2 is WPA/WPA2, so the key typed next is used.
        shadowOf((ListView) modes.getChildAt(0)).performItemClick(2);
        ((EditText) other.findViewById(R.id.wlan_edt_pwd)).setText("not-the-key");
        next(other, R.id.other_custom_title);
        // A wrong key does not end in a result; it shows as SettingHost.message() equal to the
        // password-error string.
        SettingHost.until(() -> other.getString(R.string.wlan_conn_pwd_error).equals(SettingHost.message()), 45);
    }
}
