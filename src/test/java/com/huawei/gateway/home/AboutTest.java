/*
 * Reaches the About screen the way a user does, by logging into home and pressing the drawer
 * title's back button, then checks what each of its rows starts. The checks use Robolectric's
 * record of started activities and the latest dialog shown. about() and tap() are shared helpers;
 * HomeTest supplies the login and the started-intent lookups, and StartTest.next gives the
 * activity started from a given one.
 */
package com.huawei.gateway.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.TestHost;
import com.huawei.gateway.StartTest;
import com.huawei.gateway.db.PushMessage;
import com.huawei.gateway.db.PushMessageDB;
import com.huawei.gateway.feedback.FeedbackActivity;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.gateway.util.PreUtil;
import com.huawei.rumate.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** About and About more, opened from home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /**
     * Logs in against the router through HomeTest, so TestHost must already be set up.
     */
    static Activity about() throws Exception {
        Activity home = HomeTest.loggedIn();
        // Drains the intents home started while logging in, so the next one recorded is the one
        // the drawer button starts.
        HomeTest.started(home);
        ((CustomTitle) home.findViewById(R.id.slidingmenu).findViewById(R.id.custom_title)).getBackBt().performClick();
        return StartTest.next(home);
    }

    /**
     * Sends a raw press and release at the same instant instead of performClick, so the view's own
     * touch handling runs.
     */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void aboutSwitchesPushCountsUnreadAndOpensItsRows() throws Exception {
        // With one saved push message, the About screen should show an unread count of "1".
        PushMessageDB.getInstance(RuntimeEnvironment.getApplication())
                .saveMsg(new PushMessage("Firmware 1.0.0.12 is out"));
        Activity about = about();
        assertEquals("1", ((TextView) about.findViewById(R.id.about_push_unread_count)).getText().toString());

        // The message button reacts to touch, and a tap turns push off and saves it in the push
        // preferences.
        tap(about.findViewById(R.id.about_messagebutton));
        assertFalse(PreUtil.PushPreferences.getPushPreferences(about).isPushOn());

        // Each row's click is checked through HomeTest.started, which drains the queue, so every
        // assertion sees only the start caused by its own click.
        about.findViewById(R.id.about_messagepush).performClick();
        HomeTest.assertStarted(about, PushMessageListActivity.class);
        about.findViewById(R.id.about_feedback).performClick();
        HomeTest.assertStarted(about, FeedbackActivity.class);
        about.findViewById(R.id.about_question).performClick();
        // The FAQ row opens the page whose address comes from a string resource; only the intent's
        // data is compared.
        assertEquals(about.getString(R.string.html_faq), HomeTest.started(about).getDataString());
        about.findViewById(R.id.about_privacy).performClick();
        HomeTest.assertStarted(about, AboutMoreActivity.class);

        // the service numbers: a tapped one dials
        about.findViewById(R.id.about_service).performClick();
        Dialog numbers = ShadowDialog.getLatestDialog();
        // Tapping the second number in the dialog must start ACTION_CALL with "tel:" followed by
        // that number's string resource.
        numbers.findViewById(R.id.number_two).performClick();
        Intent call = HomeTest.started(about);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + about.getString(R.string.numeber_two), call.getDataString());

        // the analytics opt-in, saved on OK
        about.findViewById(R.id.about_experience).performClick();
        Dialog experience = ShadowDialog.getLatestDialog();
        ((CheckBox) experience.findViewById(R.id.experience_checkbox)).setChecked(false);
        experience.findViewById(R.id.button_ok).performClick();
        assertFalse(new PreUtil(about, "google_analytics").getBoolean("isOpen", true));
    }

    @Test
    public void aboutMoreRowsOpenTheirPages() throws Exception {
        Activity about = about();
        about.findViewById(R.id.about_privacy).performClick();
        Activity more = StartTest.next(about);
        // Each row id is paired with the string resource of the page address it must open with
        // ACTION_VIEW.
        int[][] rows = {{R.id.about_privacy, R.string.html_consumer}, {R.id.about_formue, R.string.html_formue},
            {R.id.about_vmall, R.string.html_vmall}, {R.id.about_mend, R.string.html_service},
            {R.id.about_developer, R.string.html_developer}};
        for (int[] row : rows) {
            more.findViewById(row[0]).performClick();
            Intent page = HomeTest.started(more);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(more.getString(row[1]), page.getDataString());
        }
        assertTrue(more instanceof AboutMoreActivity);
    }
}
