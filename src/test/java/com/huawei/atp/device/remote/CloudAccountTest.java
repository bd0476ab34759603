/*
 * Drives the home screen under Robolectric against a CloudStub server and the sign-in SDK's
 * CloudAccount. It checks the drawer's account button, the bind tip popup, and remote control of
 * the router through the cloud. Every test starts from a fresh TestHost and a newly started
 * CloudStub, with no SDK account and no cached account, so no login carries over from an earlier
 * test. The static helpers build SDK accounts and read the drawer: its title button, its account
 * label and its device rows. The tests click through the UI, then poll with TestHost.waitFor or
 * runUntil until the asynchronous work shows on screen or in the stub's recorded requests.
 */
package com.huawei.atp.device.remote;

import static com.huawei.TestHost.router;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.huawei.TestHost;
import com.huawei.atp.device.DeviceManager;
import com.huawei.cloudservice.CloudAccount;
import com.huawei.gateway.StartTest;
import com.huawei.gateway.home.HomeActivityNew;
import com.huawei.gateway.home.HomeTest;
import com.huawei.gateway.setting.SettingActivity;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.gateway.util.Cache;
import com.huawei.gateway.util.PreUtil;
import com.huawei.hwid.ui.common.login.LoginActivity;
import com.huawei.library.pulltorefresh.PullToRefreshListView;
import com.huawei.rumate.R;
import com.huawei.stubs.AccountServerStub;
import com.huawei.stubs.CloudStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Home's cloud account (drawer), bind tip and remote control, against the sign-in SDK and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudAccountTest {
    /**
     * Static and replaced in every setUp, then stopped in tearDown. Tests read its recorded
     * requests, push tokens, owners and secrets to check what the app sent to the cloud.
     */
    static CloudStub cloud;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        // Started before any activity is built, so home's first cloud calls already find a server.
        cloud = new CloudStub();
        cloud.start();
        // Clearing both the SDK's signed-in account and the cached account makes each test choose
        // its own login path. The last test relies on this: it needs no SDK account so that the
        // button opens LoginActivity.
        CloudAccount.setSignedInAccount(null);
        Cache.getCache().saveAccount(null, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
        // Stopped after TestHost is torn down, so no activity work still running can reach a
        // stopped server mid-test.
        cloud.stop();
    }

    /** An account of the sign-in SDK. */
    public static CloudAccount account(String name, String userId, String token) {
        // These are the bundle keys handed to CloudAccount(Bundle). The device id and type are
        // fixed because no test here varies them, while name, user id and service token differ per
        // test (the third test revokes the token "st-1" by value).
        Bundle b = new Bundle();
        b.putString("accountName", name);
        b.putString("userId", userId);
        b.putString("serviceToken", token);
        b.putString("deviceId", "phone-1");
        b.putString("deviceType", "0");
        return new CloudAccount(b);
    }

    /** Cancels the sign-in dialog that the sign-in SDK opened from the activity. */
    public static void cancelSignIn(Activity from) {
        // next() builds the activity that `from` started last, which is LoginActivity in the
        // sign-in test, so its dialog exists before the latest dialog is cancelled. Idling
        // afterwards lets the cancel result reach home before the caller checks the label.
        StartTest.next(from);
        ShadowDialog.getLatestDialog().cancel();
        TestHost.idle();
    }

    static CustomTitle drawerTitle(Activity home) {
        // Searches only inside the sliding menu, so the title found is the drawer's. Its menu
        // button logs in when no one is signed in and logs out when someone is, as the first test
        // shows by clicking it three times.
        return (CustomTitle) home.findViewById(R.id.slidingmenu).findViewById(R.id.custom_title);
    }

    static String label(Activity home) {
        // Shows the account name once signed in and the no_login string otherwise.
        return ((TextView) home.findViewById(R.id.remote_account)).getText().toString();
    }

    /** The drawer's rows as "name state". */
    static List<String> rows(Activity home) {
        // Idling first lets pending adapter changes be laid out, because only children that exist
        // as views are counted.
        TestHost.idle();
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.listDevice_remount)).getRefreshableView();
        List<String> rows = new ArrayList<String>();
        // Starts after the header views and walks laid-out children only, so rows scrolled out of
        // view are not listed. Each entry joins the two texts with a space, for example "Office
        // Router" plus the online string.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Children without a device_text view are skipped, so only device rows are returned.
            if (row.findViewById(R.id.device_text) != null) {
                rows.add(((TextView) row.findViewById(R.id.device_text)).getText() + " "
                        + ((TextView) row.findViewById(R.id.on_off)).getText());
            }
        }
        return rows;
    }

    @Test
    public void accountButtonLogsInListsTheCloudDevicesLogsOutAndACachedAccountLogsInSilently() throws Exception {
        // The router is bound to the user at the cloud before home starts, so after login the
        // drawer has a row to list.
        cloud.bind("u1", "someone@example.com", "SN-OFFICE", "Office Router");
        // With an SDK account already signed in, the menu button logs in without any dialog.
        CloudAccount.setSignedInAccount(account("someone@example.com", "u1", "st-1"));
        // Set so the test can check that login hands this push token to the cloud under the user's
        // id.
        Cache.getCache().setPushToken("push-1");
        HomeActivityNew home = HomeTest.loggedIn();
        drawerTitle(home).getMenuBt().performClick();
        // The label changes only after asynchronous cloud calls, hence the wait instead of an
        // assert.
        TestHost.waitFor(() -> label(home).equals("someone@example.com"));
        String online = home.getString(R.string.remote_state_online);
        TestHost.waitFor(() -> rows(home).contains("Office Router " + online));
        StartTest.screenshot(home, "cloud-1-account");
        assertEquals("push-1", cloud.pushTokens.get("u1"));
        // Login also stores the account in the app's preferences, which the final silent login
        // reads.
        assertEquals("u1", PreUtil.CloudAccountPre.getCloudAccountPreferences(home).getAccount().getUserId());

        // The same button now logs out. The asserts that follow run without waiting, so the label,
        // the login flag and the rows must change on the click itself.
        drawerTitle(home).getMenuBt().performClick();
        assertEquals(home.getString(R.string.no_login), label(home));
        assertFalse(PreUtil.CloudAccountPre.getCloudAccountPreferences(home).isLogin());
        assertFalse(rows(home).contains("Office Router " + online));

        // logged in again, the next start logs in silently with the stored account
        drawerTitle(home).getMenuBt().performClick();
        TestHost.waitFor(() -> label(home).equals("someone@example.com"));
        // Clearing the requests means the GetHomeDevices query seen next can only come from the
        // second home. That second home lists the devices with no click, which shows it logged in
        // from the stored account.
        cloud.requests.clear();
        HomeActivityNew again = HomeTest.loggedIn();
        TestHost.waitFor(() -> label(again).equals("someone@example.com") && cloud.requests.contains("GetHomeDevices 0"));
    }

    @Test
    public void theBindTipBindsTheRouterAtTheCloudAndOnTheLanThenOpensSettings() throws Exception {
        // Signed in, but the router is not bound at the cloud, which is the state in which home
        // shows the bind guide popup.
        CloudAccount.setSignedInAccount(account("someone@example.com", "u1", "st-1"));
        HomeActivityNew home = HomeTest.loggedIn();
        TestHost.waitFor(() -> shadowOf(home.getApplication()).getLatestPopupWindow() != null);
        View tip = shadowOf(home.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(home.getString(R.string.remote_guide_tips), ((TextView) tip.findViewById(R.id.remote_control_guide_tx)).getText());
        tip.performClick();
        // Three things must happen before the test goes on: the cloud records the user as owner of
        // the serial, the router's bind record carries the account name, and an activity is
        // started.
        TestHost.waitFor(() -> "u1".equals(cloud.owner("SN20140001"))
                && "someone@example.com".equals(bind().get("UserName").getAsString())
                && shadowOf(home).peekNextStartedActivity() != null);
        // The router's stored secret must equal the one the cloud issued, so both sides hold the
        // same pair for later remote access.
        assertEquals(cloud.secret("SN20140001"), bind().get("Secret").getAsString());
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    public void aRemoteRowControlsTheRouterThroughTheCloudUntilTheCloudRefusesTheAccount() throws Exception {
        // cloud.bind returns the secret it issued. Writing it into the router's bind record makes
        // router and cloud agree before home starts, unlike the bind-tip test, which creates the
        // pair through the app.
        bind().addProperty("Secret", cloud.bind("u1", "someone@example.com", "SN20140001", "Home Router"));
        CloudAccount.setSignedInAccount(account("someone@example.com", "u1", "st-1"));
        HomeActivityNew home = HomeTest.loggedIn();
        drawerTitle(home).getMenuBt().performClick();
        // The network change below is made only after the drawer's first device query, so the
        // query for the cloud path is a separate, later one.
        TestHost.waitFor(() -> cloud.requests.contains("GetHomeDevices 0"));
        // the phone leaves the router's Wi-Fi for mobile data: the drawer offers the router through the cloud
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast carries the disconnected Wi-Fi info, while the active network is now
        // mobile data. Together these make home treat the router as no longer reachable on the
        // LAN.
        home.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, off));
        String online = home.getString(R.string.remote_state_online);
        // An exact list: the one bound router, online, and nothing else.
        TestHost.waitFor(() -> rows(home).equals(java.util.Arrays.asList("Home Router " + online)));
        row(home, "Home Router " + online).performClick();
        // The click switches DeviceManager off the local path and logs in to the bound device
        // remotely.
        TestHost.waitFor(() -> !DeviceManager.isbLocal() && DeviceManager.getInstance().getBindDevice().isHasLogin());
        // The cloud stub recording a pipe POST and a deviceinfo GET shows that the router calls
        // now travel through the cloud.
        TestHost.runUntil(() -> cloud.requests.contains("POST /api/device/pipe 200"));
        assertTrue(cloud.requests.contains("GET /api/system/deviceinfo 200"));
        StartTest.screenshot(home, "cloud-2-remote");

        // Once its service token is revoked, the cloud refuses the account, and the app must show
        // remote_auth_error in a dialog.
        cloud.revoked.add("st-1");
        TestHost.runUntil(() -> home.getString(R.string.remote_auth_error).equals(message()));
    }

    /** The message of the dialog shown last, or "". */
    static String message() {
        // Returns "" when no dialog has been shown or the latest has no message view, so runUntil
        // can poll this before any dialog exists.
        TextView message = ShadowDialog.getLatestDialog() == null ? null
                : (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    static View row(Activity home, String text) {
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.listDevice_remount)).getRefreshableView();
        // rows() lists only device rows, counted after the headers, so the header count plus the
        // row's index gives its child position. The device_text view is returned so that the click
        // lands on the row's text.
        return list.getChildAt(list.getHeaderViewsCount() + rows(home).indexOf(text)).findViewById(R.id.device_text);
    }

    static JsonObject bind() {
        // TestHost's router keeps the bind record as JSON. Tests read it, and the remote test also
        // writes Secret into it.
        return router.get("/api/device/bind").getAsJsonObject();
    }

    @Test
    public void theDrawersLoginOpensTheSignInDialogThatSignsInOrIsCancelled() throws Exception {
        // The account is created at AccountServerStub first, so a real sign-in through the dialog
        // can succeed. Its user id then binds the router at the cloud.
        String userId = AccountServerStub.shared().addAccount("ann@example.com", "secret1").userId;
        cloud.bind(userId, "ann@example.com", "SN-OFFICE", "Office Router");
        HomeActivityNew home = HomeTest.loggedIn();
        // Reset so that the null check after cancelling sees only toasts from the cancel.
        ShadowToast.reset();
        drawerTitle(home).getMenuBt().performClick();
        // With no SDK account, the button starts the SDK's LoginActivity instead of logging in.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).peekNextStartedActivity().getComponent().getClassName());
        cancelSignIn(home);
        assertEquals(home.getString(R.string.no_login), label(home));
        assertNull(ShadowToast.getTextOfLatestToast());
        // A cancelled sign-in must not reach the cloud at all.
        assertTrue(cloud.requests.isEmpty());

        drawerTitle(home).getMenuBt().performClick();
        // The second click starts LoginActivity again; building it opens a new sign-in dialog,
        // which becomes the latest dialog.
        StartTest.next(home);
        Dialog signIn = ShadowDialog.getLatestDialog();
        ((EditText) signIn.findViewById(R.id.user_name)).setText("ann@example.com");
        ((EditText) signIn.findViewById(R.id.user_password)).setText("secret1");
        // Signing in with the created account's name and password must end in the same drawer
        // state as the silent path: label set and router online.
        signIn.findViewById(R.id.btn_login).performClick();
        TestHost.waitFor(() -> label(home).equals("ann@example.com"));
        TestHost.waitFor(() -> rows(home).contains("Office Router " + home.getString(R.string.remote_state_online)));
    }
}
