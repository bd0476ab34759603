/*
 * Drives the parental control screen through Robolectric and checks both what it shows and what
 * reaches the router's HostInfo and macfilter JSON held by TestHost. setUp discovers the first
 * device, auto-logs in to it, builds the activity and waits until the laptop is shown, so every
 * test begins with that device selected. The helpers host and stored read the router's JSON
 * directly, so assertions compare against what the screen actually sent. choices and ok always act
 * on the most recent dialog, so the order of clicks matters. Time rules are edited on a second
 * activity taken with StartTest.next, and returned hands its result back to the screen.
 */
package com.huawei.gateway.parent;

import static com.huawei.TestHost.router;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.huawei.TestHost;
import com.huawei.atp.device.Device;
import com.huawei.atp.device.DeviceManager;
import com.huawei.gateway.StartTest;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.gateway.ui.view.SwipeListView;
import com.huawei.gateway.ui.view.WheelView;
import com.huawei.rumate.R;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Parental control (home's module 7) against the router stand-in: devices under control and their time rules. */
@RunWith(RobolectricTestRunner.class)
public class ParentControlTest {
    /**
     * Set in setUp and rebuilt by aWeeklyRuleTurnedDailyKeepsThePrompt after it edits the router's
     * data; shown and rules always read from whichever activity is held here.
     */
    private ParentControlActivity screen;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.onHomeWifi();
        TestHost.bind();
        // found and logged in as home does, so that the router's capabilities are known
        AtomicReference<List<Device>> found = new AtomicReference<List<Device>>();
        // discoverDevice answers through a callback, so the reference stays null until that
        // callback fires, and waitFor polls for exactly that; only the first device found is
        // logged in to.
        DeviceManager.getInstance().discoverDevice((result, devices) -> found.set(devices));
        TestHost.waitFor(() -> found.get() != null);
        // Reply receives the login answer, and await returns only once autoLogin has answered, so
        // the activity below is built only after login.
        TestHost.Reply login = new TestHost.Reply();
        DeviceManager.getInstance().autoLogin(found.get().get(0), login);
        login.await();
        // setup() takes the activity through create, start and resume; the wait that follows holds
        // until the laptop, the first controlled device, is on screen.
        screen = Robolectric.buildActivity(ParentControlActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ParentControlActivity.class)).setup().get();
        TestHost.waitFor(() -> shown().equals("laptop"));
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /**
     * Name of the device the screen currently shows; tests poll it to know when a device switch or
     * a reload has landed.
     */
    private String shown() {
        return ((TextView) screen.findViewById(R.id.parent_device_name)).getText().toString();
    }

    private SwipeListView rules() {
        return screen.findViewById(R.id.model_list);
    }

    /**
     * n is 1-based, so host(2) is index 1 of the array; the object is the router's own entry, and
     * a change made through it is seen by the router's later answers.
     */
    private static JsonObject host(int n) {
        return router.get("/api/system/HostInfo").getAsJsonArray().get(n - 1).getAsJsonObject();
    }

    /**
     * The router's time rules; counting its entries tells whether an add or a delete reached the
     * router.
     */
    private static JsonArray stored() {
        return router.get("/api/ntwk/macfilter").getAsJsonArray();
    }

    /** The entries of the single-choice dialog shown last. */
    private static ListView choices() {
        // The list is the first child of the dialog's custom area, so this works only on a dialog
        // built with its list there, and it must be read before any other dialog opens.
        return (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
    }

    private static void ok() {
        // idle lets the work the click queued run before the caller goes on.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        TestHost.idle();
    }

    /** Touch events on the rules: {action, x} at the first row's height. */
    private void touch(int[]... events) {
        // Every event uses the vertical middle of the first visible row, so only that row can be
        // swiped; the row must already be laid out, or its height is 0.
        int y = rules().getChildAt(0).getHeight() / 2;
        // One timestamp serves as both down time and event time for every event, so the gesture
        // takes no time; metaState is 0.
        long t = SystemClock.uptimeMillis();
        for (int[] e : events) {
            rules().dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], y, 0));
        }
        // Advancing a second lets time-based work the gesture started, such as the row sliding,
        // finish before the caller asserts.
        TestHost.advance(Duration.ofSeconds(1));
    }

    @Test
    public void addsAndRemovesADeviceLeavingBlockedHostsOut() throws Exception {
        TestHost.idle();
        // Two rows: the laptop's one rule and the footer that adds rules, which the count
        // includes.
        assertEquals(2, rules().getCount());
        assertEquals("20:00-22:00", ((TextView) rules().getChildAt(0).findViewById(R.id.time)).getText().toString());
        // the others on the router; the blocked console is left out
        ((CustomTitle) screen.findViewById(R.id.custom_title)).getMenuBt().performClick();
        assertEquals(2, choices().getCount());
        assertEquals("desktop", choices().getItemAtPosition(1));
        // performItemClick with no view passes position and id 1, which is enough for the list's
        // click listener to pick the desktop.
        choices().performItemClick(null, 1, 1);
        TestHost.waitFor(() -> shown().equals("desktop"));
        // host(2) is the desktop's entry; its flag must be set at the router, not only on screen.
        assertTrue(host(2).get("ParentControl").getAsBoolean());

        // the laptop goes out of control, and its time rule with it
        screen.findViewById(R.id.header).performClick();
        choices().performItemClick(null, 1, 1);
        // No wait is needed here, because a picked device is shown at once.
        assertEquals("laptop", shown());
        screen.findViewById(R.id.parent_remove_device).performClick();
        // ok confirms the removal; afterwards the screen falls back to the remaining controlled
        // device, the desktop.
        ok();
        TestHost.waitFor(() -> shown().equals("desktop"));
        assertFalse(host(3).get("ParentControl").getAsBoolean());
        // The laptop's rule is gone, leaving one of the two stored rules.
        assertEquals(1, stored().size());
    }

    @Test
    public void aRefusedRemovalKeepsTheDeviceAndItsRules() throws Exception {
        TestHost.idle();
        // the router knows the laptop by another ID now, so it refuses the change (error -1)
        host(3).addProperty("ID", "InternetGatewayDevice.LANDevice.1.Hosts.Host.9.");
        screen.findViewById(R.id.parent_remove_device).performClick();
        // Kept to tell the confirmation apart from the progress dialog that the reload opens next.
        Dialog asked = ShadowDialog.getLatestDialog();
        ok();
        // the answer ends in a reload of the screen (its progress dialog shown and closed)
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != asked && !ShadowDialog.getLatestDialog().isShowing());
        // Nothing changed at the router, and after the reload the screen still shows the laptop
        // with its rule.
        assertEquals(2, stored().size());
        assertEquals(screen.getString(R.string.parent_control_operate_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(host(3).get("ParentControl").getAsBoolean());
        assertEquals("laptop", shown());
        assertEquals(2, rules().getCount());
    }

    /** Sets the wheels of the time page and presses its save button. */
    private static void save(Activity page, int fromHour, int fromMinute, int toHour, int toMinute) {
        // Parallel arrays: wheel i gets value i, start hour and minute first, then end. The values
        // go in as wheel indexes, and save(page, 7, 30, 9, 0) is stored as 07:30 to 09:00, so
        // index and value agree on these wheels.
        int[] wheels = {R.id.start_hour, R.id.start_minutes, R.id.off_hour, R.id.off_minutes};
        int[] values = {fromHour, fromMinute, toHour, toMinute};
        for (int i = 0; i < wheels.length; i++) {
            ((WheelView) page.findViewById(wheels[i])).setCurrentItem(values[i]);
        }
        ((CustomTitle) page.findViewById(R.id.custom_title)).getMenuBt().performClick();
    }

    /** The time page closed: its result goes back to the parental control screen. */
    private void returned(Activity page) {
        TestHost.advance(Duration.ofSeconds(1));  // the page slides out
        // A page that refused to save stays open, so the check fails here before any result is
        // passed on.
        assertTrue(page.isFinishing());
        // The result is handed to the screen's onActivityResult by hand, with the page's own start
        // intent, its result code and no data.
        shadowOf(screen).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), null);
    }

    @Test
    public void timeRulesAreAddedEditedAndSwipedAway() throws Exception {
        // the footer adds a rule for the shown device: 07:30-09:00 on Sundays
        rules().performItemClick(null, 1, 1);
        // The time page is the next activity the screen started.
        Activity page = StartTest.next(screen);
        page.findViewById(R.id.sunday).performClick();
        save(page, 7, 30, 9, 0);
        returned(page);
        // The router holds the third rule and the list has reloaded to two rules plus the footer.
        TestHost.waitFor(() -> stored().size() == 3 && rules().getAdapter().getCount() == 3);
        JsonObject added = stored().get(2).getAsJsonObject();
        assertEquals("07:30", added.get("SundayFrom").getAsString());
        // Days that were not picked are stored as 00:00, as Monday shows.
        assertEquals("00:00", added.get("MondayFrom").getAsString());
        // The new rule names the shown device by its MAC address.
        assertEquals("AA:BB:CC:00:00:03", added.getAsJsonArray("Devices").get(0).getAsJsonObject().get("MACAddress").getAsString());

        // a tap edits the daily rule: 19:00-21:15
        rules().performItemClick(null, 0, 0);
        page = StartTest.next(screen);
        save(page, 19, 0, 21, 15);
        returned(page);
        // Both the stored DailyTo and the row's text must change before the test goes on.
        TestHost.waitFor(() -> "21:15".equals(stored().get(0).getAsJsonObject().get("DailyTo").getAsString())
                && "19:00-21:15".equals(((TextView) rules().getChildAt(0).findViewById(R.id.time)).getText().toString()));

        // slid open, a tap on the row's back view deletes it
        int right = rules().getWidth() - 2;
        // Down at the right, a short move to start the swipe, then a long move to x 2: the row is
        // dragged almost its full width to the left and released there.
        touch(new int[] {MotionEvent.ACTION_DOWN, right}, new int[] {MotionEvent.ACTION_MOVE, right - 40},
                new int[] {MotionEvent.ACTION_MOVE, 2}, new int[] {MotionEvent.ACTION_UP, 2});
        // Position 0 open means the first row stayed open after the release.
        assertEquals(0, rules().getOpenPosition());
        // A tap on the same spot now lands on the revealed back view.
        touch(new int[] {MotionEvent.ACTION_DOWN, right}, new int[] {MotionEvent.ACTION_UP, right});
        TestHost.waitFor(() -> stored().size() == 2 && rules().getAdapter().getCount() == 2);
        // The deleted rule is looked for by its path anywhere in the stored JSON text.
        assertFalse(stored().toString().contains("MacFilter.1."));
    }

    /**
     * A refused save keeps the page open and explains why in a toast; why is the expected string
     * resource.
     */
    private static void refused(Activity page, int fromHour, int fromMinute, int toHour, int toMinute, int why) {
        save(page, fromHour, fromMinute, toHour, toMinute);
        assertFalse(page.isFinishing());
        assertEquals(page.getString(why), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timePageChecksTheTimesAndDays() throws Exception {
        rules().performItemClick(null, 1, 1);
        Activity page = StartTest.next(screen);
        // 10:00 to 9:00 ends before it starts.
        refused(page, 10, 0, 9, 0, R.string.time_invalid_tips);
        // A one-minute span gets a different message from a reversed one.
        refused(page, 10, 0, 10, 1, R.string.start_end_incorrect);
        // Valid times with no day picked.
        refused(page, 8, 0, 22, 0, R.string.select_day_tips);
        page.findViewById(R.id.monday).performClick();
        // Even with Monday picked, 00:00 to 08:00 is refused as an invalid time.
        refused(page, 0, 0, 8, 0, R.string.time_invalid_tips);
        // a refused save leaves the edits unsaved: back asks before dropping them
        page.onBackPressed();
        TestHost.advance(Duration.ofSeconds(1));
        assertFalse(page.isFinishing());
        // Back shows a dialog instead of finishing, and its text is the unsaved-changes prompt.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(page.getString(R.string.not_save_dialog_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void aWeeklyRuleTurnedDailyKeepsThePrompt() throws Exception {
        // the laptop's rule is weekly on all seven days; a day switched off and on again makes it daily
        JsonObject rule = stored().get(0).getAsJsonObject();
        rule.addProperty("TimeMode", 1);
        for (String day : new String[] {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"}) {
            rule.addProperty(day + "enable", true);
            rule.addProperty(day + "From", "20:00");
            rule.addProperty(day + "To", "22:00");
        }
        // A second activity is needed because the one from setUp already read the rule as it was.
        screen = Robolectric.buildActivity(ParentControlActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ParentControlActivity.class)).setup().get();
        TestHost.waitFor(() -> shown().equals("laptop"));
        rules().performItemClick(null, 0, 0);
        Activity page = StartTest.next(screen);
        // Two clicks on Monday bring back all seven days, yet back must still ask before leaving.
        page.findViewById(R.id.monday).performClick();
        page.findViewById(R.id.monday).performClick();
        page.onBackPressed();
        TestHost.advance(Duration.ofSeconds(1));
        assertFalse(page.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
