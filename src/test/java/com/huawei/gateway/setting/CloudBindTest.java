/*
 * Exercises Settings' account row and BindCompleteActivity against the router's /api/device/bind
 * data and a CloudStub, each set up fresh with no signed-in and no cached account. boundTo records
 * a binding at both the cloud and the router, and bindScreen chains boundTo, settings and the
 * account-row click to reach the bind screen. Sign-in is steered through
 * CloudAccount.setSignedInAccount and cancelSignIn. Results are read from the router's JSON and
 * request log, the cloud's request log and owner, toasts and the bind_tips text. Unbind tests run
 * the polling with TestHost.runUntil and count the GET /api/device/unbind requests.
 */
package com.huawei.gateway.setting;

import static com.huawei.TestHost.router;
import static com.huawei.atp.device.remote.CloudAccountTest.account;
import static com.huawei.atp.device.remote.CloudAccountTest.cancelSignIn;
import static com.huawei.gateway.setting.SettingHost.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.huawei.TestHost;
import com.huawei.cloudservice.CloudAccount;
import com.huawei.gateway.StartTest;
import com.huawei.gateway.util.Cache;
import com.huawei.rumate.R;
import com.huawei.stubs.CloudStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Settings' account row and the bind screen: bind, unbind and switch against the router and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudBindTest {
    /**
     * Static so the static helpers can reach it; replaced in every setUp and stopped in tearDown.
     */
    static CloudStub cloud;

    @Before
    public void setUp() throws Exception {
        SettingHost.start();
        cloud = new CloudStub();
        cloud.start();
        // Both are cleared so no account from an earlier test is signed in or cached.
        CloudAccount.setSignedInAccount(null);
        Cache.getCache().saveAccount(null, RuntimeEnvironment.getApplication());
        SettingHost.loggedIn();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
        cloud.stop();
    }

    static JsonObject bind() {
        return router.get("/api/device/bind").getAsJsonObject();
    }

    /** The router bound to an account at the cloud and on the LAN. */
    static void boundTo(String name, String userId) {
        // The cloud's bind result becomes the router's Secret, so cloud and router agree on serial
        // SN20140001, which cloud.owner is later asked about.
        bind().addProperty("Secret", cloud.bind(userId, name, "SN20140001", "Home Router"));
        bind().addProperty("UserName", name);
        bind().addProperty("UserId", userId);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Settings once it has read the bind state. */
    static SettingActivity settings() throws Exception {
        SettingActivity settings = SettingHost.open(SettingActivity.class, new Intent());
        // settings() returns only once bClick has become true.
        TestHost.waitFor(() -> settings.bClick);
        return settings;
    }

    /** The bind screen as Settings opens it for a bound router. */
    static BindCompleteActivity bindScreen() throws Exception {
        boundTo("a@example.com", "uA");
        SettingActivity settings = settings();
        click(settings, R.id.setup_account);
        // The bind screen is the activity Settings started from that click.
        return (BindCompleteActivity) StartTest.next(settings);
    }

    @Test
    public void settingsShowsTheBoundAccountAndOpensTheBindScreenWithIt() throws Exception {
        boundTo("a@example.com", "uA");
        SettingActivity settings = settings();
        assertEquals("a@example.com", text(settings, R.id.bindaccount));
        click(settings, R.id.setup_account);
        Intent intent = shadowOf(settings).peekNextStartedActivity();
        // For a bound router the intent carries is_bind true and homeToken formed as HT- followed
        // by the serial number.
        assertTrue(intent.getBooleanExtra("is_bind", false));
        assertEquals("HT-SN20140001", intent.getStringExtra("homeToken"));
        BindCompleteActivity screen = (BindCompleteActivity) StartTest.next(settings);
        // The status line is current_state formatted with the bound word, followed directly by the
        // account name.
        assertEquals(screen.getString(R.string.current_state, screen.getString(R.string.current_state_binded)) + "a@example.com",
                text(screen, R.id.bind_status_lable));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.unbind).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.switching_account).getVisibility());
        StartTest.screenshot(screen, "cloud-3-bound");
    }

    @Test
    public void bindingFromSettingsIsSilentWhenCancelledAndRolledBackAtTheCloudWhenTheLanBindFails() throws Exception {
        SettingActivity settings = settings();
        assertEquals(settings.getString(R.string.settings_not_bind_account), text(settings, R.id.bindaccount));
        click(settings, R.id.setup_account);  // sign-in cancelled (7)
        cancelSignIn(settings);
        // No toast for a cancelled sign-in.
        assertNull(ShadowToast.getTextOfLatestToast());

        CloudAccount.setSignedInAccount(account("b@example.com", "uB", null));  // token refused (9)
        click(settings, R.id.setup_account);
        assertEquals(settings.getString(R.string.cloud_bind_fail), ShadowToast.getTextOfLatestToast());
        // A refused token stops the bind before any request reaches the cloud.
        assertTrue(cloud.requests.isEmpty());

        // Reset so the next toast check cannot pass on the earlier toast.
        ShadowToast.reset();
        CloudAccount.setSignedInAccount(account("b@example.com", "uB", "st-b"));
        router.expireSessions();  // the LAN bind is refused (-1)
        click(settings, R.id.setup_account);
        // When the LAN bind is refused, the cloud bind is undone: UnBindHomeDevice 0 shows up in
        // the cloud log and the device is left with no owner.
        TestHost.waitFor(() -> cloud.requests.contains("UnBindHomeDevice 0"));
        assertEquals(settings.getString(R.string.cloud_bind_fail), ShadowToast.getTextOfLatestToast());
        assertNull(cloud.owner("SN20140001"));
        assertEquals(settings.getString(R.string.settings_not_bind_account), text(settings, R.id.bindaccount));
    }

    @Test
    public void unbindPollsTheRouterUntilItHasReleasedTheAccount() throws Exception {
        BindCompleteActivity screen = bindScreen();
        CloudAccount.setSignedInAccount(account("a@example.com", "uA", "st-a"));
        click(screen, R.id.unbind);
        // runUntil keeps running until bind_tips shows success, which lets the polling proceed.
        TestHost.runUntil(() -> screen.getString(R.string.unbind_success).equals(text(screen, R.id.bind_tips)));
        // The router's UserName is cleared to the empty string.
        assertEquals("", bind().get("UserName").getAsString());
        TestHost.waitFor(() -> cloud.owner("SN20140001") == null);  // the router tells the cloud
        // polls run at a fixed rate, so more may be on their way when the third answer arrives
        assertTrue(router.requests.stream().filter(r -> r.equals("GET /api/device/unbind 200")).count() >= 3);
        assertEquals(View.GONE, screen.findViewById(R.id.unbind).getVisibility());
    }

    @Test
    public void unbindFailsWhenTheRouterFailsOrNeverFinishesOrAnswersUnreadably() throws Exception {
        BindCompleteActivity screen = bindScreen();
        click(screen, R.id.unbind);  // sign-in cancelled (40)
        cancelSignIn(screen);
        assertEquals(screen.getString(R.string.unbind_fail), text(screen, R.id.bind_tips));
        CloudAccount.setSignedInAccount(account("a@example.com", "uA", "st-a"));
        // Three router statuses: 2, 3 and the string busy, which cannot be read as a number.
        for (JsonElement status : new JsonElement[] {new JsonPrimitive(2), new JsonPrimitive(3), new JsonPrimitive("busy")}) {
            router.set("unbindStatus", status);
            // a fresh screen, so the last pass's polls still in flight answer the old one
            BindCompleteActivity pass = bindScreen();
            // Cleared so that only this pass's polls are counted.
            router.requests.clear();
            click(pass, R.id.unbind);
            TestHost.runUntil(() -> pass.getString(R.string.unbind_fail).equals(text(pass, R.id.bind_tips)));
            long polls = router.requests.stream().filter(r -> r.equals("GET /api/device/unbind 200")).count();
            // "2" ends at the third answer, the others time out after 21 (a few more may be in flight)
            assertTrue(status + ": " + polls, status.getAsString().equals("2") ? polls >= 3 && polls < 21 : polls >= 21);
            // After every failure the router still holds the first account.
            assertEquals("a@example.com", bind().get("UserName").getAsString());
        }
    }

    @Test
    public void switchReleasesTheRouterAndBindsItToTheNewAccount() throws Exception {
        BindCompleteActivity screen = bindScreen();
        CloudAccount.setSignedInAccount(account("b@example.com", "uB", "st-b"));
        click(screen, R.id.switching_account);
        TestHost.runUntil(screen::isFinishing);
        // Switching finishes the screen with BIND_SUCESS and the new name in its result, and both
        // the router and the cloud now name the new account.
        assertEquals(BindCompleteActivity.BIND_SUCESS, shadowOf(screen).getResultCode());
        assertEquals("b@example.com", shadowOf(screen).getResultIntent().getStringExtra("userName"));
        assertEquals("b@example.com", bind().get("UserName").getAsString());
        assertEquals("uB", cloud.owner("SN20140001"));
    }

    @Test
    public void switchFailsWhenTheSignInIsCancelledOrRefused() throws Exception {
        BindCompleteActivity screen = bindScreen();
        click(screen, R.id.switching_account);
        cancelSignIn(screen);
        assertEquals(screen.getString(R.string.swtich_fail), text(screen, R.id.bind_tips));
        // Updates the screen with an empty string before the second attempt.
        screen.updateUIState("");
        CloudAccount.setSignedInAccount(account("b@example.com", "uB", null));
        click(screen, R.id.switching_account);
        assertEquals(screen.getString(R.string.swtich_fail), text(screen, R.id.bind_tips));
        // Neither failure changed the router's binding.
        assertEquals("a@example.com", bind().get("UserName").getAsString());
    }
}
