/*
 * Checks push handling by sending the broadcasts the push agent would send, then reading the
 * results from Cache, the app's push preferences, PushMessageDB and the shadow
 * NotificationManager. setUp clears the preference and database singletons by reflection, along
 * with the cached token, so each test starts with none. One test follows a token from home's
 * registration request into storage, and another sends a token nobody asked for. The other two
 * follow a message payload either from its notification through the message list to deletion, or
 * to being dropped.
 */
package com.huawei.gateway.push;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.TestHost;
import com.huawei.android.pushagent.api.PushManager;
import com.huawei.deviceCloud.microKernel.push.PushPreferences;
import com.huawei.gateway.db.PushMessageDB;
import com.huawei.gateway.home.HomeTest;
import com.huawei.gateway.home.PushMessageListActivity;
import com.huawei.gateway.receiver.RuMatePushReceiver;
import com.huawei.gateway.util.Cache;
import com.huawei.gateway.util.PreUtil;
import com.huawei.rumate.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Push: the token the agent hands over, and messages from notification to the message list. The test plays the agent. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * notifyContent is itself JSON held as an escaped string, so the payload is parsed twice; its
     * HomeDeviceName and VersionName are what the notification title is checked for.
     */
    static final String NEW_FIRMWARE = "{\"device_secret\":\"s1\",\"sessionId\":\"42\",\"cmd\":1,\"notifyContent\":"
            + "\"{\\\"MsgType\\\":1,\\\"VersionName\\\":\\\"1.0.0.12\\\",\\\"VersionSize\\\":3584,\\\"HomeDeviceName\\\":\\\"Home Router \\\"}\"}";
    private Context app;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        // the app's singletons keep the context they were first given: fresh ones for this test's app
        ReflectionHelpers.setStaticField(PreUtil.PushPreferences.class, "mPushPreferences", null);
        ReflectionHelpers.setStaticField(PushMessageDB.class, "mPushMessageDB", null);
        // Without this, a token left from an earlier test could make the dropped-token check pass
        // or fail by chance.
        Cache.getCache().setPushToken(null);
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    static Intent token(String token) {
        // The token travels as UTF-8 bytes in the device_token extra.
        return new Intent("com.huawei.android.push.intent.REGISTRATION").putExtra("device_token", token.getBytes(UTF_8));
    }

    @Test
    public void homeAsksForATokenKeepsTheAgentsAnswerAndUpdatesThePushPlugin() throws Exception {
        // the plugin's server offers version 2 of the push plugin
        new PushPreferences(app, "PushPluginInfo").saveInt("offered_version", 2);
        HomeTest.loggedIn();
        // Home's request is seen as a broadcast with ACTION_REGISTER, and the answer is sent only
        // after it, so the token counts as requested.
        TestHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> PushManager.ACTION_REGISTER.equals(i.getAction())));
        app.sendBroadcast(token("tok-0042"));
        // The token must reach both the in-memory cache and the preferences, and each is waited
        // for on its own.
        TestHost.waitFor(() -> "tok-0042".equals(Cache.getCache().getPushToken()));
        TestHost.waitFor(() -> "tok-0042".equals(PreUtil.PushPreferences.getPushPreferences(app).getDeviceToken()));
        assertEquals(2, new PushPreferences(app, "PushPluginInfo").getInt("plugin_version"));
    }

    @Test
    public void aTokenThatWasNeverRequestedIsDropped() throws Exception {
        app.sendBroadcast(token("tok-0042"));
        TestHost.idle();
        // A dropped token leaves no state to wait for, so the short sleep gives any background
        // work time to run before the check.
        Thread.sleep(200);
        assertNull(Cache.getCache().getPushToken());
    }

    @Test
    public void aMessageIsNotifiedThenListedReadAndDeleted() throws Exception {
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").putExtra("msg_data", NEW_FIRMWARE.getBytes(UTF_8))
                .putExtra("device_token", "tok-0042".getBytes(UTF_8)));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Notification id 1 must be posted, and the unread count of 1 shows the message was
        // stored.
        TestHost.waitFor(() -> PushMessageDB.getInstance(app).getUnReadCount() == 1 && shadowOf(manager).getNotification(1) != null);
        Notification shown = shadowOf(manager).getNotification(1);
        String text = shown.extras.getString(Notification.EXTRA_TITLE);
        // The title starts with HomeDeviceName, trailing space included, and names the version.
        assertTrue(text, text.startsWith("Home Router ") && text.contains("1.0.0.12"));

        // the notification opens the list, which shows the message and marks it read
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PushMessageListActivity.class.getName(), open.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(PushMessageListActivity.class, open).setup().get();
        ListView rows = list.findViewById(R.id.message_list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(text, ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_tx)).getText().toString());
        // Opening the list marks the message read and cancels notification 1.
        assertEquals(0, PushMessageDB.getInstance(app).getUnReadCount());
        assertNull(shadowOf(manager).getNotification(1));

        // Enters delete mode, selects all and confirms, in that order.
        for (int id : new int[] {R.id.pushmessage_delete, R.id.pushmessage_all_select, R.id.pushmessage_delete_ok}) {
            list.findViewById(id).performClick();
        }
        assertEquals(View.VISIBLE, list.findViewById(R.id.message_empty).getVisibility());
        assertTrue(PushMessageDB.getInstance(app).getAllMsg().isEmpty());
    }

    @Test
    public void withPushOffOrAnUnreadablePayloadNothingIsShownOrKept() throws Exception {
        // onPushMsg is called directly, with no broadcast.
        RuMatePushReceiver receiver = new RuMatePushReceiver();
        // With push off, a well-formed payload is dropped; with push back on, plain text that is
        // not JSON is dropped too.
        PreUtil.PushPreferences.getPushPreferences(app).setPushState(false);
        receiver.onPushMsg(app, NEW_FIRMWARE.getBytes(UTF_8), "tok-0042");
        PreUtil.PushPreferences.getPushPreferences(app).setPushState(true);
        receiver.onPushMsg(app, "firmware 1.0.0.12 is out".getBytes(UTF_8), "tok-0042");
        assertTrue(PushMessageDB.getInstance(app).getAllMsg().isEmpty());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
    }
}
